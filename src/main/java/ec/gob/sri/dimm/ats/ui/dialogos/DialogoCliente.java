/*
 * Dialog for entering or editing a sales customer's identification type and number. The
 * constructor stores the editing flag and the list of existing customers, and setModeloDatos and
 * inicializarModeloValores supply the subject and the available identification types. The combo
 * from createComboViewerTipo must exist before createTextValor runs, because that method binds
 * both widgets and then calls procesarModeloDatos. procesarModeloDatos selects the current type
 * and attaches a duplicate-check listener to the subject, and close removes that listener.
 */
package ec.gob.sri.dimm.ats.ui.dialogos;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.validacion.ListenerValidacionModeloDialogo;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoTipoValor;
import ec.gob.sri.dimm.api.ui.util.controles.AyudanteViewer;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCliente;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Cliente;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

public class DialogoCliente extends DialogoTipoValor implements
		VistaModelo<Sujeto>, VistaValoresPropios {
	private DataBindingContext m_bindingContext;
	private ModeloValoresCliente modeloCliente;
	private Sujeto modeloDatos;
	private Text txtIdentificacion;
	private ComboViewer cvTipoID;
	private boolean editando;
	/**
	 * Holds the original identification and type when editing. For a new customer it stays an
	 * empty subject, which the duplicate check compares against.
	 */
	private Sujeto clienteActual = new Sujeto();
	private List<Cliente> clientesExistentes;
	private ListenerValidacionModeloDialogo listenerValidacionModelo;

	protected Point getInitialSize() {
		return new Point(480, 300);
	}

	/**
	 * Crear dialogo.
	 * 
	 * @param site
	 */
	public DialogoCliente(IWorkbenchPartSite site,
			List<Cliente> clientesExistentes, boolean editando) {
		super(site, "Cliente Ventas", "Tipo Identificación",
				"Identificación");
		this.editando = editando;
		this.clientesExistentes = clientesExistentes;
	}

	public void inicializarModeloValores() {
		this.modeloCliente = new ModeloValoresCliente();
		this.modeloCliente.inicializar();
	}

	/**
	 * Must run before the widgets are built, since the bindings and procesarModeloDatos read
	 * modeloDatos. When editing, the starting values are copied into clienteActual so that later
	 * edits can be told apart from the original.
	 */
	public void setModeloDatos(Sujeto modeloDatos) {
		this.modeloDatos = modeloDatos;
		if (this.editando) {
			this.clienteActual.setIdentificacion(modeloDatos.getIdentificacion());
			this.clienteActual.setTipoIdentificacion(modeloDatos.getTipoIdentificacion());
		}
	}

	/**
	 * Detaches the listener that procesarModeloDatos attached, so the subject stops being
	 * validated by this dialog.
	 */
	public boolean close() {
		this.modeloDatos.removePropertyChangeListener(this.listenerValidacionModelo);
		return super.close();
	}

	public void procesarModeloDatos() {
		String codigoTipoId = this.modeloDatos.getTipoIdentificacion();
		ElementoNombreValor<String> tipoIdentificacion = this.modeloCliente
				.obtenerTipoIdentificacion(codigoTipoId);
		AyudanteViewer.seleccionarElemento(this.cvTipoID, tipoIdentificacion);
		// Re-enables typing for any known type other than consumer final. For consumer final, and
		// when no type is set, the field's editability is left unchanged here.
		if (codigoTipoId != null && !tipoIdentificacion.getValor().equals(ConstantesUI.CONSUMIDOR_FINAL)) {
			this.txtIdentificacion.setEditable(true);
		}
		this.listenerValidacionModelo = new ListenerValidacionModeloDialogo(
				this.modeloDatos, this) {

			public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
				// Checks for duplicates only when the subject differs from clienteActual. For
				// example, editing a customer and keeping its number leaves both equal, so no
				// error is raised. Changing the number to one already in clientesExistentes fails
				// with the already-registered message.
				if (!DialogoCliente.this.modeloDatos.equals(DialogoCliente.this.clienteActual)) {
					Cliente cTemp = new Cliente();
					cTemp.setCliente(DialogoCliente.this.modeloDatos);
					if (DialogoCliente.this.clientesExistentes.contains(cTemp)) {
						resultado.fallarValidacion("El Cliente ya se encuentra registrado");
					}
				}
			}
		};
		this.modeloDatos
				.addPropertyChangeListener(this.listenerValidacionModelo);
	}

	/**
	 * Crea el combo de tipos de identificación.
	 * 
	 * @param containerTipo
	 */
	protected void createComboViewerTipo(Composite containerTipo) {

		this.cvTipoID = new ComboViewer(containerTipo, SWT.READ_ONLY);

		this.cvTipoID
				.addSelectionChangedListener(new ISelectionChangedListener() {

					// Writes the chosen type's value and name into the subject. A selection that
					// yields no element is ignored.
					public void selectionChanged(SelectionChangedEvent event) {
						ElementoNombreValor<String> tipoIdentificacion = AyudanteSelectionChangedEvent
								.obtenerValorSeleccionado(event);
						if (tipoIdentificacion != null) {
							DialogoCliente.this.modeloDatos.setTipoIdentificacion(tipoIdentificacion
									.getValor());
							DialogoCliente.this.modeloDatos.setDescripcionTipoIdentificacion(tipoIdentificacion.getNombre());
							// For consumer final, the number is forced to a fixed identification
							// and locked. setText fires a Modify event, so the binding from
							// initDataBindings also pushes that number into the subject.
							if(tipoIdentificacion.getValor().equals(ConstantesUI.CONSUMIDOR_FINAL)){
								DialogoCliente.this.txtIdentificacion.setText(ConstantesUI.CONSUMIDOR_FINAL_ID);
								DialogoCliente.this.txtIdentificacion.setEditable(false);
							}else{
								DialogoCliente.this.txtIdentificacion.setEditable(true);
							}
						}
					}
				});

	}

	/**
	 * Crea el campo de texto de la identificación.
	 * 
	 * @param containerValor
	 */
	protected void createTextValor(Composite containerValor) {

		this.txtIdentificacion = new Text(containerValor, SWT.BORDER);
		this.txtIdentificacion.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				DialogoCliente.this.txtIdentificacion.selectAll();
			}
		});
		// Caps the typed identification at 13 characters.
		this.txtIdentificacion.setTextLimit(13);
		// Bindings come first, so that when procesarModeloDatos selects the current type and fires
		// the combo's selection listener, any text set there already flows into the subject.
		this.m_bindingContext = this.initDataBindings();
		this.procesarModeloDatos();
	}

	/**
	 * Initialize the data binding.
	 * 
	 * @return the data binding context
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();

		ObservableListContentProvider listContentProvider = new ObservableListContentProvider();
		// Combo items are labelled by their etiqueta property, observed on each element the
		// content provider knows.
		IObservableMap observeMap = PojoObservables.observeMap(
				listContentProvider.getKnownElements(),
				ElementoNombreValor.class, "etiqueta");
		this.cvTipoID.setLabelProvider(new ObservableMapLabelProvider(observeMap));
		this.cvTipoID.setContentProvider(listContentProvider);
		// The combo's items come from the customer value model's tiposIdentificacionCliente list,
		// so inicializarModeloValores must already have run.
		IObservableList tiposIdentificacionClienteModeloClienteObserveList = PojoProperties
				.list("tiposIdentificacionCliente").observe(this.modeloCliente);
		this.cvTipoID.setInput(tiposIdentificacionClienteModeloClienteObserveList);
		// The text is read on every Modify and on FocusOut, so the subject tracks each keystroke.
		IObservableValue observeTextTxtIdentificacionObserveWidget = SWTObservables
				.observeText(this.txtIdentificacion, new int[] { SWT.Modify,
						SWT.FocusOut });
		IObservableValue identificacionModeloDatosObserveValue =
				BeansObservables.observeValue(this.modeloDatos, "identificacion");
		// Two-way binding with default strategies: text edits set identificacion on the subject,
		// and property changes on the subject update the text.
		bindingContext.bindValue(observeTextTxtIdentificacionObserveWidget, identificacionModeloDatosObserveValue, null, null);
		return bindingContext;
	}
}
