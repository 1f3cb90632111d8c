/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui;

/**
 * Pantalla que edita un modelo de datos. El modelo se entrega antes de crear los controles, y la
 * pantalla llama a procesarModeloDatos después de crear sus enlaces.
 */
public interface VistaModelo<T> {

	void setModeloDatos(T modeloDatos);

	/**
	 * Ajusta los controles al modelo (selecciones, habilitación) y registra la validación.
	 */
	void procesarModeloDatos();
}
