/*
 * Checks the conversion between the annex's current XML format and the Iva model, and the full
 * validation of that model. Before each test, dimm.home points at a new temporary folder and the
 * sample's informant RUC is registered there, because importar rejects an informant that is not
 * registered. The round-trip test edits the sample, imports it, checks the descriptions and owner
 * back-links, exports, validates against at.xsd and compares the text with the edited input. The
 * validation test changes an imported model and checks the exact ordered list of messages.
 */
package ec.gob.sri.dimm.ats.modelo.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ec.gob.sri.dimm.api.modelo.Contribuyente;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.ats.modelo.excepciones.ExcepcionContribuyenteNoEncontrado;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Cliente;
import ec.gob.sri.dimm.ats.modelo.util.XmlCleanUp;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.SchemaFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Conversión del anexo desde y hacia el XML actual, y su validación completa.
 */
class AdministradorModeloATSTest {

	/**
	 * Message for a purchase left with no payment form. It is shared by the assertion that expects
	 * it and by the two that expect it to be gone.
	 */
	private static final String FORMA_PAGO = "Compras, registro 1: Debe registrar al menos una forma de pago";

	private final AdministradorModeloATS administrador = new AdministradorModeloATS();

	@BeforeEach
	void registrarInformante(@TempDir Path carpeta) throws Exception {
		// Each test gets its own temporary folder, set before the informant is registered. The RUC
		// ends in 001, and the validation test expects an error once it is changed to end in 000.
		System.setProperty("dimm.home", carpeta.toString());
		AdministradorPersistencia.agregarContribuyente(new Contribuyente("1790012345001", "COMERCIAL EJEMPLO S.A."));
	}

	private static Document muestra() throws Exception {
		// Each call parses /anexos/actual.xml from the classpath into a new Document, so a test
		// can change it without affecting other tests.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(AdministradorModeloATSTest.class.getResourceAsStream("/anexos/actual.xml"));
	}

	private static Element primero(Node padre, String nombre) {
		// getElementsByTagName searches every depth in document order, so this returns the first
		// descendant with that tag, or null if there is none.
		return (Element) ((Element) padre).getElementsByTagName(nombre).item(0);
	}

	private static Element copiar(Element elemento, String nombre, String valor) {
		// Deep-copies the element, changes the text of its first descendant with the given name,
		// and appends the copy as the parent's last child, after every sibling.
		Element copia = (Element) elemento.cloneNode(true);
		primero(copia, nombre).setTextContent(valor);
		elemento.getParentNode().appendChild(copia);
		return copia;
	}

	/** @return el documento como texto, sin espacios entre elementos. */
	private static String texto(Document documento) throws Exception {
		StringWriter salida = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(salida));
		// Strips whitespace-only runs between tags, so indentation does not affect the comparison;
		// for example, "<a>\n  <b>" becomes "<a><b>". Text inside elements is left as it is.
		return salida.toString().replaceAll(">\\s+<", "><");
	}

	@Test
	void exportarEsValidoConElEsquemaYDevuelveLoImportado() throws Exception {
		Document original = muestra();
		Element raiz = original.getDocumentElement();
		Element compra = primero(raiz, "compra");
		// Both elements go right before tipoComprobante, so they keep the array order. Code 01 is
		// expected to be described as "Persona natural".
		for (String[] dato : new String[][] { { "tipoProveedor", "01" }, { "parteRelacionada", "SI" } }) {
			Element elemento = original.createElement(dato[0]);
			elemento.setTextContent(dato[1]);
			compra.insertBefore(elemento, primero(compra, "tipoComprobante"));
		}
		// Appends a copy of the purchase's retention voucher to the first recap; the import must
		// then mark it as obligatorio.
		primero(raiz, "recap").appendChild(primero(compra, "comprobanteRetencion").cloneNode(true));
		Element venta = primero(raiz, "venta");
		// The new client's sale is appended after every existing venta. Its different
		// identification makes importar create a second Cliente, which gives the expected count of
		// 2.
		Element otroCliente = copiar(venta, "tipoIdCliente", "F");
		primero(otroCliente, "idCliente").setTextContent("9999999999999");
		// This copy keeps the first client's identification, so importar groups it under that
		// client, whose vouchers become "18" then "01".
		copiar(venta, "tipoComprobante", "01");
		// The copy follows the original even though its RUC differs, and only the second
		// fideicomiso is expected to be flagged as repeated.
		copiar(primero(raiz, "fideicomiso"), "rucFideicomiso", "1790098765001");

		// The assertSame checks confirm that each child points back to the object that holds it:
		// transaction, AIR detail, client voucher and trust benefit.
		Iva iva = administrador.importar(original);
		TransaccionCompra transaccion = iva.getCompras().get(0);
		assertSame(iva, transaccion.getPropietario());
		assertEquals("Persona natural", transaccion.getProveedor().getDescripcionTipoProveedor());
		assertEquals("Factura", transaccion.getDescripcionTipoComprobante());
		assertEquals("Efectivo", transaccion.getValores().getFormasPago().get(0).getDescripcionTipoFormaPago());
		DetalleAirCompras detalle = transaccion.getDetallesAir().get(0);
		assertSame(transaccion, detalle.getPropietario());
		assertEquals("Dividendos pagados a personas naturales residentes", detalle.getDescripcionConcepto());
		assertEquals(2, iva.getClientes().size());
		Cliente cliente = iva.getClientes().get(0);
		assertEquals("Cédula", cliente.getCliente().getDescripcionTipoIdentificacion());
		assertEquals(List.of("18", "01"), cliente.getComprobantes().stream().map(c -> c.getTipoComprobante()).toList());
		assertSame(cliente, cliente.getComprobantes().get(1).getPropietario());
		assertEquals("Factura", iva.getComprobantesAnulados().get(0).getDescripcionTipoComprobanteAnulado());
		Recap recap = iva.getRecaps().get(0);
		assertEquals("Estados Unidos", recap.getPagoLocaExterior().getDescripcionPaisPago());
		assertTrue(recap.getComprobanteRetencion().isObligatorio());
		List<Fideicomiso> fideicomisos = iva.getFideicomisos();
		assertFalse(fideicomisos.get(0).isFideicomisoRepetido());
		assertTrue(fideicomisos.get(1).isFideicomisoRepetido());
		assertEquals("Fideicomiso mercantil", fideicomisos.get(1).getDescripcionTipoFideicomiso());
		assertSame(fideicomisos.get(1), fideicomisos.get(1).getBeneficios().get(0).getPropietario());

		// exportar output passes through XmlCleanUp before validation. validate throws on any
		// violation of the schema, which fails the test.
		Document exportado = new XmlCleanUp().clean(administrador.exportar(iva));
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(AdministradorModeloATS.class.getResource("/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at.xsd"))
				.newValidator().validate(new DOMSource(exportado));
		// Las ventas salen agrupadas por cliente: la del otro cliente pasa al final.
		otroCliente.getParentNode().appendChild(otroCliente);
		// Because the whole text is compared, the export must reproduce every element, value and
		// order of the edited input.
		assertEquals(texto(original), texto(exportado));
	}

	@Test
	void importarUnInformanteNoRegistradoFalla() throws Exception {
		Document documento = muestra();
		// Replacing the identification with a RUC that was never registered must make importar
		// throw.
		primero(documento.getDocumentElement(), "identificacion").setTextContent("1790099999001");
		assertThrows(ExcepcionContribuyenteNoEncontrado.class, () -> administrador.importar(documento));
	}

	@Test
	void validarAnexoPrefijaLaSeccionYAplicaLasReglasDeCompra() throws Exception {
		Iva iva = administrador.importar(muestra());
		// The unchanged sample must give no messages; this is the baseline for the changes below.
		assertEquals(List.of(), administrador.validarAnexo(iva).getMensajes());

		// Each change breaks one rule. Messages come out in section order (informant, purchases,
		// sales, voided) and are prefixed with 1-based record and retention numbers.
		iva.setIdentificacion("1790012345000");
		TransaccionCompra compra = iva.getCompras().get(0);
		compra.getValores().eliminarFormasPago(compra.getValores().getFormasPago().get(0));
		DetalleAirCompras repetido = new DetalleAirCompras();
		// actualizarInformacion copies the first AIR detail, so both details share one concept,
		// and the duplicate is reported for retention 1 and for retention 2.
		repetido.actualizarInformacion(compra.getDetallesAir().get(0));
		compra.agregarDetalleAir(repetido);
		iva.getClientes().get(0).getComprobantes().get(0).setNumeroEmitidos("0");
		iva.getComprobantesAnulados().get(0).setSecuencialDesde("13");
		assertEquals(List.of("RUC del informante: El RUC debe tener 13 dígitos y terminar en 001",
				"Compras, registro 1, retención 1: El concepto de retención ya fue registrado",
				"Compras, registro 1, retención 2: El concepto de retención ya fue registrado", FORMA_PAGO,
				"Ventas, registro 1, comprobante 1: El campo N° Comprobantes emitidos debe ser un número entero mayor a cero",
				"Comprobantes Anulados, registro 1: El campo Secuencial Desde debe ser menor o igual al Secuencial Hasta"),
				administrador.validarAnexo(iva).getMensajes());

		// The payment-form rule disappears with voucher type 04, and again with type 01 once the
		// year is set to 2012.
		compra.setTipoComprobante("04");
		assertFalse(administrador.validarAnexo(iva).getMensajes().contains(FORMA_PAGO));
		compra.setTipoComprobante("01");
		iva.getDatosDeclaracion().setAnio("2012");
		assertFalse(administrador.validarAnexo(iva).getMensajes().contains(FORMA_PAGO));
	}
}
