package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.exportaciones.Exportacion;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Página del editor que muestra las exportaciones del anexo. Solo las lista: no hay formulario
 * para editarlas.
 */
public class PaginaExportaciones extends FormPage {

	private Iva modeloDatos;

	/**
	 * @param editor editor del anexo
	 * @param id identificador de la página
	 * @param titulo título de la pestaña y del formulario
	 */
	public PaginaExportaciones(EditorATS editor, String id, String titulo) {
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

		SeccionTabla<Exportacion> seccionExportaciones = new SeccionTabla<Exportacion>(managedForm.getToolkit(), form.getBody(),
				"Exportaciones");
		seccionExportaciones.agregarColumna("Tipo de Comprobante", 130, Exportacion::getTipoComprobante);
		seccionExportaciones.agregarColumna("Establecimiento", 100, Exportacion::getEstablecimiento);
		seccionExportaciones.agregarColumna("Punto de Emisión", 110, Exportacion::getPuntoEmision);
		seccionExportaciones.agregarColumna("Secuencial", 100, Exportacion::getSecuencial);
		seccionExportaciones.agregarColumna("N° Autorización", 250, Exportacion::getNumAutorizacion);
		seccionExportaciones.agregarColumna("Fecha de Emisión", 110, exportacion -> SeccionTabla.formatearFecha(exportacion.getFechaEmision()));
		seccionExportaciones.agregarColumna("Valor FOB", 100, Exportacion::getValorFob);
		seccionExportaciones.setEntrada(modeloDatos.getExportaciones());
	}
}
