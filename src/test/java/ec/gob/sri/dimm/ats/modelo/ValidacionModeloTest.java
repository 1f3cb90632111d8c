/*
 * Checks the model rules that the editor pages depend on: identification by type, field formats,
 * screen context, period-dependent rules, the withholding calculation, catalog filtering and
 * copying with actualizarInformacion. Each test builds model objects, changes one field at a time
 * and compares the exact list of validation messages, so each assertion depends on the state left
 * by the lines before it. The helper compra attaches a purchase to a new Iva with month 03 and a
 * given year. Tests later reach that Iva through the owner to change the year and see rules switch
 * on or off.
 */
package ec.gob.sri.dimm.ats.modelo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresAir;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCompVenta;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Proveedor;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Las reglas del modelo en que se apoyan las pantallas: identificación, formatos, contexto,
 * cálculos, catálogos y copias.
 */
class ValidacionModeloTest {

	/**
	 * Collects the messages in the order the model reports them, and an empty list means the
	 * object passed. A null context runs the general checks, while a screen key in the context
	 * limits validation to that screen, as the purchase test shows.
	 */
	private static List<String> validar(Modelo modelo, ContextoValidacion contexto) {
		ResultadoValidacion resultado = new ResultadoValidacion();
		modelo.validar(resultado, contexto);
		return resultado.getMensajes();
	}

	/** Una compra nueva en un anexo de marzo del año dado. */
	private static TransaccionCompra compra(String anio) {
		// The year set here drives the period rules: with 2012, an emission date of 31/03/2012
		// passes and 01/04/2012 is rejected as later than the declared period.
		Iva iva = new Iva();
		iva.getDatosDeclaracion().setAnio(anio);
		iva.getDatosDeclaracion().setMes("03");
		TransaccionCompra compra = new TransaccionCompra();
		// Adding the purchase to the Iva gives it an owner, so getPropietario and getRaizModelo
		// can reach the declaration data.
		iva.agregarCompra(compra);
		return compra;
	}

	private static ContextoValidacion contexto(InfoPantallas clave) {
		// The key is the enum's text and the value is the enum itself.
		return new ContextoValidacion().agregar(clave.toString(), clave);
	}

	@Test
	void identificacionSegunSuTipo() {
		Sujeto sujeto = new Sujeto();
		// An empty subject reports only the missing type, not the missing identification.
		assertEquals(List.of("El campo Tipo de Identificación es obligatorio"), validar(sujeto, null));
		// Each row holds the type, the identification and the expected message, with null when no
		// message is expected. The same subject is overwritten for every row.
		String[][] casos = { { "C", "1712345675", null },
				{ "C", "1712345674", "La cédula no es válida: el dígito verificador no corresponde" },
				{ "C", "2512345675", "La cédula no corresponde a una provincia válida" },
				{ "C", "17123456751", "La cédula debe tener 10 dígitos" }, { "R", "1712345675001", null },
				{ "R", "1712345674001", "El RUC no es válido: sus diez primeros dígitos no forman una cédula válida" },
				{ "R", "1712345675000", "El RUC debe tener 13 dígitos y terminar en 001" }, { "P", "AB123", null },
				{ "P", "A-12", "El pasaporte debe tener de 3 a 13 letras o dígitos" }, { "F", "9999999999999", null },
				{ "F", "1712345675001", "La identificación del consumidor final debe ser 9999999999999" },
				{ "C", "", "El campo Identificación es obligatorio" } };
		for (String[] caso : casos) {
			sujeto.setTipoIdentificacion(caso[0]);
			sujeto.setIdentificacion(caso[1]);
			// The identification is passed as the assertion message, so a failure names its row.
			assertEquals(caso[2] == null ? List.of() : List.of(caso[2]), validar(sujeto, null), caso[1]);
		}
		// Como la página del RUC: con tercer dígito 9 no se aplica la regla de la cédula.
		assertNull(Util.validarIdentificacion(ConstantesUI.RUC, "1790012345001"));
		// The province check still applies to a RUC whose cédula rule is skipped: the same number
		// with first digits 25 fails.
		assertEquals("El RUC no corresponde a una provincia válida",
				Util.validarIdentificacion(ConstantesUI.RUC, "2590012345001"));

		Proveedor proveedor = compra("2013").getProveedor();
		proveedor.setTipoIdentificacion(ConstantesUI.PASAPORTE);
		proveedor.setIdentificacion("AB123");
		// Under 2013 a valid passport still lacks the provider type, and after the root year is
		// set to 2012 the same provider passes, so that field is required only from 2013.
		assertEquals(List.of("El campo Tipo de Proveedor es obligatorio"), validar(proveedor, null));
		((Iva) proveedor.getRaizModelo()).getDatosDeclaracion().setAnio("2012");
		assertEquals(List.of(), validar(proveedor, null));
	}

	@Test
	void registroVacioFallaYLlenoPasa() {
		ComprobanteAnulado anulado = new ComprobanteAnulado();
		// Six messages come back, one for each field filled in below.
		assertEquals(6, validar(anulado, null).size());
		anulado.setTipoComprobanteAnulado("01");
		anulado.setEstablecimiento("001");
		anulado.setPuntoEmision("002");
		anulado.setSecuencialDesde("9");
		// The range check compares numerically: as text "9" would sort after "10", yet 9 to 10
		// passes, and 11 to 10 fails.
		anulado.setSecuencialHasta("10");
		anulado.setNumAutorizacion("1234567890");
		assertEquals(List.of(), validar(anulado, null));
		anulado.setSecuencialDesde("11");
		assertEquals(List.of("El campo Secuencial Desde debe ser menor o igual al Secuencial Hasta"), validar(anulado, null));
		// Zero fails the format rule, and the order rule is not reported at the same time.
		anulado.setSecuencialDesde("0");
		assertEquals(List.of("El campo Secuencial Desde debe tener de 1 a 9 dígitos y ser mayor a cero"),
				validar(anulado, null));
		anulado.setSecuencialDesde("9");
		anulado.setEstablecimiento("000");
		anulado.setNumAutorizacion("12");
		// Both errors appear in field order: 000 is rejected on its own, and "12" has only two
		// digits against a minimum of three.
		assertEquals(List.of("El campo Establecimiento no puede ser 000",
				"El campo N° Autorización debe tener de 3 a 37 dígitos"), validar(anulado, null));

		ComprobanteVenta venta = new ComprobanteVenta();
		assertEquals(List.of("El campo Tipo de Comprobante es obligatorio", "El campo N° Comprobantes emitidos es obligatorio"),
				validar(venta, null));
		venta.setTipoComprobante("18");
		venta.setNumeroEmitidos("2");
		assertEquals(List.of(), validar(venta, null));
		// Three decimals exceed the two allowed.
		venta.setBaseIvaCero("1.234");
		assertEquals(List.of("El campo Base Imponible IVA 0% debe ser un valor numérico de hasta 12 enteros y 2 decimales"),
				validar(venta, null));
	}

	@Test
	void compraYRecapSegunLaPantallaYElPeriodo() throws Exception {
		TransaccionCompra compra = compra("2013");
		ContextoValidacion pantallaPago = contexto(InfoPantallas.COMPRA_PAGO_LOCAL);
		// On the payment screen only payment fields are checked, even though the document fields
		// are still empty.
		assertEquals(List.of("El campo Pago Local o del Exterior es obligatorio"), validar(compra, pantallaPago));
		PagoLocalExterior pago = compra.getPagoLocalExterior();
		pago.setTipoPago("02");
		assertEquals(List.of("El campo País al que se efectúa el pago es obligatorio"), validar(compra, pantallaPago));
		pago.setPaisPago("840");
		compra.getComprobanteRetencion().inicializar();
		// Initializing the withholding document adds five messages, and marking it optional
		// removes them.
		assertEquals(5, validar(compra, pantallaPago).size());
		compra.getComprobanteRetencion().setObligatorio(false);
		assertEquals(List.of(), validar(compra, pantallaPago));
		pago.setTipoPago(null);
		((Iva) compra.getPropietario()).getDatosDeclaracion().setAnio("2012");
		// With no payment type in a 2012 annex nothing is required, so the payment field applies
		// only from 2013.
		assertEquals(List.of(), validar(compra, pantallaPago));

		// The general checks report the six document fields that are set next.
		assertEquals(6, validar(compra, null).size());
		compra.setTipoComprobante("01");
		compra.setEstablecimiento("001");
		compra.setPuntoEmision("001");
		compra.setSecuencial("45");
		compra.setNumAutorizacion("1234567890");
		SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
		compra.setFechaEmision(formato.parse("31/03/2012"));
		assertEquals(List.of(), validar(compra, null));
		compra.setFechaEmision(formato.parse("01/04/2012"));
		assertEquals(List.of("El campo Fecha de Emisión no puede ser posterior al período declarado"), validar(compra, null));

		// The recap gets a 2013 owner by borrowing the Iva of a new helper purchase.
		Recap recap = new Recap();
		((Iva) compra("2013").getPropietario()).agregarRecap(recap);
		assertEquals(List.of("El campo Pago Local o del Exterior es obligatorio"),
				validar(recap, contexto(InfoPantallas.RECAP_PAGO_LOCAL)));
		recap.setRucEstablecimiento("099001234500");
		// A 12-digit RUC fails on length, alongside the two missing required fields.
		assertEquals(List.of("El campo RUC del Establecimiento debe tener 13 dígitos", "El campo Número de Recap es obligatorio",
				"El campo Fecha de Pago es obligatorio"), validar(recap, null));
	}

	@Test
	void detallesDeRetencionRepetidosYDividendos() {
		DetalleAir detalle = new DetalleAir();
		detalle.setConceptoRetencion("301");
		ContextoValidacion contexto = new ContextoValidacion().agregar(InfoPantallas.AIR_EXISTENTES.toString(),
				List.of("301", "302")).agregar(InfoPantallas.AIR_ACTUAL.toString(), "301");
		// "301" is both in the existing list and the current value, so it counts as itself and is
		// not a repeat.
		assertEquals(List.of(), validar(detalle, contexto));
		detalle.setConceptoRetencion("302");
		// "302" is listed but is not the current concept, so it is reported as a repeat.
		assertEquals(List.of("El concepto de retención ya fue registrado"), validar(detalle, contexto));
		detalle.setConceptoRetencion("303");
		detalle.setPorcentajeRetencion("100.01");
		// 100.01 is just over the upper bound of 100.
		assertEquals(List.of("El campo Porcentaje Retención debe estar entre 0 y 100"), validar(detalle, contexto));

		TransaccionCompra compra = compra("2013");
		DetalleAirCompras dividendo = new DetalleAirCompras();
		dividendo.setConceptoRetencion(ConstantesUI.DIVIDENDO_NATURALES);
		compra.agregarDetalleAir(dividendo);
		// Choosing the dividend concept makes both dividend fields required.
		assertEquals(List.of("El campo Fecha del Pago del Dividendo es obligatorio",
				"El campo Año en que se generaron las utilidades es obligatorio"), validar(dividendo, null));
		dividendo.setFechaPagoDividendo(new Date());
		dividendo.setAnioUtilidadesDiv("12");
		assertEquals(List.of("El campo Año en que se generaron las utilidades debe tener 4 dígitos"), validar(dividendo, null));
		((Iva) compra.getPropietario()).getDatosDeclaracion().setAnio("2012");
		// In a 2012 annex the two-digit year "12" is accepted, so the four-digit rule applies only
		// to later periods.
		assertEquals(List.of(), validar(dividendo, null));
	}

	@Test
	void retencionDelBeneficioSeRecalcula() {
		BeneficioRetencion beneficio = new BeneficioRetencion();
		beneficio.setMontoBeneficioIndividual("333.35");
		beneficio.setPorcentajeRetencion("10");
		// 333.35 at 10% is 33.335, which comes out as 33.34.
		assertEquals("33.34", beneficio.getMontoRentencionRenta());
		beneficio.setPorcentajeRetencion("");
		// An empty percentage gives zero instead of failing.
		assertEquals("0.00", beneficio.getMontoRentencionRenta());
	}

	private static List<String> comprobantes(String tipoIdentificacion) {
		ModeloValoresCompVenta valores = new ModeloValoresCompVenta();
		valores.inicializar();
		valores.cargarTiposDeComprobantes(tipoIdentificacion);
		// Returns the catalog codes in their listed order, so the assertions also check ordering.
		return valores.getTiposDeComprobantes().stream().map(e -> e.getValor()).toList();
	}

	@Test
	void catalogosFiltradosPorPeriodoYTipoDeIdentificacion() {
		ModeloValoresAir air = new ModeloValoresAir(12, 2012);
		air.inicializar();
		assertNull(air.obtenerTipoConcepto(ConstantesUI.DIVIDENDO_NATURALES));
		assertNull(air.obtenerTipoConcepto(ConstantesUI.DIVIDENDO_SOCIEDADES));
		// The catalog built with 12 and 2012 has only the general dividend concept. The one built
		// with 1 and 2013 adds the two split concepts.
		assertNotNull(air.obtenerTipoConcepto(ConstantesUI.DIVIDENDOS));
		air = new ModeloValoresAir(1, 2013);
		air.inicializar();
		assertNotNull(air.obtenerTipoConcepto(ConstantesUI.DIVIDENDO_NATURALES));
		assertNotNull(air.obtenerTipoConcepto(ConstantesUI.DIVIDENDO_SOCIEDADES));
		// Index 1 of concept 300's value array holds "10.00".
		assertEquals("10.00", air.obtenerTipoConcepto("300").getValor()[1]);
		assertNull(air.obtenerTipoConcepto(null));

		// Only RUC gets 41 and lacks 03. Cédula and passport share 03 without 41, and final
		// consumer gets neither.
		assertEquals(List.of("01", "02", "04", "05", "18", "41"), comprobantes(ConstantesUI.RUC));
		assertEquals(List.of("01", "02", "03", "04", "05", "18"), comprobantes("C"));
		assertEquals(comprobantes("C"), comprobantes(ConstantesUI.PASAPORTE));
		assertEquals(List.of("01", "02", "04", "05", "18"), comprobantes(ConstantesUI.CONSUMIDOR_FINAL));
	}

	@Test
	void actualizarInformacionDejaUnaCopiaIndependiente() {
		TransaccionCompra original = compra("2013");
		original.getProveedor().setIdentificacion("1712345675001");
		DetalleAirCompras detalle = new DetalleAirCompras();
		detalle.setConceptoRetencion(ConstantesUI.DIVIDENDO_NATURALES);
		detalle.setAnioUtilidadesDiv("2012");
		original.agregarDetalleAir(detalle);
		FormaPago forma = new FormaPago();
		forma.setTipoFormaPago("01");
		original.getValores().agregarFormasPago(forma);

		TransaccionCompra copia = new TransaccionCompra();
		copia.actualizarInformacion(original);
		// The copied detail belongs to the copy, not to the original purchase.
		DetalleAirCompras detalleCopia = copia.getDetallesAir().get(0);
		assertEquals("2012", detalleCopia.getAnioUtilidadesDiv());
		assertSame(copia, detalleCopia.getPropietario());
		assertEquals("01", copia.getValores().getFormasPago().get(0).getTipoFormaPago());
		copia.getProveedor().setIdentificacion("0912345675001");
		detalleCopia.setConceptoRetencion("302");
		copia.getValores().getFormasPago().get(0).setTipoFormaPago("02");
		copia.getValores().agregarFormasPago(new FormaPago());
		// Changing the provider, the detail, the payment form and the payment list on the copy
		// leaves the original untouched. This shows each level was duplicated, not shared.
		assertEquals("1712345675001", original.getProveedor().getIdentificacion());
		assertEquals(ConstantesUI.DIVIDENDO_NATURALES, detalle.getConceptoRetencion());
		// The original list still holds only its own FormaPago, even after a second one was added
		// to the copy.
		assertEquals(List.of(forma), original.getValores().getFormasPago());
		assertEquals("01", forma.getTipoFormaPago());
	}
}
