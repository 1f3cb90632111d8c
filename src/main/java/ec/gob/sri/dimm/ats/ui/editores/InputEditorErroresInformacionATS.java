package ec.gob.sri.dimm.ats.ui.editores;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Datos de entrada del visor de errores de validación de la información: el archivo de errores y
 * el anexo validado.
 */
public class InputEditorErroresInformacionATS implements IEditorInput {

	private final File archivoErrores;
	private final File archivoAnexo;

	public InputEditorErroresInformacionATS(File archivoErrores, File archivoAnexo) {
		this.archivoErrores = archivoErrores;
		this.archivoAnexo = archivoAnexo;
	}

	/**
	 * @return el archivo de errores, una entrada por línea con el formato TIPO|SECCION|MENSAJE.
	 */
	public File getArchivoErrores() {
		return archivoErrores;
	}

	/**
	 * @return el archivo del anexo validado.
	 */
	public File getArchivoAnexo() {
		return archivoAnexo;
	}

	@Override
	public boolean exists() {
		return archivoErrores.exists();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return "Errores de validación";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return archivoAnexo.getAbsolutePath();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
