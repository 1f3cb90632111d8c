/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.modelo.persistencia;

import ec.gob.sri.dimm.api.modelo.Contribuyente;
import ec.gob.sri.dimm.api.modelo.Modelo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Guarda y lee los anexos en borrador de un contribuyente y período, y administra los archivos de
 * la plataforma bajo su carpeta base: la propiedad del sistema "dimm.home", o la carpeta "dimm" en
 * el directorio del usuario.
 */
public class AdministradorPersistencia<T extends Modelo> {

	public static final String PROPIEDAD_DIRECTORIO = "dimm.home";
	private static final String CARPETA_ANEXOS = "anexos";
	private static final String EXTENSION_ANEXO = ".anexo";
	private static final String ARCHIVO_CONTRIBUYENTES = "contribuyentes.properties";

	private final File archivo;

	public AdministradorPersistencia(String identificacion, String anio, String mes) {
		this.archivo = new File(obtenerDirectorio(CARPETA_ANEXOS),
				identificacion + "_" + anio + "_" + mes + EXTENSION_ANEXO);
	}

	/**
	 * Guarda el borrador, reemplazando el anterior del mismo contribuyente y período.
	 */
	public void guardar(T modelo) throws IOException {
		try (ObjectOutputStream salida = new ObjectOutputStream(new FileOutputStream(archivo))) {
			salida.writeObject(modelo);
		}
	}

	/**
	 * Lee un borrador guardado.
	 */
	@SuppressWarnings("unchecked")
	public static <M extends Modelo> M leer(File archivoAnexo) throws IOException {
		try (ObjectInputStream entrada = new ObjectInputStream(new FileInputStream(archivoAnexo))) {
			return (M) entrada.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("El archivo no contiene un anexo: " + archivoAnexo, e);
		}
	}

	/**
	 * @return los borradores guardados, ordenados por nombre (RUC, año y mes).
	 */
	public static List<File> listarAnexos() {
		File[] archivos = obtenerDirectorio(CARPETA_ANEXOS).listFiles((dir, nombre) -> nombre.endsWith(EXTENSION_ANEXO));
		List<File> anexos = new ArrayList<File>(Arrays.asList(archivos));
		anexos.sort(null);
		return anexos;
	}

	public static File obtenerDirectorioBase() {
		String base = System.getProperty(PROPIEDAD_DIRECTORIO,
				new File(System.getProperty("user.home"), "dimm").getPath());
		return obtenerDirectorio(new File(base));
	}

	private static File obtenerDirectorio(String nombre) {
		return obtenerDirectorio(new File(obtenerDirectorioBase(), nombre));
	}

	private static File obtenerDirectorio(File directorio) {
		directorio.mkdirs();
		return directorio;
	}

	/**
	 * @return una ruta nueva, distinta en cada llamada, para un XML temporal.
	 */
	public static String generarRutaArchivoXMLTemporal() {
		try {
			File temporal = File.createTempFile("anexo", ".xml", obtenerDirectorio("tmp"));
			temporal.delete();
			return temporal.getAbsolutePath();
		} catch (IOException e) {
			throw new IllegalStateException("No se pudo crear el archivo temporal", e);
		}
	}

	/**
	 * Escribe el documento en la ruta dada, en UTF-8 y con sangría.
	 */
	public static void generarXML(String ruta, Document documento) {
		try (OutputStream salida = new FileOutputStream(ruta)) {
			Transformer transformador = TransformerFactory.newInstance().newTransformer();
			transformador.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformador.setOutputProperty(OutputKeys.INDENT, "yes");
			transformador.transform(new DOMSource(documento), new StreamResult(salida));
		} catch (IOException | TransformerException e) {
			throw new IllegalStateException("No se pudo escribir el archivo " + ruta, e);
		}
	}

	/**
	 * @return los contribuyentes registrados, ordenados por RUC.
	 */
	public static List<Contribuyente> obtenerContribuyentes() {
		Properties registro = leerContribuyentes();
		List<Contribuyente> contribuyentes = new ArrayList<Contribuyente>();
		for (String ruc : new TreeSet<String>(registro.stringPropertyNames())) {
			contribuyentes.add(new Contribuyente(ruc, registro.getProperty(ruc)));
		}
		return contribuyentes;
	}

	/**
	 * Registra el contribuyente; si su RUC ya existe, reemplaza la razón social.
	 */
	public static void agregarContribuyente(Contribuyente contribuyente) throws IOException {
		Properties registro = leerContribuyentes();
		registro.setProperty(contribuyente.getIdentificacion(), contribuyente.getRazonSocial());
		try (OutputStream salida = new FileOutputStream(new File(obtenerDirectorioBase(), ARCHIVO_CONTRIBUYENTES))) {
			registro.store(salida, "Contribuyentes registrados");
		}
	}

	private static Properties leerContribuyentes() {
		Properties registro = new Properties();
		File archivoRegistro = new File(obtenerDirectorioBase(), ARCHIVO_CONTRIBUYENTES);
		if (archivoRegistro.exists()) {
			try (InputStream entrada = new FileInputStream(archivoRegistro)) {
				registro.load(entrada);
			} catch (IOException e) {
				throw new IllegalStateException("No se pudo leer " + archivoRegistro, e);
			}
		}
		return registro;
	}
}
