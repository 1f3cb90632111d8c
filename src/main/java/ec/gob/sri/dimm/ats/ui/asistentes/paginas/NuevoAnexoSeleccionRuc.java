/*
 * Lets the user choose the taxpayer for a new annex from those already registered, or register one
 * by RUC and business name, and stores the choice in the shared InformacionNuevoAnexo model.
 * inicializarModeloValores reads the registered taxpayers. createControl builds the widgets and
 * then calls initDataBindings, which wraps that list in an observable list shown by the table, so
 * setModeloDatos and inicializarModeloValores have to run before createControl. Selecting a row is
 * the only step that writes the model and completes the page, and agregarContribuyente reaches
 * that same step by selecting the taxpayer it has just saved.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.Contribuyente;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Página del asistente en la que el usuario escoge el contribuyente del anexo entre los registrados,
 * o registra uno nuevo con su RUC y razón social. El contribuyente escogido se guarda en el modelo
 * compartido InformacionNuevoAnexo.
 */
public class NuevoAnexoSeleccionRuc extends PaginaAsistente implements VistaModelo<InformacionNuevoAnexo>, VistaValoresPropios {

	private DataBindingContext m_bindingContext;
	private InformacionNuevoAnexo modeloDatos;
	/**
	 * Contribuyentes registrados, leídos en inicializarModeloValores.
	 */
	private List<Contribuyente> contribuyentes;
	/**
	 * Lista observada por la tabla; al registrar un contribuyente se vuelve a llenar.
	 */
	private WritableList<Contribuyente> listaContribuyentes;
	private TableViewer tvContribuyentes;
	private Text txtRuc;
	private Text txtRazonSocial;

	public NuevoAnexoSeleccionRuc() {
		super(ConstantesUI.RUC_PAGINA, ConstantesUI.RUC_TITULO, ConstantesUI.RUC_DESCRIPCION);
	}

	@Override
	public void inicializarModeloValores() {
		// The list is only read here; agregarContribuyente refreshes the table by reloading from
		// persistence.
		contribuyentes = AdministradorPersistencia.obtenerContribuyentes();
	}

	@Override
	public void setModeloDatos(InformacionNuevoAnexo modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	@Override
	public void procesarModeloDatos() {
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(1, false));

		Label lblContribuyentes = new Label(container, SWT.NONE);
		lblContribuyentes.setText("Contribuyentes registrados");

		tvContribuyentes = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		tvContribuyentes.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// A non-null selection becomes the model's taxpayer, clears any message left by a
				// failed add and completes the page; an emptied selection keeps the previous
				// choice.
				Contribuyente contribuyente = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				if (contribuyente != null) {
					modeloDatos.setContribuyente(contribuyente);
					setErrorMessage(null);
					setPageComplete(true);
				}
			}
		});
		Table table = tvContribuyentes.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_table.heightHint = 150;
		table.setLayoutData(gd_table);

		TableColumn tblclmnRuc = new TableColumn(table, SWT.NONE);
		tblclmnRuc.setWidth(120);
		tblclmnRuc.setText("RUC");

		TableColumn tblclmnRazonSocial = new TableColumn(table, SWT.NONE);
		tblclmnRazonSocial.setWidth(380);
		tblclmnRazonSocial.setText("Razón Social");

		Group grpNuevo = new Group(container, SWT.NONE);
		grpNuevo.setText("Nuevo contribuyente");
		grpNuevo.setLayout(new GridLayout(3, false));
		grpNuevo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblRuc = new Label(grpNuevo, SWT.NONE);
		lblRuc.setText("RUC");

		txtRuc = new Text(grpNuevo, SWT.BORDER);
		// Input is capped at 13 characters; the RUC itself is checked only when Agregar is
		// pressed.
		txtRuc.setTextLimit(13);
		GridData gd_txtRuc = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtRuc.widthHint = 100;
		txtRuc.setLayoutData(gd_txtRuc);
		// Celda vacía para que la razón social empiece en una fila nueva.
		new Label(grpNuevo, SWT.NONE);

		Label lblRazonSocial = new Label(grpNuevo, SWT.NONE);
		lblRazonSocial.setText("Razón Social");

		txtRazonSocial = new Text(grpNuevo, SWT.BORDER);
		txtRazonSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnAgregar = new Button(grpNuevo, SWT.NONE);
		btnAgregar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				agregarContribuyente();
			}
		});
		btnAgregar.setText("Agregar");

		// Runs after the table exists, since it sets the table's providers and input.
		m_bindingContext = initDataBindings();
		procesarModeloDatos();
	}

	/**
	 * Valida el RUC y la razón social ingresados, registra el contribuyente, vuelve a llenar la
	 * tabla y lo deja seleccionado, lo que también lo guarda en el modelo.
	 */
	private void agregarContribuyente() {
		String ruc = txtRuc.getText().trim();
		String razonSocial = txtRazonSocial.getText().trim();
		// A null result means the RUC passed, and the business name is checked only then, so the
		// user sees one message at a time, RUC first.
		String error = Util.validarIdentificacion(ConstantesUI.RUC, ruc);
		if (error == null && razonSocial.isEmpty()) {
			error = "Ingrese la razón social del contribuyente";
		}
		if (error != null) {
			setErrorMessage(error);
			return;
		}
		// If saving fails, the error is logged and shown, and both fields keep their text so the
		// user can retry; the table is not touched.
		try {
			AdministradorPersistencia.agregarContribuyente(new Contribuyente(ruc, razonSocial));
		} catch (IOException e) {
			PluginLogger.logError("Error al registrar el contribuyente", "ec.gob.sri.dimm.ats.ui", e);
			setErrorMessage("No se pudo registrar el contribuyente: " + e.getMessage());
			return;
		}
		setErrorMessage(null);
		// The observed list is emptied and refilled from persistence, so the table, fed through
		// the observable content provider, shows the stored set including the new taxpayer.
		listaContribuyentes.clear();
		listaContribuyentes.addAll(AdministradorPersistencia.obtenerContribuyentes());
		for (Contribuyente contribuyente : listaContribuyentes) {
			// Selecting the row whose identificacion equals the entered RUC fires the selection
			// listener, which stores that taxpayer in the model and completes the page.
			if (ruc.equals(contribuyente.getIdentificacion())) {
				AyudanteViewer.seleccionarElemento(tvContribuyentes, contribuyente);
			}
		}
		// The fields are emptied only after a successful save.
		txtRuc.setText("");
		txtRazonSocial.setText("");
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Each row's label comes from watching the identificacion and razonSocial properties of
		// the elements the content provider knows, in that order, which matches the RUC and Razón
		// Social columns.
		IObservableMap[] observeMaps = PojoObservables.observeMaps(listContentProvider.getKnownElements(), Contribuyente.class, new String[]{"identificacion", "razonSocial"});
		tvContribuyentes.setLabelProvider(new ObservableMapLabelProvider(observeMaps));
		tvContribuyentes.setContentProvider(listContentProvider);
		// Built from the list read in inicializarModeloValores, which must already be loaded;
		// agregarContribuyente later refreshes this list in place.
		listaContribuyentes = new WritableList<Contribuyente>(contribuyentes, Contribuyente.class);
		tvContribuyentes.setInput(listaContribuyentes);
		// The context holds no bindings; the table is fed directly through its providers and
		// input.
		return bindingContext;
	}
}
