/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.util.controles;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * Operaciones comunes sobre los visores.
 */
public class AyudanteViewer {

	/**
	 * Selecciona el elemento en el visor, avisando a sus oyentes. Con null deja el visor sin
	 * selección.
	 */
	public static void seleccionarElemento(StructuredViewer viewer, Object elemento) {
		viewer.setSelection(elemento == null ? StructuredSelection.EMPTY : new StructuredSelection(elemento));
	}
}
