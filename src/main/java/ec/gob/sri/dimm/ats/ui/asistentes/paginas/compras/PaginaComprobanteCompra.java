/*
 * Builds the purchase voucher page and keeps the TransaccionCompra in step with it. The four text
 * fields are bound to bean properties of the transaction through a DataBindingContext. The
 * voucher-type combo and the issue date write to the transaction through their own listeners
 * instead. The combo's items come from the tiposDeComprobantes list of ModeloValoresCompVenta,
 * which refrescarControles rebuilds, filters and reselects. createControl builds the widgets, then
 * runs initDataBindings and then procesarModeloDatos, which selects the stored type and only after
 * that attaches the validation listener.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCompVenta;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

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
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Página del asistente de compras con los datos del comprobante de compra: tipo, serie
 * (establecimiento y punto de emisión), secuencial, autorización y fecha de emisión. Los tipos de
 * comprobante ofrecidos dependen del tipo de identificación del proveedor, escogido en la página
 * anterior. setModeloDatos e inicializarModeloValores deben llamarse antes de createControl.
 */
public class PaginaComprobanteCompra extends PaginaAsistente implements VistaModelo<TransaccionCompra>, VistaValoresPropios {

	/**
	 * Context returned by initDataBindings; it holds the four text-to-model bindings created in
	 * createControl.
	 */
	private DataBindingContext m_bindingContext;
	private boolean editando;
	/**
	 * Transaction edited in place: the combo listener, the date listener and the bindings all
	 * write here, so it must be set before createControl or refrescarControles run.
	 */
	private TransaccionCompra modeloDatos;
	/**
	 * Catalog behind the combo. It is created by inicializarModeloValores and reset and refiltered
	 * by every refrescarControles call.
	 */
	private ModeloValoresCompVenta modeloValores;
	/**
	 * Stays null until createControl runs, which is what refrescarControles checks before doing
	 * any work.
	 */
	private ComboViewer cvTipoComprobante;
	private Text txtEstablecimiento;
	private Text txtPuntoEmision;
	private Text txtSecuencial;
	private Text txtNumAutorizacion;

	public PaginaComprobanteCompra(boolean editando) {
		super(PaginaComprobanteCompra.class.getName(), ConstantesUI.ATS_TITULO, "Especifique la informaci\u00f3n del comprobante de compra");
		setTitle("Comprobante de Compra");
		this.editando = editando;
	}

	@Override
	public void inicializarModeloValores() {
		// Replaces any earlier catalog object. If this runs after createControl, the combo keeps
		// observing the old object until setInput is called again.
		modeloValores = new ModeloValoresCompVenta();
		modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(TransaccionCompra modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	@Override
	public void procesarModeloDatos() {
		// Looks up the catalog entry whose value is the stored code, so the combo shows the type
		// already saved in the transaction.
		ElementoNombreValor<String> tipoComprobante = modeloValores.obtenerTipoComprobante(modeloDatos.getTipoComprobante());
		AyudanteViewer.seleccionarElemento(cvTipoComprobante, tipoComprobante);

		// Sin contexto, la compra valida solo los datos del comprobante. Se registra al final, para
		// que la selección inicial no dispare la validación.
		modeloDatos.addPropertyChangeListener(new ListenerValidacionModeloPaginaAsistente(modeloDatos, this));
	}

	/**
	 * Filtra los tipos de comprobante con el tipo de identificación actual del proveedor. Si el tipo
	 * escogido ya no está en la lista, se borra del modelo para que deba escogerse otro.
	 */
	@Override
	public void refrescarControles() {
		// Skipped while the controls do not exist yet, because the combo is needed to apply the
		// filter.
		if (cvTipoComprobante != null) {
			// El filtro quita elementos de la lista actual, por eso se parte de la lista completa.
			modeloValores.inicializar();
			// Needs a supplier on the transaction, since its identification type is read with no
			// null check.
			modeloValores.cargarTiposDeComprobantes(modeloDatos.getProveedor().getTipoIdentificacion());
			// Una entrada nueva hace que el proveedor de contenido conozca los elementos filtrados.
			cvTipoComprobante.setInput(PojoProperties.list("tiposDeComprobantes").observe(modeloValores));
			// The stored type is selected again in the filtered list. If the filter removed it,
			// nothing ends up selected, and the next check detects that.
			ElementoNombreValor<String> tipoComprobante = modeloValores.obtenerTipoComprobante(modeloDatos.getTipoComprobante());
			AyudanteViewer.seleccionarElemento(cvTipoComprobante, tipoComprobante);
			// Example: a stored type that the new identification type no longer allows leaves the
			// selection empty, so both the name and the code are cleared. With no stored type
			// there is nothing to clear.
			if (cvTipoComprobante.getStructuredSelection().isEmpty() && modeloDatos.getTipoComprobante() != null) {
				// The description is cleared before the code, in the same order the combo listener
				// uses when it sets them.
				modeloDatos.setDescripcionTipoComprobante(null);
				modeloDatos.setTipoComprobante(null);
			}
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		// Two columns: a label on the left and its input on the right.
		container.setLayout(new GridLayout(2, false));

		Label lblTipoComprobante = new Label(container, SWT.NONE);
		GridData gd_lblTipoComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoComprobante.widthHint = 160;
		lblTipoComprobante.setLayoutData(gd_lblTipoComprobante);
		lblTipoComprobante.setText("Tipo de Comprobante");

		// Read-only, so only catalog entries can be picked and no free text can reach the model.
		cvTipoComprobante = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoComprobante.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoComprobante = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				// When the helper yields no value, the model is left as it is; clearing a
				// filtered-out type is done in refrescarControles.
				if (tipoComprobante != null) {
					// The name is written before the code. Each setter may fire a property change
					// that the validation listener reacts to.
					modeloDatos.setDescripcionTipoComprobante(tipoComprobante.getNombre());
					modeloDatos.setTipoComprobante(tipoComprobante.getValor());
				}
			}
		});
		Combo cmbTipoComprobante = cvTipoComprobante.getCombo();
		GridData gd_cmbTipoComprobante = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbTipoComprobante.widthHint = 300;
		cmbTipoComprobante.setLayoutData(gd_cmbTipoComprobante);

		Label lblSerie = new Label(container, SWT.NONE);
		lblSerie.setText("Establecimiento / Punto Emisi\u00f3n");

		// Nested two-column composite with zero margins, so the establishment and emission-point
		// boxes sit side by side in the single right-hand cell.
		Composite cSerie = new Composite(container, SWT.NONE);
		GridLayout gl_cSerie = new GridLayout(2, false);
		gl_cSerie.marginWidth = 0;
		gl_cSerie.marginHeight = 0;
		cSerie.setLayout(gl_cSerie);

		txtEstablecimiento = new Text(cSerie, SWT.BORDER);
		txtEstablecimiento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all the text on focus lets a typed value replace the old one instead
				// of being appended to it.
				txtEstablecimiento.selectAll();
			}
		});
		// Typing is limited to 3 characters here and in the emission-point box.
		txtEstablecimiento.setTextLimit(3);
		GridData gd_txtEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtEstablecimiento.widthHint = 40;
		txtEstablecimiento.setLayoutData(gd_txtEstablecimiento);

		txtPuntoEmision = new Text(cSerie, SWT.BORDER);
		txtPuntoEmision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPuntoEmision.selectAll();
			}
		});
		txtPuntoEmision.setTextLimit(3);
		GridData gd_txtPuntoEmision = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtPuntoEmision.widthHint = 40;
		txtPuntoEmision.setLayoutData(gd_txtPuntoEmision);

		Label lblSecuencial = new Label(container, SWT.NONE);
		lblSecuencial.setText("N\u00b0 Secuencial");

		txtSecuencial = new Text(container, SWT.BORDER);
		txtSecuencial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtSecuencial.selectAll();
			}
		});
		txtSecuencial.setTextLimit(9);
		GridData gd_txtSecuencial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtSecuencial.widthHint = 90;
		txtSecuencial.setLayoutData(gd_txtSecuencial);

		Label lblNumAutorizacion = new Label(container, SWT.NONE);
		lblNumAutorizacion.setText("N\u00b0 Autorizaci\u00f3n");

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

		Label lblFechaEmision = new Label(container, SWT.NONE);
		lblFechaEmision.setText("Fecha de Emisi\u00f3n");

		// La fecha queda fuera del contexto de enlaces: se carga una vez desde el modelo y el
		// listener escribe en él lo que escoja el usuario.
		final CDateTime dtFechaEmision = new CDateTime(container, 32771);
		dtFechaEmision.setNullText("seleccione la fecha");
		dtFechaEmision.setPattern("dd/MM/yyyy");
		// A null date in the model leaves the widget showing the null text.
		dtFechaEmision.setSelection(modeloDatos.getFechaEmision());
		dtFechaEmision.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the widget's current selection into the model on every selection event.
				modeloDatos.setFechaEmision(dtFechaEmision.getSelection());
			}
		});
		GridData gd_dtFechaEmision = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dtFechaEmision.widthHint = 125;
		dtFechaEmision.setLayoutData(gd_dtFechaEmision);

		// Los combos deben tener sus elementos antes de que procesarModeloDatos escoja el tipo
		// guardado.
		m_bindingContext = initDataBindings();
		procesarModeloDatos();
	}

	/**
	 * Wires the combo and the four text fields. The null update strategies mean default conversion
	 * and no validators on the bindings.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Each entry's combo label is its etiqueta property, observed on the elements the content
		// provider knows, so a change to etiqueta updates the label.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoComprobante.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvTipoComprobante.setContentProvider(listContentProvider);
		// A POJO observable does not listen for property changes, so the combo follows the catalog
		// only when setInput is called again, as refrescarControles does.
		IObservableList tiposDeComprobantesModeloValoresObserveList = PojoProperties.list("tiposDeComprobantes").observe(modeloValores);
		cvTipoComprobante.setInput(tiposDeComprobantesModeloValoresObserveList);
		// SWT.Modify pushes each keystroke into the model; for example, typing 001 sets
		// establecimiento to "001".
		IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstablecimiento);
		// BeanProperties listens to the transaction's property changes, so model updates also
		// reach the box.
		IObservableValue establecimientoModeloDatosObserveValue = BeanProperties.value("establecimiento").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget, establecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPuntoEmision);
		IObservableValue puntoEmisionModeloDatosObserveValue = BeanProperties.value("puntoEmision").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget, puntoEmisionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtSecuencialObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSecuencial);
		IObservableValue secuencialModeloDatosObserveValue = BeanProperties.value("secuencial").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtSecuencialObserveWidget, secuencialModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumAutorizacion);
		IObservableValue numAutorizacionModeloDatosObserveValue = BeanProperties.value("numAutorizacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget, numAutorizacionModeloDatosObserveValue, null, null);
		return bindingContext;
	}
}
