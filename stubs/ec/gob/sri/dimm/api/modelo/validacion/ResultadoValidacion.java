/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.modelo.validacion;

import java.util.ArrayList;
import java.util.List;

/**
 * Errores y advertencias reunidos por una validación.
 */
public class ResultadoValidacion {

	private final List<String> errores = new ArrayList<String>();
	private final List<String> advertencias = new ArrayList<String>();

	/**
	 * Marca el resultado como no válido y agrega el mensaje de error.
	 */
	public void fallarValidacion(String mensaje) {
		errores.add(mensaje);
	}

	public void agregarAdvertencia(String mensaje) {
		advertencias.add(mensaje);
	}

	public boolean tieneVariosErrores() {
		return !errores.isEmpty();
	}

	public boolean tieneVariasAdvertencias() {
		return !advertencias.isEmpty();
	}

	/**
	 * @return los errores seguidos de las advertencias, estas con el prefijo "Advertencia: ".
	 */
	public List<String> getMensajes() {
		List<String> mensajes = new ArrayList<String>(errores);
		for (String advertencia : advertencias) {
			mensajes.add("Advertencia: " + advertencia);
		}
		return mensajes;
	}
}
