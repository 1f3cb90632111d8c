/*
 * A JFace dialog for entering or editing a retention voucher: establishment, emission point and
 * sequential in one row, then authorization number and emission date. The text fields are bound to
 * the ComprobanteRendimiento model, and the date widget writes back through its own selection
 * listener. In edit mode, setModeloDatos first copies the record's identifying fields into
 * comprobanteActual, so that the duplicate check in procesarModeloDatos can tell an unchanged
 * record apart from a real duplicate. setModeloDatos must run before createDialogArea, which reads
 * the model for the date and the bindings.
 */
package ec.gob.sri.dimm.ats.ui.dialogos;

import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.ComprobanteRendimiento;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

public class DialogoComprobanteRendimiento extends DialogoBase implements VistaModelo<ComprobanteRendimiento> {
	private DataBindingContext m_bindingContext;
	private Text txtNumAutorizacion;
	private Text txtEstablecimiento;
	private Text txtPuntoEmision;
	private Text txtSecuencial;
	/**
	 * Chosen by the caller at construction; decides whether setModeloDatos takes a snapshot of the
	 * incoming record.
	 */
	private boolean editando;
	/**
	 * Snapshot of the record as it was when editing began; when not editing it stays a freshly
	 * built, empty instance.
	 */
	private ComprobanteRendimiento comprobanteActual = new ComprobanteRendimiento();
	private List<ComprobanteRendimiento> comprobantesExistentes;
	private ComprobanteRendimiento modeloDatos;
	private ListenerValidacionModeloDialogo listenerValidacionModelo;

	public DialogoComprobanteRendimiento(IWorkbenchPartSite iWorkbenchPartSite,
			List<ComprobanteRendimiento> comprobantesExistentes, boolean editando) {
		super(iWorkbenchPartSite);
		this.comprobantesExistentes = comprobantesExistentes;
		this.editando = editando;
	}

	@Override
	public void setModeloDatos(ComprobanteRendimiento modeloDatos) {
		this.modeloDatos = modeloDatos;
		// The snapshot is taken before any binding exists, so later edits to modeloDatos do not
		// change it.
		if (this.editando) {
			this.comprobanteActual.setPropietario(modeloDatos.getPropietario());
			this.comprobanteActual.setEstablecimiento(modeloDatos.getEstablecimiento());
			this.comprobanteActual.setPuntoEmision(modeloDatos.getPuntoEmision());
			this.comprobanteActual.setSecuencial(modeloDatos.getSecuencial());
			this.comprobanteActual.setNumAutorizacion(modeloDatos.getNumAutorizacion());
		}

	}

	public void procesarModeloDatos() {
		listenerValidacionModelo = new ListenerValidacionModeloDialogo(this.modeloDatos, this) {
			@Override
			public void ejecutarValidacionFinal(final ResultadoValidacion resultado) {
				// Fails only when the record differs from the snapshot and equals an element of
				// the existing list. For example, when editing without touching any field, the
				// record still equals its snapshot and passes, even though the list contains it.
				// When a new record is entered, it is compared against the empty snapshot instead.
				if (!DialogoComprobanteRendimiento.this.modeloDatos.equals(DialogoComprobanteRendimiento.this.comprobanteActual)
						&& DialogoComprobanteRendimiento.this.comprobantesExistentes.contains(DialogoComprobanteRendimiento.this.modeloDatos)) {
					resultado.fallarValidacion("El Comprobante de Retención ya se encuentra registrado");
				}
			}
		};
		this.modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
	}

	@Override
	public boolean close() {
		this.modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
		return super.close();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Ingrese la información");
		setTitle("Información del Comprobante de Retención");
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Empty cell in column 1 so the field group lands in column 2, directly above the
		// authorization field.
		new Label(container, SWT.NONE);

		Composite composite = new Composite(container, SWT.NONE);
		// Three columns hold the three captions in one row and the three fields in the next, so
		// each caption sits over its field; zero margin lines the group up with the outer grid.
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);

		Label lblEstablecimiento = new Label(composite, SWT.NONE);
		lblEstablecimiento.setText("Establecimiento");

		Label lblPuntoDeEmisin = new Label(composite, SWT.NONE);
		lblPuntoDeEmisin.setText("Punto de Emisión");

		Label lblSecuencial = new Label(composite, SWT.NONE);
		lblSecuencial.setText("Secuencial");

		txtEstablecimiento = new Text(composite, SWT.BORDER);
		txtEstablecimiento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtEstablecimiento.selectAll();
			}
		});
		txtEstablecimiento.setTextLimit(3);
		txtEstablecimiento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		txtPuntoEmision = new Text(composite, SWT.BORDER);
		txtPuntoEmision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPuntoEmision.selectAll();
			}
		});
		txtPuntoEmision.setTextLimit(3);
		txtPuntoEmision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		txtSecuencial = new Text(composite, SWT.BORDER);
		txtSecuencial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtSecuencial.selectAll();
			}
		});
		txtSecuencial.setTextLimit(9);
		txtSecuencial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNAutorizacin = new Label(container, SWT.NONE);
		lblNAutorizacin.setText("N° Autorización");

		txtNumAutorizacion = new Text(container, SWT.BORDER);
		txtNumAutorizacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumAutorizacion.selectAll();
			}
		});
		txtNumAutorizacion.setTextLimit(37);
		GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumAutorizacion.widthHint = 220;
		txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);

		Label lblFechaDeEmisin = new Label(container, SWT.NONE);
		GridData gd_lblFechaDeEmisin = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFechaDeEmisin.widthHint = 105;
		lblFechaDeEmisin.setLayoutData(gd_lblFechaDeEmisin);
		lblFechaDeEmisin.setText("Fecha de Emisión");

		final CDateTime dtFechaEmision = new CDateTime(container, 32771);
		dtFechaEmision.setNullText("seleccione la fecha");
		dtFechaEmision.setPattern("dd/MM/yyyy");
		// Shows the model's current date on open; this reads modeloDatos directly, so
		// setModeloDatos must already have been called.
		dtFechaEmision.setSelection(modeloDatos.getFechaEmision());
		// The date is not part of initDataBindings; this listener is what copies each new
		// selection into the model.
		dtFechaEmision.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DialogoComprobanteRendimiento.this.modeloDatos.setFechaEmision(dtFechaEmision.getSelection());
			}
		});
		GridData gd_dtFechaEmision = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtFechaEmision.widthHint = 128;
		dtFechaEmision.setLayoutData(gd_dtFechaEmision);

		// Bindings first, then the validation listener; both run on the same model instance.
		m_bindingContext = initDataBindings();
		this.procesarModeloDatos();

		return area;
	}

	/**
	 * Each text field is bound two-way on SWT.Modify with default strategies and no converters, so
	 * every keystroke updates the matching bean property. That fires the property change events
	 * the validation listener listens to.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Bind Value txtEstablecimiento
		IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstablecimiento);
		IObservableValue establecimientoModeloDatosObserveValue = BeanProperties.value("establecimiento").observe(this.modeloDatos);
		bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget, establecimientoModeloDatosObserveValue, null, null);

		// Bind Value txtPuntoEmision
		IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPuntoEmision);
		IObservableValue puntoEmisionModeloDatosObserveValue = BeanProperties.value("puntoEmision").observe(this.modeloDatos);
		bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget, puntoEmisionModeloDatosObserveValue, null, null);

		// Bind Value txtSecuencial
		IObservableValue observeTextTxtSecuencialObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSecuencial);
		IObservableValue secuencialModeloDatosObserveValue = BeanProperties.value("secuencial").observe(this.modeloDatos);
		bindingContext.bindValue(observeTextTxtSecuencialObserveWidget, secuencialModeloDatosObserveValue, null, null);

		// Bind Value txtNumAutorizacion
		IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumAutorizacion);
		IObservableValue numAutorizacionModeloDatosObserveValue = BeanProperties.value("numAutorizacion").observe(this.modeloDatos);
		bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget, numAutorizacionModeloDatosObserveValue, null, null);
		return bindingContext;
	}
}
