/*
 * A JFace dialog for entering one cancelled-voucher record: a read-only voucher-type combo plus
 * text fields for establishment, emission point, a "from/to" sequential range and an authorization
 * number. createDialogArea builds the widgets, then initDataBindings ties each text field to a
 * property of the ComprobanteAnulado model and fills the combo from ModeloComprobantesAnulados.
 * Then procesarModeloDatos preselects the stored type and attaches a validation listener, which
 * close later detaches. setModeloDatos and inicializarModeloValores must both run before the
 * dialog area is created, because the bindings, the combo input and the preselection all read
 * those two fields.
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
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloComprobantesAnulados;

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

public class DialogoComprobanteAnulado extends DialogoBase implements VistaModelo<ComprobanteAnulado>, VistaValoresPropios {
	private DataBindingContext m_bindingContext;
	private ListenerValidacionModeloDialogo listenerValidacionModelo;
	private ModeloComprobantesAnulados modeloValores;
	/**
	 * Records already registered, supplied by the caller; only read by the duplicate check, which
	 * relies on ComprobanteAnulado.equals through List.contains.
	 */
	private List<ComprobanteAnulado> comprobantes;
	/**
	 * The record being edited in place: the bindings write into it as the user types, so the
	 * caller sees every change without an explicit save step.
	 */
	private ComprobanteAnulado modeloDatos;
	private Text txtNumeroSerie;
	private Text txtNumSerie2;
	private Text txtSecuencial1;
	private Text txtSecuencial2;
	private Text txtNumAutorizacion;
	private ComboViewer cvTipoComprobante;

	public DialogoComprobanteAnulado(IWorkbenchPartSite iWorkbenchPartSite, List<ComprobanteAnulado> comprobantes) {
		super(iWorkbenchPartSite);
		this.comprobantes = comprobantes;
	}

	@Override
	public void inicializarModeloValores() {
		// Builds a fresh value model on each call, replacing any earlier one; the combo input is
		// taken from whichever instance exists when initDataBindings runs.
		this.modeloValores = new ModeloComprobantesAnulados();
		this.modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(ComprobanteAnulado modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	@Override
	public boolean close() {
		// Detaches the listener added in procesarModeloDatos so the caller's model, which outlives
		// the dialog, stops driving this dialog's validation after it closes.
		this.modeloDatos.removePropertyChangeListener(listenerValidacionModelo);
		return super.close();
	}

	public void procesarModeloDatos() {
		// Maps the code stored in the record to its combo entry so an existing record opens with
		// its type shown; this needs the combo's input, which initDataBindings sets just before
		// this method is called.
		String codigoTipoComprobante = this.modeloDatos.getTipoComprobanteAnulado();
		ElementoNombreValor<String> tipoComprobante = modeloValores.obtenerTipoComprobante(codigoTipoComprobante);
		AyudanteViewer.seleccionarElemento(this.cvTipoComprobante, tipoComprobante);

		// The final validation step rejects the record when the existing list already holds an
		// element equal to it, in addition to whatever checks the base listener runs on each
		// property change.
		listenerValidacionModelo = new ListenerValidacionModeloDialogo(this.modeloDatos, this) {
			@Override
			public void ejecutarValidacionFinal(final ResultadoValidacion resultado) {
				if (DialogoComprobanteAnulado.this.comprobantes.contains(DialogoComprobanteAnulado.this.modeloDatos)) {
					resultado.fallarValidacion("El Comprobante Anulado ya se encuentra registrado");
				}
			}
		};
		this.modeloDatos.addPropertyChangeListener(listenerValidacionModelo);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 660 by 320 pixels, wide enough for the five-column grid built in
		// createDialogArea.
		return new Point(660, 320);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Ingrese la información del comprobante");
		setTitle("Comprobante Anulado");
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		// Five columns, not equal width; the rows below fill them with explicit spans and empty
		// labels, so changing a span means adjusting the filler labels too.
		container.setLayout(new GridLayout(5, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblTipoComprobante = new Label(container, SWT.NONE);
		GridData gd_lblTipoComprobante = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoComprobante.widthHint = 125;
		lblTipoComprobante.setLayoutData(gd_lblTipoComprobante);
		lblTipoComprobante.setText("Tipo de Comprobante");

		cvTipoComprobante = new ComboViewer(container, SWT.READ_ONLY);
		// This listener is the only path from the combo to the model, because initDataBindings
		// binds the combo's item list but not its selection; it copies the entry's value as the
		// type code and its name as the description. A null selection is ignored, so the model
		// keeps its previous type.
		cvTipoComprobante.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoComprobante = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				if (tipoComprobante != null) {
					DialogoComprobanteAnulado.this.modeloDatos.setTipoComprobanteAnulado(tipoComprobante.getValor());
					DialogoComprobanteAnulado.this.modeloDatos.setDescripcionTipoComprobanteAnulado(tipoComprobante.getNombre());
				}

			}
		});
		Combo combo = cvTipoComprobante.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));

		// Spans all five columns and has no layout of its own, so its labels and fields are placed
		// with the absolute bounds set below: captions at y 0, fields at y 15.
		Composite composite = new Composite(container, SWT.NONE);
		GridData gd_composite = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gd_composite.heightHint = 46;
		gd_composite.widthHint = 466;
		composite.setLayoutData(gd_composite);

		Label lblNSerie = new Label(composite, SWT.NONE);
		lblNSerie.setBounds(5, 10, 42, 15);
		lblNSerie.setText("N° Serie");

		txtNumeroSerie = new Text(composite, SWT.BORDER);
		txtNumeroSerie.setBounds(157, 15, 84, 21);
		txtNumeroSerie.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumeroSerie.selectAll();
			}
		});
		// Establishment and emission point are each capped at 3 characters, the sequentials below
		// at 9 and the authorization at 37.
		txtNumeroSerie.setTextLimit(3);

		txtNumSerie2 = new Text(composite, SWT.BORDER);
		txtNumSerie2.setBounds(248, 15, 93, 21);
		txtNumSerie2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumSerie2.selectAll();
			}
		});
		txtNumSerie2.setTextLimit(3);

		Label lblEstablecimiento = new Label(composite, SWT.NONE);
		lblEstablecimiento.setText("Establecimiento");
		lblEstablecimiento.setBounds(157, 0, 84, 15);

		Label lblPuntoEmision = new Label(composite, SWT.NONE);
		lblPuntoEmision.setText("Punto de Emisión");
		lblPuntoEmision.setBounds(248, 0, 93, 15);

		Label lblSecuencial = new Label(container, SWT.NONE);
		lblSecuencial.setText("Secuencial");

		Label lblDesde = new Label(container, SWT.NONE);
		lblDesde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblDesde.setText("Desde");

		txtSecuencial1 = new Text(container, SWT.BORDER);
		txtSecuencial1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtSecuencial1.selectAll();
			}
		});
		txtSecuencial1.setTextLimit(9);
		GridData gd_txtSecuencial1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtSecuencial1.widthHint = 75;
		txtSecuencial1.setLayoutData(gd_txtSecuencial1);

		// Grid filler: the first two labels close the "Desde" row in columns 4 and 5, and the
		// third takes column 1 of the next row. That places "Hasta" and its field under "Desde"
		// and its field in columns 2 and 3.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblHasta = new Label(container, SWT.NONE);
		GridData gd_lblHasta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lblHasta.widthHint = 50;
		lblHasta.setLayoutData(gd_lblHasta);
		lblHasta.setText("Hasta");

		txtSecuencial2 = new Text(container, SWT.BORDER);
		txtSecuencial2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtSecuencial2.selectAll();
			}
		});
		txtSecuencial2.setTextLimit(9);
		GridData gd_txtSecuencial2 = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		gd_txtSecuencial2.widthHint = 75;
		txtSecuencial2.setLayoutData(gd_txtSecuencial2);
		// These two fillers complete the "Hasta" row; the pair after the authorization field does
		// the same for the last row, where the field spans columns 2 and 3.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		Label lblNAutorizacion = new Label(container, SWT.NONE);
		lblNAutorizacion.setText("N° Autorización");

		txtNumAutorizacion = new Text(container, SWT.BORDER);
		txtNumAutorizacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumAutorizacion.selectAll();
			}
		});
		txtNumAutorizacion.setTextLimit(37);
		GridData gd_txtNumAutorizacion = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtNumAutorizacion.widthHint = 250;
		txtNumAutorizacion.setLayoutData(gd_txtNumAutorizacion);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);

		// Bindings must be created before procesarModeloDatos, which selects an element in the
		// combo whose input is only set inside initDataBindings.
		m_bindingContext = initDataBindings();
		this.procesarModeloDatos();
		return area;
	}

	/**
	 * Each text field is bound two-way on SWT.Modify with default strategies and no converters or
	 * validators, so every keystroke is written straight into the model's bean property. The combo
	 * gets an observable content provider whose items are the value model's "tiposDeComprobantes"
	 * list.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Bind Value txtNumeroSerie
		IObservableValue observeTextTxtNumeroSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroSerie);
		IObservableValue establecimientoModeloDatosObserveValue = BeanProperties.value("establecimiento").observe(this.modeloDatos);
		bindingContext.bindValue(observeTextTxtNumeroSerieObserveWidget, establecimientoModeloDatosObserveValue, null, null);

		// Bind Value txtNumSerie2
		IObservableValue observeTextTxtNumSerie2ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumSerie2);
		IObservableValue puntoEmisionModeloDatosObserveValue = BeanProperties.value("puntoEmision").observe(this.modeloDatos);
		bindingContext.bindValue(observeTextTxtNumSerie2ObserveWidget, puntoEmisionModeloDatosObserveValue, null, null);

		// Bind Value txtSecuencial1
		IObservableValue observeTextTxtSecuencial1ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSecuencial1);
		IObservableValue secuencialDesdeModeloDatosObserveValue = BeanProperties.value("secuencialDesde").observe(this.modeloDatos);
		bindingContext.bindValue(observeTextTxtSecuencial1ObserveWidget, secuencialDesdeModeloDatosObserveValue, null, null);

		// Bind Value txtSecuencial2
		IObservableValue observeTextTxtSecuencial2ObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSecuencial2);
		IObservableValue secuencialHastaModeloDatosObserveValue = BeanProperties.value("secuencialHasta").observe(this.modeloDatos);
		bindingContext.bindValue(observeTextTxtSecuencial2ObserveWidget, secuencialHastaModeloDatosObserveValue, null, null);

		// Bind Value txtNumAutorizacion
		IObservableValue observeTextTxtNumAutorizacionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumAutorizacion);
		IObservableValue numAutorizacionModeloDatosObserveValue = BeanProperties.value("numAutorizacion").observe(this.modeloDatos);
		bindingContext.bindValue(observeTextTxtNumAutorizacionObserveWidget, numAutorizacionModeloDatosObserveValue, null, null);

		// Bind Input cvTipoComprobante
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Labels come from the "etiqueta" property of each ElementoNombreValor the content
		// provider has seen, read as a plain POJO property rather than a bean property.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		this.cvTipoComprobante.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		this.cvTipoComprobante.setContentProvider(listContentProvider);
		IObservableList tiposDeComprobantesModeloValoresObserveList = PojoProperties.list("tiposDeComprobantes").observe(this.modeloValores);
		this.cvTipoComprobante.setInput(tiposDeComprobantesModeloValoresObserveList);
		return bindingContext;
	}
}
