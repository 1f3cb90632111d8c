/*
 * Builds the wizard page for the payment-origin and withholding-receipt step of a purchase. It
 * edits a TransaccionCompra passed in through setModeloDatos and takes its choice lists from a
 * ModeloValoresPagoLocal. createControl lays out the widgets; initDataBindings then ties the text
 * fields, radio pairs and checkbox to nested properties of the transaction and feeds both combo
 * viewers from the value model. Finally procesarModeloDatos selects the stored payment type and
 * country, sets which controls are enabled and registers a validation listener. The transaction
 * and the value model must both be set before createControl runs, because all three steps read
 * them, while combo choices and the date reach the model through listeners rather than bindings.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteComposite;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores.ModeloValoresPagoLocal;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Implements VistaModelo for the transaction it edits and VistaValoresPropios for the lists it
 * owns; modeloDatos and modeloValores are shared by every listener and binding in the page.
 */
public class PaginaPagoLocal extends PaginaAsistente implements VistaModelo<TransaccionCompra> , VistaValoresPropios {

	/**
	 * Holds every binding made by initDataBindings; assigned once in createControl.
	 */
	private DataBindingContext m_bindingContext;
	private boolean editando;
	/**
	 * Transaction being edited, set by setModeloDatos and read by the listeners, bindings and
	 * procesarModeloDatos, none of which check it for null.
	 */
	private TransaccionCompra modeloDatos;
	/**
	 * Choice lists for the payment-type and country combos, created by inicializarModeloValores
	 * and observed by initDataBindings.
	 */
	private ModeloValoresPagoLocal modeloValores;

	private Text txtEstablecimiento;
	private Text txtPuntoEmision;
	private Text txtSecuencial;
	private Text txtNumAutorizacion;
	private ComboViewer cvPaises;
	private Button btnConvenioSi;
	private Button btnConvenioNo;
	private Button btnRetencionSi;
	private Button btnRetencionNo;
	private ComboViewer cvPagoLocalExterior;
	/**
	 * SWT combo inside cvPaises, kept so its enabled state can be switched with the payment type.
	 */
	private Combo cmbPaises;
	/**
	 * Row of establishment, emission point and sequential fields, nested inside compositeComp;
	 * both are switched on and off together with the receipt checkbox.
	 */
	private Composite compositeSerial;
	private Composite compositeComp;
	/**
	 * SWT combo inside cvPagoLocalExterior, enabled only for annexes from the 2013 version on.
	 */
	private Combo cmbPago;
	private Button btnObligatorio;
	/**
	 * Receipt issue date; it has no binding, so it is synced by hand with the model.
	 */
	private CDateTime dateTime;

	public PaginaPagoLocal(boolean editando) {
		super(PaginaPagoLocal.class.getName(), ConstantesUI.ATS_TITULO,
				"Especifique la información correspondiente");
		setTitle("Comprobante de Retención");
		this.editando = editando;
	}

	@Override
	public void inicializarModeloValores() {
		// Creates and fills the lists that initDataBindings observes as "tiposPagos" and "paises";
		// this has to happen before createControl, or the combos are bound to no value model.
		modeloValores = new ModeloValoresPagoLocal();
		modeloValores.inicializar();
	}

	@Override
	public void procesarModeloDatos() {
		// The stored codes are mapped to list entries so each viewer can select the same object it
		// displays.
		String codigoPago = modeloDatos.getPagoLocalExterior().getTipoPago();
		ElementoNombreValor<String> tipoPago = modeloValores.obtenerTipoPago(codigoPago);
		AyudanteViewer.seleccionarElemento(cvPagoLocalExterior, tipoPago);
		
		String codPais = modeloDatos.getPagoLocalExterior().getPaisPago();
		ElementoNombreValor<String> pais = modeloValores.obtenerPais(codPais);
		AyudanteViewer.seleccionarElemento(cvPaises, pais);
		
		// Stays false when no type entry was found, so a missing payment type is handled like a
		// foreign one and the country and radio controls follow the version check alone.
		boolean isLocal = false;
		if(tipoPago != null){
			isLocal = ConstantesUI.PAGO_LOCAL.equals(tipoPago.getValor());
		}
		
		// The owner of the transaction must be an Iva, or each of these casts fails. Example: a
		// 2013-or-later annex with a local payment enables cmbPago but disables the country combo
		// and both radio pairs; an older annex disables all of them.
		cmbPago.setEnabled(((Iva) modeloDatos.getPropietario()).esAnexoDesdeVersion2013());
		cmbPaises.setEnabled(((Iva) modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		btnConvenioSi.setEnabled(((Iva) modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		btnConvenioNo.setEnabled(((Iva) modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		btnRetencionNo.setEnabled(((Iva) modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		btnRetencionSi.setEnabled(((Iva) modeloDatos.getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		
		// For annexes from the 2013 version on, the page starts incomplete; for older annexes it
		// starts complete.
		setPageComplete(!((Iva) modeloDatos.getPropietario()).esAnexoDesdeVersion2013());
		
		// The checkbox listener does not run here, because a selection set by the binding in SWT
		// sends no selection event. The receipt composites therefore get their initial state
		// straight from the model.
		AyudanteComposite.activar(compositeComp, modeloDatos.getComprobanteRetencion().isObligatorio());
		AyudanteComposite.activar(compositeSerial, modeloDatos.getComprobanteRetencion().isObligatorio());
		
		// One listener, keyed by this screen's InfoPantallas entry, watches the transaction and
		// both nested objects, so a change made through any binding or combo listener reaches the
		// page's validation.
		ContextoValidacion ctxVal = new ContextoValidacion().agregar(InfoPantallas.COMPRA_PAGO_LOCAL.toString(), InfoPantallas.COMPRA_PAGO_LOCAL);
		ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(modeloDatos, ctxVal, this);
		modeloDatos.addPropertyChangeListener(listener);
		modeloDatos.getPagoLocalExterior().addPropertyChangeListener(listener);
		modeloDatos.getComprobanteRetencion().addPropertyChangeListener(listener);
	}

	@Override
	public void createControl(Composite parent) {
		// Two-column grid: each label sits on the left and its control on the right; heading rows
		// fill the right cell with an empty label.
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		Label lblInformacinDelPago = new Label(container, SWT.NONE);
		GridData gd_lblInformacinDelPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblInformacinDelPago.verticalIndent = 2;
		lblInformacinDelPago.setLayoutData(gd_lblInformacinDelPago);
		lblInformacinDelPago.setText("Información del Pago");
		lblInformacinDelPago.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));

		// Empty
		new Label(container, SWT.NONE);

		Label lblPagoLocalO = new Label(container, SWT.NONE);
		lblPagoLocalO.setText("Pago Local o del Exterior");

		// Read-only, so the user can only choose listed entries.
		cvPagoLocalExterior = new ComboViewer(container, SWT.READ_ONLY);
		cvPagoLocalExterior.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoPago = AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
				// An event with no selected entry leaves the model unchanged. Otherwise both the
				// code and its display name are copied into the payment.
				if (tipoPago != null) {
					modeloDatos.getPagoLocalExterior().setTipoPago(tipoPago.getValor());
					modeloDatos.getPagoLocalExterior().setDescripcionTipoPago(tipoPago.getNombre());
					// Example: choosing the local type disables the country combo and both radio
					// pairs; choosing any other type enables all five.
					boolean isLocal =  ConstantesUI.PAGO_LOCAL.equals(tipoPago.getValor());
					cmbPaises.setEnabled(! isLocal);
					btnConvenioSi.setEnabled(! isLocal);
					btnConvenioNo.setEnabled(! isLocal);
					btnRetencionSi.setEnabled(! isLocal);
					btnRetencionNo.setEnabled(! isLocal);
				}
			}
		});

		// The viewer's own combo is taken so layout data and the enabled state can be set on it.
		cmbPago = cvPagoLocalExterior.getCombo();
		GridData gd_cmbPago = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbPago.widthHint = 125;
		cmbPago.setLayoutData(gd_cmbPago);

		Label lblPasAlQue = new Label(container, SWT.NONE);
		GridData gd_lblPasAlQue = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPasAlQue.widthHint = 170;
		lblPasAlQue.setLayoutData(gd_lblPasAlQue);
		lblPasAlQue.setText("País al que se efectua el pago");

		cvPaises = new ComboViewer(container, SWT.READ_ONLY);
		cvPaises.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> pais = AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
				// Both the country code and its name are stored; an empty selection keeps the
				// previous country.
				if (pais != null) {
					modeloDatos.getPagoLocalExterior().setPaisPago(pais.getValor());
					modeloDatos.getPagoLocalExterior().setDescripcionPaisPago(pais.getNombre());
				}
			}
		});

		cmbPaises = cvPaises.getCombo();
		GridData gd_cmbPaises = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbPaises.widthHint = 175;
		cmbPaises.setLayoutData(gd_cmbPaises);

		Label lblAplicaConvenioDoble = new Label(container, SWT.NONE);
		lblAplicaConvenioDoble.setText("¿Aplica convenio de doble tributación?");

		// Each radio pair has its own composite, because SWT makes radio buttons exclusive only
		// within a shared parent; one shared parent would let a single choice cover both
		// questions.
		Composite compositeConvenio = new Composite(container, SWT.NONE);
		compositeConvenio.setLayout(new GridLayout(2, false));

		btnConvenioSi = new Button(compositeConvenio, SWT.RADIO);
		GridData gd_btnConvenioSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnConvenioSi.widthHint = 50;
		btnConvenioSi.setLayoutData(gd_btnConvenioSi);
		btnConvenioSi.setText("SI");

		btnConvenioNo = new Button(compositeConvenio, SWT.RADIO);
		GridData gd_btnConvenioNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnConvenioNo.widthHint = 50;
		btnConvenioNo.setLayoutData(gd_btnConvenioNo);
		btnConvenioNo.setText("NO");

		Label lblPagoRetencion = new Label(container, SWT.NONE);
		GridData gd_lblPagoRetencion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPagoRetencion.widthHint = 310;
		lblPagoRetencion.setLayoutData(gd_lblPagoRetencion);
		lblPagoRetencion.setText("¿Pago sujeto a retención en aplicación de la norma legal?");

		Composite compositeRetencion = new Composite(container, SWT.NONE);
		compositeRetencion.setLayout(new GridLayout(2, false));

		btnRetencionSi = new Button(compositeRetencion, SWT.RADIO);
		GridData gd_btnRetencionSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnRetencionSi.widthHint = 50;
		btnRetencionSi.setLayoutData(gd_btnRetencionSi);
		btnRetencionSi.setSize(90, 16);
		btnRetencionSi.setText("SI");

		btnRetencionNo = new Button(compositeRetencion, SWT.RADIO);
		GridData gd_btnRetencionNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnRetencionNo.widthHint = 50;
		btnRetencionNo.setLayoutData(gd_btnRetencionNo);
		btnRetencionNo.setText("NO");

		Label lblComprobante = new Label(container, SWT.NONE);
		GridData gd_lblComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblComprobante.verticalIndent = 10;
		lblComprobante.setLayoutData(gd_lblComprobante);
		lblComprobante.setText("Comprobante de Retención");
		lblComprobante.setFont(SWTResourceManager.getBoldFont(lblComprobante.getFont()));

		// Empty
		new Label(container, SWT.NONE);

		Label lblTieneComprobante = new Label(container, SWT.NONE);
		lblTieneComprobante.setText("¿Tiene Comprobante de Retención?");

		// Bound to comprobanteRetencion.obligatorio in initDataBindings; the listener below only
		// changes visibility and resets data.
		btnObligatorio = new Button(container, SWT.CHECK);

		btnObligatorio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both composites follow the new checkbox state; compositeSerial is also switched
				// directly because it is nested inside compositeComp.
				AyudanteComposite.activar(compositeComp, btnObligatorio.getSelection());
				AyudanteComposite.activar(compositeSerial, btnObligatorio.getSelection());
				// Unchecking resets the whole withholding receipt in the model, and clears the
				// date field, which is not bound, so data typed into the hidden fields is lost.
				// Checking again does not restore it.
				if (!btnObligatorio.getSelection()) {
					modeloDatos.getComprobanteRetencion().reiniciar();
					dateTime.setSelection(null);
				}
			}
		});

		// Spans both columns of the container and holds the serial row, the authorization number
		// and the issue date.
		compositeComp = new Composite(container, SWT.NONE);
		compositeComp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		GridLayout gl_compositeComp = new GridLayout(2, false);
		gl_compositeComp.marginWidth = 0;
		compositeComp.setLayout(gl_compositeComp);

		// Spans both columns of compositeComp; its own six-column grid holds the three label and
		// field pairs in one row.
		compositeSerial = new Composite(compositeComp, SWT.NONE);
		compositeSerial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		GridLayout gl_compositeSerial = new GridLayout(6, false);
		gl_compositeSerial.marginWidth = 0;
		gl_compositeSerial.marginHeight = 0;
		compositeSerial.setLayout(gl_compositeSerial);

		Label lblEstablecimiento = new Label(compositeSerial, SWT.NONE);
		GridData gd_lblEstablecimiento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblEstablecimiento.widthHint = 90;
		lblEstablecimiento.setLayoutData(gd_lblEstablecimiento);
		lblEstablecimiento.setText("Establecimiento");

		txtEstablecimiento = new Text(compositeSerial, SWT.BORDER);
		// Selecting all text on focus lets typing replace the whole value; the other receipt
		// fields do the same.
		txtEstablecimiento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtEstablecimiento.selectAll();
			}
		});
		// The field accepts at most 3 characters, as does the emission point.
		txtEstablecimiento.setTextLimit(3);
		GridData gd_txtEstablecimiento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtEstablecimiento.widthHint = 100;
		txtEstablecimiento.setLayoutData(gd_txtEstablecimiento);

		Label lblPuntoEmisin = new Label(compositeSerial, SWT.NONE);
		GridData gd_lblPuntoEmisin = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPuntoEmisin.widthHint = 80;
		lblPuntoEmisin.setLayoutData(gd_lblPuntoEmisin);
		lblPuntoEmisin.setText("Punto Emisión");

		txtPuntoEmision = new Text(compositeSerial, SWT.BORDER);
		txtPuntoEmision.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPuntoEmision.selectAll();
			}
		});
		txtPuntoEmision.setTextLimit(3);
		GridData gd_txtPuntoEmision = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtPuntoEmision.widthHint = 60;
		txtPuntoEmision.setLayoutData(gd_txtPuntoEmision);

		Label lblNSecuencial = new Label(compositeSerial, SWT.NONE);
		GridData gd_lblNSecuencial = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblNSecuencial.widthHint = 80;
		lblNSecuencial.setLayoutData(gd_lblNSecuencial);
		lblNSecuencial.setText("N° Secuencial");

		txtSecuencial = new Text(compositeSerial, SWT.BORDER);
		txtSecuencial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtSecuencial.selectAll();
			}
		});
		// The sequential number accepts at most 9 characters.
		txtSecuencial.setTextLimit(9);
		GridData gd_txtSecuencial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtSecuencial.widthHint = 90;
		txtSecuencial.setLayoutData(gd_txtSecuencial);

		Label lblNAutorizacinComprobante = new Label(compositeComp, SWT.NONE);
		GridData gd_lblNAutorizacinComprobante = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNAutorizacinComprobante.widthHint = 310;
		lblNAutorizacinComprobante.setLayoutData(gd_lblNAutorizacinComprobante);
		lblNAutorizacinComprobante.setText("N° Autorización Comprobante");

		txtNumAutorizacion = new Text(compositeComp, SWT.BORDER);
		txtNumAutorizacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumAutorizacion.selectAll();
			}
		});
		GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtNumAutorizacion.widthHint = 220;
		txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);
		// The authorization number accepts at most 37 characters.
		txtNumAutorizacion.setTextLimit(37);

		Label lblFechaEmisinComprobante = new Label(compositeComp, SWT.NONE);
		lblFechaEmisinComprobante.setText("Fecha Emisión Comprobante");

		dateTime = new CDateTime(compositeComp, 32771);
		GridData gd_dateTime = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_dateTime.widthHint = 125;
		dateTime.setLayoutData(gd_dateTime);
		// Reads the model during construction, so modeloDatos and its comprobanteRetencion must
		// already be set. After this initial value the widget only writes to the model; later
		// model changes do not reach it, so the receipt checkbox clears it when it resets the
		// receipt.
		dateTime.setSelection(modeloDatos.getComprobanteRetencion().getFechaEmision());
		dateTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every date picked is written straight to the receipt in the model.
				modeloDatos.getComprobanteRetencion().setFechaEmision(dateTime.getSelection());
			}
		});
		// When no date is set, the prompt text is shown; a chosen date appears as day, month and
		// year.
		dateTime.setNullText("seleccione la fecha");
		dateTime.setPattern("dd/MM/yyyy");
		// Bindings come first so the viewers already have their content providers and input when
		// procesarModeloDatos selects entries in them.
		m_bindingContext = initDataBindings();
		procesarModeloDatos();
	}

	/**
	 * Only stores the transaction; it must be called before createControl, which reads it
	 * throughout.
	 */
	@Override
	public void setModeloDatos(TransaccionCompra modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	/**
	 * Connects the widgets to the model and returns the context holding every binding. It relies
	 * on modeloValores and modeloDatos being set and on every widget having been created by
	 * createControl.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Labels come from each entry's "etiqueta" property, observed over the elements the
		// provider has seen, so a changed label updates the combo.
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvPagoLocalExterior.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvPagoLocalExterior.setContentProvider(listContentProvider);
		// The observed "tiposPagos" list becomes the viewer input, so its entries become the combo
		// items.
		IObservableList tiposPagosModeloValoresObserveList = PojoProperties.list("tiposPagos").observe(modeloValores);
		cvPagoLocalExterior.setInput(tiposPagosModeloValoresObserveList);
		ObservableListContentProvider listContentProviderPaises = new ObservableListContentProvider();
		IObservableMap observeMapPaises = PojoObservables.observeMap(listContentProviderPaises.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		cvPaises.setLabelProvider(new ObservableMapLabelProvider(observeMapPaises));
		cvPaises.setContentProvider(listContentProviderPaises);
		IObservableList paisesModeloValoresObserveList = PojoProperties.list("paises").observe(modeloValores);
		cvPaises.setInput(paisesModeloValoresObserveList);
		// SWT.Modify pushes each keystroke to the model, not only when focus leaves the field. The
		// dotted path reaches the establishment property through the transaction's
		// comprobanteRetencion.
		IObservableValue observeTextTxtEstablecimientoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtEstablecimiento);
		IObservableValue comprobanteRetencionestablecimientoModeloDatosObserveValue = BeanProperties
				.value("comprobanteRetencion.establecimiento").observe(modeloDatos);
		// Null strategies use the defaults: updates flow both ways, and when the binding is made
		// the field is filled from the model, so stored values show up.
		bindingContext.bindValue(observeTextTxtEstablecimientoObserveWidget,
				comprobanteRetencionestablecimientoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPuntoEmisionObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtPuntoEmision);
		IObservableValue comprobanteRetencionpuntoEmisionModeloDatosObserveValue = BeanProperties
				.value("comprobanteRetencion.puntoEmision").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPuntoEmisionObserveWidget,
				comprobanteRetencionpuntoEmisionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtSecuencialObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSecuencial);
		IObservableValue comprobanteRetencionsecuencialModeloDatosObserveValue = BeanProperties
				.value("comprobanteRetencion.secuencial").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtSecuencialObserveWidget,
				comprobanteRetencionsecuencialModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumAutorizacion);
		IObservableValue comprobanteRetencionnumAutorizacionModeloDatosObserveValue = BeanProperties
				.value("comprobanteRetencion.numAutorizacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget,
				comprobanteRetencionnumAutorizacionModeloDatosObserveValue, null, null);
		IObservableValue observeSelectionBtnConvenioSiObserveWidget = WidgetProperties.selection().observe(btnConvenioSi);
		IObservableValue pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue = BeanProperties
				.value("pagoLocalExterior.convenioDobleTributacion").observe(modeloDatos);
		// SI reflects the property directly: true selects SI.
		bindingContext.bindValue(observeSelectionBtnConvenioSiObserveWidget,
				pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, null, null);
		// El botón NO se enlaza a la misma propiedad con el valor negado
		IObservableValue observeSelectionBtnConvenioNoObserveWidget = WidgetProperties.selection().observe(btnConvenioNo);
		// Example: with the property true, the model-to-widget converter gives false, so NO is
		// cleared while SI is set. Clicking NO makes NO true and SI false; NO writes the negation
		// false and SI writes false, so both bindings agree on the stored value.
		UpdateValueStrategy estrategiaOrigenConvenioNo = new UpdateValueStrategy();
		estrategiaOrigenConvenioNo.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy estrategiaDestinoConvenioNo = new UpdateValueStrategy();
		estrategiaDestinoConvenioNo.setConverter(new BooleanNegativeConverter());
		// Both bindings share one observable for the property, so a change from either radio
		// button updates the other.
		bindingContext.bindValue(observeSelectionBtnConvenioNoObserveWidget,
				pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, estrategiaOrigenConvenioNo,
				estrategiaDestinoConvenioNo);
		IObservableValue observeSelectionBtnRetencionSiObserveWidget = WidgetProperties.selection().observe(btnRetencionSi);
		IObservableValue pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue = BeanProperties
				.value("pagoLocalExterior.sujetoNormaLegal").observe(modeloDatos);
		bindingContext.bindValue(observeSelectionBtnRetencionSiObserveWidget,
				pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue, null, null);
		// El botón NO se enlaza a la misma propiedad con el valor negado
		IObservableValue observeSelectionBtnRetencionNoObserveWidget = WidgetProperties.selection().observe(btnRetencionNo);
		UpdateValueStrategy estrategiaOrigenRetencionNo = new UpdateValueStrategy();
		estrategiaOrigenRetencionNo.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy estrategiaDestinoRetencionNo = new UpdateValueStrategy();
		estrategiaDestinoRetencionNo.setConverter(new BooleanNegativeConverter());
		// Uses the same negation as the convention pair, so SI and NO always show opposite values
		// of sujetoNormaLegal.
		bindingContext.bindValue(observeSelectionBtnRetencionNoObserveWidget,
				pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue, estrategiaOrigenRetencionNo,
				estrategiaDestinoRetencionNo);
		// On binding, the checkbox takes the model value; the model also gets each user toggle
		// before or after the reset in the selection listener, depending on listener order.
		IObservableValue observeSelectionBtnObligatorioObserveWidget = WidgetProperties.selection().observe(btnObligatorio);
		IObservableValue comprobanteRetencionobligatorioModeloDatosObserveValue = BeanProperties
				.value("comprobanteRetencion.obligatorio").observe(modeloDatos);
		bindingContext.bindValue(observeSelectionBtnObligatorioObserveWidget,
				comprobanteRetencionobligatorioModeloDatosObserveValue, null, null);
		return bindingContext;
	}
}
