package ec.gob.sri.dimm.ats.ui.operaciones;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Operación que valida un anexo en el formato actual: primero contra el esquema y, si este no
 * tiene errores, la información que el esquema no puede revisar. Los hallazgos de la información
 * se escriben en un archivo de errores, una entrada por línea con el formato TIPO|SECCION|MENSAJE.
 */
public class OperacionValidacionAnexo implements IRunnableWithProgress {

	private static final String XSD_ACTUAL = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at.xsd";
	private static final String ERROR = "ERROR";
	private static final String ADVERTENCIA = "ADVERTENCIA";
	private static final BigDecimal TARIFA_IVA = new BigDecimal("0.12");
	private static final BigDecimal TOLERANCIA_IVA = new BigDecimal("0.05");

	private final File archivoAnexo;
	private ResultadoValidacion resultadoValidacionEsquema;
	private File archivoErroresInformacion;
	private boolean tieneErrores;

	/**
	 * @param archivoAnexo el anexo a validar.
	 */
	public OperacionValidacionAnexo(File archivoAnexo) {
		this.archivoAnexo = archivoAnexo;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Validando el anexo...", IProgressMonitor.UNKNOWN);
		try {
			resultadoValidacionEsquema = validarEsquema(archivoAnexo, XSD_ACTUAL);
			if (!resultadoValidacionEsquema.tieneVariosErrores()) {
				validarInformacion();
			}
		} catch (IOException | SAXException | ParserConfigurationException | ParseException e) {
			throw new InvocationTargetException(e, e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * Valida el archivo contra el esquema del classpath. Los errores y advertencias llevan el número
	 * de línea; un documento mal formado deja su error y termina la validación.
	 * 
	 * @param archivo el archivo XML.
	 * @param recursoXsd la ruta del esquema en el classpath.
	 * @return el resultado de la validación.
	 */
	static ResultadoValidacion validarEsquema(File archivo, String recursoXsd) throws IOException, SAXException {
		final ResultadoValidacion resultado = new ResultadoValidacion();
		Validator validador = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(OperacionValidacionAnexo.class.getResource(recursoXsd)).newValidator();
		validador.setErrorHandler(new ErrorHandler() {

			@Override
			public void warning(SAXParseException e) {
				resultado.agregarAdvertencia(mensaje(e));
			}

			@Override
			public void error(SAXParseException e) {
				resultado.fallarValidacion(mensaje(e));
			}

			@Override
			public void fatalError(SAXParseException e) throws SAXException {
				resultado.fallarValidacion(mensaje(e));
				throw e;
			}
		});
		try {
			validador.validate(new StreamSource(archivo));
		} catch (SAXParseException e) {
			// Ya quedó registrado por fatalError.
		}
		return resultado;
	}

	private static String mensaje(SAXParseException e) {
		return "Línea " + e.getLineNumber() + ": " + e.getMessage();
	}

	/**
	 * Revisa lo que el esquema no puede: las fechas de los comprobantes y de los comprobantes de
	 * retención no pueden ser posteriores al período declarado, el total de consumo de cada RECAP
	 * debe ser la suma de sus partes y el IVA de cada venta debería ser el 12% de su base gravada.
	 * Si encuentra algo, escribe el archivo de errores.
	 */
	private void validarInformacion() throws IOException, SAXException, ParserConfigurationException, ParseException {
		Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(archivoAnexo);
		Element raiz = documento.getDocumentElement();
		Calendar finPeriodo = Calendar.getInstance();
		finPeriodo.clear();
		finPeriodo.set(Integer.parseInt(texto(raiz, "anio")), Integer.parseInt(texto(raiz, "mes")) - 1, 1);
		finPeriodo.add(Calendar.MONTH, 1);
		Date inicioPeriodoSiguiente = finPeriodo.getTime();
		SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
		List<String> entradas = new ArrayList<String>();

		List<Element> compras = elementos(documento, "compra");
		for (int i = 0; i < compras.size(); i++) {
			String registro = "Registro " + (i + 1) + ": ";
			if (!formatoFecha.parse(texto(compras.get(i), "fechaEmision")).before(inicioPeriodoSiguiente)) {
				entradas.add(ERROR + "|Compras|" + registro + "La fecha de emisión del comprobante es posterior al período declarado");
			}
			Element retencion = hijo(compras.get(i), "comprobanteRetencion");
			if (retencion != null && !formatoFecha.parse(texto(retencion, "fechaEmision")).before(inicioPeriodoSiguiente)) {
				entradas.add(ERROR + "|Compras|" + registro + "La fecha de emisión del comprobante de retención es posterior al período declarado");
			}
		}

		List<Element> ventas = elementos(documento, "venta");
		for (int i = 0; i < ventas.size(); i++) {
			BigDecimal base = new BigDecimal(texto(ventas.get(i), "baseIvaNoCero"));
			BigDecimal montoIva = new BigDecimal(texto(ventas.get(i), "montoIva"));
			if (montoIva.subtract(base.multiply(TARIFA_IVA)).abs().compareTo(TOLERANCIA_IVA) > 0) {
				entradas.add(ADVERTENCIA + "|Ventas|Registro " + (i + 1) + ": El monto de IVA " + montoIva
						+ " no corresponde al 12% de la base imponible gravada " + base);
			}
		}

		List<Element> recaps = elementos(documento, "recap");
		for (int i = 0; i < recaps.size(); i++) {
			String registro = "Registro " + (i + 1) + ": ";
			Element recap = recaps.get(i);
			BigDecimal suma = new BigDecimal(texto(recap, "consumoCero")).add(new BigDecimal(texto(recap, "consumoGravado")))
					.add(new BigDecimal(texto(recap, "montoIva")));
			if (suma.compareTo(new BigDecimal(texto(recap, "totalConsumo"))) != 0) {
				entradas.add(ERROR + "|RECAPS|" + registro + "El total de consumo " + texto(recap, "totalConsumo")
						+ " no es igual a la suma del consumo tarifa 0%, el consumo gravado y el IVA: " + suma);
			}
			Element retencion = hijo(recap, "comprobanteRetencion");
			if (retencion != null && !formatoFecha.parse(texto(retencion, "fechaEmision")).before(inicioPeriodoSiguiente)) {
				entradas.add(ERROR + "|RECAPS|" + registro + "La fecha de emisión del comprobante de retención es posterior al período declarado");
			}
		}

		List<Element> rendimientos = elementos(documento, "rendimiento");
		for (int i = 0; i < rendimientos.size(); i++) {
			if (!formatoFecha.parse(texto(rendimientos.get(i), "fechaEmision")).before(inicioPeriodoSiguiente)) {
				entradas.add(ERROR + "|Rendimientos|Registro " + (i + 1) + ": La fecha de emisión del comprobante de retención es posterior al período declarado");
			}
		}

		if (!entradas.isEmpty()) {
			archivoErroresInformacion = File.createTempFile("errores", ".txt", new File(Util.obtenerRutaBajoDimmHome("validacion")));
			Files.write(archivoErroresInformacion.toPath(), entradas, StandardCharsets.UTF_8);
			for (String entrada : entradas) {
				if (entrada.startsWith(ERROR + "|")) {
					tieneErrores = true;
				}
			}
		}
	}

	private List<Element> elementos(Document documento, String nombre) {
		List<Element> elementos = new ArrayList<Element>();
		NodeList nodos = documento.getElementsByTagName(nombre);
		for (int i = 0; i < nodos.getLength(); i++) {
			elementos.add((Element) nodos.item(i));
		}
		return elementos;
	}

	private Element hijo(Element padre, String nombre) {
		for (Node nodo = padre.getFirstChild(); nodo != null; nodo = nodo.getNextSibling()) {
			if (nodo.getNodeType() == Node.ELEMENT_NODE && nombre.equals(nodo.getNodeName())) {
				return (Element) nodo;
			}
		}
		return null;
	}

	private String texto(Element padre, String nombre) {
		return hijo(padre, nombre).getTextContent().trim();
	}

	/**
	 * @return el resultado de la validación contra el esquema.
	 */
	public ResultadoValidacion getResultadoValidacionEsquema() {
		return resultadoValidacionEsquema;
	}

	/**
	 * @return el archivo de errores de la información, o null si no se encontró nada.
	 */
	public File getArchivoErroresInformacion() {
		return archivoErroresInformacion;
	}

	/**
	 * @return true si la validación de la información encontró al menos un error.
	 */
	public boolean isTieneErrores() {
		return tieneErrores;
	}
}
