/*
 * Edits one beneficiary-with-retention record of a trust: the beneficiary's identification, the
 * individual benefit amount, the retention percentage and amount, and whether payment is local or
 * foreign, with country, double-taxation agreement and retention flags. Callers pass the model
 * through setModeloDatos and then call inicializarModeloValores, which loads the option lists and
 * the retention percentage. createDialogArea builds the widgets and calls initDataBindings, which
 * binds text fields and radio buttons to model properties and fills the combos from the option
 * lists. procesarModeloDatos then selects the stored codes in the combos, sets which controls are
 * enabled and attaches a validation listener, which close detaches again. Combo choices reach the
 * model through selection listeners, not through bindings.
 */
package ec.gob.sri.dimm.ats.ui.dialogos;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.fideicomiso.valores.ModeloValoresBeneficiario;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.List;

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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Shows and edits a BeneficioRetencion through VistaModelo and loads its own option lists through
 * VistaValoresPropios.
 */
public class DialogoInfoBeneficiario extends DialogoBase implements VistaModelo<BeneficioRetencion>,VistaValoresPropios{
	private DataBindingContext m_bindingContext;
	/**
	 * Created in procesarModeloDatos and registered on the model and on its beneficiary and
	 * payment objects, so a change in any of the three reruns validation.
	 */
	private ListenerValidacionModeloDialogo listenerValidacionModelo;
	private BeneficioRetencion modeloDatos;
	/**
	 * Holds the lists of identification types, payment types and countries that feed the three
	 * combos, plus the lookups that turn a stored code back into a combo element.
	 */
	private ModeloValoresBeneficiario modeloValores;
	private Text txtNumIdentificacion;
	private Text txtPorcentajeRetencion;
	private Text txtMontoIndividual;
	private Text txtMontoRetencion;
	private ComboViewer cvPago;
	private ComboViewer cvPais;
	private Button btnConvenioSi;
	private Button btnConvenioNo;
	private Button btnRetencionSi;
	private Button btnRetencionNo;
	private ComboViewer cvTipoIdentificacion;
	private Combo cmbPaises;
	/**
	 * Starts as "0.00" and is replaced by the percentage loaded for the trust's type in
	 * inicializarModeloValores.
	 */
	private String valorFideicomiso = "0.00";
	/**
	 * Beneficiaries already registered for the trust; the duplicate check searches this list with
	 * contains, so it relies on Sujeto equality.
	 */
	private List<Sujeto> beneficiariosExistentes;
	/**
	 * Reference for the duplicate check. For a new beneficiary it stays an empty Sujeto, so any
	 * entered identification differs from it and is checked against the list.
	 */
	private Sujeto beneficiarioActual = new Sujeto();
	/**
	 * When true, setModeloDatos copies the edited beneficiary's type and number into
	 * beneficiarioActual, so the record is not reported as a duplicate of itself.
	 */
	private boolean editando;
	/**
	 * Kept as a field because procesarModeloDatos enables or disables it depending on the annex
	 * version.
	 */
	private Combo cmbPago;
	
	/**
	 * Stores the list used for duplicate detection and the editing flag. The model arrives later
	 * through setModeloDatos.
	 */
	public DialogoInfoBeneficiario(IWorkbenchPartSite site,List<Sujeto> beneficiariosExistentes,boolean editando) {
		super(site);
		this.beneficiariosExistentes = beneficiariosExistentes;
		this.editando = editando;
	}
	
	@Override
	public void setModeloDatos(BeneficioRetencion modeloDatos) {
		this.modeloDatos = modeloDatos;
		// Only when editing does a copy of the current beneficiary become the reference for the
		// duplicate check. Otherwise a fresh empty Sujeto stays as that reference.
		if(editando) {
			beneficiarioActual.setTipoIdentificacion(modeloDatos.getBeneficiario().getTipoIdentificacion());
			beneficiarioActual.setIdentificacion(modeloDatos.getBeneficiario().getIdentificacion());
		}
	}

	@Override
	public void inicializarModeloValores() {
		modeloValores = new ModeloValoresBeneficiario();
		modeloValores.inicializar();
		valorFideicomiso = modeloValores.cargarPorcentajeFideicomiso(((Fideicomiso)modeloDatos.getPropietario()).getTipoFideicomiso());
		modeloDatos.setPorcentajeRetencion(valorFideicomiso);
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed 480 x 480 starting size.
		return new Point(480, 480);
	}
	
	@Override
	public boolean close() {
		// Detaches the validation listener from the model and its two nested objects so a closed
		// dialog no longer reacts to model changes.
		modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
		modeloDatos.getBeneficiario().removePropertyChangeListener(listenerValidacionModelo);
		modeloDatos.getPagoLocalExterior().removePropertyChangeListener(listenerValidacionModelo);
		return super.close();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Ingrese la información del  Beneficiario");
		setTitle("Detalle del Beneficiario");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblInformacinDelBeneficiario = new Label(container, SWT.NONE);
		lblInformacinDelBeneficiario.setText("Información del Beneficiario");
		lblInformacinDelBeneficiario.setFont(SWTResourceManager.getBoldFont(lblInformacinDelBeneficiario.getFont()));
		new Label(container, SWT.NONE);
		
		Label lblTipoIdentificacinBeneficiario = new Label(container, SWT.NONE);
		GridData gd_lblTipoIdentificacinBeneficiario = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoIdentificacinBeneficiario.widthHint = 180;
		lblTipoIdentificacinBeneficiario.setLayoutData(gd_lblTipoIdentificacinBeneficiario);
		lblTipoIdentificacinBeneficiario.setText("Tipo Identificación Beneficiario");
		
		//combo de la lista de tipos de identificacion
		cvTipoIdentificacion = new ComboViewer(container, SWT.READ_ONLY);
		// Writes both the code and the display name of the chosen type into the beneficiary. An
		// event with no selected element changes nothing.
		cvTipoIdentificacion.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent evento) {
				ElementoNombreValor<String> tipoIdentificacion = 
							AyudanteSelectionChangedEvent
								.obtenerValorSeleccionado(evento);
				if(tipoIdentificacion != null) {
					modeloDatos.getBeneficiario().setTipoIdentificacion(tipoIdentificacion.getValor());
					modeloDatos.getBeneficiario().setDescripcionTipoIdentificacion(tipoIdentificacion.getNombre());
				}
			}
		});
		
		Combo cmbTipoIdentificacion = cvTipoIdentificacion.getCombo();
		GridData gd_cmbTipoIdentificacion = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cmbTipoIdentificacion.widthHint = 120;
		cmbTipoIdentificacion.setLayoutData(gd_cmbTipoIdentificacion);
		
		Label lblNIdentificacin = new Label(container, SWT.NONE);
		lblNIdentificacin.setText("N° identificación");
		
		txtNumIdentificacion = new Text(container, SWT.BORDER);
		txtNumIdentificacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all text on focus lets typing replace the value rather than append to
				// it.
				txtNumIdentificacion.selectAll();
			}
		});
		// Identification numbers are capped at 13 characters.
		txtNumIdentificacion.setTextLimit(13);
		GridData gd_txtNumIdentificacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumIdentificacion.widthHint = 100;
		txtNumIdentificacion.setLayoutData(gd_txtNumIdentificacion);
		
		Label lblMontoDelBeneficio = new Label(container, SWT.NONE);
		lblMontoDelBeneficio.setText("Monto del Beneficio Individual");
		
		txtMontoIndividual = new Text(container, SWT.BORDER);
		txtMontoIndividual.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtMontoIndividual.selectAll();
			}
			
		});
		// Amount text is capped at 15 characters. The text is bound as-is to
		// montoBeneficioIndividual on each keystroke.
		txtMontoIndividual.setTextLimit(15);
		GridData gd_txtMontoIndividual = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtMontoIndividual.widthHint = 100;
		txtMontoIndividual.setLayoutData(gd_txtMontoIndividual);
		
		Label lblPorcentajeRetencin = new Label(container, SWT.NONE);
		lblPorcentajeRetencin.setText("Porcentaje Retención");
		
		txtPorcentajeRetencion = new Text(container, SWT.BORDER);
		txtPorcentajeRetencion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPorcentajeRetencion.selectAll();
			}
		});
		// Read-only because inicializarModeloValores supplies the percentage from the trust type.
		txtPorcentajeRetencion.setEditable(false);
		txtPorcentajeRetencion.setTextLimit(15);
		GridData gd_txtPorcentajeRetencion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtPorcentajeRetencion.widthHint = 100;
		txtPorcentajeRetencion.setLayoutData(gd_txtPorcentajeRetencion);
		
		Label lblMontoRetencin = new Label(container, SWT.NONE);
		lblMontoRetencin.setText("Monto Retención");
		
		txtMontoRetencion = new Text(container, SWT.BORDER);
		txtMontoRetencion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtMontoRetencion.selectAll();
			}
		});
		// Read-only. The value shown comes only from the model's montoRentencionRenta through the
		// binding.
		txtMontoRetencion.setEditable(false);
		txtMontoRetencion.setTextLimit(15);
		GridData gd_txtMontoRetencion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtMontoRetencion.widthHint = 100;
		txtMontoRetencion.setLayoutData(gd_txtMontoRetencion);
		
		Label lblInformacinDelPago = new Label(container, SWT.NONE);
		GridData gd_lblInformacinDelPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblInformacinDelPago.verticalIndent = 10;
		lblInformacinDelPago.setLayoutData(gd_lblInformacinDelPago);
		lblInformacinDelPago.setText("Información del Pago");
		lblInformacinDelPago.setFont(SWTResourceManager.getBoldFont(lblInformacinDelPago.getFont()));
		new Label(container, SWT.NONE);
		
		Label lblTipoPago = new Label(container, SWT.NONE);
		lblTipoPago.setText("Pago Local o del Exterior");
		
		cvPago = new ComboViewer(container, SWT.READ_ONLY);
		// Stores the payment code and name. A local payment, where the code equals
		// ConstantesUI.PAGO_LOCAL, disables the country combo and both radio pairs; any other type
		// enables them. This listener checks only the payment type, not the annex version.
		cvPago.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoPago = 
						AyudanteSelectionChangedEvent
							.obtenerValorSeleccionado(event);
				if(tipoPago != null) {
					modeloDatos.getPagoLocalExterior().setTipoPago(tipoPago.getValor());
					modeloDatos.getPagoLocalExterior().setDescripcionTipoPago(tipoPago.getNombre());
					boolean isLocal = ConstantesUI.PAGO_LOCAL.equals(tipoPago.getValor());

					cmbPaises.setEnabled(!isLocal);
					btnConvenioSi.setEnabled(!isLocal);
					btnConvenioNo.setEnabled(!isLocal);
					btnRetencionSi.setEnabled(!isLocal);
					btnRetencionNo.setEnabled(!isLocal);

				}
			}
		});
		
		cmbPago = cvPago.getCombo();
		GridData gd_cmbPago = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbPago.widthHint = 125;
		cmbPago.setLayoutData(gd_cmbPago);
		
		Label lblPais = new Label(container, SWT.NONE);
		lblPais.setText("País al que se efectua el pago");
		
		cvPais = new ComboViewer(container, SWT.READ_ONLY);
		// Copies the chosen country's code and display name into the payment object. An event with
		// no selection leaves the stored country unchanged.
		cvPais.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent evento) {
				ElementoNombreValor<String> pais = AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(evento);
				if(pais != null) {
					modeloDatos.getPagoLocalExterior().setPaisPago(pais.getValor());
					modeloDatos.getPagoLocalExterior().setDescripcionPaisPago(pais.getNombre());
				}
			}
		});
		
		cmbPaises = cvPais.getCombo();
		GridData gd_cmbPaises = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbPaises.widthHint = 175;
		cmbPaises.setLayoutData(gd_cmbPaises);
		
		Label lblConvenio = new Label(container, SWT.NONE);
		GridData gd_lblConvenio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblConvenio.widthHint = 195;
		lblConvenio.setLayoutData(gd_lblConvenio);
		lblConvenio.setText("¿Aplica convenio doble tributación?");
		
		// Each Sí/No pair sits in its own composite because SWT makes radio buttons with the same
		// parent mutually exclusive. Without it, all four buttons would form one group. Zero
		// margins keep the pair aligned with the other controls.
		Composite compConvenio = new Composite(container, SWT.NONE);
		GridLayout gl_compConvenio = new GridLayout(2, false);
		gl_compConvenio.marginWidth = 0;
		gl_compConvenio.marginHeight = 0;
		compConvenio.setLayout(gl_compConvenio);
		
		btnConvenioSi = new Button(compConvenio, SWT.RADIO);
		GridData gd_btnConvenioSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnConvenioSi.widthHint = 50;
		btnConvenioSi.setLayoutData(gd_btnConvenioSi);
		btnConvenioSi.setText("SI");
		
		btnConvenioNo = new Button(compConvenio, SWT.RADIO);
		GridData gd_btnConvenioNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnConvenioNo.widthHint = 50;
		btnConvenioNo.setLayoutData(gd_btnConvenioNo);
		btnConvenioNo.setText("NO");
		
		Label lblRetencion = new Label(container, SWT.NONE);
		lblRetencion.setText("¿Es el pago sujeto a retención?");
		
		Composite compRetencion = new Composite(container, SWT.NONE);
		GridLayout gl_compRetencion = new GridLayout(2, false);
		gl_compRetencion.marginHeight = 0;
		gl_compRetencion.marginWidth = 0;
		compRetencion.setLayout(gl_compRetencion);
		
		btnRetencionSi = new Button(compRetencion, SWT.RADIO);
		GridData gd_btnRetencionSi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnRetencionSi.widthHint = 50;
		btnRetencionSi.setLayoutData(gd_btnRetencionSi);
		btnRetencionSi.setText("SI");
		
		btnRetencionNo = new Button(compRetencion, SWT.RADIO);
		GridData gd_btnRetencionNo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnRetencionNo.widthHint = 50;
		btnRetencionNo.setLayoutData(gd_btnRetencionNo);
		btnRetencionNo.setText("NO");
		
		
		 // Must run before procesarModeloDatos, which looks up and selects elements in combos that
		 // only get their lists here.
		 m_bindingContext = initDataBindings();
		
		procesarModeloDatos();
		return area;
	}
	
	/**
	 * Turns the stored codes for identification type, payment type and country into combo elements
	 * through modeloValores and selects them. It then sets enabled states and installs the
	 * validation listener. It must run after initDataBindings has set the combo inputs.
	 */
	public void procesarModeloDatos() {
		String codigoTipoIdentificacion = modeloDatos.getBeneficiario().getTipoIdentificacion();
		ElementoNombreValor<String>  tipoIdentificacion = modeloValores.obtenerTipoIdentificacion(codigoTipoIdentificacion);
		AyudanteViewer.seleccionarElemento(cvTipoIdentificacion, tipoIdentificacion);
		
		String codigoPago = modeloDatos.getPagoLocalExterior().getTipoPago();
		ElementoNombreValor<String> tipoPago = modeloValores.obtenerTipoPago(codigoPago);
		AyudanteViewer.seleccionarElemento(cvPago, tipoPago);
		
		String codPais = modeloDatos.getPagoLocalExterior().getPaisPago();
		ElementoNombreValor<String> pais = modeloValores.obtenerPais(codPais);
		AyudanteViewer.seleccionarElemento(cvPais, pais);
		
		// With no payment type stored, isLocal stays false, so the foreign-payment controls are
		// left enabled if the annex version allows.
		boolean isLocal = false;
		
		//realizo la validacion para cada control que estara habilitado o no
		if(tipoPago != null) {
			isLocal = ConstantesUI.PAGO_LOCAL.equals(tipoPago.getValor());
		}
		
		// The payment combo depends only on esAnexoDesdeVersion2013 of the Iva that owns the
		// trust. The country and radio controls also need a non-local payment. For example, with a
		// 2013-or-later annex and a local payment, the combo is enabled and the five other
		// controls are disabled. With an older annex all six are disabled. The owner chain must be
		// Fideicomiso then Iva, or the casts fail.
		cmbPago.setEnabled(((Iva)((Fideicomiso) modeloDatos.getPropietario()).getPropietario()).esAnexoDesdeVersion2013());
		cmbPaises.setEnabled(((Iva)((Fideicomiso) modeloDatos.getPropietario()).getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		btnConvenioSi.setEnabled(((Iva)((Fideicomiso) modeloDatos.getPropietario()).getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		btnConvenioNo.setEnabled(((Iva)((Fideicomiso) modeloDatos.getPropietario()).getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		btnRetencionNo.setEnabled(((Iva)((Fideicomiso) modeloDatos.getPropietario()).getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		btnRetencionSi.setEnabled(((Iva)((Fideicomiso) modeloDatos.getPropietario()).getPropietario()).esAnexoDesdeVersion2013() && !isLocal);
		
		// Extends the standard dialog validation with a duplicate check that runs in
		// ejecutarValidacionFinal. For example, editing a beneficiary with number A: while the
		// number stays A, the model's beneficiary equals beneficiarioActual and the check is
		// skipped. Changing it to B, which is already in beneficiariosExistentes, fails validation
		// with the message shown.
		listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos,this) {
			@Override
			public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
				//validacion personalizada
				if(!modeloDatos.getBeneficiario().equals(beneficiarioActual)) {
					// Builds a Sujeto that carries only the type and number, so contains compares
					// against the existing entries using just those two values on this side of
					// equals.
					Sujeto sujetoTemporal=new Sujeto();
					sujetoTemporal.setTipoIdentificacion(modeloDatos.getBeneficiario().getTipoIdentificacion());
					sujetoTemporal.setIdentificacion(modeloDatos.getBeneficiario().getIdentificacion());
					if(beneficiariosExistentes.contains(sujetoTemporal)) {
						resultado.fallarValidacion("El Beneficiario ya se encuentra registrado para el Fondo o Fideicomiso");
					}
				}
			}
		};
		
		// The nested beneficiary and payment objects are registered separately from modeloDatos
		// because their own property changes reach the listener only through these registrations.
		modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
		modeloDatos.getBeneficiario().addPropertyChangeListener(listenerValidacionModelo);
		modeloDatos.getPagoLocalExterior().addPropertyChangeListener(listenerValidacionModelo);
	}
	/**
	 * Each combo gets an ObservableListContentProvider and a label taken from the etiqueta
	 * property of its ElementoNombreValor elements. Its input is a list property of modeloValores.
	 * Text fields are bound on SWT.Modify, so the model updates on every keystroke. Nested paths
	 * such as beneficiario.identificacion reach into the model's sub-objects.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvPago.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvPago.setContentProvider(listContentProvider);
		IObservableList tiposPagosModeloValoresObserveList = PojoProperties.list("tiposPagos").observe(modeloValores);
		cvPago.setInput(tiposPagosModeloValoresObserveList);
		ObservableListContentProvider listContentProviderPais = new ObservableListContentProvider();
		IObservableMap observeMapPais = PojoObservables.observeMap(listContentProviderPais.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvPais.setLabelProvider(new ObservableMapLabelProvider(observeMapPais));
		cvPais.setContentProvider(listContentProviderPais);
		IObservableList paisesModeloValoresObserveList = PojoProperties.list("paises").observe(modeloValores);
		cvPais.setInput(paisesModeloValoresObserveList);
		IObservableValue observeTextTxtNumIdentificacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumIdentificacion);
		IObservableValue beneficiarioidentificacionModeloDatosObserveValue = BeanProperties.value("beneficiario.identificacion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtNumIdentificacionObserveWidget, beneficiarioidentificacionModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoIndividualObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoIndividual);
		IObservableValue montoBeneficioIndividualModeloDatosObserveValue = BeanProperties.value("montoBeneficioIndividual").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoIndividualObserveWidget, montoBeneficioIndividualModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoRetencionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoRetencion);
		IObservableValue montoRentencionRentaModeloDatosObserveValue = BeanProperties.value("montoRentencionRenta").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoRetencionObserveWidget, montoRentencionRentaModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPorcentajeRetencionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPorcentajeRetencion);
		IObservableValue porcentajeRetencionModeloDatosObserveValue = BeanProperties.value("porcentajeRetencion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPorcentajeRetencionObserveWidget, porcentajeRetencionModeloDatosObserveValue, null, null);
		// The Sí button's selection is bound directly to the payment's convenioDobleTributacion
		// value.
		IObservableValue observeSelectionButtonObserveWidget = WidgetProperties.selection().observe(btnConvenioSi);
		IObservableValue pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue = BeanProperties.value("pagoLocalExterior.convenioDobleTributacion").observe(modeloDatos);
		bindingContext.bindValue(observeSelectionButtonObserveWidget, pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, null, null);
		IObservableValue observeSelectionButtonNoObserveWidget = WidgetProperties.selection().observe(btnConvenioNo);
		// Two separate strategies with the same converter, one for widget-to-model and one for
		// model-to-widget, so the No button's binding passes through BooleanNegativeConverter in
		// both directions. The Sí binding above uses default strategies.
		UpdateValueStrategy strategy = new UpdateValueStrategy();
		strategy.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategyNo = new UpdateValueStrategy();
		strategyNo.setConverter(new BooleanNegativeConverter());
		// This is the second binding to the same observable model value already bound to the Sí
		// button, so both buttons follow one property.
		bindingContext.bindValue(observeSelectionButtonNoObserveWidget, pagoLocalExteriorconvenioDobleTributacionModeloDatosObserveValue, strategy, strategyNo);
		IObservableValue observeSelectionButtonRetencionSiObserveWidget = WidgetProperties.selection().observe(btnRetencionSi);
		// The retention pair repeats the agreement pattern: Sí is bound directly to
		// sujetoNormaLegal, and No is bound to the same value through BooleanNegativeConverter
		// both ways.
		IObservableValue pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue = BeanProperties.value("pagoLocalExterior.sujetoNormaLegal").observe(modeloDatos);
		bindingContext.bindValue(observeSelectionButtonRetencionSiObserveWidget, pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue, null, null);
		IObservableValue observeSelectionButtonRetencionNoObserveWidget = WidgetProperties.selection().observe(btnRetencionNo);
		UpdateValueStrategy strategyRetencion = new UpdateValueStrategy();
		strategyRetencion.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategyRetencionNo = new UpdateValueStrategy();
		strategyRetencionNo.setConverter(new BooleanNegativeConverter());
		bindingContext.bindValue(observeSelectionButtonRetencionNoObserveWidget, pagoLocalExteriorsujetoNormaLegalModeloDatosObserveValue, strategyRetencion,strategyRetencionNo);
		// The identification-type combo is wired last but the same way as the payment and country
		// combos, reading its list from the tiposIdentificacion property of modeloValores.
		ObservableListContentProvider listContentProviderTipoIdentificacion = new ObservableListContentProvider();
		IObservableMap observeMapTipoIdentificacion = PojoObservables.observeMap(
				listContentProviderTipoIdentificacion.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoIdentificacion.setLabelProvider(new ObservableMapLabelProvider(observeMapTipoIdentificacion));
		cvTipoIdentificacion.setContentProvider(listContentProviderTipoIdentificacion);
		IObservableList tiposIdentificacionModeloValoresObserveList = PojoProperties.list("tiposIdentificacion")
				.observe(modeloValores);
		cvTipoIdentificacion.setInput(tiposIdentificacionModeloValoresObserveList);
		return bindingContext;
	}
}
