/*
 * Validates a whole transactional annex and converts it to and from a DOM document. validarAnexo
 * walks every section and wraps each record's results in a ResultadoRegistro, so all messages
 * reach one shared result with a section and record prefix. exportar builds the XML tree through
 * the agregar helpers: null values become empty elements, and payment and retention-voucher blocks
 * that don't apply are left out. importar reverses this. It first checks the informant against the
 * stored taxpayers, then loads the catalogs for the declared month and year, and then reads each
 * section through hijos, hijo, texto and fecha, filling descriptions from the catalogs. The date
 * formatter and the catalog fields are per-instance state shared by these paths, and the catalogs
 * are set only once importar has called inicializarCatalogos.
 */
package ec.gob.sri.dimm.ats.modelo.impl;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.api.modelo.Contribuyente;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.excepciones.ExcepcionContribuyenteNoEncontrado;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores.ModeloValoresFormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores.ModeloValoresProveedor;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.fideicomiso.valores.ModeloValoresBeneficiario;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores.ModeloValoresPagoLocal;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloComprobantesAnulados;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresAir;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCliente;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.ModeloValoresCompVenta;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.FormaPago;
import ec.gob.sri.dimm.ats.modelo.obj.compras.Proveedor;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.compras.ValoresComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.exportaciones.Exportacion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Consumo;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.ComprobanteRendimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Cliente;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.util.ValidadorComprobantes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Administra el modelo del anexo transaccional: lo valida completo y lo convierte desde y hacia el
 * documento XML del formato actual.
 */
public class AdministradorModeloATS {

	/**
	 * Booleans travel as these two words. On import only the exact text "SI" counts as true, so
	 * any other text, or an absent element (texto returns null), reads as false.
	 */
	private static final String SI = "SI";
	private static final String NO = "NO";

	/**
	 * One formatter serves both formatear on export and fecha on import, so a date written as
	 * "05/03/2013" reads back as the same day. Strict parsing is switched on in the constructor.
	 */
	private final SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");

	// Catálogos usados por importar para completar las descripciones.
	private ModeloValoresProveedor valoresProveedor;
	/**
	 * These stay null until inicializarCatalogos runs inside importar. Every import helper
	 * dereferences them, so they must be filled before any section is read.
	 */
	private ModeloValoresCompVenta valoresComprobantes;
	private ModeloValoresFormaPago valoresFormaPago;
	private ModeloValoresAir valoresAir;
	private ModeloValoresPagoLocal valoresPago;
	private ModeloValoresCliente valoresCliente;
	private ModeloComprobantesAnulados valoresAnulados;
	private ModeloValoresBeneficiario valoresBeneficiario;

	public AdministradorModeloATS() {
		// With leniency off, an impossible date such as "31/02/2013" makes parse throw instead of
		// rolling over to 03/03/2013. fecha then turns that failure into an
		// IllegalArgumentException naming the field.
		formatoFecha.setLenient(false);
	}

	// ------------------------------------------------------------------------------------------
	// Validación
	// ------------------------------------------------------------------------------------------

	/**
	 * Valida el anexo completo: el informante y cada registro de cada sección, con el contexto que
	 * usa la pantalla que lo edita. Los mensajes de los registros llevan la sección y el número de
	 * registro, por ejemplo "Compras, registro 2: ...".
	 * 
	 * @param iva el anexo a validar.
	 * @return el resultado con todos los errores y advertencias.
	 */
	public ResultadoValidacion validarAnexo(Iva iva) {
		// This single result collects every message. Each record writes to it through a
		// ResultadoRegistro that adds the record's prefix.
		ResultadoValidacion resultado = new ResultadoValidacion();
		// The informant-level checks run first, on the annex itself, with no context and no
		// prefix, so their messages come unprefixed and ahead of any record message.
		iva.validar(resultado, null);

		// Each section restarts its counter at 1. Because the post-increment sits inside the
		// string, the first record is labelled 1 and the counter moves to 2 for the next one.
		int registro = 1;
		for (TransaccionCompra compra : iva.getCompras()) {
			validarCompra(compra, resultado, "Compras, registro " + registro++);
		}
		registro = 1;
		for (Cliente cliente : iva.getClientes()) {
			String prefijo = "Ventas, registro " + registro++;
			// The client is validated once. Each of its vouchers then gets its own numbered
			// prefix, giving messages such as "Ventas, registro 2, comprobante 3: ...".
			cliente.validar(new ResultadoRegistro(resultado, prefijo), null);
			int comprobante = 1;
			for (ComprobanteVenta comprobanteVenta : cliente.getComprobantes()) {
				comprobanteVenta.validar(new ResultadoRegistro(resultado, prefijo + ", comprobante " + comprobante++), null);
			}
		}
		registro = 1;
		for (Establecimiento establecimiento : iva.getVentasEstablecimiento()) {
			establecimiento.validar(new ResultadoRegistro(resultado, "Ventas por establecimiento, registro " + registro++), null);
		}
		registro = 1;
		for (Exportacion exportacion : iva.getExportaciones()) {
			exportacion.validar(new ResultadoRegistro(resultado, "Exportaciones, registro " + registro++), null);
		}
		registro = 1;
		for (ComprobanteAnulado anulado : iva.getComprobantesAnulados()) {
			anulado.validar(new ResultadoRegistro(resultado, "Comprobantes Anulados, registro " + registro++), null);
		}
		registro = 1;
		for (Recap recap : iva.getRecaps()) {
			String prefijo = "RECAPS, registro " + registro++;
			ResultadoRegistro resultadoRecap = new ResultadoRegistro(resultado, prefijo);
			// The recap is checked twice, once without context and once with the local-payment
			// screen context. Both passes report under the same prefix.
			recap.validar(resultadoRecap, null);
			recap.validar(resultadoRecap, new ContextoValidacion().agregar(InfoPantallas.RECAP_PAGO_LOCAL.toString(), InfoPantallas.RECAP_PAGO_LOCAL));
			recap.getConsumo().validar(resultadoRecap, null);
			// The retention details get the annex result and the bare prefix, not resultadoRecap,
			// because validarDetallesAir builds its own ResultadoRegistro. Passing resultadoRecap
			// would apply the recap prefix twice, as in "RECAPS, registro 1: RECAPS, registro 1,
			// retención 1: ...".
			validarDetallesAir(recap.getDetallesAir(), resultado, prefijo);
		}
		registro = 1;
		for (ComprobanteRendimiento rendimiento : iva.getRendimientos()) {
			rendimiento.validar(new ResultadoRegistro(resultado, "Rendimientos, registro " + registro++), null);
		}
		registro = 1;
		for (Fideicomiso fideicomiso : iva.getFideicomisos()) {
			String prefijo = "Fideicomisos, registro " + registro++;
			// The trust itself is validated first. Then each beneficiary is numbered under the
			// trust's prefix, for example "Fideicomisos, registro 1, beneficiario 2: ...".
			fideicomiso.validar(new ResultadoRegistro(resultado, prefijo), null);
			int beneficiario = 1;
			for (BeneficioRetencion beneficio : fideicomiso.getBeneficios()) {
				beneficio.validar(new ResultadoRegistro(resultado, prefijo + ", beneficiario " + beneficiario++), null);
			}
		}
		return resultado;
	}

	/**
	 * Valida una compra como lo hacen sus pantallas: el comprobante, el proveedor, los valores, el
	 * pago y el comprobante de retención, y los detalles de retención. Desde 2013, una compra que no
	 * es nota de crédito, nota de débito ni reembolso necesita al menos una forma de pago.
	 */
	private void validarCompra(TransaccionCompra compra, ResultadoValidacion resultadoAnexo, String prefijo) {
		// Every purchase-level message in this method goes to the annex result through this
		// wrapper, prefixed with the record label.
		ResultadoRegistro resultado = new ResultadoRegistro(resultadoAnexo, prefijo);
		compra.validar(resultado, null);
		// The second pass adds the local-payment screen context, so the checks tied to that screen
		// run as well as the plain ones.
		compra.validar(resultado, new ContextoValidacion().agregar(InfoPantallas.COMPRA_PAGO_LOCAL.toString(), InfoPantallas.COMPRA_PAGO_LOCAL));
		compra.getProveedor().validar(resultado, null);
		compra.getValores().validar(resultado, null);
		// As with recaps, the details receive the annex result directly, so their messages carry
		// the purchase prefix only once, plus ", retención n".
		validarDetallesAir(compra.getDetallesAir(), resultadoAnexo, prefijo);
		// The owner is cast to Iva, because the year-based rule below asks the annex whether it
		// follows the format in force from 2013.
		Iva iva = (Iva) compra.getPropietario();
		// A purchase with no voucher type skips this rule entirely. A purchase whose type is a
		// credit note, debit note or reimbursement passes it even with an empty list of payment
		// methods.
		if (iva.esAnexoDesdeVersion2013() && compra.getTipoComprobante() != null
				&& !ValidadorComprobantes.validarEsNotaCreditoDebitoOReembolso(compra.getTipoComprobante())
				&& compra.getValores().getFormasPago().isEmpty()) {
			resultado.fallarValidacion("Debe registrar al menos una forma de pago");
		}
	}

	/**
	 * Valida cada detalle de retención con los conceptos de los demás detalles como existentes, de
	 * modo que un concepto repetido se rechace.
	 */
	private void validarDetallesAir(List<? extends DetalleAir> detalles, ResultadoValidacion resultado, String prefijo) {
		int numero = 1;
		for (DetalleAir detalle : detalles) {
			// A new list is built for each detail, holding the concepts of all the other details
			// in the same list.
			List<String> existentes = new ArrayList<String>();
			for (DetalleAir otro : detalles) {
				// This is a reference comparison, so a detail leaves out only itself. With
				// concepts A, B, A, each of the two A details sees the other A among the existing
				// ones, so both can be rejected as repeated.
				if (otro != detalle) {
					existentes.add(otro.getConceptoRetencion());
				}
			}
			ContextoValidacion contexto = new ContextoValidacion();
			contexto.agregar(InfoPantallas.AIR_ACTUAL.toString(), "");
			contexto.agregar(InfoPantallas.AIR_EXISTENTES.toString(), existentes);
			// The retention number follows list order, giving labels such as "Compras, registro 2,
			// retención 1".
			detalle.validar(new ResultadoRegistro(resultado, prefijo + ", retención " + numero++), contexto);
		}
	}

	/**
	 * Pasa cada mensaje al resultado del anexo con el prefijo de la sección y el registro, y lo
	 * guarda también en sí mismo para quien consulte si hay errores.
	 */
	private static class ResultadoRegistro extends ResultadoValidacion {

		/**
		 * This is the annex-wide result that receives a prefixed copy of every message.
		 */
		private final ResultadoValidacion resultado;
		private final String prefijo;

		ResultadoRegistro(ResultadoValidacion resultado, String prefijo) {
			this.resultado = resultado;
			this.prefijo = prefijo;
		}

		@Override
		public void fallarValidacion(String mensaje) {
			// Calling the superclass first keeps this record's own state in step, so this
			// per-record instance also reports a failure when asked.
			super.fallarValidacion(mensaje);
			resultado.fallarValidacion(prefijo + ": " + mensaje);
		}

		@Override
		public void agregarAdvertencia(String mensaje) {
			// Warnings follow the same path as failures: they are kept locally and forwarded with
			// the same prefix.
			super.agregarAdvertencia(mensaje);
			resultado.agregarAdvertencia(prefijo + ": " + mensaje);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Exportación
	// ------------------------------------------------------------------------------------------

	/**
	 * Genera el documento XML del anexo en el formato actual. Los datos no informados quedan como
	 * elementos vacíos, que {@link ec.gob.sri.dimm.ats.modelo.util.XmlCleanUp} quita.
	 * 
	 * @param iva el anexo a exportar.
	 * @return el documento XML.
	 */
	public Document exportar(Iva iva) {
		Document documento;
		try {
			documento = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// The checked configuration exception is wrapped in an unchecked one, so exportar
			// needs no throws clause.
			throw new IllegalStateException(e);
		}
		// Every other element hangs under this single root element.
		Element raiz = documento.createElement("iva");
		documento.appendChild(raiz);
		agregar(raiz, "identificacion", iva.getIdentificacion());
		agregar(raiz, "razonSocial", iva.getRazonSocial());
		agregar(raiz, "anio", iva.getDatosDeclaracion().getAnio());
		agregar(raiz, "mes", iva.getDatosDeclaracion().getMes());

		// Each section container is added even when its list is empty, so an annex with no
		// purchases still gets an empty compras element.
		Element compras = agregar(raiz, "compras");
		for (TransaccionCompra compra : iva.getCompras()) {
			exportarCompra(agregar(compras, "compra"), compra);
		}

		Element ventas = agregar(raiz, "ventas");
		// Clients are flattened: each voucher becomes its own venta row that repeats the client's
		// identification type and number. importar groups the rows back by that pair.
		for (Cliente cliente : iva.getClientes()) {
			for (ComprobanteVenta comprobante : cliente.getComprobantes()) {
				Element venta = agregar(ventas, "venta");
				agregar(venta, "tipoIdCliente", cliente.getCliente().getTipoIdentificacion());
				agregar(venta, "idCliente", cliente.getCliente().getIdentificacion());
				agregar(venta, "tipoComprobante", comprobante.getTipoComprobante());
				agregar(venta, "numeroEmitidos", comprobante.getNumeroEmitidos());
				agregar(venta, "baseIvaCero", comprobante.getBaseIvaCero());
				agregar(venta, "baseIvaNoCero", comprobante.getBaseIvaNoCero());
				agregar(venta, "montoIva", comprobante.getMontoIva());
				agregar(venta, "baseNoIva", comprobante.getBaseNoIva());
				agregar(venta, "ivaRetenido", comprobante.getIvaRetenido());
				agregar(venta, "irRetenido", comprobante.getIrRetenido());
			}
		}

		Element ventasEstablecimiento = agregar(raiz, "ventasEstablecimiento");
		for (Establecimiento establecimiento : iva.getVentasEstablecimiento()) {
			Element venta = agregar(ventasEstablecimiento, "ventaEstablecimiento");
			agregar(venta, "establecimiento", establecimiento.getEstablecimiento());
			agregar(venta, "totalVentas", establecimiento.getTotalVentas());
		}

		Element exportaciones = agregar(raiz, "exportaciones");
		for (Exportacion exportacion : iva.getExportaciones()) {
			Element elemento = agregar(exportaciones, "exportacion");
			agregar(elemento, "tipoComprobante", exportacion.getTipoComprobante());
			agregar(elemento, "establecimiento", exportacion.getEstablecimiento());
			agregar(elemento, "puntoEmision", exportacion.getPuntoEmision());
			agregar(elemento, "secuencial", exportacion.getSecuencial());
			agregar(elemento, "numAutorizacion", exportacion.getNumAutorizacion());
			// formatear returns null for a missing date, so the element is written empty rather
			// than left out.
			agregar(elemento, "fechaEmision", formatear(exportacion.getFechaEmision()));
			agregar(elemento, "valorFob", exportacion.getValorFob());
		}

		Element anulados = agregar(raiz, "anulados");
		for (ComprobanteAnulado anulado : iva.getComprobantesAnulados()) {
			Element elemento = agregar(anulados, "anulado");
			agregar(elemento, "tipoComprobante", anulado.getTipoComprobanteAnulado());
			agregar(elemento, "establecimiento", anulado.getEstablecimiento());
			agregar(elemento, "puntoEmision", anulado.getPuntoEmision());
			agregar(elemento, "secuencialDesde", anulado.getSecuencialDesde());
			agregar(elemento, "secuencialHasta", anulado.getSecuencialHasta());
			agregar(elemento, "numAutorizacion", anulado.getNumAutorizacion());
		}

		Element recaps = agregar(raiz, "recaps");
		for (Recap recap : iva.getRecaps()) {
			Element elemento = agregar(recaps, "recap");
			agregar(elemento, "rucEstablecimiento", recap.getRucEstablecimiento());
			agregar(elemento, "numeroRecap", recap.getNumeroRecap());
			agregar(elemento, "fechaPago", formatear(recap.getFechaPago()));
			Consumo consumo = recap.getConsumo();
			agregar(elemento, "numVouchers", consumo.getNumVouchers());
			agregar(elemento, "consumoCero", consumo.getConsumoCero());
			agregar(elemento, "comision", consumo.getComision());
			agregar(elemento, "consumoGravado", consumo.getConsumoGravado());
			agregar(elemento, "montoIva", consumo.getMontoIva());
			agregar(elemento, "totalConsumo", consumo.getTotalConsumo());
			agregar(elemento, "retencionIvaBienes", consumo.getRetencionIvaBienes());
			agregar(elemento, "retencionIvaServicios", consumo.getRetencionIvaServicios());
			agregar(elemento, "retencionIvaCien", consumo.getRetencionIvaCien());
			// This writes the payment block only when the payment has a type; otherwise nothing is
			// added.
			exportarPago(elemento, recap.getPagoLocaExterior());
			Element retenciones = agregar(elemento, "retenciones");
			for (DetalleAir detalle : recap.getDetallesAir()) {
				exportarDetalleAir(agregar(retenciones, "retencion"), detalle);
			}
			// This writes the retention voucher only when it is marked obligatory, the same flag
			// importar sets from the element's presence.
			exportarComprobanteRetencion(elemento, recap.getComprobanteRetencion());
		}

		Element rendimientos = agregar(raiz, "rendimientos");
		for (ComprobanteRendimiento rendimiento : iva.getRendimientos()) {
			Element elemento = agregar(rendimientos, "rendimiento");
			agregar(elemento, "establecimiento", rendimiento.getEstablecimiento());
			agregar(elemento, "puntoEmision", rendimiento.getPuntoEmision());
			agregar(elemento, "secuencial", rendimiento.getSecuencial());
			agregar(elemento, "numAutorizacion", rendimiento.getNumAutorizacion());
			agregar(elemento, "fechaEmision", formatear(rendimiento.getFechaEmision()));
		}

		Element fideicomisos = agregar(raiz, "fideicomisos");
		for (Fideicomiso fideicomiso : iva.getFideicomisos()) {
			Element elemento = agregar(fideicomisos, "fideicomiso");
			agregar(elemento, "tipoFideicomiso", fideicomiso.getTipoFideicomiso());
			agregar(elemento, "rucFideicomiso", fideicomiso.getRucFideicomiso());
			// The beneficiarios container is written even for a trust with no beneficiaries.
			Element beneficiarios = agregar(elemento, "beneficiarios");
			for (BeneficioRetencion beneficio : fideicomiso.getBeneficios()) {
				Element beneficiario = agregar(beneficiarios, "beneficiario");
				agregar(beneficiario, "tipoIdentificacion", beneficio.getBeneficiario().getTipoIdentificacion());
				agregar(beneficiario, "identificacion", beneficio.getBeneficiario().getIdentificacion());
				agregar(beneficiario, "montoBeneficioIndividual", beneficio.getMontoBeneficioIndividual());
				agregar(beneficiario, "porcentajeRetencion", beneficio.getPorcentajeRetencion());
				agregar(beneficiario, "montoRetencionRenta", beneficio.getMontoRentencionRenta());
				exportarPago(beneficiario, beneficio.getPagoLocalExterior());
			}
		}
		return documento;
	}

	/**
	 * Writes one purchase into the given compra element: the supplier, the voucher data, the
	 * amounts, the payment, the payment methods, the retention details and the retention voucher.
	 */
	private void exportarCompra(Element elemento, TransaccionCompra compra) {
		Proveedor proveedor = compra.getProveedor();
		agregar(elemento, "tipoIdProveedor", proveedor.getTipoIdentificacion());
		agregar(elemento, "idProveedor", proveedor.getIdentificacion());
		agregar(elemento, "tipoProveedor", proveedor.getTipoProveedor());
		// The boolean is written as "SI" or "NO", which importarCompra reads back with SI.equals.
		agregar(elemento, "parteRelacionada", proveedor.isParteRelacionada() ? SI : NO);
		agregar(elemento, "tipoComprobante", compra.getTipoComprobante());
		agregar(elemento, "establecimiento", compra.getEstablecimiento());
		agregar(elemento, "puntoEmision", compra.getPuntoEmision());
		agregar(elemento, "secuencial", compra.getSecuencial());
		agregar(elemento, "numAutorizacion", compra.getNumAutorizacion());
		agregar(elemento, "fechaEmision", formatear(compra.getFechaEmision()));
		ValoresComprobanteVenta valores = compra.getValores();
		agregar(elemento, "baseIvaCero", valores.getBaseIvaCero());
		agregar(elemento, "baseIvaNoCero", valores.getBaseIvaNoCero());
		agregar(elemento, "montoIva", valores.getMontoIva());
		agregar(elemento, "baseNoIva", valores.getBaseNoIva());
		agregar(elemento, "montoIce", valores.getMontoIce());
		agregar(elemento, "retencionIvaBienes", valores.getRetencionIvaBienes());
		agregar(elemento, "retencionIvaServicios", valores.getRetencionIvaServicios());
		agregar(elemento, "retencionIvaCien", valores.getRetencionIvaCien());
		exportarPago(elemento, compra.getPagoLocalExterior());
		Element formasPago = agregar(elemento, "formasPago");
		for (FormaPago formaPago : valores.getFormasPago()) {
			// Each payment method becomes its own formaPago element holding only its code as text.
			// importarCompra reads that text straight from the element, not from a child.
			agregar(formasPago, "formaPago", formaPago.getTipoFormaPago());
		}
		Element retenciones = agregar(elemento, "retenciones");
		for (DetalleAirCompras detalle : compra.getDetallesAir()) {
			Element retencion = agregar(retenciones, "retencion");
			exportarDetalleAir(retencion, detalle);
			// The three dividend fields are written only for the three dividend concepts. For any
			// other concept they are never written, even if the detail holds values.
			if (esConceptoDividendo(detalle.getConceptoRetencion())) {
				agregar(retencion, "fechaPagoDividendo", formatear(detalle.getFechaPagoDividendo()));
				agregar(retencion, "impuestoRentaSociedad", detalle.getImpuestoRentaSociedad());
				agregar(retencion, "anioUtilidades", detalle.getAnioUtilidadesDiv());
			}
		}
		exportarComprobanteRetencion(elemento, compra.getComprobanteRetencion());
	}

	private boolean esConceptoDividendo(String concepto) {
		// The constants are the receivers of equals, so a null concept simply yields false.
		return ConstantesUI.DIVIDENDO_NATURALES.equals(concepto) || ConstantesUI.DIVIDENDO_SOCIEDADES.equals(concepto)
				|| ConstantesUI.DIVIDENDOS.equals(concepto);
	}

	/**
	 * Escribe el pago cuando tiene tipo; el país y los indicadores solo para el pago al exterior.
	 */
	private void exportarPago(Element padre, PagoLocalExterior pago) {
		// A payment with no type writes nothing, not even an empty pagoExterior. On import,
		// importarPago then leaves the payment untouched, so the absence survives a round trip.
		if (pago.getTipoPago() == null) {
			return;
		}
		Element elemento = agregar(padre, "pagoExterior");
		agregar(elemento, "tipoPago", pago.getTipoPago());
		// A local payment carries only its type. For every other type, the country and both
		// indicators follow, the indicators as "SI" or "NO".
		if (!ConstantesUI.PAGO_LOCAL.equals(pago.getTipoPago())) {
			agregar(elemento, "paisPago", pago.getPaisPago());
			agregar(elemento, "convenioDobleTributacion", pago.isConvenioDobleTributacion() ? SI : NO);
			agregar(elemento, "sujetoNormaLegal", pago.isSujetoNormaLegal() ? SI : NO);
		}
	}

	/**
	 * Recap details and purchase details both use this method. Dividend-only fields are added
	 * afterwards by exportarCompra.
	 */
	private void exportarDetalleAir(Element elemento, DetalleAir detalle) {
		agregar(elemento, "concepto", detalle.getConceptoRetencion());
		agregar(elemento, "baseImponible", detalle.getBaseImponibleRenta());
		agregar(elemento, "porcentaje", detalle.getPorcentajeRetencion());
		agregar(elemento, "valorRetenido", detalle.getValorRetenido());
	}

	/**
	 * Escribe el comprobante de retención solo cuando es obligatorio.
	 */
	private void exportarComprobanteRetencion(Element padre, ComprobanteRetencion comprobante) {
		// Returning here leaves no comprobanteRetencion element. importarComprobanteRetencion then
		// marks the voucher as not obligatory, which keeps the flag stable across export and
		// import.
		if (!comprobante.isObligatorio()) {
			return;
		}
		Element elemento = agregar(padre, "comprobanteRetencion");
		agregar(elemento, "establecimiento", comprobante.getEstablecimiento());
		agregar(elemento, "puntoEmision", comprobante.getPuntoEmision());
		agregar(elemento, "secuencial", comprobante.getSecuencial());
		agregar(elemento, "numAutorizacion", comprobante.getNumAutorizacion());
		agregar(elemento, "fechaEmision", formatear(comprobante.getFechaEmision()));
	}

	private Element agregar(Element padre, String nombre) {
		// The element is created through the parent's owner document, so the helper works for any
		// parent in the tree without passing the document around.
		Element elemento = padre.getOwnerDocument().createElement(nombre);
		padre.appendChild(elemento);
		return elemento;
	}

	private void agregar(Element padre, String nombre, String valor) {
		Element elemento = agregar(padre, nombre);
		// A null value leaves the element without text. That is how missing optional data appears
		// in the exported tree.
		if (valor != null) {
			elemento.setTextContent(valor);
		}
	}

	private String formatear(Date fecha) {
		// A null date stays null, so the three-argument agregar writes an empty element for it.
		return fecha == null ? null : formatoFecha.format(fecha);
	}

	// ------------------------------------------------------------------------------------------
	// Importación
	// ------------------------------------------------------------------------------------------

	/**
	 * Construye el anexo desde un documento XML del formato actual, ya validado con su esquema.
	 * Completa las descripciones con los catálogos, agrupa las ventas por cliente, deja el tipo de
	 * declaración en {@link TipoDeclaracion#TIPO1} y marca los fideicomisos cuyo tipo y RUC repiten
	 * los de uno anterior.
	 * 
	 * @param documento el documento del anexo.
	 * @return el anexo importado.
	 * @throws ExcepcionContribuyenteNoEncontrado si el informante no es un contribuyente registrado.
	 */
	public Iva importar(Document documento) throws ExcepcionContribuyenteNoEncontrado {
		Element raiz = documento.getDocumentElement();
		// A missing identificacion element gives null here, which never matches a taxpayer, so the
		// exception message then reads "El informante null ...".
		String identificacion = texto(raiz, "identificacion");
		boolean registrado = false;
		// The loop scans the whole stored list with no early exit. Any one match is enough to set
		// registrado.
		for (Contribuyente contribuyente : AdministradorPersistencia.obtenerContribuyentes()) {
			if (contribuyente.getIdentificacion().equals(identificacion)) {
				registrado = true;
			}
		}
		if (!registrado) {
			throw new ExcepcionContribuyenteNoEncontrado("El informante " + identificacion + " no se encuentra registrado");
		}

		Iva iva = new Iva();
		iva.setIdentificacion(identificacion);
		iva.setRazonSocial(texto(raiz, "razonSocial"));
		DatosDeclaracion datosDeclaracion = iva.getDatosDeclaracion();
		datosDeclaracion.setAnio(texto(raiz, "anio"));
		datosDeclaracion.setMes(texto(raiz, "mes"));
		// The declaration type is always set to TIPO1, whatever the document holds.
		datosDeclaracion.setTipoDeclaracion(TipoDeclaracion.TIPO1);
		// The catalogs have to load before any section, because every nombre lookup below uses
		// them. Integer.parseInt throws NumberFormatException if mes or anio is missing or not
		// numeric, so such a document fails before any record is read. Only the retention-concept
		// catalog takes the period.
		inicializarCatalogos(Integer.parseInt(datosDeclaracion.getMes()), Integer.parseInt(datosDeclaracion.getAnio()));

		for (Element elemento : hijos(hijo(raiz, "compras"), "compra")) {
			TransaccionCompra compra = new TransaccionCompra();
			iva.agregarCompra(compra);
			importarCompra(elemento, compra);
		}

		// Las filas de ventas se agrupan por tipo e identificación del cliente.
		Map<String, Cliente> clientes = new HashMap<String, Cliente>();
		for (Element elemento : hijos(hijo(raiz, "ventas"), "venta")) {
			String tipoIdentificacion = texto(elemento, "tipoIdCliente");
			String identificacionCliente = texto(elemento, "idCliente");
			Cliente cliente = clientes.get(tipoIdentificacion + "|" + identificacionCliente);
			if (cliente == null) {
				cliente = new Cliente();
				Sujeto sujeto = cliente.getCliente();
				sujeto.setTipoIdentificacion(tipoIdentificacion);
				// The identification-type description is looked up only when the client first
				// appears. Later rows for the same key add only vouchers.
				sujeto.setDescripcionTipoIdentificacion(nombre(valoresCliente.obtenerTipoIdentificacion(tipoIdentificacion)));
				sujeto.setIdentificacion(identificacionCliente);
				iva.agregarCliente(cliente);
				clientes.put(tipoIdentificacion + "|" + identificacionCliente, cliente);
			}
			ComprobanteVenta comprobante = new ComprobanteVenta();
			comprobante.setTipoComprobante(texto(elemento, "tipoComprobante"));
			// The catalog holds the voucher code; its name becomes the description, or null when
			// the code isn't listed.
			comprobante.setDescripcionTipoComprobante(nombre(valoresComprobantes.obtenerTipoComprobante(comprobante.getTipoComprobante())));
			comprobante.setNumeroEmitidos(texto(elemento, "numeroEmitidos"));
			comprobante.setBaseIvaCero(texto(elemento, "baseIvaCero"));
			comprobante.setBaseIvaNoCero(texto(elemento, "baseIvaNoCero"));
			comprobante.setMontoIva(texto(elemento, "montoIva"));
			comprobante.setBaseNoIva(texto(elemento, "baseNoIva"));
			comprobante.setIvaRetenido(texto(elemento, "ivaRetenido"));
			comprobante.setIrRetenido(texto(elemento, "irRetenido"));
			cliente.agregarComprobante(comprobante);
		}

		for (Element elemento : hijos(hijo(raiz, "ventasEstablecimiento"), "ventaEstablecimiento")) {
			Establecimiento establecimiento = new Establecimiento();
			establecimiento.setEstablecimiento(texto(elemento, "establecimiento"));
			establecimiento.setTotalVentas(texto(elemento, "totalVentas"));
			iva.agregarVentaEstablecimiento(establecimiento);
		}

		for (Element elemento : hijos(hijo(raiz, "exportaciones"), "exportacion")) {
			Exportacion exportacion = new Exportacion();
			exportacion.setTipoComprobante(texto(elemento, "tipoComprobante"));
			exportacion.setEstablecimiento(texto(elemento, "establecimiento"));
			exportacion.setPuntoEmision(texto(elemento, "puntoEmision"));
			exportacion.setSecuencial(texto(elemento, "secuencial"));
			exportacion.setNumAutorizacion(texto(elemento, "numAutorizacion"));
			exportacion.setFechaEmision(fecha(elemento, "fechaEmision"));
			exportacion.setValorFob(texto(elemento, "valorFob"));
			iva.agregarExportacion(exportacion);
		}

		for (Element elemento : hijos(hijo(raiz, "anulados"), "anulado")) {
			ComprobanteAnulado anulado = new ComprobanteAnulado();
			anulado.setTipoComprobanteAnulado(texto(elemento, "tipoComprobante"));
			// Voided vouchers take their description from their own catalog, not the one used for
			// purchases and sales.
			anulado.setDescripcionTipoComprobanteAnulado(nombre(valoresAnulados.obtenerTipoComprobante(anulado.getTipoComprobanteAnulado())));
			anulado.setEstablecimiento(texto(elemento, "establecimiento"));
			anulado.setPuntoEmision(texto(elemento, "puntoEmision"));
			anulado.setSecuencialDesde(texto(elemento, "secuencialDesde"));
			anulado.setSecuencialHasta(texto(elemento, "secuencialHasta"));
			anulado.setNumAutorizacion(texto(elemento, "numAutorizacion"));
			iva.agregarComprobanteAnulado(anulado);
		}

		for (Element elemento : hijos(hijo(raiz, "recaps"), "recap")) {
			Recap recap = new Recap();
			iva.agregarRecap(recap);
			recap.setRucEstablecimiento(texto(elemento, "rucEstablecimiento"));
			recap.setNumeroRecap(texto(elemento, "numeroRecap"));
			recap.setFechaPago(fecha(elemento, "fechaPago"));
			Consumo consumo = recap.getConsumo();
			consumo.setNumVouchers(texto(elemento, "numVouchers"));
			consumo.setConsumoCero(texto(elemento, "consumoCero"));
			consumo.setComision(texto(elemento, "comision"));
			consumo.setConsumoGravado(texto(elemento, "consumoGravado"));
			consumo.setMontoIva(texto(elemento, "montoIva"));
			consumo.setTotalConsumo(texto(elemento, "totalConsumo"));
			consumo.setRetencionIvaBienes(texto(elemento, "retencionIvaBienes"));
			consumo.setRetencionIvaServicios(texto(elemento, "retencionIvaServicios"));
			consumo.setRetencionIvaCien(texto(elemento, "retencionIvaCien"));
			// hijo returns null when the recap has no pagoExterior. importarPago then returns at
			// once, leaving the recap's payment as constructed.
			importarPago(hijo(elemento, "pagoExterior"), recap.getPagoLocaExterior());
			for (Element retencion : hijos(hijo(elemento, "retenciones"), "retencion")) {
				DetalleAir detalle = new DetalleAir();
				importarDetalleAir(retencion, detalle);
				recap.agregarDetalleAir(detalle);
			}
			// An absent comprobanteRetencion marks the recap's voucher as not obligatory, so a
			// later export leaves it out again.
			importarComprobanteRetencion(hijo(elemento, "comprobanteRetencion"), recap.getComprobanteRetencion());
		}

		for (Element elemento : hijos(hijo(raiz, "rendimientos"), "rendimiento")) {
			ComprobanteRendimiento rendimiento = new ComprobanteRendimiento();
			rendimiento.setEstablecimiento(texto(elemento, "establecimiento"));
			rendimiento.setPuntoEmision(texto(elemento, "puntoEmision"));
			rendimiento.setSecuencial(texto(elemento, "secuencial"));
			rendimiento.setNumAutorizacion(texto(elemento, "numAutorizacion"));
			rendimiento.setFechaEmision(fecha(elemento, "fechaEmision"));
			iva.agregarRendimiento(rendimiento);
		}

		// The key is type and RUC joined by "|". For trusts (T, R1), (T, R2), (T, R1), only the
		// third is marked repeated; the first keeps its flag false.
		Set<String> fideicomisosLeidos = new HashSet<String>();
		for (Element elemento : hijos(hijo(raiz, "fideicomisos"), "fideicomiso")) {
			Fideicomiso fideicomiso = new Fideicomiso();
			iva.agregarFideicomiso(fideicomiso);
			fideicomiso.setTipoFideicomiso(texto(elemento, "tipoFideicomiso"));
			fideicomiso.setDescripcionTipoFideicomiso(nombre(valoresBeneficiario.obtenerTipoFideicomiso(fideicomiso.getTipoFideicomiso())));
			fideicomiso.setRucFideicomiso(texto(elemento, "rucFideicomiso"));
			// Set.add returns false when the key is already present, and that is the only case
			// that sets the flag.
			if (!fideicomisosLeidos.add(fideicomiso.getTipoFideicomiso() + "|" + fideicomiso.getRucFideicomiso())) {
				fideicomiso.setFideicomisoRepetido(true);
			}
			for (Element beneficiario : hijos(hijo(elemento, "beneficiarios"), "beneficiario")) {
				BeneficioRetencion beneficio = new BeneficioRetencion();
				fideicomiso.agregarBeneficio(beneficio);
				Sujeto sujeto = beneficio.getBeneficiario();
				sujeto.setTipoIdentificacion(texto(beneficiario, "tipoIdentificacion"));
				// Beneficiary identification types, like trust types, are described from the
				// beneficiary catalog.
				sujeto.setDescripcionTipoIdentificacion(nombre(valoresBeneficiario.obtenerTipoIdentificacion(sujeto.getTipoIdentificacion())));
				sujeto.setIdentificacion(texto(beneficiario, "identificacion"));
				beneficio.setMontoBeneficioIndividual(texto(beneficiario, "montoBeneficioIndividual"));
				beneficio.setPorcentajeRetencion(texto(beneficiario, "porcentajeRetencion"));
				importarPago(hijo(beneficiario, "pagoExterior"), beneficio.getPagoLocalExterior());
			}
		}
		return iva;
	}

	private void inicializarCatalogos(int mes, int anio) {
		// Each catalog is created and initialised fresh on every import, so a second importar call
		// on the same instance replaces the previous ones.
		valoresProveedor = new ModeloValoresProveedor();
		valoresProveedor.inicializar();
		valoresComprobantes = new ModeloValoresCompVenta();
		valoresComprobantes.inicializar();
		valoresFormaPago = new ModeloValoresFormaPago();
		valoresFormaPago.inicializar();
		valoresAir = new ModeloValoresAir(mes, anio);
		valoresAir.inicializar();
		valoresPago = new ModeloValoresPagoLocal();
		valoresPago.inicializar();
		valoresCliente = new ModeloValoresCliente();
		valoresCliente.inicializar();
		valoresAnulados = new ModeloComprobantesAnulados();
		valoresAnulados.inicializar();
		valoresBeneficiario = new ModeloValoresBeneficiario();
		valoresBeneficiario.inicializar();
	}

	/**
	 * Reads one compra element into a purchase that the annex has already added. Supplier,
	 * voucher, amount, payment, payment-method, retention-detail and retention-voucher data are
	 * filled in that order, each code paired with its catalog description.
	 */
	private void importarCompra(Element elemento, TransaccionCompra compra) {
		Proveedor proveedor = compra.getProveedor();
		proveedor.setTipoIdentificacion(texto(elemento, "tipoIdProveedor"));
		proveedor.setDescripcionTipoIdentificacion(nombre(valoresProveedor.obtenerTipoIdentificacion(proveedor.getTipoIdentificacion())));
		proveedor.setIdentificacion(texto(elemento, "idProveedor"));
		proveedor.setTipoProveedor(texto(elemento, "tipoProveedor"));
		proveedor.setDescripcionTipoProveedor(nombre(valoresProveedor.obtenerTipoProveedor(proveedor.getTipoProveedor())));
		// Only an element whose text is exactly "SI" marks the supplier as a related party. A
		// missing element leaves it false.
		proveedor.setParteRelacionada(SI.equals(texto(elemento, "parteRelacionada")));
		compra.setTipoComprobante(texto(elemento, "tipoComprobante"));
		compra.setDescripcionTipoComprobante(nombre(valoresComprobantes.obtenerTipoComprobante(compra.getTipoComprobante())));
		compra.setEstablecimiento(texto(elemento, "establecimiento"));
		compra.setPuntoEmision(texto(elemento, "puntoEmision"));
		compra.setSecuencial(texto(elemento, "secuencial"));
		compra.setNumAutorizacion(texto(elemento, "numAutorizacion"));
		compra.setFechaEmision(fecha(elemento, "fechaEmision"));
		ValoresComprobanteVenta valores = compra.getValores();
		valores.setBaseIvaCero(texto(elemento, "baseIvaCero"));
		valores.setBaseIvaNoCero(texto(elemento, "baseIvaNoCero"));
		valores.setMontoIva(texto(elemento, "montoIva"));
		valores.setBaseNoIva(texto(elemento, "baseNoIva"));
		valores.setMontoIce(texto(elemento, "montoIce"));
		valores.setRetencionIvaBienes(texto(elemento, "retencionIvaBienes"));
		valores.setRetencionIvaServicios(texto(elemento, "retencionIvaServicios"));
		valores.setRetencionIvaCien(texto(elemento, "retencionIvaCien"));
		importarPago(hijo(elemento, "pagoExterior"), compra.getPagoLocalExterior());
		for (Element formaPago : hijos(hijo(elemento, "formasPago"), "formaPago")) {
			FormaPago forma = new FormaPago();
			// The code is the formaPago element's own trimmed text. Unlike the other fields, it is
			// not read from a child.
			forma.setTipoFormaPago(formaPago.getTextContent().trim());
			forma.setDescripcionTipoFormaPago(nombre(valoresFormaPago.obtenerFormaPago(forma.getTipoFormaPago())));
			valores.agregarFormasPago(forma);
		}
		for (Element retencion : hijos(hijo(elemento, "retenciones"), "retencion")) {
			DetalleAirCompras detalle = new DetalleAirCompras();
			importarDetalleAir(retencion, detalle);
			// The dividend date is read for every detail; it is null when absent. A present but
			// invalid date aborts the whole import through fecha's IllegalArgumentException.
			detalle.setFechaPagoDividendo(fecha(retencion, "fechaPagoDividendo"));
			// The setter runs only when the element exists, so a missing element leaves whatever
			// value DetalleAirCompras starts with instead of overwriting it with null.
			if (hijo(retencion, "impuestoRentaSociedad") != null) {
				detalle.setImpuestoRentaSociedad(texto(retencion, "impuestoRentaSociedad"));
			}
			// Read for every detail, so it is null whenever the concept is not a dividend.
			detalle.setAnioUtilidadesDiv(texto(retencion, "anioUtilidades"));
			compra.agregarDetalleAir(detalle);
		}
		importarComprobanteRetencion(hijo(elemento, "comprobanteRetencion"), compra.getComprobanteRetencion());
	}

	private void importarPago(Element elemento, PagoLocalExterior pago) {
		// With no pagoExterior element the payment keeps its constructed state, which matches
		// exportarPago writing nothing for a payment with no type.
		if (elemento == null) {
			return;
		}
		pago.setTipoPago(texto(elemento, "tipoPago"));
		pago.setDescripcionTipoPago(nombre(valoresPago.obtenerTipoPago(pago.getTipoPago())));
		// A local payment has no paisPago element, so the country is null and its catalog lookup
		// receives null.
		pago.setPaisPago(texto(elemento, "paisPago"));
		pago.setDescripcionPaisPago(nombre(valoresPago.obtenerPais(pago.getPaisPago())));
		pago.setConvenioDobleTributacion(SI.equals(texto(elemento, "convenioDobleTributacion")));
		pago.setSujetoNormaLegal(SI.equals(texto(elemento, "sujetoNormaLegal")));
	}

	private void importarDetalleAir(Element elemento, DetalleAir detalle) {
		detalle.setConceptoRetencion(texto(elemento, "concepto"));
		detalle.setDescripcionConcepto(nombre(valoresAir.obtenerTipoConcepto(detalle.getConceptoRetencion())));
		detalle.setBaseImponibleRenta(texto(elemento, "baseImponible"));
		detalle.setPorcentajeRetencion(texto(elemento, "porcentaje"));
		detalle.setValorRetenido(texto(elemento, "valorRetenido"));
	}

	/**
	 * El comprobante de retención es obligatorio solo si el documento lo trae.
	 */
	private void importarComprobanteRetencion(Element elemento, ComprobanteRetencion comprobante) {
		// The flag is set before the early return, so a missing element both marks the voucher as
		// not obligatory and skips the field reads.
		comprobante.setObligatorio(elemento != null);
		if (elemento == null) {
			return;
		}
		comprobante.setEstablecimiento(texto(elemento, "establecimiento"));
		comprobante.setPuntoEmision(texto(elemento, "puntoEmision"));
		comprobante.setSecuencial(texto(elemento, "secuencial"));
		comprobante.setNumAutorizacion(texto(elemento, "numAutorizacion"));
		comprobante.setFechaEmision(fecha(elemento, "fechaEmision"));
	}

	/**
	 * @return los elementos hijos directos con el nombre dado; ninguno si el padre es null.
	 */
	private List<Element> hijos(Element padre, String nombre) {
		// Only direct children are scanned, unlike a descendant search. A compra holds its own
		// establecimiento and also one inside comprobanteRetencion, and a descendant search would
		// return both.
		List<Element> hijos = new ArrayList<Element>();
		if (padre != null) {
			for (Node nodo = padre.getFirstChild(); nodo != null; nodo = nodo.getNextSibling()) {
				// The type check skips text, whitespace and comment nodes that sit between
				// elements.
				if (nodo.getNodeType() == Node.ELEMENT_NODE && nombre.equals(nodo.getNodeName())) {
					hijos.add((Element) nodo);
				}
			}
		}
		return hijos;
	}

	/**
	 * @return el primer elemento hijo directo con el nombre dado, o null.
	 */
	private Element hijo(Element padre, String nombre) {
		List<Element> hijos = hijos(padre, nombre);
		// When several children share a name, the first wins and the rest are ignored.
		return hijos.isEmpty() ? null : hijos.get(0);
	}

	/**
	 * @return el texto, sin espacios al inicio y al final, del hijo con el nombre dado, o null si
	 *         no existe.
	 */
	private String texto(Element padre, String nombre) {
		Element hijo = hijo(padre, nombre);
		// An element that is present but empty gives "" rather than null, so callers can tell an
		// empty field from an absent one.
		return hijo == null ? null : hijo.getTextContent().trim();
	}

	private Date fecha(Element padre, String nombre) {
		String texto = texto(padre, nombre);
		if (texto == null) {
			// A missing date element yields null. An empty one reaches parse as "" and fails
			// there.
			return null;
		}
		try {
			return formatoFecha.parse(texto);
		} catch (ParseException e) {
			// The parse failure becomes an unchecked exception naming the text and the field, and
			// it ends the whole import.
			throw new IllegalArgumentException("La fecha " + texto + " del campo " + nombre + " no es válida", e);
		}
	}

	private String nombre(ElementoNombreValor<?> elemento) {
		// Null when the catalog found no entry for the code, so the description stays null rather
		// than failing.
		return elemento == null ? null : elemento.getNombre();
	}
}
