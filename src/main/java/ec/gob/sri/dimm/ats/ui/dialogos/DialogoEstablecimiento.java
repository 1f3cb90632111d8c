/*
 * Edits one establishment entry in a dialog, with a code field of up to three characters and a
 * total sales field, both bound to the Establecimiento. setModeloDatos must run before
 * createDialogArea. createDialogArea builds the fields, binds them, and then attaches a validation
 * listener through procesarModeloDatos, and close detaches that listener again.
 */
package ec.gob.sri.dimm.ats.ui.dialogos;

import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

public class DialogoEstablecimiento extends DialogoBase implements VistaModelo<Establecimiento> {

    private DataBindingContext m_bindingContext;
    
    private Text txtEstablecimiento;
    private Text txtTotalVentas;
    
    private Establecimiento modeloDatos;
    
    private ListenerValidacionModeloDialogo listenerValidacionModelo;

    public DialogoEstablecimiento(IWorkbenchPartSite site) {
        super(site);
    }

    @Override
    protected Point getInitialSize() {
        // Fixed initial dialog size in pixels, as width by height.
        return new Point(480, 240);
    }

    @Override
    public void setModeloDatos(Establecimiento modeloDatos) {
        this.modeloDatos = modeloDatos;
    }
    

    @Override
    public void procesarModeloDatos() {
        // The base listener is used unchanged, so this dialog adds no validation rule of its own
        // beyond the model's.
        listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, this);
        modeloDatos.addPropertyChangeListener(listenerValidacionModelo);        
    }

    @Override
    public boolean close() {
        // Removes the listener added in procesarModeloDatos so the establishment stops notifying
        // the closed dialog.
        this.modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
        return super.close();
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        setMessage("Ingrese la información del establecimiento");
        setTitle("Establecimiento");
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Label lblEstablecimiento = new Label(container, SWT.NONE);
        lblEstablecimiento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblEstablecimiento.setText("Código del establecimiento");
        
        txtEstablecimiento = new Text(container, SWT.BORDER);
        // Selecting all on focus lets a new value replace the old one by typing.
        txtEstablecimiento.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtEstablecimiento.selectAll();
            }
        });
        // The code is limited to three characters; the total field below allows up to 15.
        txtEstablecimiento.setTextLimit(3);
        GridData gd_txtEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_txtEstablecimiento.widthHint = 100;
        txtEstablecimiento.setLayoutData(gd_txtEstablecimiento);
		
		Label lblTotalVentas = new Label(container, SWT.NONE);
		lblTotalVentas.setText("Total ventas por establecimiento");
		
		txtTotalVentas = new Text(container, SWT.BORDER);
        txtTotalVentas.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                txtTotalVentas.selectAll();
            }
        });
        txtTotalVentas.setTextLimit(15);
		GridData gd_txtTotalVentas = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtTotalVentas.widthHint = 100;
        txtTotalVentas.setLayoutData(gd_txtTotalVentas);
		
		// Bindings come before procesarModeloDatos, and both need modeloDatos already set.
		m_bindingContext = initDataBindings();

		procesarModeloDatos();


        return area;
    }
    protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Modify events push each keystroke to the bound property, and null strategies keep the
		// default two-way updates.
		IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstablecimiento);
		IObservableValue establecimientoModeloDatosObserveValue = BeanProperties.value("establecimiento").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget, establecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtTotalVentasObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalVentas);
		IObservableValue totalVentasModeloDatosObserveValue = BeanProperties.value("totalVentas").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtTotalVentasObserveWidget, totalVentasModeloDatosObserveValue, null, null);
		return bindingContext;
	}
}
