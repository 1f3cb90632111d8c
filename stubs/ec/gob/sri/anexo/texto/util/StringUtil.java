/*
 * Stand-in of the host platform's text utility class: the platform that loads the plug-in can't be
 * had, so this file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.anexo.texto.util;

/**
 * Operaciones comunes sobre textos.
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String texto) {
		return texto == null || texto.isEmpty();
	}
}
