/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registro de mensajes de los plug-ins, con un registrador de java.util.logging por plug-in.
 */
public class PluginLogger {

	public static void logError(String mensaje, String pluginId, Throwable error) {
		Logger.getLogger(pluginId).log(Level.SEVERE, mensaje, error);
	}

	public static void logError(String mensaje, String pluginId) {
		Logger.getLogger(pluginId).severe(mensaje);
	}

	public static void logInfo(String mensaje, String pluginId) {
		Logger.getLogger(pluginId).info(mensaje);
	}
}
