/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.asistentes;

import ec.gob.sri.dimm.api.inicio.PaginaTrabajo;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Base de los asistentes de la plataforma.
 */
public abstract class AsistenteBase extends Wizard {

	/**
	 * Los asistentes no usan el área de trabajo ni la selección.
	 */
	public void init(IWorkbench workbench, IStructuredSelection seleccion) {
	}

	/**
	 * @return la página de trabajo donde se abren los editores.
	 */
	public IWorkbenchPage getActivePage() {
		return PaginaTrabajo.obtenerPagina();
	}

	public void mostrarError(String mensaje) {
		MessageDialog.openError(getShell(), "Error", mensaje);
	}

	public void mostrarAdvertencia(String mensaje) {
		MessageDialog.openWarning(getShell(), "Advertencia", mensaje);
	}
}
