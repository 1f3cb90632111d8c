/*
 * Holds the sales of one voucher type to one client, all as strings: the count of vouchers issued,
 * the taxable bases, the VAT and the withheld amounts. validar checks that the type is present,
 * that the count is a positive integer and that each amount has the amount format.
 * actualizarInformacion copies every field through the setters, so listeners see each change.
 */
package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

/**
 * Ventas de un tipo de comprobante a un cliente: número de comprobantes emitidos, bases, IVA y
 * valores retenidos. Su propietario es el {@link Cliente}.
 */
public class ComprobanteVenta extends Modelo {

	private static final long serialVersionUID = 1L;

	private String tipoComprobante;
	/**
	 * Not checked by validar; actualizarInformacion copies it along with the type code.
	 */
	private String descripcionTipoComprobante;
	/**
	 * Starts null, so a new voucher fails the issued-count check until this is set.
	 */
	private String numeroEmitidos;
	/**
	 * Amounts start at "0.00", which already passes validarMonto.
	 */
	private String baseIvaCero = "0.00";
	private String baseIvaNoCero = "0.00";
	private String montoIva = "0.00";
	private String baseNoIva = "0.00";
	private String ivaRetenido = "0.00";
	private String irRetenido = "0.00";

	/**
	 * Copia todos los campos del otro comprobante.
	 */
	public void actualizarInformacion(ComprobanteVenta otro) {
		// None of these setters derives another field, so the order of the calls has no effect on
		// the result.
		setTipoComprobante(otro.getTipoComprobante());
		setDescripcionTipoComprobante(otro.getDescripcionTipoComprobante());
		setNumeroEmitidos(otro.getNumeroEmitidos());
		setBaseIvaCero(otro.getBaseIvaCero());
		setBaseIvaNoCero(otro.getBaseIvaNoCero());
		setMontoIva(otro.getMontoIva());
		setBaseNoIva(otro.getBaseNoIva());
		setIvaRetenido(otro.getIvaRetenido());
		setIrRetenido(otro.getIrRetenido());
	}

	/**
	 * All checks run, so several messages can pile up. The count needs 1 to 12 digits that are not
	 * all zero: "3" passes, while "0" and "1.5" fail. Each amount needs 1 to 12 integer digits and
	 * at most 2 decimals: "1200.5" passes, while "1,200.50", "-4" and "10.555" fail. No relation
	 * among the bases, VAT and withheld amounts is checked.
	 */
	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		Util.validarRequerido(resultado, tipoComprobante, "Tipo de Comprobante");
		Util.validarEnteroPositivo(resultado, numeroEmitidos, "N° Comprobantes emitidos");
		Util.validarMonto(resultado, baseIvaCero, "Base Imponible IVA 0%");
		Util.validarMonto(resultado, baseIvaNoCero, "Base Imponible IVA diferente 0%");
		Util.validarMonto(resultado, montoIva, "Monto IVA");
		Util.validarMonto(resultado, baseNoIva, "Base Imponible No objeto de IVA");
		Util.validarMonto(resultado, ivaRetenido, "Valor retenido por concepto de IVA");
		Util.validarMonto(resultado, irRetenido, "Valor retenido por concepto de Renta");
	}

	public String getTipoComprobante() {
		return tipoComprobante;
	}

	public void setTipoComprobante(String tipoComprobante) {
		firePropertyChange("tipoComprobante", this.tipoComprobante, this.tipoComprobante = tipoComprobante);
	}

	public String getDescripcionTipoComprobante() {
		return descripcionTipoComprobante;
	}

	public void setDescripcionTipoComprobante(String descripcionTipoComprobante) {
		firePropertyChange("descripcionTipoComprobante", this.descripcionTipoComprobante,
				this.descripcionTipoComprobante = descripcionTipoComprobante);
	}

	public String getNumeroEmitidos() {
		return numeroEmitidos;
	}

	public void setNumeroEmitidos(String numeroEmitidos) {
		firePropertyChange("numeroEmitidos", this.numeroEmitidos, this.numeroEmitidos = numeroEmitidos);
	}

	public String getBaseIvaCero() {
		return baseIvaCero;
	}

	public void setBaseIvaCero(String baseIvaCero) {
		firePropertyChange("baseIvaCero", this.baseIvaCero, this.baseIvaCero = baseIvaCero);
	}

	public String getBaseIvaNoCero() {
		return baseIvaNoCero;
	}

	public void setBaseIvaNoCero(String baseIvaNoCero) {
		firePropertyChange("baseIvaNoCero", this.baseIvaNoCero, this.baseIvaNoCero = baseIvaNoCero);
	}

	public String getMontoIva() {
		return montoIva;
	}

	public void setMontoIva(String montoIva) {
		firePropertyChange("montoIva", this.montoIva, this.montoIva = montoIva);
	}

	public String getBaseNoIva() {
		return baseNoIva;
	}

	public void setBaseNoIva(String baseNoIva) {
		firePropertyChange("baseNoIva", this.baseNoIva, this.baseNoIva = baseNoIva);
	}

	public String getIvaRetenido() {
		return ivaRetenido;
	}

	public void setIvaRetenido(String ivaRetenido) {
		firePropertyChange("ivaRetenido", this.ivaRetenido, this.ivaRetenido = ivaRetenido);
	}

	public String getIrRetenido() {
		return irRetenido;
	}

	public void setIrRetenido(String irRetenido) {
		firePropertyChange("irRetenido", this.irRetenido, this.irRetenido = irRetenido);
	}
}
