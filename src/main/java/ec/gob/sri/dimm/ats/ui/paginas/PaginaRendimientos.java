package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.ComprobanteRendimiento;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoComprobanteRendimiento;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Página del editor con los comprobantes de retención por rendimientos financieros del anexo.
 * Permite agregarlos, editarlos y eliminarlos.
 */
public class PaginaRendimientos extends FormPage {

	private Iva modeloDatos;
	private SeccionTabla<ComprobanteRendimiento> seccionRendimientos;

	/**
	 * @param editor editor del anexo
	 * @param id identificador de la página
	 * @param titulo título de la pestaña y del formulario
	 */
	public PaginaRendimientos(EditorATS editor, String id, String titulo) {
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

		seccionRendimientos = new SeccionTabla<ComprobanteRendimiento>(managedForm.getToolkit(), form.getBody(),
				"Comprobantes de Retención por Rendimientos Financieros");
		seccionRendimientos.agregarColumna("Establecimiento", 100, ComprobanteRendimiento::getEstablecimiento);
		seccionRendimientos.agregarColumna("Punto de Emisión", 110, ComprobanteRendimiento::getPuntoEmision);
		seccionRendimientos.agregarColumna("Secuencial", 100, ComprobanteRendimiento::getSecuencial);
		seccionRendimientos.agregarColumna("N° Autorización", 250, ComprobanteRendimiento::getNumAutorizacion);
		seccionRendimientos.agregarColumna("Fecha de Emisión", 110, comprobante -> SeccionTabla.formatearFecha(comprobante.getFechaEmision()));
		seccionRendimientos.agregarBoton("Nuevo", () -> abrirDialogo(null));
		seccionRendimientos.agregarBotonSeleccion("Editar", this::abrirDialogo);
		seccionRendimientos.agregarBotonSeleccion("Eliminar", comprobante -> {
			if (seccionRendimientos.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_COMPROBANTE)) {
				modeloDatos.eliminarRendimiento(comprobante);
				registrarCambio();
			}
		});
		refrescar();
	}

	/**
	 * Abre el diálogo del comprobante de rendimientos. Sin original agrega un comprobante nuevo;
	 * con original edita una copia, que pasa al original solo al aceptar.
	 *
	 * @param original comprobante que se edita, o null para uno nuevo
	 */
	private void abrirDialogo(ComprobanteRendimiento original) {
		ComprobanteRendimiento comprobante = new ComprobanteRendimiento();
		comprobante.setPropietario(modeloDatos);
		if (original != null) {
			comprobante.actualizarInformacion(original);
		}
		DialogoComprobanteRendimiento dialogo = new DialogoComprobanteRendimiento(getEditor().getSite(),
				modeloDatos.getRendimientos(), original != null);
		dialogo.setModeloDatos(comprobante);
		if (dialogo.open() == Window.OK) {
			if (original == null) {
				modeloDatos.agregarRendimiento(comprobante);
			} else {
				original.actualizarInformacion(comprobante);
			}
			registrarCambio();
		}
	}

	private void refrescar() {
		seccionRendimientos.setEntrada(modeloDatos.getRendimientos());
	}

	private void registrarCambio() {
		refrescar();
		((EditorATS) getEditor()).marcarModificado();
	}
}
