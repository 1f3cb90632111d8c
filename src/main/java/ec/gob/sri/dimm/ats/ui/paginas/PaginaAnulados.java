package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoComprobanteAnulado;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Página del editor con los comprobantes anulados del anexo. Permite agregarlos, editarlos y
 * eliminarlos.
 */
public class PaginaAnulados extends FormPage {

	private Iva modeloDatos;
	private SeccionTabla<ComprobanteAnulado> seccionAnulados;

	/**
	 * @param editor editor del anexo
	 * @param id identificador de la página
	 * @param titulo título de la pestaña y del formulario
	 */
	public PaginaAnulados(EditorATS editor, String id, String titulo) {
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

		seccionAnulados = new SeccionTabla<ComprobanteAnulado>(managedForm.getToolkit(), form.getBody(), "Comprobantes Anulados");
		seccionAnulados.agregarColumna("Tipo", 50, ComprobanteAnulado::getTipoComprobanteAnulado);
		seccionAnulados.agregarColumna("Tipo de Comprobante", 200, ComprobanteAnulado::getDescripcionTipoComprobanteAnulado);
		seccionAnulados.agregarColumna("Establecimiento", 100, ComprobanteAnulado::getEstablecimiento);
		seccionAnulados.agregarColumna("Punto de Emisión", 110, ComprobanteAnulado::getPuntoEmision);
		seccionAnulados.agregarColumna("Secuencial Desde", 110, ComprobanteAnulado::getSecuencialDesde);
		seccionAnulados.agregarColumna("Secuencial Hasta", 110, ComprobanteAnulado::getSecuencialHasta);
		seccionAnulados.agregarColumna("N° Autorización", 250, ComprobanteAnulado::getNumAutorizacion);
		seccionAnulados.agregarBoton("Nuevo", () -> abrirDialogo(null));
		seccionAnulados.agregarBotonSeleccion("Editar", this::abrirDialogo);
		seccionAnulados.agregarBotonSeleccion("Eliminar", comprobante -> {
			if (seccionAnulados.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_COMPROBANTE)) {
				modeloDatos.eliminarComprobanteAnulado(comprobante);
				registrarCambio();
			}
		});
		refrescar();
	}

	/**
	 * Abre el diálogo del comprobante anulado. Sin original agrega un comprobante nuevo; con
	 * original edita una copia, que pasa al original solo al aceptar. La lista de duplicados no
	 * incluye al comprobante editado.
	 *
	 * @param original comprobante que se edita, o null para uno nuevo
	 */
	private void abrirDialogo(ComprobanteAnulado original) {
		ComprobanteAnulado comprobante = new ComprobanteAnulado();
		comprobante.setPropietario(modeloDatos);
		List<ComprobanteAnulado> existentes = new ArrayList<ComprobanteAnulado>(modeloDatos.getComprobantesAnulados());
		if (original != null) {
			comprobante.actualizarInformacion(original);
			existentes.remove(original);
		}
		DialogoComprobanteAnulado dialogo = new DialogoComprobanteAnulado(getEditor().getSite(), existentes);
		dialogo.setModeloDatos(comprobante);
		dialogo.inicializarModeloValores();
		if (dialogo.open() == Window.OK) {
			if (original == null) {
				modeloDatos.agregarComprobanteAnulado(comprobante);
			} else {
				original.actualizarInformacion(comprobante);
			}
			registrarCambio();
		}
	}

	private void refrescar() {
		seccionAnulados.setEntrada(modeloDatos.getComprobantesAnulados());
	}

	private void registrarCambio() {
		refrescar();
		((EditorATS) getEditor()).marcarModificado();
	}
}
