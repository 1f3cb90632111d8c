/*
 * Checks the file-level rules of the annex validation, the XSLT conversion and the summary reader,
 * plus XmlCleanUp on a DOM, without any UI. Each test gets a fresh temporary folder that is set as
 * dimm.home before it runs, so files the operations write land there. Validation cases are built
 * by text substitution on the sample annex and read back from the information-error file.
 */
package ec.gob.sri.dimm.ats.ui.operaciones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ec.gob.sri.dimm.ats.modelo.util.XmlCleanUp;
import ec.gob.sri.dimm.ats.validacion.talon.TalonResumenATS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

/**
 * Reglas de los archivos en que se apoyan la generación, la importación y la conversión del anexo.
 */
class OperacionesTest {

	@TempDir
	File carpeta;

	@BeforeEach
	void prepararCarpetaBase() {
		// Set before every test because the TempDir differs per test and dimm.home is a
		// process-wide system property.
		System.setProperty("dimm.home", carpeta.getPath());
	}

	/**
	 * Valida la muestra del formato actual con el reemplazo dado, que deja el anexo válido para el
	 * esquema.
	 */
	private OperacionValidacionAnexo validar(String original, String reemplazo) throws Exception {
		// String.replace swaps every occurrence of the literal, so a fragment such as
		// "<totalConsumo>66.00" must be specific enough to touch only the intended value.
		String muestra = new String(getClass().getResourceAsStream("/anexos/actual.xml").readAllBytes(),
				StandardCharsets.UTF_8);
		File anexo = new File(carpeta, "anexo.xml");
		Files.write(anexo.toPath(), muestra.replace(original, reemplazo).getBytes(StandardCharsets.UTF_8));
		OperacionValidacionAnexo operacion = new OperacionValidacionAnexo(anexo);
		operacion.run(new NullProgressMonitor());
		// Guards the precondition that the edited sample still passes the schema stage, so the
		// outcome reflects the information rules.
		assertFalse(operacion.getResultadoValidacionEsquema().tieneVariosErrores());
		return operacion;
	}

	private static List<String> entradas(OperacionValidacionAnexo operacion) throws Exception {
		// Each line of the error file reads level|section|message, as the expected lists below
		// show.
		return Files.readAllLines(operacion.getArchivoErroresInformacion().toPath(), StandardCharsets.UTF_8);
	}

	@Test
	void validacionDeLaInformacionDistingueErroresDeAdvertencias() throws Exception {
		// Replacing "<iva>" with itself leaves the sample unchanged, and a clean annex yields no
		// error file, so the getter returns null.
		assertNull(validar("<iva>", "<iva>").getArchivoErroresInformacion());

		// 70.00 differs from 66.00, the sum the rule computes for the sample, so this is an ERROR
		// and sets isTieneErrores.
		OperacionValidacionAnexo recap = validar("<totalConsumo>66.00", "<totalConsumo>70.00");
		assertTrue(recap.isTieneErrores());
		assertEquals(List.of("ERROR|RECAPS|Registro 1: El total de consumo 70.00 no es igual a la suma del consumo"
				+ " tarifa 0%, el consumo gravado y el IVA: 66.00"), entradas(recap));

		// 12% of the taxable base 200.00 is 24.00; declaring 30.00 yields only an ADVERTENCIA,
		// which still writes the file but leaves isTieneErrores false.
		OperacionValidacionAnexo venta = validar("<montoIva>24.00", "<montoIva>30.00");
		assertFalse(venta.isTieneErrores());
		assertEquals(List.of("ADVERTENCIA|Ventas|Registro 1: El monto de IVA 30.00 no corresponde al 12% de la base"
				+ " imponible gravada 200.00"), entradas(venta));
	}

	@Test
	void archivosIlegiblesFallanConLaExcepcionQueEsperaSuLlamador() throws Exception {
		File malFormado = new File(carpeta, "malFormado.xml");
		// The document is left unclosed, so parsing it fails.
		Files.write(malFormado.toPath(), "<iva><compras>".getBytes(StandardCharsets.UTF_8));
		OperacionConvertirXSLT conversion = new OperacionConvertirXSLT(malFormado,
				"/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional2013.xsl", new File(carpeta, "salida.xml"));
		// The caller expects the conversion to fail with InvocationTargetException, not with the
		// parser's own exception.
		assertThrows(InvocationTargetException.class, () -> conversion.run(new NullProgressMonitor()));

		// A missing input file surfaces from the constructor as FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> new TalonResumenATS(new File(carpeta, "noExiste.xml")));
	}

	@Test
	void limpiezaQuitaLosElementosVaciosYConservaLosLlenos() throws Exception {
		Document documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(
				new StringReader("<iva><anio>2013</anio><compras><compra><pagoExterior><paisPago/></pagoExterior>"
						+ "<tipoProveedor> </tipoProveedor></compra></compras><ventas><venta><idCliente>0912345675"
						+ "</idCliente><baseNoIva/></venta></ventas></iva>")));
		LSSerializer serializador = ((DOMImplementationLS) documento.getImplementation()).createLSSerializer();
		// Without the XML declaration the serialized string can be compared directly with the
		// expected markup.
		serializador.getDomConfig().setParameter("xml-declaration", false);

		// Removal cascades: paisPago is empty and tipoProveedor holds only whitespace, so
		// pagoExterior, compra and compras all vanish, while venta survives because idCliente has
		// text and only its empty baseNoIva is dropped.
		assertEquals("<iva><anio>2013</anio><ventas><venta><idCliente>0912345675</idCliente></venta></ventas></iva>",
				serializador.writeToString(new XmlCleanUp().clean(documento)));
	}
}
