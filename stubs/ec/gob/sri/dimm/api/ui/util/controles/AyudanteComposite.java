/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.util.controles;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Operaciones comunes sobre los contenedores.
 */
public class AyudanteComposite {

	/**
	 * Habilita o deshabilita los controles contenidos directamente en el contenedor.
	 */
	public static void activar(Composite contenedor, boolean activo) {
		for (Control control : contenedor.getChildren()) {
			control.setEnabled(activo);
		}
	}
}
