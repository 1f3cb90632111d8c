/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui;

/**
 * Pantalla con sus propios catálogos de valores, que se cargan antes de crear los controles.
 */
public interface VistaValoresPropios {

	void inicializarModeloValores();
}
