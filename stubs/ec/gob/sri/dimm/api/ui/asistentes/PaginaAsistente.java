/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.asistentes;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Base de las páginas de los asistentes. Una página empieza incompleta, hasta que el usuario o su
 * validación la completan.
 */
public abstract class PaginaAsistente extends WizardPage {

	public PaginaAsistente(String nombre, String titulo, String descripcion) {
		super(nombre, titulo, null);
		setDescription(descripcion);
		setPageComplete(false);
	}

	/**
	 * Actualiza los controles con los datos actuales. Se llama cada vez que la página se muestra.
	 */
	public void refrescarControles() {
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			refrescarControles();
		}
	}

	public void mostrarError(String mensaje) {
		MessageDialog.openError(getShell(), "Error", mensaje);
	}
}
