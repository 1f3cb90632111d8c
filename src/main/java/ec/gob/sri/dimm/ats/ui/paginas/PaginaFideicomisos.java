/*
 * Builds the editor page for the anexo's funds and trusts. A top row with a read-only type combo,
 * a RUC field and an Agregar button validates the input and appends a Fideicomiso. Below it, one
 * table lists the trusts and a second lists the beneficiaries of the selected trust. Every change
 * ends in registrarCambio, which reloads both tables and marks the editor modified. setModeloDatos
 * must run before createFormContent, because refrescar reads modeloDatos while the form is built.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.fideicomiso.valores.ModeloValoresBeneficiario;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoInfoBeneficiario;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Página del editor con los fondos y fideicomisos del anexo y, debajo, los beneficiarios del
 * fideicomiso seleccionado.
 */
public class PaginaFideicomisos extends FormPage {

	/**
	 * The anexo's data, shared by every handler on this page. Trusts are added to and removed from
	 * this object directly.
	 */
	private Iva modeloDatos;
	/**
	 * The combo's elements are ElementoNombreValor entries. Its selection and txtRuc are read only
	 * when Agregar is pressed.
	 */
	private ComboViewer cvTipoFideicomiso;
	private Text txtRuc;
	private SeccionTabla<Fideicomiso> seccionFideicomisos;
	/**
	 * Holds the beneficiaries of the trust selected in seccionFideicomisos, or an empty list when
	 * no trust is selected.
	 */
	private SeccionTabla<BeneficioRetencion> seccionBeneficiarios;

	/**
	 * @param editor editor del anexo
	 * @param id identificador de la página
	 * @param titulo título de la pestaña y del formulario
	 */
	public PaginaFideicomisos(EditorATS editor, String id, String titulo) {
		super(editor, id, titulo);
	}

	public void setModeloDatos(Iva modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		form.setText(getTitle());
		form.getBody().setLayout(new GridLayout(1, false));
		FormToolkit toolkit = managedForm.getToolkit();

		Composite cNuevo = toolkit.createComposite(form.getBody());
		cNuevo.setLayout(new GridLayout(5, false));
		toolkit.createLabel(cNuevo, "Tipo de Fondo o Fideicomiso");
		ModeloValoresBeneficiario modeloValores = new ModeloValoresBeneficiario();
		modeloValores.inicializar();
		cvTipoFideicomiso = new ComboViewer(cNuevo, SWT.READ_ONLY);
		cvTipoFideicomiso.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoFideicomiso.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object elemento) {
				// The cast requires every element of the combo input to be an ElementoNombreValor;
				// any other object would throw ClassCastException here.
				return ((ElementoNombreValor<?>) elemento).getEtiqueta();
			}
		});
		cvTipoFideicomiso.setInput(modeloValores.getTiposFideicomiso());
		GridData gd_cmbTipo = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd_cmbTipo.widthHint = 250;
		cvTipoFideicomiso.getCombo().setLayoutData(gd_cmbTipo);
		toolkit.createLabel(cNuevo, "RUC");
		txtRuc = toolkit.createText(cNuevo, "", SWT.BORDER);
		// The limit only bounds what can be typed. The text is still checked by
		// Util.validarIdentificacion in agregarFideicomiso.
		txtRuc.setTextLimit(13);
		GridData gd_txtRuc = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd_txtRuc.widthHint = 110;
		txtRuc.setLayoutData(gd_txtRuc);
		toolkit.createButton(cNuevo, "Agregar", SWT.PUSH).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				agregarFideicomiso();
			}
		});

		seccionFideicomisos = new SeccionTabla<Fideicomiso>(toolkit, form.getBody(), "Fondos y Fideicomisos");
		seccionFideicomisos.agregarColumna("Tipo", 50, Fideicomiso::getTipoFideicomiso);
		seccionFideicomisos.agregarColumna("Tipo de Fondo o Fideicomiso", 250, Fideicomiso::getDescripcionTipoFideicomiso);
		seccionFideicomisos.agregarColumna("RUC", 130, Fideicomiso::getRucFideicomiso);
		// Trusts have no Nuevo or Editar button, because they are created from the top row. After
		// a delete, refrescar reloads the beneficiary table from whatever trust is selected then.
		seccionFideicomisos.agregarBotonSeleccion("Eliminar", fideicomiso -> {
			if (seccionFideicomisos.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
				modeloDatos.eliminarFideicomiso(fideicomiso);
				registrarCambio();
			}
		});
		// Changing the selection only reloads the lower table and does not mark the editor as
		// modified.
		seccionFideicomisos.alSeleccionar(this::refrescarBeneficiarios);

		seccionBeneficiarios = new SeccionTabla<BeneficioRetencion>(toolkit, form.getBody(),
				"Beneficiarios del fideicomiso seleccionado");
		seccionBeneficiarios.agregarColumna("Tipo Id.", 60, beneficio -> beneficio.getBeneficiario().getTipoIdentificacion());
		seccionBeneficiarios.agregarColumna("Identificación", 130, beneficio -> beneficio.getBeneficiario().getIdentificacion());
		seccionBeneficiarios.agregarColumna("Monto Beneficio", 110, BeneficioRetencion::getMontoBeneficioIndividual);
		seccionBeneficiarios.agregarColumna("Porcentaje", 110, BeneficioRetencion::getPorcentajeRetencion);
		seccionBeneficiarios.agregarColumna("Monto Retención", 110, BeneficioRetencion::getMontoRentencionRenta);
		seccionBeneficiarios.agregarColumna("Pago", 110, beneficio -> beneficio.getPagoLocalExterior().getDescripcionTipoPago());
		seccionBeneficiarios.agregarBoton("Nuevo", () -> abrirDialogoBeneficiario(null));
		seccionBeneficiarios.agregarBotonSeleccion("Editar", this::abrirDialogoBeneficiario);
		seccionBeneficiarios.agregarBotonSeleccion("Eliminar", beneficio -> {
			if (seccionBeneficiarios.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
				// The selected trust is the owner of the listed beneficiaries, because the lower
				// table is filled from it.
				seccionFideicomisos.getSeleccionado().eliminarBeneficio(beneficio);
				registrarCambio();
			}
		});
		refrescar();
	}

	/**
	 * Agrega al anexo un fideicomiso con el tipo y el RUC ingresados, si el tipo está elegido y el
	 * RUC es válido; si no, muestra el error.
	 */
	@SuppressWarnings("unchecked")
	private void agregarFideicomiso() {
		// getFirstElement returns null when no type is chosen. The cast is unchecked, which is why
		// the method carries SuppressWarnings.
		ElementoNombreValor<String> tipo = (ElementoNombreValor<String>) cvTipoFideicomiso.getStructuredSelection().getFirstElement();
		String ruc = txtRuc.getText().trim();
		// A null error means the input passed. Because a null tipo short-circuits the check, a
		// missing type and a bad RUC together show only the type message.
		String error = tipo == null ? "Seleccione el tipo de fondo o fideicomiso" : Util.validarIdentificacion(ConstantesUI.RUC, ruc);
		if (error != null) {
			MessageDialog.openError(getSite().getShell(), ConstantesUI.ATS_TITULO, error);
			return;
		}
		Fideicomiso fideicomiso = new Fideicomiso();
		fideicomiso.setTipoFideicomiso(tipo.getValor());
		fideicomiso.setDescripcionTipoFideicomiso(tipo.getNombre());
		fideicomiso.setRucFideicomiso(ruc);
		modeloDatos.agregarFideicomiso(fideicomiso);
		// Only the RUC field is cleared after a successful add; the chosen type stays in the combo
		// for the next entry.
		txtRuc.setText("");
		registrarCambio();
	}

	/**
	 * Abre el diálogo del beneficiario del fideicomiso seleccionado. Sin original agrega un
	 * beneficiario nuevo; con original edita una copia, que pasa al original solo al aceptar. Sin
	 * fideicomiso seleccionado no hace nada.
	 *
	 * @param original beneficiario que se edita, o null para uno nuevo
	 */
	private void abrirDialogoBeneficiario(BeneficioRetencion original) {
		// The Nuevo button calls this method with null too, so with no trust selected both Nuevo
		// and Editar return silently.
		Fideicomiso fideicomiso = seccionFideicomisos.getSeleccionado();
		if (fideicomiso == null) {
			return;
		}
		// The dialog edits this new object, owned by the trust, so cancelling leaves the original
		// beneficiary untouched.
		BeneficioRetencion beneficio = new BeneficioRetencion();
		beneficio.setPropietario(fideicomiso);
		if (original != null) {
			beneficio.actualizarInformacion(original);
		}
		// Collects the beneficiary subject of every benefit of the trust, including the one being
		// edited. The list is passed to the dialog together with the editing flag.
		List<Sujeto> beneficiarios = new ArrayList<Sujeto>();
		for (BeneficioRetencion existente : fideicomiso.getBeneficios()) {
			beneficiarios.add(existente.getBeneficiario());
		}
		DialogoInfoBeneficiario dialogo = new DialogoInfoBeneficiario(getEditor().getSite(), beneficiarios, original != null);
		dialogo.setModeloDatos(beneficio);
		dialogo.inicializarModeloValores();
		if (dialogo.open() == Window.OK) {
			if (original == null) {
				fideicomiso.agregarBeneficio(beneficio);
			} else {
				// The accepted data is copied into the existing object, so the original keeps its
				// place in the trust's list.
				original.actualizarInformacion(beneficio);
			}
			registrarCambio();
		}
	}

	/**
	 * The trusts are reloaded first so that refrescarBeneficiarios reads the selection as it
	 * stands after the reload.
	 */
	private void refrescar() {
		seccionFideicomisos.setEntrada(modeloDatos.getFideicomisos());
		refrescarBeneficiarios();
	}

	private void refrescarBeneficiarios() {
		Fideicomiso fideicomiso = seccionFideicomisos.getSeleccionado();
		seccionBeneficiarios.setEntrada(fideicomiso == null ? Collections.<BeneficioRetencion>emptyList() : fideicomiso.getBeneficios());
	}

	/**
	 * Every path that changes the model ends here, so the tables and the editor's dirty state stay
	 * in step.
	 */
	private void registrarCambio() {
		refrescar();
		((EditorATS) getEditor()).marcarModificado();
	}
}
