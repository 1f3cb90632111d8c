/*
 * Stand-in of the WindowBuilder helper class of the same name (a file that the GUI designer copies
 * into projects), written for this project with only the members the plug-in calls.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Colores del sistema y fuentes guardadas para reutilizarlas. Se usa en el hilo de la interfaz.
 */
public class SWTResourceManager {

	private static final Map<String, Font> fuentes = new HashMap<String, Font>();
	private static final Map<Font, Font> fuentesNegrita = new HashMap<Font, Font>();

	/**
	 * @param colorSistema una constante SWT.COLOR_*.
	 */
	public static Color getColor(int colorSistema) {
		return Display.getCurrent().getSystemColor(colorSistema);
	}

	public static Font getFont(String nombre, int tamano, int estilo) {
		String clave = nombre + '|' + tamano + '|' + estilo;
		Font fuente = fuentes.get(clave);
		if (fuente == null) {
			fuente = new Font(Display.getCurrent(), nombre, tamano, estilo);
			fuentes.put(clave, fuente);
		}
		return fuente;
	}

	/**
	 * @return la fuente dada en negrita.
	 */
	public static Font getBoldFont(Font base) {
		Font negrita = fuentesNegrita.get(base);
		if (negrita == null) {
			FontData[] datos = base.getFontData();
			for (FontData dato : datos) {
				dato.setStyle(dato.getStyle() | SWT.BOLD);
			}
			negrita = new Font(Display.getCurrent(), datos);
			fuentesNegrita.put(base, negrita);
		}
		return negrita;
	}
}
