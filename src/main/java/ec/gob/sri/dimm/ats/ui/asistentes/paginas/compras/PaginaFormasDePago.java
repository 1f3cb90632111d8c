/*
 * Wizard page where the user builds the list of payment forms of a purchase voucher. A read-only
 * combo offers the options held by a ModeloValoresFormaPago, the "+" button appends the chosen
 * option to the formasPago list of the ValoresComprobanteVenta, and the "-" button removes the row
 * selected in the table. The combo and the table both read their rows through observable lists, so
 * setModeloDatos and inicializarModeloValores must run before createControl. Page completion is
 * recomputed from that list whenever the container asks, with the rule reversed for credit notes.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores.ModeloValoresFormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ValoresComprobanteVenta;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeanProperties;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PaginaFormasDePago extends PaginaAsistente implements VistaModelo<ValoresComprobanteVenta>, VistaValoresPropios {

	private boolean editando;
	
	private DataBindingContext m_bindingContext;
	private ValoresComprobanteVenta modeloDatos;
	private ModeloValoresFormaPago modeloValores;
	/**
	 * Payment form built from the latest combo selection; it stays null until the user picks an
	 * option, and while null the "+" button does nothing.
	 */
	private FormaPago formaAgregar;
	/**
	 * Row selected in the table, written by the table's selection listener and read by the "-"
	 * button; null makes that button show an error instead of removing.
	 */
	private FormaPago formaSeleccionada;
	/**
	 * False when the one-argument constructor is used, so the page then requires at least one
	 * payment form.
	 */
	private boolean esNotaCredito;
	private Table table;
	private ComboViewer cvForma;
	private TableViewer tvFormasDePago;
	private Button btnAgregar;
	private Button btnEliminar;

	public PaginaFormasDePago(boolean editando){
		
		super(PaginaFormasDePago.class.getName(),ConstantesUI.ATS_TITULO,"Especifique la(s) forma(s) de pago utlilizadas");

		setDescription("Especifique la(s) forma(s) de pago utlilizadas");
		setTitle("Información del pago de la transacción");

		this.editando = editando;
	}
	
	/**
	 * Crear pagina indicando si corresponde a una nota de crédito,
	 * caso en el que no se admiten formas de pago
	 */
	public PaginaFormasDePago(final boolean editando, final boolean esNotaCredito){
		this(editando);
		this.esNotaCredito = esNotaCredito;
	}

	@Override
	public void inicializarModeloValores() {
		modeloValores = new ModeloValoresFormaPago();
		modeloValores.inicializar();
	}

	@Override
	public void setModeloDatos(ValoresComprobanteVenta modeloDatos) {
		this.modeloDatos = modeloDatos;
	}
	
	/**
	 * Called from createControl after the bindings exist; nothing is needed here because the table
	 * already shows the saved payment forms through its bound list.
	 */
	@Override
	public void procesarModeloDatos() {
		
	}

	@Override
	public boolean isPageComplete() {
		// Completion depends only on the list: a credit note is complete only with no payment
		// forms, any other voucher only with at least one. For example, esNotaCredito false with
		// two forms returns true at the third check, while esNotaCredito true with one form
		// returns false at the first. modeloDatos must already be set.
		if(this.esNotaCredito && !this.modeloDatos.getFormasPago().isEmpty())
		{
			return false;
		}
		if (this.esNotaCredito && this.modeloDatos.getFormasPago().isEmpty()) {
			return true;
		}
		if (!this.esNotaCredito && !this.modeloDatos.getFormasPago().isEmpty()) {
			return true;
		}
		return false;
	}

	@Override
    public void setPageComplete(boolean complete){
		// The superclass stores the flag, but the container's buttons follow isPageComplete above,
		// which recomputes from the list; the null check covers calls made before the page belongs
		// to a wizard.
		super.setPageComplete(complete);
		if(getContainer() != null){
			getContainer().updateButtons();
		}
	}

	@Override
	public void refrescarControles() {
		// cvForma is null until createControl runs, and both viewers are created together, so this
		// one check lets callers request a refresh before any control exists.
		if (cvForma != null){
			cvForma.refresh();
			tvFormasDePago.refresh();
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		// Four columns: the first row is label, combo, "+" and an empty label; the second starts
		// with a filler label so the table sits under the combo and "-" under "+", and ends with
		// another filler.
		container.setLayout(new GridLayout(4, false));

		Label lblFormasDePago = new Label(container, SWT.NONE);
		GridData gd_lblFormasDePago = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblFormasDePago.widthHint = 100;
		lblFormasDePago.setLayoutData(gd_lblFormasDePago);
		lblFormasDePago.setText("Formas de Pago");

		cvForma = new ComboViewer(container, SWT.READ_ONLY);
		cvForma.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override 
			public void selectionChanged(SelectionChangedEvent event) {
				// Each selection replaces formaAgregar with a new FormaPago carrying the option's
				// value as type code and its name as description; nothing joins the list until "+"
				// is pressed.
				ElementoNombreValor<String> formaPago = AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
				if (formaPago != null){
					formaAgregar = new FormaPago();
					formaAgregar.setTipoFormaPago(formaPago.getValor());
					formaAgregar.setDescripcionTipoFormaPago(formaPago.getNombre());
				}
			}
		});
		Combo combo = cvForma.getCombo();
		GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_combo.widthHint = 200;
		combo.setLayoutData(gd_combo);

		btnAgregar = new Button(container, SWT.NONE);
		GridData gd_btnAgregar = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_btnAgregar.widthHint = 25;
		btnAgregar.setLayoutData(gd_btnAgregar);
		btnAgregar.setText("+");

		Label lblNewLabel = new Label(container, SWT.NONE);
		GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_lblNewLabel.widthHint = 200;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		new Label(container, SWT.NONE);

		tvFormasDePago = new TableViewer(container, SWT.BORDER
				| SWT.FULL_SELECTION);
		tvFormasDePago.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				formaSeleccionada = AyudanteSelectionChangedEvent
						.obtenerValorSeleccionado(event);
			}
		});
		table = tvFormasDePago.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true, 1, 1));

		TableColumn tblclmnFormasDePago = new TableColumn(table, SWT.NONE);
		tblclmnFormasDePago.setWidth(200);
		tblclmnFormasDePago.setText("Formas de Pago");

		btnEliminar = new Button(container, SWT.NONE);
		GridData gd_btnEliminar = new GridData(SWT.LEFT, SWT.TOP, false, false,
				1, 1);
		gd_btnEliminar.widthHint = 25;
		btnEliminar.setLayoutData(gd_btnEliminar);
		btnEliminar.setText("-");
		new Label(container, SWT.NONE);
		
		// Bindings need the viewers created above and both models already set; the button
		// listeners are attached only once the viewers have their input.
		m_bindingContext = initDataBindings();
		
		procesarModeloDatos();
		btnAgregarClicked();
		btnEliminarClicked();
	}
	
	private void btnAgregarClicked() {

		btnAgregar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// contains compares with FormaPago.equals, so whether a second object built for
				// the same option counts as a duplicate depends on that method; a duplicate shows
				// an error and is not added.
				if (formaAgregar != null) {
					if (!modeloDatos.getFormasPago().contains(formaAgregar)){
						modeloDatos.agregarFormasPago(formaAgregar);
						// After an add the list is never empty; updateButtons then makes the
						// container re-read isPageComplete, which for a credit note now reports
						// incomplete.
						setPageComplete(true);
						tvFormasDePago.refresh();
					} else {
						mostrarError("La forma de pago ya fue registrada");
					}
				}
			}
		});
	}

	private void btnEliminarClicked() {

		btnEliminar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (formaSeleccionada != null) {
					// Only a removal that empties the list changes the page state here; for a
					// credit note that empty list is exactly what isPageComplete accepts.
					modeloDatos.eliminarFormasPago(formaSeleccionada);
					if(modeloDatos.getFormasPago().isEmpty()){
						setPageComplete(false);
						tvFormasDePago.refresh();
					}
				} else {
					mostrarError("No ha seleccionado una forma de Pago");
				}
			}
		});
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// The combo labels each ElementoNombreValor by its etiqueta through a map over the
		// elements the content provider currently knows; Pojo observables read properties without
		// listening for changes.
		IObservableMap observeMap = PojoObservables.observeMap(listContentProvider.getKnownElements(), ElementoNombreValor.class, "etiqueta");
		cvForma.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		cvForma.setContentProvider(listContentProvider);
		IObservableList formasPagoModeloValoresObserveList = PojoProperties.list("formasPago").observe(modeloValores);
		cvForma.setInput(formasPagoModeloValoresObserveList);
		ObservableListContentProvider listContentProvider_1 = new ObservableListContentProvider();
		// The table labels each FormaPago by descripcionTipoFormaPago, and its input is
		// modeloDatos' own formasPago list, so its rows are the list the +/- handlers modify.
		IObservableMap observeMap_1 = BeansObservables.observeMap(listContentProvider_1.getKnownElements(), FormaPago.class, "descripcionTipoFormaPago");
		tvFormasDePago.setLabelProvider(new ObservableMapLabelProvider(observeMap_1));
		tvFormasDePago.setContentProvider(listContentProvider_1);
		IObservableList formasPagoModeloDatosObserveList = BeanProperties.list("formasPago").observe(modeloDatos);
		tvFormasDePago.setInput(formasPagoModeloDatosObserveList);
				
		return bindingContext;
	}
}
