package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.compras.AsistenteCompra;
import ec.gob.sri.dimm.ats.ui.dialogos.compras.DialogoDetalleAirCompra;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Página del editor con los comprobantes de compra del anexo y, debajo, las retenciones en la
 * fuente del impuesto a la renta de la compra seleccionada.
 */
public class PaginaCompras extends FormPage {

	private Iva modeloDatos;
	private SeccionTabla<TransaccionCompra> seccionCompras;
	private SeccionTabla<DetalleAirCompras> seccionRetenciones;

	/**
	 * @param editor editor del anexo
	 * @param id identificador de la página
	 * @param titulo título de la pestaña y del formulario
	 */
	public PaginaCompras(EditorATS editor, String id, String titulo) {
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

		seccionCompras = new SeccionTabla<TransaccionCompra>(managedForm.getToolkit(), form.getBody(), "Comprobantes de Compra");
		seccionCompras.agregarColumna("Tipo Id.", 60, compra -> compra.getProveedor().getTipoIdentificacion());
		seccionCompras.agregarColumna("Id. Proveedor", 110, compra -> compra.getProveedor().getIdentificacion());
		seccionCompras.agregarColumna("Tipo", 50, TransaccionCompra::getTipoComprobante);
		seccionCompras.agregarColumna("Comprobante", 150, TransaccionCompra::getDescripcionTipoComprobante);
		seccionCompras.agregarColumna("Serie - Secuencial", 140,
				compra -> compra.getEstablecimiento() + "-" + compra.getPuntoEmision() + "-" + compra.getSecuencial());
		seccionCompras.agregarColumna("Fecha de Emisión", 110, compra -> SeccionTabla.formatearFecha(compra.getFechaEmision()));
		seccionCompras.agregarColumna("Base IVA 0%", 110, compra -> compra.getValores().getBaseIvaCero());
		seccionCompras.agregarColumna("Base IVA distinta de 0%", 110, compra -> compra.getValores().getBaseIvaNoCero());
		seccionCompras.agregarColumna("Base No Objeto de IVA", 110, compra -> compra.getValores().getBaseNoIva());
		seccionCompras.agregarColumna("Monto IVA", 110, compra -> compra.getValores().getMontoIva());
		seccionCompras.agregarBoton("Nuevo", () -> abrirAsistente(null));
		seccionCompras.agregarBotonSeleccion("Editar", this::abrirAsistente);
		seccionCompras.agregarBotonSeleccion("Eliminar", compra -> {
			if (seccionCompras.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_COMPROBANTE)) {
				modeloDatos.eliminarCompra(compra);
				registrarCambio();
			}
		});
		seccionCompras.alSeleccionar(this::refrescarRetenciones);

		seccionRetenciones = new SeccionTabla<DetalleAirCompras>(managedForm.getToolkit(), form.getBody(),
				"Retenciones en la Fuente del Impuesto a la Renta de la compra seleccionada");
		seccionRetenciones.agregarColumna("Concepto", 70, DetalleAirCompras::getConceptoRetencion);
		seccionRetenciones.agregarColumna("Descripción", 250, DetalleAirCompras::getDescripcionConcepto);
		seccionRetenciones.agregarColumna("Base Imponible", 110, DetalleAirCompras::getBaseImponibleRenta);
		seccionRetenciones.agregarColumna("Porcentaje", 110, DetalleAirCompras::getPorcentajeRetencion);
		seccionRetenciones.agregarColumna("Valor Retenido", 110, DetalleAirCompras::getValorRetenido);
		seccionRetenciones.agregarBoton("Nuevo", () -> abrirDialogoRetencion(null));
		seccionRetenciones.agregarBotonSeleccion("Editar", this::abrirDialogoRetencion);
		seccionRetenciones.agregarBotonSeleccion("Eliminar", detalle -> {
			if (seccionRetenciones.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
				seccionCompras.getSeleccionado().eliminarDetalleAir(detalle);
				registrarCambio();
			}
		});
		refrescar();
	}

	/**
	 * Abre el asistente de compra. El asistente trabaja sobre una copia y la pasa a la compra al
	 * finalizar; una compra nueva se agrega al anexo solo entonces.
	 *
	 * @param original compra que se edita, o null para una nueva
	 */
	private void abrirAsistente(TransaccionCompra original) {
		TransaccionCompra compra = original;
		if (original == null) {
			compra = new TransaccionCompra();
			compra.setPropietario(modeloDatos);
		}
		WizardDialog dialogo = new WizardDialog(getSite().getShell(), new AsistenteCompra(compra, original != null));
		if (dialogo.open() == Window.OK) {
			if (original == null) {
				modeloDatos.agregarCompra(compra);
			}
			registrarCambio();
		}
	}

	/**
	 * Abre el diálogo de la retención de la compra seleccionada. Sin original agrega una retención
	 * nueva; con original edita una copia, que pasa al original solo al aceptar. Sin compra
	 * seleccionada no hace nada.
	 *
	 * @param original retención que se edita, o null para una nueva
	 */
	private void abrirDialogoRetencion(DetalleAirCompras original) {
		TransaccionCompra compra = seccionCompras.getSeleccionado();
		if (compra == null) {
			return;
		}
		DetalleAirCompras detalle = new DetalleAirCompras();
		detalle.setPropietario(compra);
		if (original != null) {
			detalle.actualizarInformacion(original);
		}
		List<String> codigos = new ArrayList<String>();
		for (DetalleAirCompras otro : compra.getDetallesAir()) {
			if (otro != original) {
				codigos.add(otro.getConceptoRetencion());
			}
		}
		DialogoDetalleAirCompra dialogo = new DialogoDetalleAirCompra(getEditor().getSite(), codigos, original != null);
		dialogo.setModeloDatos(detalle);
		dialogo.inicializarModeloValores();
		if (dialogo.open() == Window.OK) {
			if (original == null) {
				compra.agregarDetalleAir(detalle);
			} else {
				original.actualizarInformacion(detalle);
			}
			registrarCambio();
		}
	}

	private void refrescar() {
		seccionCompras.setEntrada(modeloDatos.getCompras());
		refrescarRetenciones();
	}

	private void refrescarRetenciones() {
		TransaccionCompra compra = seccionCompras.getSeleccionado();
		seccionRetenciones.setEntrada(compra == null ? Collections.<DetalleAirCompras>emptyList() : compra.getDetallesAir());
	}

	private void registrarCambio() {
		refrescar();
		((EditorATS) getEditor()).marcarModificado();
	}
}
