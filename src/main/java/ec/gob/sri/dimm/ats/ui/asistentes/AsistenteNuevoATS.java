package ec.gob.sri.dimm.ats.ui.asistentes;

import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.NuevoAnexoSeleccionPeriodo;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.NuevoAnexoSeleccionRuc;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.NuevoAnexoSeleccionTipo;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorATS;

import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PartInitException;

/**
 * Implementación específica para el tipo de Asistente para creación de
 * nuevos anexos ATS (Anexo Transaccional Simplificado), heredando las operaciones
 * básicas definidas en la clase base para esta categoría.
 *
 */
public class AsistenteNuevoATS extends AsistenteBase implements INewWizard{
	
	private InformacionNuevoAnexo modeloDatos;
	private NuevoAnexoSeleccionRuc paginaAnexoRuc;
	private NuevoAnexoSeleccionPeriodo paginaAnexoPeriodo;
	private NuevoAnexoSeleccionTipo paginaAnexoTipo;

	

	/**
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	@Override
	public void addPages() {
		// A single InformacionNuevoAnexo is shared by all three pages, so performFinish sees what
		// each page filled in.
		modeloDatos = new InformacionNuevoAnexo();
		paginaAnexoRuc = new NuevoAnexoSeleccionRuc();
		paginaAnexoRuc.setModeloDatos(modeloDatos);
		paginaAnexoRuc.inicializarModeloValores();
		paginaAnexoPeriodo = new NuevoAnexoSeleccionPeriodo();
		paginaAnexoPeriodo.setModeloDatos(modeloDatos);
		paginaAnexoPeriodo.inicializarModeloValores();
		paginaAnexoTipo = new NuevoAnexoSeleccionTipo();
		paginaAnexoTipo.setModeloDatos(modeloDatos);
		this.addPage(paginaAnexoRuc);
		this.addPage(paginaAnexoPeriodo);
		this.addPage(paginaAnexoTipo);
	}

	
	/**
	 * Indica la operación que deberá ser ejecutada al momento de presionar finalizar
	 * en este asistente para generar un nuevo anexo. Crea una instancia y la abre mediante
	 * el editor gráfico para iniciar la captura de información del Anexo.
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		Iva modeloIva = new Iva();
		modeloIva.setIdentificacion(modeloDatos.getContribuyente().getIdentificacion());
		modeloIva.setRazonSocial(modeloDatos.getContribuyente().getRazonSocial());
		modeloIva.setDatosDeclaracion(modeloDatos.getDatosInformante());
		// The new model is initialized before being handed to the editor.
		modeloIva.inicializar();
		InputEditorATS datosInput;
		try {
			// The editor input and the model are built from the same contributor and period
			// values, so both describe the same annex.
			datosInput = new InputEditorATS(modeloDatos.getContribuyente().getIdentificacion(), modeloDatos.getDatosInformante().getAnio(), 
					modeloDatos.getDatosInformante().getMes(), modeloDatos.getContribuyente().getRazonSocial(), modeloDatos.getDatosInformante().getTipoDeclaracion());
			datosInput.setModeloDatos(modeloIva);
			getActivePage().openEditor(datosInput, EditorATS.ID);
			// Returning true closes the wizard. On PartInitException, returning false keeps it
			// open after the error is shown.
			return true;
		} catch (PartInitException e) {
			mostrarError(new StringBuilder("Se ha producido un error al abrir el editor: ").append(e.getMessage()).toString()); //$NON-NLS-1$
		}
		return false;
	}

	

}
