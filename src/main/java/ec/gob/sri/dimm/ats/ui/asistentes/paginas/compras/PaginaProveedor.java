/*
 * Wizard page that edits a Proveedor: a read-only combo for the identification type, an
 * identification field of up to 13 characters, and a sub-panel with a provider-type combo and
 * SI/NO radio buttons for parteRelacionada. The sub-panel is shown only when the chosen type
 * equals ConstantesUI.PASAPORTE and the root Iva model reports esAnexoDesdeVersion2013, and
 * switching to any other type clears the provider type and sets parteRelacionada to false.
 * setModeloDatos and inicializarModeloValores must run before createControl, which builds the
 * widgets, binds them to both models and then calls procesarModeloDatos to restore saved
 * selections and attach validation.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.convertidores.BooleanNegativeConverter;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloPaginaAsistente;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores.ModeloValoresProveedor;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Proveedor;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PaginaProveedor extends PaginaAsistente implements VistaModelo<Proveedor>, VistaValoresPropios {
	
	private DataBindingContext m_bindingContext;
	private boolean editando;
	private Text txtIdProveedor;
	/**
	 * Supplies the tiposIdentificacion and tiposProveedor lists shown by the two combos and maps
	 * stored codes back to their option objects.
	 */
	private ModeloValoresProveedor modeloValores;
	private Proveedor modeloDatos;
	private ComboViewer cvTipoIdProveedor;
	private ComboViewer cvTipoProveedor;
	/**
	 * Holds the provider-type combo and the SI/NO radios so that one setVisible call shows or
	 * hides them all; it spans both outer columns.
	 */
	private Composite cParteRelacionada;
	private Button btnSi;
	private Button btnNo;

	public PaginaProveedor(boolean editando) {
		super(PaginaProveedor.class.getName(), "Detalle Exportación", "Especifique la información correspondiente");
		setDescription("Especifique la información correspondiente al Proveedor");
		setTitle("Proveedor");

		this.editando = editando;
	}

	@Override
	public void inicializarModeloValores() {
		modeloValores = new ModeloValoresProveedor();
		modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(Proveedor modeloDatos) {
		this.modeloDatos = modeloDatos;
	}
	
	@Override
	public void procesarModeloDatos() {
		
		// Maps the stored code back to its option and selects it, so a record being edited opens
		// with its saved identification type.
		String codigoIdentificacion = modeloDatos.getTipoIdentificacion();
		ElementoNombreValor<String> tipoIdentificacion = modeloValores.obtenerTipoIdentificacion(codigoIdentificacion);
		AyudanteViewer.seleccionarElemento(cvTipoIdProveedor, tipoIdentificacion);
		
		// Only a passport record has a provider type to restore; any other code hides the
		// sub-panel, while for PASAPORTE its visibility is left as it currently is.
		if(ConstantesUI.PASAPORTE.equals(codigoIdentificacion))
		{
			String codigoTipoProv = modeloDatos.getTipoProveedor();
			ElementoNombreValor<String> tipoProv = modeloValores.obtenerTipoProveedor(codigoTipoProv);
			AyudanteViewer.seleccionarElemento(cvTipoProveedor, tipoProv);
		} else {
			cParteRelacionada.setVisible(false);
		}
		
		// Added last, after the initial selections, so the listener receives the property changes
		// modeloDatos reports from here on.
		ListenerValidacionModeloPaginaAsistente listener = new ListenerValidacionModeloPaginaAsistente(modeloDatos, this);
		modeloDatos.addPropertyChangeListener(listener);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		// Two columns, one label and one control per row, with cParteRelacionada spanning both as
		// the third row.
		container.setLayout(new GridLayout(2, false));

		Label lblTipoIdProveedor = new Label(container, SWT.NONE);
		GridData gd_lblTipoIdProveedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoIdProveedor.horizontalIndent = 3;
		lblTipoIdProveedor.setLayoutData(gd_lblTipoIdProveedor);
		lblTipoIdProveedor.setText("Tipo Id. Proveedor");

		cvTipoIdProveedor = new ComboViewer(container, SWT.READ_ONLY);
		cvTipoIdProveedor.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoID = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				if (tipoID != null) {
					
					boolean isPasaporte = ConstantesUI.PASAPORTE.equals(tipoID.getValor());
					
					// Leaving passport sets the provider type to null with an empty description
					// and parteRelacionada to false, so the hidden fields hold no value left from
					// an earlier choice.
					if(!isPasaporte)
					{
						modeloDatos.setTipoProveedor(null);
						modeloDatos.setDescripcionTipoProveedor("");
						
						modeloDatos.setParteRelacionada(false);
					}
					
					// Both conditions are needed: a passport on a root Iva whose
					// esAnexoDesdeVersion2013 is false keeps the panel hidden, and its earlier
					// provider type is not cleared, since the clearing above runs only for other
					// types. The cast fails with ClassCastException if the root is not an Iva.
					cParteRelacionada.setVisible(isPasaporte && ((Iva)modeloDatos.getRaizModelo()).esAnexoDesdeVersion2013());
					
					modeloDatos.setTipoIdentificacion(tipoID.getValor());
					modeloDatos.setDescripcionTipoIdentificacion(tipoID.getNombre());
				}
			}
		});
		Combo cmbTipoIdProveedor = cvTipoIdProveedor.getCombo();
		GridData gd_cmbTipoIdProveedor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cmbTipoIdProveedor.widthHint = 300;
		cmbTipoIdProveedor.setLayoutData(gd_cmbTipoIdProveedor);

		Label lblNIdentificacionProveedor = new Label(container, SWT.NONE);
		GridData gd_lblNIdentificacionProveedor = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblNIdentificacionProveedor.horizontalIndent = 3;
		gd_lblNIdentificacionProveedor.widthHint = 155;
		lblNIdentificacionProveedor.setLayoutData(gd_lblNIdentificacionProveedor);
		lblNIdentificacionProveedor.setText("N\u00B0 Identificacion Proveedor");

		txtIdProveedor = new Text(container, SWT.BORDER);
		txtIdProveedor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting all on focus lets the user overwrite the existing identification
				// simply by typing.
				txtIdProveedor.selectAll();
			}
		});
		// Typing stops at 13 characters; the binding in initDataBindings copies the text into
		// identificacion.
		txtIdProveedor.setTextLimit(13);
		GridData gd_txtIdProveedor = new GridData(SWT.LEFT,SWT.CENTER,true,false,	1,1);
		gd_txtIdProveedor.widthHint = 100;
		txtIdProveedor.setLayoutData(gd_txtIdProveedor);
		
		cParteRelacionada = new Composite(container, SWT.NONE);
		cParteRelacionada.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_cParteRelacionada = new GridLayout(2, false);
		// No inner horizontal margin, so the panel's contents are not indented further than the
		// outer rows.
		gl_cParteRelacionada.marginWidth = 0;
		cParteRelacionada.setLayout(gl_cParteRelacionada);
		
		Label lblTipoDeProveedor = new Label(cParteRelacionada, SWT.NONE);
		GridData gd_lblTipoDeProveedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoDeProveedor.widthHint = 157;
		lblTipoDeProveedor.setLayoutData(gd_lblTipoDeProveedor);
		lblTipoDeProveedor.setText("Tipo de Proveedor");
		
		cvTipoProveedor = new ComboViewer(cParteRelacionada, SWT.READ_ONLY);
		cvTipoProveedor.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ElementoNombreValor<String> tipoProveedor = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				// Only a non-null selection writes to the model, so an empty selection leaves the
				// stored provider type unchanged.
				if (tipoProveedor != null) {
					modeloDatos.setTipoProveedor(tipoProveedor.getValor());
					modeloDatos.setDescripcionTipoProveedor(tipoProveedor.getNombre());
				}
			}
		});
		Combo cmbTipoProveedor = cvTipoProveedor.getCombo();
		GridData gd_cmbTipoProveedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cmbTipoProveedor.widthHint = 200;
		cmbTipoProveedor.setLayoutData(gd_cmbTipoProveedor);
		
		Label lblEsParteRelacionada = new Label(cParteRelacionada, SWT.NONE);
		lblEsParteRelacionada.setText("Es parte relacionada");
		
		// SI and NO sit alone in their own composite, and SWT makes radio buttons sharing a parent
		// exclusive, so choosing one clears the other.
		Composite composite = new Composite(cParteRelacionada, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		btnSi = new Button(composite, SWT.RADIO);
		btnSi.setText("SI");
		
		btnNo = new Button(composite, SWT.RADIO);
		btnNo.setText("NO");

		// Bindings must exist before procesarModeloDatos, because a stored option can only be
		// selected once the combos have their input.
		m_bindingContext = initDataBindings();
		
		procesarModeloDatos();
	}
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoIdProveedor.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvTipoIdProveedor.setContentProvider(listContentProvider);
		IObservableList tiposIdentificacionModeloValoresObserveList = PojoProperties.list("tiposIdentificacion").observe(modeloValores);
		cvTipoIdProveedor.setInput(tiposIdentificacionModeloValoresObserveList);
		IObservableValue observeTextTxtIdProveedorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIdProveedor);
		IObservableValue identificacionModeloDatosObserveValue = BeanProperties.value("identificacion").observe(modeloDatos);
		// SWT.Modify sends each edit of the text to identificacion; the null strategies mean
		// default conversion in both directions.
		bindingContext.bindValue(observeTextTxtIdProveedorObserveWidget, identificacionModeloDatosObserveValue, null, null);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		IObservableMap observeMap_1 = PojoObservables.observeMap(listContentProvider_1.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvTipoProveedor.setLabelProvider(new ObservableMapLabelProvider(observeMap_1));
		cvTipoProveedor.setContentProvider(listContentProvider_1);
		IObservableList tiposProveedorModeloValoresObserveList = PojoProperties.list("tiposProveedor").observe(modeloValores);
		cvTipoProveedor.setInput(tiposProveedorModeloValoresObserveList);
		IObservableValue observeSelectionButtonObserveWidget = WidgetProperties.selection().observe(btnSi);
		IObservableValue parteRelacionadaModeloDatosObserveValue = BeanProperties.value("parteRelacionada").observe(modeloDatos);
		// SI is bound straight to parteRelacionada, so its selected state is the property's
		// boolean value.
		bindingContext.bindValue(observeSelectionButtonObserveWidget, parteRelacionadaModeloDatosObserveValue, null, null);
		IObservableValue observeSelectionButton_1ObserveWidget = WidgetProperties.selection().observe(btnNo);
		UpdateValueStrategy strategy = new UpdateValueStrategy(); // Modifica hacia el modelo
		strategy.setConverter(new BooleanNegativeConverter());
		UpdateValueStrategy strategy_1 = new UpdateValueStrategy(); // Modifica hacia el control
		strategy_1.setConverter(new BooleanNegativeConverter());
		// NO binds to the same parteRelacionada value as SI, but each value crossing this binding,
		// towards the model and towards the button, passes through a BooleanNegativeConverter; one
		// property thus drives both radios.
		bindingContext.bindValue(observeSelectionButton_1ObserveWidget, parteRelacionadaModeloDatosObserveValue, strategy, strategy_1);
		return bindingContext;
	}
}
