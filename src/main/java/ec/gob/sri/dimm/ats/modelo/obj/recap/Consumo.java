/*
 * Holds the figures of one settled recap consumption as strings, copies them from another
 * instance, and checks each one's format in validar. Every setter fires a property change with the
 * old and new value. actualizarInformacion goes through the setters, so copying fires the same
 * events as editing each field by hand.
 */
package ec.gob.sri.dimm.ats.modelo.obj.recap;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

/**
 * Consumo liquidado en una recap: vouchers, consumos por tarifa, comisión, IVA y retenciones de
 * IVA.
 */
public class Consumo extends Modelo {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts null, unlike the amounts, so a new consumption fails the voucher count check until
	 * this is set.
	 */
	private String numVouchers;
	/**
	 * All amounts start at "0.00", which already passes validarMonto.
	 */
	private String consumoCero = "0.00";
	private String comision = "0.00";
	private String consumoGravado = "0.00";
	private String montoIva = "0.00";
	private String totalConsumo = "0.00";
	private String retencionIvaBienes = "0.00";
	private String retencionIvaServicios = "0.00";
	private String retencionIvaCien = "0.00";

	/**
	 * Copia todos los campos del otro consumo.
	 */
	public void actualizarInformacion(Consumo otro) {
		// The order of these calls has no effect on the result, since none of these setters
		// recomputes another field.
		setNumVouchers(otro.getNumVouchers());
		setConsumoCero(otro.getConsumoCero());
		setComision(otro.getComision());
		setConsumoGravado(otro.getConsumoGravado());
		setMontoIva(otro.getMontoIva());
		setTotalConsumo(otro.getTotalConsumo());
		setRetencionIvaBienes(otro.getRetencionIvaBienes());
		setRetencionIvaServicios(otro.getRetencionIvaServicios());
		setRetencionIvaCien(otro.getRetencionIvaCien());
	}

	/**
	 * Each field is checked on its own and no sum between them is checked. For example, a total
	 * that differs from consumoCero plus consumoGravado still passes. Every check runs even after
	 * one fails, so the result can hold several messages.
	 */
	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// Needs 1 to 12 digits that are not all zero: "25" passes, while "0", "000" and "2.5"
		// fail. A null value gets the required-field message instead.
		Util.validarEnteroPositivo(resultado, numVouchers, "N° de Vouchers");
		Util.validarMonto(resultado, consumoCero, "Consumo 0%");
		Util.validarMonto(resultado, consumoGravado, "Consumo Gravado diferente de 0%");
		Util.validarMonto(resultado, totalConsumo, "Total Consumo");
		Util.validarMonto(resultado, comision, "Comisión");
		Util.validarMonto(resultado, montoIva, "Monto IVA");
		Util.validarMonto(resultado, retencionIvaBienes, "Retención IVA Bienes");
		Util.validarMonto(resultado, retencionIvaServicios, "Retención IVA Servicios");
		Util.validarMonto(resultado, retencionIvaCien, "Retención IVA 100%");
	}

	public String getNumVouchers() {
		return numVouchers;
	}

	public void setNumVouchers(String numVouchers) {
		firePropertyChange("numVouchers", this.numVouchers, this.numVouchers = numVouchers);
	}

	public String getConsumoCero() {
		return consumoCero;
	}

	public void setConsumoCero(String consumoCero) {
		firePropertyChange("consumoCero", this.consumoCero, this.consumoCero = consumoCero);
	}

	public String getComision() {
		return comision;
	}

	public void setComision(String comision) {
		firePropertyChange("comision", this.comision, this.comision = comision);
	}

	public String getConsumoGravado() {
		return consumoGravado;
	}

	public void setConsumoGravado(String consumoGravado) {
		firePropertyChange("consumoGravado", this.consumoGravado, this.consumoGravado = consumoGravado);
	}

	public String getMontoIva() {
		return montoIva;
	}

	public void setMontoIva(String montoIva) {
		firePropertyChange("montoIva", this.montoIva, this.montoIva = montoIva);
	}

	public String getTotalConsumo() {
		return totalConsumo;
	}

	public void setTotalConsumo(String totalConsumo) {
		firePropertyChange("totalConsumo", this.totalConsumo, this.totalConsumo = totalConsumo);
	}

	public String getRetencionIvaBienes() {
		return retencionIvaBienes;
	}

	public void setRetencionIvaBienes(String retencionIvaBienes) {
		firePropertyChange("retencionIvaBienes", this.retencionIvaBienes, this.retencionIvaBienes = retencionIvaBienes);
	}

	public String getRetencionIvaServicios() {
		return retencionIvaServicios;
	}

	public void setRetencionIvaServicios(String retencionIvaServicios) {
		firePropertyChange("retencionIvaServicios", this.retencionIvaServicios,
				this.retencionIvaServicios = retencionIvaServicios);
	}

	public String getRetencionIvaCien() {
		return retencionIvaCien;
	}

	public void setRetencionIvaCien(String retencionIvaCien) {
		firePropertyChange("retencionIvaCien", this.retencionIvaCien, this.retencionIvaCien = retencionIvaCien);
	}
}
