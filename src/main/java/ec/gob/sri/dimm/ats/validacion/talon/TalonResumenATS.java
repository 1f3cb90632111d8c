package ec.gob.sri.dimm.ats.validacion.talon;

import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Talón resumen del anexo: a partir del XML final genera una página HTML con el informante, el
 * período y, por cada sección, el número de registros y sus totales.
 */
public class TalonResumenATS {

	private final File archivoXml;
	private Document documento;
	private XPath xpath;

	/**
	 * @param archivoXml el XML final del anexo.
	 * @throws FileNotFoundException si el archivo no existe.
	 */
	public TalonResumenATS(File archivoXml) throws FileNotFoundException {
		if (!archivoXml.isFile()) {
			throw new FileNotFoundException("No existe el archivo del anexo: " + archivoXml.getAbsolutePath());
		}
		this.archivoXml = archivoXml;
	}

	/**
	 * Genera el talón en la carpeta "talon" bajo la carpeta base de la plataforma.
	 * 
	 * @return el archivo HTML generado.
	 * @throws FileNotFoundException si no se puede escribir el archivo del talón.
	 */
	public File generarTalonCompleto() throws FileNotFoundException {
		try {
			documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(archivoXml);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (SAXException | ParserConfigurationException e) {
			throw new IllegalStateException("No se pudo leer el anexo: " + e.getMessage(), e);
		}
		xpath = XPathFactory.newInstance().newXPath();

		String ruc = valor("/iva/identificacion");
		String anio = valor("/iva/anio");
		String mes = valor("/iva/mes");
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n")
				.append("<title>Talón resumen del Anexo Transaccional</title>\n")
				.append("<style>body{font-family:sans-serif}table{border-collapse:collapse;margin-bottom:1em}")
				.append("td,th{border:1px solid #999;padding:3px 8px}td.valor{text-align:right}</style>\n")
				.append("</head>\n<body>\n<h1>Talón resumen del Anexo Transaccional</h1>\n<table>\n");
		fila(html, "RUC del informante", ruc);
		fila(html, "Razón social", valor("/iva/razonSocial"));
		fila(html, "Período", mes + "/" + anio);
		html.append("</table>\n");

		seccion(html, "Compras", "/iva/compras/compra");
		total(html, "Base imponible IVA 0%", "/iva/compras/compra/baseIvaCero");
		total(html, "Base imponible IVA diferente de 0%", "/iva/compras/compra/baseIvaNoCero");
		total(html, "Base imponible no objeto de IVA", "/iva/compras/compra/baseNoIva");
		total(html, "Monto IVA", "/iva/compras/compra/montoIva");
		total(html, "Monto ICE", "/iva/compras/compra/montoIce");
		total(html, "Retención IVA",
				"/iva/compras/compra/retencionIvaBienes | /iva/compras/compra/retencionIvaServicios | /iva/compras/compra/retencionIvaCien");
		total(html, "Retención impuesto a la renta", "/iva/compras/compra/retenciones/retencion/valorRetenido");
		html.append("</table>\n");

		seccion(html, "Ventas", "/iva/ventas/venta");
		total(html, "Base imponible IVA 0%", "/iva/ventas/venta/baseIvaCero");
		total(html, "Base imponible IVA diferente de 0%", "/iva/ventas/venta/baseIvaNoCero");
		total(html, "Base imponible no objeto de IVA", "/iva/ventas/venta/baseNoIva");
		total(html, "Monto IVA", "/iva/ventas/venta/montoIva");
		html.append("</table>\n");

		seccion(html, "Exportaciones", "/iva/exportaciones/exportacion");
		total(html, "Valor FOB", "/iva/exportaciones/exportacion/valorFob");
		html.append("</table>\n");

		seccion(html, "Comprobantes Anulados", "/iva/anulados/anulado");
		html.append("</table>\n");

		seccion(html, "RECAPS", "/iva/recaps/recap");
		total(html, "Total consumo", "/iva/recaps/recap/totalConsumo");
		html.append("</table>\n");

		seccion(html, "Rendimientos", "/iva/rendimientos/rendimiento");
		html.append("</table>\n");

		seccion(html, "Fideicomisos", "/iva/fideicomisos/fideicomiso");
		fila(html, "Número de beneficiarios", valor("count(/iva/fideicomisos/fideicomiso/beneficiarios/beneficiario)"));
		total(html, "Total retención impuesto a la renta",
				"/iva/fideicomisos/fideicomiso/beneficiarios/beneficiario/montoRetencionRenta");
		html.append("</table>\n</body>\n</html>\n");

		File talon = new File(Util.obtenerRutaBajoDimmHome("talon"), "talon_" + ruc + "_" + anio + "_" + mes + ".html");
		try (PrintWriter salida = new PrintWriter(new OutputStreamWriter(new FileOutputStream(talon), StandardCharsets.UTF_8))) {
			salida.print(html);
		}
		return talon;
	}

	/**
	 * Abre la tabla de una sección con su título y el número de registros.
	 */
	private void seccion(StringBuilder html, String titulo, String registros) {
		html.append("<h2>").append(titulo).append("</h2>\n<table>\n");
		fila(html, "Número de registros", valor("count(" + registros + ")"));
	}

	/**
	 * Agrega la fila con la suma, a dos decimales, de los valores indicados.
	 */
	private void total(StringBuilder html, String concepto, String valores) {
		fila(html, concepto, String.format(Locale.ROOT, "%.2f", Double.parseDouble(valor("sum(" + valores + ")"))));
	}

	private void fila(StringBuilder html, String concepto, String valor) {
		html.append("<tr><th>").append(concepto).append("</th><td class=\"valor\">").append(escapar(valor))
				.append("</td></tr>\n");
	}

	/**
	 * @return el resultado de la expresión XPath sobre el anexo, como texto.
	 */
	private String valor(String expresion) {
		try {
			return xpath.evaluate(expresion, documento);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
