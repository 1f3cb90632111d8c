/*
 * Shows and edits one income-tax withholding line of a purchase: a concept picked from a
 * catalogue, the taxable base, the percentage, the withheld amount and, for dividend concepts, a
 * dividend sub-panel. The caller must call setModeloDatos and then inicializarModeloValores before
 * the dialog area is built, because createDialogArea reads both modeloDatos and the catalogue held
 * in modeloValores. Building the area wires the data bindings first and then runs
 * procesarModeloDatos, which selects the stored concept and attaches a validation listener to the
 * model. That listener stays registered on the model until close removes it.
 */
package ec.gob.sri.dimm.ats.ui.dialogos.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresAir;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.Calendar;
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
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class DialogoDetalleAirCompra extends DialogoBase implements VistaModelo<DetalleAirCompras>, VistaValoresPropios {
	private DataBindingContext m_bindingContext;
	/**
	 * Catalogue of withholding concepts for the declared period; each entry's value array holds
	 * the concept code at index 0 and a fixed percentage, or null, at index 1.
	 */
	private ModeloValoresAir modeloValores;
	private ListenerValidacionModeloDialogo listenerValidacionModelo;
	private DetalleAirCompras modeloDatos;

	private Text txtBaseImponible;
	private Text txtPorcentaje;
	private Text txtMontoRetencion;
	private ComboViewer cvConceptos;
	private Text txtIRDividendo;
	private Text txtAnio;
	private Composite cDividendo;

	private boolean editando;
	/**
	 * Concept codes the caller passes in as already present; they reach the validation listener
	 * under AIR_EXISTENTES.
	 */
	private List<String> codigosExistentes;
	/**
	 * Concept code of the row being edited; it stays "" for a new row, so it never matches a real
	 * code picked in the combo.
	 */
	private String codigoActual = "";
	/**
	 * Percentage stored on the row being edited, restored when its own concept is selected; it
	 * stays null for a new row.
	 */
	private String porcentajeActual;

	/**
	 * Create the dialog.
	 * @param site
	 */
	public DialogoDetalleAirCompra(IWorkbenchPartSite site, List<String> codigosComp, boolean editando) {
		super(site);
		this.editando = editando;
		this.codigosExistentes = codigosComp;
	}

	/**
	 * Needs modeloDatos already set, since the period comes from its root Iva model.
	 * Calendar.MONTH is zero-based, so a March period gives 2 + 1 = 3, and the catalogue is built
	 * for month 3 of that year.
	 */
	public void inicializarModeloValores() {
		Iva raizModelo = (Iva) modeloDatos.getRaizModelo();
		modeloValores = new ModeloValoresAir(raizModelo.getFechaPeriodoDeclarado().get(Calendar.MONTH) + 1, raizModelo.getFechaPeriodoDeclarado().get(Calendar.YEAR));
		modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(DetalleAirCompras modeloDatos) {
		this.modeloDatos = modeloDatos;
		if (editando) {
			codigoActual = modeloDatos.getConceptoRetencion();
			porcentajeActual = modeloDatos.getPorcentajeRetencion();
		}
	}

	@Override
	public boolean close() {
		// Detaches the validation listener added in procesarModeloDatos so the model no longer
		// calls back into this closed dialog.
		modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
		return super.close();
	}

	/**
	 * Runs after initDataBindings, so selecting the concept fires the combo's selection listener
	 * and writes through to the model. In edit mode, the stored code equals codigoActual, so the
	 * listener writes back porcentajeActual instead of the catalogue percentage.
	 */
	public void procesarModeloDatos() {
		String codigoTipoConcepto = modeloDatos.getConceptoRetencion();
		ElementoNombreValor<String[]> tipoConcepto = modeloValores.obtenerTipoConcepto(codigoTipoConcepto);
		AyudanteViewer.seleccionarElemento(cvConceptos, tipoConcepto);
		
		// Dividend fields appear only for the three dividend concepts and only for annexes from
		// the 2013 version on; with no stored concept, the panel's visibility is left unchanged.
		if (codigoTipoConcepto != null && ((Iva) modeloDatos.getRaizModelo()).esAnexoDesdeVersion2013()) {
			cDividendo.setVisible(ConstantesUI.DIVIDENDO_NATURALES.equals(codigoTipoConcepto) || ConstantesUI.DIVIDENDO_SOCIEDADES.equals(codigoTipoConcepto) || ConstantesUI.DIVIDENDOS.equals(codigoTipoConcepto));
		}		
		if (tipoConcepto != null) {					
			// A null fixed percentage in the catalogue entry means the user types the percentage;
			// otherwise the field is read-only.
			txtPorcentaje.setEditable(tipoConcepto.getValor()[1] == null);
		}
		
		// The validation context carries the edited row's code and the other existing codes, and
		// the listener rechecks the model each time one of its properties changes.
		ContextoValidacion ctx = new ContextoValidacion();
		ctx.agregar(InfoPantallas.AIR_ACTUAL.toString(), this.codigoActual);
		ctx.agregar(InfoPantallas.AIR_EXISTENTES.toString(), this.codigosExistentes);
		listenerValidacionModelo = new ListenerValidacionModeloDialogo(modeloDatos, ctx, this);
		modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
	}

	/**
	 * Crea el area del contenido del dialogo.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Ingrese los valores de las Retenciones de Impuesto a la Renta");
		setTitle("Retención en la Fuente Impuesto a la Renta");
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblConceptoDeRetencin = new Label(container, SWT.NONE);
		lblConceptoDeRetencin.setText("Concepto de Retención");

		cvConceptos = new ComboViewer(container, SWT.READ_ONLY);
		cvConceptos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Copies the code and description of the picked catalogue entry into the model
				// before comparing the code with codigoActual, so the comparison sees the new
				// code.
				ElementoNombreValor<String[]> tipoConcepto = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);

				if (tipoConcepto != null) {
					modeloDatos.setConceptoRetencion(tipoConcepto.getValor()[0]);
					modeloDatos.setDescripcionConcepto(tipoConcepto.getNombre());
					// A concept different from the one being edited sets its own percentage, and
					// the row's own concept, when restored or picked again, gets back its stored
					// percentage. For a new row, codigoActual stays "", so every pick sets it.
					if (!modeloDatos.getConceptoRetencion().equals(codigoActual)) {
						// Concepts with no fixed percentage start at "0.00" and stay editable; the
						// binding on porcentajeRetencion carries the value into txtPorcentaje.
						modeloDatos.setPorcentajeRetencion(tipoConcepto.getValor()[1] == null ? "0.00" : tipoConcepto.getValor()[1]);
					} else {
						modeloDatos.setPorcentajeRetencion(porcentajeActual);
					}
					txtPorcentaje.setEditable(tipoConcepto.getValor()[1] == null);
					// Same visibility rule as in procesarModeloDatos, recomputed on every pick, so
					// moving off a dividend concept hides the panel again.
					cDividendo.setVisible((ConstantesUI.DIVIDENDO_NATURALES.equals(tipoConcepto.getValor()[0]) || ConstantesUI.DIVIDENDO_SOCIEDADES.equals(tipoConcepto.getValor()[0]) || ConstantesUI.DIVIDENDOS.equals(tipoConcepto.getValor()[0])) && ((Iva) modeloDatos.getRaizModelo()).esAnexoDesdeVersion2013());
				}
			}
		});
		Combo combo = cvConceptos.getCombo();
		GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 150;
		combo.setLayoutData(gd_combo);

		Label lblBaseImponibleImpuesto = new Label(container, SWT.NONE);
		GridData gd_lblBaseImponibleImpuesto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblBaseImponibleImpuesto.widthHint = 210;
		lblBaseImponibleImpuesto.setLayoutData(gd_lblBaseImponibleImpuesto);
		lblBaseImponibleImpuesto.setText("Base Imponible Renta");

		txtBaseImponible = new Text(container, SWT.BORDER);
		// Each text field selects its whole content on focus, so typing replaces the current value
		// instead of adding to it.
		txtBaseImponible.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtBaseImponible.selectAll();
			}
		});
		// Base and amount fields accept up to 15 characters, while the percentage field below
		// allows 5, enough for a value like "10.00".
		txtBaseImponible.setTextLimit(15);
		GridData gd_txtBaseImponible = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtBaseImponible.widthHint = 125;
		txtBaseImponible.setLayoutData(gd_txtBaseImponible);

		Label lblPorcentajeRetencin = new Label(container, SWT.NONE);
		lblPorcentajeRetencin.setText("Porcentaje Retención");

		txtPorcentaje = new Text(container, SWT.BORDER);
		txtPorcentaje.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtPorcentaje.selectAll();
			}
		});
		txtPorcentaje.setTextLimit(5);
		GridData gd_txtPorcentaje = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtPorcentaje.widthHint = 125;
		txtPorcentaje.setLayoutData(gd_txtPorcentaje);

		Label lblMontoDeRetencin = new Label(container, SWT.NONE);
		lblMontoDeRetencin.setText("Monto de Retención");

		txtMontoRetencion = new Text(container, SWT.BORDER);
		txtMontoRetencion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtMontoRetencion.selectAll();
			}
		});
		txtMontoRetencion.setTextLimit(15);
		GridData gd_txtMontoRetencion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtMontoRetencion.widthHint = 125;
		txtMontoRetencion.setLayoutData(gd_txtMontoRetencion);
		
		// The dividend panel spans both columns of the outer grid and has its own two-column grid
		// of labels and inputs.
		cDividendo = new Composite(container, SWT.NONE);
		GridLayout gl_cDividendo = new GridLayout(2, false);
		gl_cDividendo.marginWidth = 0;
		cDividendo.setLayout(gl_cDividendo);
		cDividendo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		
		Label lblInformacinDelDividendo = new Label(cDividendo, SWT.NONE);
		lblInformacinDelDividendo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gd_lblInformacinDelDividendo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblInformacinDelDividendo.verticalIndent = 10;
		lblInformacinDelDividendo.setLayoutData(gd_lblInformacinDelDividendo);
		lblInformacinDelDividendo.setText("Información del Dividendo");
		// Empty label filling the second column of the heading row, so the date label starts a new
		// row.
		new Label(cDividendo, SWT.NONE);
		
		Label lblFechaDelPago = new Label(cDividendo, SWT.NONE);
		GridData gd_lblFechaDelPago = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFechaDelPago.widthHint = 200;
		lblFechaDelPago.setLayoutData(gd_lblFechaDelPago);
		lblFechaDelPago.setText("Fecha del Pago del Dividendo");
		
		final CDateTime dtFechaPagoDividendo = new CDateTime(cDividendo, 32771);
		dtFechaPagoDividendo.setNullText("seleccione la fecha");
		dtFechaPagoDividendo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		dtFechaPagoDividendo.setPattern("dd/MM/yyyy");
		// The date is not part of the binding context: it is read from the model once here and
		// written back by the selection listener below.
		dtFechaPagoDividendo.setSelection(modeloDatos.getFechaPagoDividendo());
		dtFechaPagoDividendo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeloDatos.setFechaPagoDividendo(dtFechaPagoDividendo.getSelection());
			}
		});

		Label lblIrAsociadoAl = new Label(cDividendo, SWT.NONE);
		lblIrAsociadoAl.setText("IR asociado al Dividendo");
		
		txtIRDividendo = new Text(cDividendo, SWT.BORDER);
		txtIRDividendo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtIRDividendo.selectAll();
			}
		});
		txtIRDividendo.setTextLimit(15);
		GridData gd_txtIRDividendo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtIRDividendo.widthHint = 125;
		txtIRDividendo.setLayoutData(gd_txtIRDividendo);

		Label lblAnioUtilidades = new Label(cDividendo, SWT.NONE);
		GridData gd_lblAnioUtilidades = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblAnioUtilidades.widthHint = 210;
		lblAnioUtilidades.setLayoutData(gd_lblAnioUtilidades);
		lblAnioUtilidades.setText("Año en que se generaron las utilidades");

		txtAnio = new Text(cDividendo, SWT.BORDER);
		txtAnio.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtAnio.selectAll();
			}
		});
		// Year of the profits, limited to four characters.
		txtAnio.setTextLimit(4);
		txtAnio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Bindings must exist before procesarModeloDatos selects the concept, because that
		// selection sets model values that should appear in the text fields.
		m_bindingContext = initDataBindings();
		procesarModeloDatos();
		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(660, 440);
	}

	/**
	 * Fills the combo from the catalogue's tiposDeConceptos list, with labels taken from each
	 * entry's etiqueta property. It then binds five text fields both ways to model properties.
	 * Passing null strategies keeps the default update strategies, and observing on SWT.Modify
	 * pushes every keystroke into the model, so validation runs as the user types.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvConceptos.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvConceptos.setContentProvider(listContentProvider);
		IObservableList tiposDeConceptosModeloValoresObserveList = PojoProperties.list("tiposDeConceptos").observe(modeloValores);
		cvConceptos.setInput(tiposDeConceptosModeloValoresObserveList);
		IObservableValue observeTextTxtBaseImponibleObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseImponible);
		IObservableValue baseImponibleRentaModeloDatosObserveValue = BeanProperties.value("baseImponibleRenta").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtBaseImponibleObserveWidget, baseImponibleRentaModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtMontoRetencionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMontoRetencion);
		IObservableValue valorRetenidoModeloDatosObserveValue = BeanProperties.value("valorRetenido").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtMontoRetencionObserveWidget, valorRetenidoModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtIRDividendoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIRDividendo);
		IObservableValue impuestoRentaSociedadModeloDatosObserveValue = BeanProperties.value("impuestoRentaSociedad").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtIRDividendoObserveWidget, impuestoRentaSociedadModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtAnioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAnio);
		IObservableValue anioUtilidadesDivModeloDatosObserveValue = BeanProperties.value("anioUtilidadesDiv").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtAnioObserveWidget, anioUtilidadesDivModeloDatosObserveValue, null, null);
		IObservableValue observeTextTxtPorcentajeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPorcentaje);
		IObservableValue porcentajeRetencionModeloDatosObserveValue = BeanProperties.value("porcentajeRetencion").observe(modeloDatos);
		bindingContext.bindValue(observeTextTxtPorcentajeObserveWidget, porcentajeRetencionModeloDatosObserveValue, null, null);
		return bindingContext;
	}
}
