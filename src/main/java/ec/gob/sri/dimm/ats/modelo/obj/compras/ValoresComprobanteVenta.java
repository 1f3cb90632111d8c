/*
 * Holds the money values of a purchase voucher as decimal strings: the zero-rate and non-zero
 * bases, the non-taxable base, the VAT and ICE amounts and three VAT withholdings. It also keeps a
 * list of payment forms. Every amount starts as "0.00", and each setter fires a property change
 * event. validar checks each of the eight amounts with its own call, so one bad field does not
 * hide the others; the payment forms are not checked here. actualizarInformacion copies the
 * amounts and rebuilds the payment-form list with new copies owned by this object.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Valores del comprobante de una compra: bases imponibles, impuestos, retenciones de IVA y formas
 * de pago.
 */
public class ValoresComprobanteVenta extends Modelo {

	private static final long serialVersionUID = 1L;

	/**
	 * Amounts are kept as text. Their format is checked by Util.validarMonto during validar, not
	 * when a setter runs.
	 */
	private String baseIvaCero = "0.00";
	private String baseIvaNoCero = "0.00";
	private String montoIva = "0.00";
	private String baseNoIva = "0.00";
	private String montoIce = "0.00";
	private String retencionIvaBienes = "0.00";
	private String retencionIvaServicios = "0.00";
	private String retencionIvaCien = "0.00";
	/**
	 * The list is final, and the getter returns it live. Use agregarFormasPago and
	 * eliminarFormasPago so that the "formasPago" event fires.
	 */
	private final List<FormaPago> formasPago = new ArrayList<FormaPago>();

	/**
	 * Copia todos los valores y una copia de cada forma de pago del otro comprobante.
	 */
	public void actualizarInformacion(ValoresComprobanteVenta otro) {
		setBaseIvaCero(otro.getBaseIvaCero());
		setBaseIvaNoCero(otro.getBaseIvaNoCero());
		setMontoIva(otro.getMontoIva());
		setBaseNoIva(otro.getBaseNoIva());
		setMontoIce(otro.getMontoIce());
		setRetencionIvaBienes(otro.getRetencionIvaBienes());
		setRetencionIvaServicios(otro.getRetencionIvaServicios());
		setRetencionIvaCien(otro.getRetencionIvaCien());
		// The list is cleared and refilled with new FormaPago copies, each owned by this object,
		// so the two vouchers never share form instances. A single event fires after the loop
		// rather than one per form.
		formasPago.clear();
		for (FormaPago forma : otro.getFormasPago()) {
			FormaPago copia = new FormaPago();
			copia.actualizarInformacion(forma);
			copia.setPropietario(this);
			formasPago.add(copia);
		}
		firePropertyChange("formasPago", null, formasPago);
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// Each amount is checked by its own call, whatever the result of the others.
		Util.validarMonto(resultado, baseIvaCero, "Base Imponible IVA 0%");
		Util.validarMonto(resultado, baseIvaNoCero, "Base Imponible IVA diferente 0%");
		Util.validarMonto(resultado, baseNoIva, "Base Imponible No objeto de IVA");
		Util.validarMonto(resultado, montoIva, "Monto IVA");
		Util.validarMonto(resultado, montoIce, "Monto ICE");
		Util.validarMonto(resultado, retencionIvaBienes, "Retención IVA Bienes");
		Util.validarMonto(resultado, retencionIvaServicios, "Retención IVA Servicios");
		Util.validarMonto(resultado, retencionIvaCien, "Retención IVA 100%");
	}

	public List<FormaPago> getFormasPago() {
		return formasPago;
	}

	public void agregarFormasPago(FormaPago formaPago) {
		// The owner is set before the form is added. No duplicate check is made, so adding two
		// forms of type "01" leaves two entries.
		formaPago.setPropietario(this);
		formasPago.add(formaPago);
		firePropertyChange("formasPago", null, formasPago);
	}

	public void eliminarFormasPago(FormaPago formaPago) {
		// remove relies on FormaPago.equals, which compares only tipoFormaPago. Passing any form
		// of type "01" removes the first "01" entry, even if its description differs.
		formasPago.remove(formaPago);
		firePropertyChange("formasPago", null, formasPago);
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

	public String getMontoIce() {
		return montoIce;
	}

	public void setMontoIce(String montoIce) {
		firePropertyChange("montoIce", this.montoIce, this.montoIce = montoIce);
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
