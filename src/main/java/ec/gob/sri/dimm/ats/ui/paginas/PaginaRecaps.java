package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.recaps.AsistenteEdicionRecaps;
import ec.gob.sri.dimm.ats.ui.asistentes.recaps.AsistenteEdicionRecaps.SeccionRecap;
import ec.gob.sri.dimm.ats.ui.asistentes.recaps.AsistenteNuevaRecap;
import ec.gob.sri.dimm.ats.ui.dialogos.recap.DialogoDetalleAir;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Página del editor con los RECAP del anexo y, debajo, las retenciones en la fuente del impuesto a
 * la renta del RECAP seleccionado.
 */
public class PaginaRecaps extends FormPage {

	private Iva modeloDatos;
	private SeccionTabla<Recap> seccionRecaps;
	private SeccionTabla<DetalleAir> seccionRetenciones;

	/**
	 * @param editor editor del anexo
	 * @param id identificador de la página
	 * @param titulo título de la pestaña y del formulario
	 */
	public PaginaRecaps(EditorATS editor, String id, String titulo) {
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

		seccionRecaps = new SeccionTabla<Recap>(managedForm.getToolkit(), form.getBody(), "RECAP");
		seccionRecaps.agregarColumna("RUC Establecimiento", 130, Recap::getRucEstablecimiento);
		seccionRecaps.agregarColumna("N° RECAP", 110, Recap::getNumeroRecap);
		seccionRecaps.agregarColumna("Fecha de Pago", 110, recap -> SeccionTabla.formatearFecha(recap.getFechaPago()));
		seccionRecaps.agregarColumna("N° Vouchers", 110, recap -> recap.getConsumo().getNumVouchers());
		seccionRecaps.agregarColumna("Total Consumo", 110, recap -> recap.getConsumo().getTotalConsumo());
		seccionRecaps.agregarColumna("Monto IVA", 110, recap -> recap.getConsumo().getMontoIva());
		seccionRecaps.agregarColumna("Pago", 110, recap -> recap.getPagoLocaExterior().getDescripcionTipoPago());
		seccionRecaps.agregarBoton("Nuevo", () -> abrirAsistente(null));
		seccionRecaps.agregarBotonSeleccion("Editar", this::abrirAsistente);
		seccionRecaps.agregarBotonSeleccion("Editar sección", this::editarSeccion);
		seccionRecaps.agregarBotonSeleccion("Eliminar", recap -> {
			if (seccionRecaps.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_RECAP)) {
				modeloDatos.eliminarRecap(recap);
				registrarCambio();
			}
		});
		seccionRecaps.alSeleccionar(this::refrescarRetenciones);

		seccionRetenciones = new SeccionTabla<DetalleAir>(managedForm.getToolkit(), form.getBody(),
				"Retenciones en la Fuente del Impuesto a la Renta del RECAP seleccionado");
		seccionRetenciones.agregarColumna("Concepto", 70, DetalleAir::getConceptoRetencion);
		seccionRetenciones.agregarColumna("Descripción", 250, DetalleAir::getDescripcionConcepto);
		seccionRetenciones.agregarColumna("Base Imponible", 110, DetalleAir::getBaseImponibleRenta);
		seccionRetenciones.agregarColumna("Porcentaje", 110, DetalleAir::getPorcentajeRetencion);
		seccionRetenciones.agregarColumna("Valor Retenido", 110, DetalleAir::getValorRetenido);
		seccionRetenciones.agregarBoton("Nuevo", () -> abrirDialogoRetencion(null));
		seccionRetenciones.agregarBotonSeleccion("Editar", this::abrirDialogoRetencion);
		seccionRetenciones.agregarBotonSeleccion("Eliminar", detalle -> {
			if (seccionRetenciones.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
				seccionRecaps.getSeleccionado().eliminarDetalleAir(detalle);
				registrarCambio();
			}
		});
		refrescar();
	}

	/**
	 * Abre el asistente completo del RECAP. Sin original crea un RECAP nuevo y lo agrega al anexo
	 * al finalizar; con original trabaja sobre una copia, que pasa al original al finalizar.
	 *
	 * @param original RECAP que se edita, o null para uno nuevo
	 */
	private void abrirAsistente(Recap original) {
		Recap recap = nuevaCopia(original);
		if (ejecutarAsistente(new AsistenteNuevaRecap(recap, original != null))) {
			if (original == null) {
				modeloDatos.agregarRecap(recap);
			} else {
				original.actualizarInformacion(recap);
			}
			registrarCambio();
		}
	}

	/**
	 * Pregunta la sección del RECAP que se quiere editar y la edita en una copia, que pasa al
	 * original al finalizar.
	 *
	 * @param original RECAP que se edita
	 */
	private void editarSeccion(Recap original) {
		int opcion = MessageDialog.open(MessageDialog.QUESTION, getSite().getShell(), ConstantesUI.ATS_TITULO,
				"Seleccione la sección del RECAP que desea editar", SWT.NONE,
				"Establecimiento", "Consumo", "Pago Local o Exterior", "Cancelar");
		if (opcion < 0 || opcion >= SeccionRecap.values().length) {
			return;
		}
		Recap copia = nuevaCopia(original);
		if (ejecutarAsistente(new AsistenteEdicionRecaps(copia, true, SeccionRecap.values()[opcion]))) {
			original.actualizarInformacion(copia);
			registrarCambio();
		}
	}

	/**
	 * @param original RECAP que se copia, o null
	 * @return un RECAP nuevo con el anexo como propietario y, si hay original, con sus datos
	 */
	private Recap nuevaCopia(Recap original) {
		Recap recap = new Recap();
		recap.setPropietario(modeloDatos);
		if (original != null) {
			recap.actualizarInformacion(original);
		}
		return recap;
	}

	/**
	 * @param asistente asistente que se muestra
	 * @return true si el usuario finalizó el asistente
	 */
	private boolean ejecutarAsistente(IWizard asistente) {
		return new WizardDialog(getSite().getShell(), asistente).open() == Window.OK;
	}

	/**
	 * Abre el diálogo de la retención del RECAP seleccionado. Sin original agrega una retención
	 * nueva; con original edita una copia, que pasa al original solo al aceptar. Sin RECAP
	 * seleccionado no hace nada.
	 *
	 * @param original retención que se edita, o null para una nueva
	 */
	private void abrirDialogoRetencion(DetalleAir original) {
		Recap recap = seccionRecaps.getSeleccionado();
		if (recap == null) {
			return;
		}
		DetalleAir detalle = new DetalleAir();
		detalle.setPropietario(recap);
		if (original != null) {
			detalle.actualizarInformacion(original);
		}
		List<String> codigos = new ArrayList<String>();
		for (DetalleAir otro : recap.getDetallesAir()) {
			if (otro != original) {
				codigos.add(otro.getConceptoRetencion());
			}
		}
		DialogoDetalleAir dialogo = new DialogoDetalleAir(getEditor().getSite(), original != null, codigos);
		dialogo.setModeloDatos(detalle);
		dialogo.inicializarModeloValores();
		if (dialogo.open() == Window.OK) {
			if (original == null) {
				recap.agregarDetalleAir(detalle);
			} else {
				original.actualizarInformacion(detalle);
			}
			registrarCambio();
		}
	}

	private void refrescar() {
		seccionRecaps.setEntrada(modeloDatos.getRecaps());
		refrescarRetenciones();
	}

	private void refrescarRetenciones() {
		Recap recap = seccionRecaps.getSeleccionado();
		seccionRetenciones.setEntrada(recap == null ? Collections.<DetalleAir>emptyList() : recap.getDetallesAir());
	}

	private void registrarCambio() {
		refrescar();
		((EditorATS) getEditor()).marcarModificado();
	}
}
