/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.asistentes;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.ui.editores.InputEditorModeloBase;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Base de los asistentes que importan un anexo desde un archivo XML: obtiene el archivo, lo
 * valida, lo lee, construye el modelo y lo abre en su editor. Cada paso que falla ya mostró su
 * mensaje y deja el asistente abierto.
 */
public abstract class AsistenteImportacion<T extends Modelo> extends AsistenteBase {

	private final String idEditor;

	/**
	 * @param titulo el título de la ventana del asistente.
	 * @param idEditor el identificador del editor que abre el modelo importado.
	 */
	public AsistenteImportacion(String titulo, String idEditor) {
		setWindowTitle(titulo);
		this.idEditor = idEditor;
	}

	/**
	 * @return el archivo XML a importar, o null si no se pudo obtener.
	 */
	protected abstract File getArchivoXML();

	protected abstract boolean validarAnexo(File archivoAnexo);

	/**
	 * @return el modelo leído del documento, o null si no se pudo importar.
	 */
	protected abstract T obtenerModelo(Document documentoAnexo);

	protected abstract InputEditorModeloBase<T> obtenerInputEditor(T modelo);

	@Override
	public boolean performFinish() {
		File archivo = getArchivoXML();
		if (archivo == null || !validarAnexo(archivo)) {
			return false;
		}
		Document documento;
		try {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			documento = fabrica.newDocumentBuilder().parse(archivo);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			mostrarError("Se ha producido un error al leer el anexo: " + e.getMessage());
			return false;
		}
		T modelo = obtenerModelo(documento);
		if (modelo == null) {
			return false;
		}
		InputEditorModeloBase<T> input = obtenerInputEditor(modelo);
		try {
			getActivePage().openEditor(input, idEditor);
		} catch (PartInitException e) {
			mostrarError("Se ha producido un error al abrir el editor: " + e.getMessage());
			return false;
		}
		return true;
	}
}
