/*
 * A single-page wizard lets the user pick an existing annex file and opens it in the ATS editor.
 * On finish, an operation built from the selected file runs forked in the wizard container. The
 * input it prepares is then handed to the active workbench page with EditorATS.ID.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.EditarAnexoSeleccionarArchivo;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionEdicionAnexo;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Permite editar un anexo existente.
 */
public class AsistenteEditarATS extends AsistenteBase implements INewWizard{

	/**
	 * Identificador del asistente.
	 */
	public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.AsistenteEditarATS";
	
	/**
	 * Provides the file chosen by the user.
	 */
	private EditarAnexoSeleccionarArchivo paginaSeleccion;
	
	public AsistenteEditarATS() {
		super();
	}

	@Override
	public void addPages() {
		paginaSeleccion = new EditarAnexoSeleccionarArchivo();
		// The page's values are initialized before the page is registered with the wizard.
		paginaSeleccion.inicializarModeloValores();
		addPage(paginaSeleccion);
	}

	/**
	 * Evento que se ejecuta cuando el usuario termina el proceso y abre el anexo en el editor.
	 */
	@Override
	public boolean performFinish() {
		// The editor input is only available from this operation after run has completed.
		OperacionEdicionAnexo operacionEdicion = new OperacionEdicionAnexo(paginaSeleccion.getArchivoAnexoSeleccionado());
		try {
			getContainer().run(true, false, operacionEdicion);
		} catch (InvocationTargetException e) {			
			PluginLogger.logError("Error inesperado", "ec.gob.sri.dimm.ats.ui", e);
			mostrarError(new StringBuilder("Se ha producido un error inesperado al tratar de editar el anexo: ").append(e.getTargetException().getMessage()).toString());
			// A load failure still returns true, so the wizard closes after showing the error.
			return true;
		} catch (InterruptedException e) {			
			mostrarError(e.getMessage());
			return true;
		}
		
		try{
			IWorkbenchPage pagina = getActivePage();
			// A failure while opening the editor returns false instead, so the wizard stays open.
			pagina.openEditor(operacionEdicion.getDatosInputEditorATS(),EditorATS.ID);
			return true;
		}catch(Exception e){
			PluginLogger.logError("Error al abrir el editor de ATS", "ec.gob.sri.dimm.ats.ui",e);
			mostrarError(new StringBuilder("Se ha producido un error al abrir el editor: ").append(e.getMessage()).toString());
			return false;
		}
	}
	
}
