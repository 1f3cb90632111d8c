/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.modelo.validacion;

import java.util.HashMap;
import java.util.Map;

/**
 * Datos adicionales que una pantalla entrega a la validación del modelo.
 */
public class ContextoValidacion {

	private final Map<String, Object> valores = new HashMap<String, Object>();

	public ContextoValidacion agregar(String clave, Object valor) {
		valores.put(clave, valor);
		return this;
	}

	/**
	 * @return el valor guardado con la clave, o null si no existe.
	 */
	public Object obtener(String clave) {
		return valores.get(clave);
	}
}
