/*
 * Edits one sales voucher (ComprobanteVenta) in a dialog: a read-only combo picks the voucher
 * type, and seven text fields are bound to the voucher's count, tax bases, VAT amount and withheld
 * amounts. setModeloDatos must run first, because inicializarModeloValores reads the voucher's
 * owner to filter the type list and createDialogArea binds the widgets to the voucher.
 * createDialogArea builds the widgets, then initDataBindings wires them and fills the combo, then
 * procesarModeloDatos selects the current type and attaches a validation listener. That listener
 * adds a duplicate-type check against codigosComprobantes and stays on the voucher until close
 * removes it.
 */
package ec.gob.sri.dimm.ats.ui.dialogos;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCompVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Cliente;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.wb.swt.SWTResourceManager;

public class DialogoDetalleVenta extends DialogoBase implements VistaModelo<ComprobanteVenta>, VistaValoresPropios {

    private DataBindingContext m_bindingContext;
    /**
     * Holds the list of voucher types shown in the combo; it is created in
     * inicializarModeloValores and then read by initDataBindings and procesarModeloDatos.
     */
    private ModeloValoresCompVenta modeloValores;
    private ListenerValidacionModeloDialogo listenerValidacionModelo;
    private ComprobanteVenta modeloDatos;
    private org.eclipse.swt.widgets.Text txtIvaCero;
    private org.eclipse.swt.widgets.Text txtIvaNoCero;
    private org.eclipse.swt.widgets.Text txtMontoIva;
    private org.eclipse.swt.widgets.Text txtNoIva;
    private org.eclipse.swt.widgets.Text txtNumComprobantes;
    private org.eclipse.swt.widgets.Text txtRetenidoIva;
    private org.eclipse.swt.widgets.Text txtRetenidoRenta;
    private Combo combo;
    private ComboViewer cvTipoComprobante;
    
    /**
     * Type codes already registered for the client. The constructor replaces this empty list with
     * the caller's list, which the duplicate check only reads.
     */
    private List<String> codigosComprobantes = new ArrayList<String>();
    /**
     * True when an existing voucher is being edited; only then does setModeloDatos record the
     * voucher's starting type code.
     */
    private boolean editando;
    /**
     * Type code the voucher had when editing began. It stays empty for a new voucher, so the
     * duplicate check then rejects every code found in codigosComprobantes.
     */
    private String codigoActual = "";

    public DialogoDetalleVenta(IWorkbenchPartSite site, List<String> codigosComprobantes, boolean editando) {
        super(site);
        this.codigosComprobantes = codigosComprobantes;
        this.editando = editando;
    }

    @Override
    public void inicializarModeloValores() {
        // Needs modeloDatos already set: the type list is filtered by the identification type of
        // the client that owns the voucher, which is reached by casting the owner to Cliente.
        modeloValores = new ModeloValoresCompVenta();
        modeloValores.inicializar();
        // La conversion parece extraña, pero es necesaria para 
        // poder filtrar los comprobantes
        modeloValores.cargarTiposDeComprobantes(((Cliente)this.modeloDatos.getPropietario()).getCliente().getTipoIdentificacion());
    }

    @Override
    public void setModeloDatos(ComprobanteVenta modeloDatos) {
        this.modeloDatos = modeloDatos;
        // Recording the starting code lets an edited voucher keep its own type without failing the
        // duplicate check.
        if (editando) {
            this.codigoActual = modeloDatos.getTipoComprobante();
        }
    }

    public boolean close() {
        // Detaches the listener added in procesarModeloDatos so the voucher stops notifying a
        // closed dialog.
        this.modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
        return super.close();
    }


    @Override
    public void procesarModeloDatos() {
        // Preselects the combo entry that matches the voucher's stored code; this works only
        // because initDataBindings has already set the combo input.
        String codigoTipoComprobante = this.modeloDatos.getTipoComprobante();
        ElementoNombreValor<String> tipoComprobante = modeloValores.obtenerTipoComprobante(codigoTipoComprobante);
        AyudanteViewer.seleccionarElemento(cvTipoComprobante, tipoComprobante);
        // Anonymous subclass keeps the base model validation and adds one more rule to its final
        // step.
        listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, this) {
            
            @Override
            public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
                String codigoTipoComprobante = DialogoDetalleVenta.this.modeloDatos.getTipoComprobante();
                // Example: editing a voucher of type A with codigosComprobantes [A, B] passes for
                // A, because it equals codigoActual, and fails for B; for a new voucher
                // codigoActual is empty, so choosing A or B both fail.
                if (!codigoTipoComprobante.equals(DialogoDetalleVenta.this.codigoActual)
                		&& DialogoDetalleVenta.this.codigosComprobantes.contains(codigoTipoComprobante)) {
                	resultado.fallarValidacion("El comprobante de venta ya se encuentra registrado para el cliente seleccionado");
                }
            }

        };
        // Registering on the voucher lets its property changes reach the listener for as long as
        // the dialog is open.
        modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
    }

	/**
	 * Create contents of the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
        setMessage("Ingrese la información del comprobante de venta");
        setTitle("Comprobantes de Venta");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblTipoDeComprobante = new Label(container, SWT.NONE);
		GridData gd_lblTipoDeComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoDeComprobante.widthHint = 125;
		lblTipoDeComprobante.setLayoutData(gd_lblTipoDeComprobante);
		lblTipoDeComprobante.setText("Tipo de Comprobante");
        // Read-only combo, so the type can only come from the loaded list; its labels and input
        // are set later in initDataBindings.
        cvTipoComprobante = new ComboViewer(container, SWT.READ_ONLY);
        cvTipoComprobante.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                ElementoNombreValor<String> tipoComprobante = AyudanteSelectionChangedEvent
                        .obtenerValorSeleccionado(event);
                
                // An empty selection yields null, and then the voucher keeps its previous code and
                // description; otherwise the code (valor) and the display name (nombre) are copied
                // together so they stay consistent.
                if (tipoComprobante != null) {
                    modeloDatos.setTipoComprobante(tipoComprobante.getValor());
                    modeloDatos.setDescripcionTipoComprobante(tipoComprobante.getNombre());
                }
                
            }
        });
		combo = cvTipoComprobante.getCombo();
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 200;
		combo.setLayoutData(gd_combo);
		
		Label lblNumComprobantes = new Label(container, SWT.NONE);
		GridData gd_lblNumComprobantes = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNumComprobantes.widthHint = 150;
		lblNumComprobantes.setLayoutData(gd_lblNumComprobantes);
		lblNumComprobantes.setText("N° Comprobantes emitidos");
		
		txtNumComprobantes = new org.eclipse.swt.widgets.Text(container, SWT.BORDER);
		// Selecting all on focus lets the user overwrite the value just by typing; every text
		// field in this dialog repeats the same pattern.
		txtNumComprobantes.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumComprobantes.selectAll();
			}
		});
		// The count field accepts up to 12 characters; the amount fields below accept up to 15.
		txtNumComprobantes.setTextLimit(12);
		GridData gd_txtNumComprobantes = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumComprobantes.widthHint = 75;
		txtNumComprobantes.setLayoutData(gd_txtNumComprobantes);
		
		Label lblBasesImponibles = new Label(container, SWT.NONE);
		GridData gd_lblBasesImponibles = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblBasesImponibles.verticalIndent = 10;
		lblBasesImponibles.setLayoutData(gd_lblBasesImponibles);
		lblBasesImponibles.setFont(SWTResourceManager.getBoldFont(lblBasesImponibles.getFont()));
		lblBasesImponibles.setText("Bases Imponibles");
		// Empty label fills the second column so the next row starts below the heading.
		new Label(container, SWT.NONE);
		
		Composite composite = new Composite(container, SWT.NONE);
		// Four-column sub-grid that holds two label/field pairs per row; the zero margin lines it
		// up with the outer grid's left edge.
		GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		
		Label lblTarifaIva = new Label(composite, SWT.NONE);
		lblTarifaIva.setText("Tarifa IVA 0%");
		
		txtIvaCero = new org.eclipse.swt.widgets.Text(composite, SWT.BORDER);
		txtIvaCero.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIvaCero.selectAll();
			}
		});
		txtIvaCero.setTextLimit(15);
		GridData gd_txtIvaCero = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gd_txtIvaCero.widthHint = 100;
		txtIvaCero.setLayoutData(gd_txtIvaCero);
		txtIvaCero.setBounds(0, 0, 76, 21);
		
		// Two empty labels fill the rest of the first row, so "Tarifa IVA diferente 0%" starts a
		// new row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblTarifaIvaDiferente = new Label(composite, SWT.NONE);
		GridData gd_lblTarifaIvaDiferente = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblTarifaIvaDiferente.widthHint = 150;
		lblTarifaIvaDiferente.setLayoutData(gd_lblTarifaIvaDiferente);
		lblTarifaIvaDiferente.setText("Tarifa IVA diferente 0%");
		
		txtIvaNoCero = new org.eclipse.swt.widgets.Text(composite, SWT.BORDER);
		txtIvaNoCero.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIvaNoCero.selectAll();
			}
		});
		txtIvaNoCero.setTextLimit(15);
		txtIvaNoCero.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		Label lblMonto = new Label(composite, SWT.NONE);
		lblMonto.setAlignment(SWT.RIGHT);
		GridData gd_lblMonto = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblMonto.widthHint = 100;
		lblMonto.setLayoutData(gd_lblMonto);
		lblMonto.setText(" Monto de IVA");
		
		txtMontoIva = new org.eclipse.swt.widgets.Text(composite, SWT.BORDER);
		txtMontoIva.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtMontoIva.selectAll();
			}
		});
		txtMontoIva.setTextLimit(15);
		GridData gd_txtMontoIva = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_txtMontoIva.widthHint = 100;
		txtMontoIva.setLayoutData(gd_txtMontoIva);
		
		Label lblNoObjetoDe = new Label(composite, SWT.NONE);
		lblNoObjetoDe.setText("No objeto de IVA");
		
		txtNoIva = new org.eclipse.swt.widgets.Text(composite, SWT.BORDER);
		txtNoIva.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNoIva.selectAll();
			}
		});
		txtNoIva.setTextLimit(15);
		txtNoIva.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		// Pads the last row of the sub-grid to four cells.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblValores = new Label(container, SWT.NONE);
		// Bold font is derived from the same base font as the "Bases Imponibles" heading, so both
		// headings look alike.
		lblValores.setFont(SWTResourceManager.getBoldFont(lblBasesImponibles.getFont()));
		GridData gd_lblValores = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_lblValores.verticalIndent = 10;
		lblValores.setLayoutData(gd_lblValores);
		lblValores.setText("Valores que le han retenido");
		
		Label lblPorConceptoDe = new Label(container, SWT.NONE);
		lblPorConceptoDe.setText("Por Concepto de IVA");
		
		txtRetenidoIva = new org.eclipse.swt.widgets.Text(container, SWT.BORDER);
		txtRetenidoIva.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtRetenidoIva.selectAll();
			}
		});
		txtRetenidoIva.setTextLimit(15);
		GridData gd_txtRetenidoIva = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtRetenidoIva.widthHint = 100;
		txtRetenidoIva.setLayoutData(gd_txtRetenidoIva);
		
		Label lblProConceptoDe = new Label(container, SWT.NONE);
		lblProConceptoDe.setText("Por Concepto de Renta");
		
		txtRetenidoRenta = new org.eclipse.swt.widgets.Text(container, SWT.BORDER);
		txtRetenidoRenta.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtRetenidoRenta.selectAll();
			}
		});
		txtRetenidoRenta.setTextLimit(15);
		GridData gd_txtRetenidoRenta = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtRetenidoRenta.widthHint = 100;
		txtRetenidoRenta.setLayoutData(gd_txtRetenidoRenta);
		
		// Bindings need the widgets created above and modeloDatos already set; procesarModeloDatos
		// must come after, because it selects from the combo input set here.
		m_bindingContext = initDataBindings();

		procesarModeloDatos();

		return area;
	}


	@Override
	protected Point getInitialSize() {
		// Fixed initial dialog size in pixels, as width by height.
		return new Point(540, 440);
	}
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// SWT.Modify pushes each keystroke to the bound voucher property; passing null strategies
		// leaves the default two-way update strategies for every binding below.
		IObservableValue observeTextTxtNumComprobantesObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumComprobantes);
		IObservableValue numeroEmitidosModeloDatosObserveValue = BeanProperties.value("numeroEmitidos").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumComprobantesObserveWidget, numeroEmitidosModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtIvaCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIvaCero);
		IObservableValue baseIvaCeroModeloDatosObserveValue = BeanProperties.value("baseIvaCero").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIvaCeroObserveWidget, baseIvaCeroModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtIvaNoCeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIvaNoCero);
		IObservableValue baseIvaNoCeroModeloDatosObserveValue = BeanProperties.value("baseIvaNoCero").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIvaNoCeroObserveWidget, baseIvaNoCeroModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoIva);
		IObservableValue montoIvaModeloDatosObserveValue = BeanProperties.value("montoIva").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoIvaObserveWidget, montoIvaModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNoIva);
		IObservableValue baseNoIvaModeloDatosObserveValue = BeanProperties.value("baseNoIva").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNoIvaObserveWidget, baseNoIvaModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtRetenidoIvaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRetenidoIva);
		IObservableValue ivaRetenidoModeloDatosObserveValue = BeanProperties.value("ivaRetenido").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtRetenidoIvaObserveWidget, ivaRetenidoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtRetenidoRentaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRetenidoRenta);
		IObservableValue irRetenidoModeloDatosObserveValue = BeanProperties.value("irRetenido").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtRetenidoRentaObserveWidget, irRetenidoModeloDatosObserveValue, null, null);
        // The text shown for each combo element is read from its "etiqueta" property, for the
        // elements the content provider has seen; the input is the observed tiposDeComprobantes
        // list loaded in inicializarModeloValores.
        ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
        IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(),
                ElementoNombreValor.class, "etiqueta");
        cvTipoComprobante.setLabelProvider(new ObservableMapLabelProvider(observeMap));
        cvTipoComprobante.setContentProvider(listContentProvider);
        IObservableList tiposDeComprobantesModeloValoresObserveList = PojoProperties.list("tiposDeComprobantes")
                .observe(modeloValores);
        cvTipoComprobante.setInput(tiposDeComprobantesModeloValoresObserveList);
		return bindingContext;
	}
}
