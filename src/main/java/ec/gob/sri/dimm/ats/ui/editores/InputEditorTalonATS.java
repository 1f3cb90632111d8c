package ec.gob.sri.dimm.ats.ui.editores;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Datos de entrada del visor del talón de resumen: el archivo HTML generado.
 */
public class InputEditorTalonATS implements IEditorInput {

	private final File archivoTalon;

	public InputEditorTalonATS(File archivoTalon) {
		this.archivoTalon = archivoTalon;
	}

	/**
	 * @return el archivo HTML del talón de resumen.
	 */
	public File getArchivoTalon() {
		return archivoTalon;
	}

	@Override
	public boolean exists() {
		return archivoTalon.exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return "Talón de resumen";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return archivoTalon.getAbsolutePath();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
