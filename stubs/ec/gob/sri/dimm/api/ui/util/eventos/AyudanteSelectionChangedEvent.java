/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.util.eventos;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Operaciones comunes sobre los eventos de cambio de selección.
 */
public class AyudanteSelectionChangedEvent {

	/**
	 * @return el primer elemento seleccionado, o null si la selección está vacía.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T obtenerValorSeleccionado(SelectionChangedEvent evento) {
		return (T) ((IStructuredSelection) evento.getSelection()).getFirstElement();
	}
}
