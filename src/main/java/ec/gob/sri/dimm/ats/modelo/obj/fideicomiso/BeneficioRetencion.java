/*
 * Keeps one trust beneficiary's benefit amount and withholding percentage, and derives the
 * withheld income amount from them. Both of those setters call recalcularRetencion, which writes
 * its result through setMontoRentencionRenta, so listeners also see the derived value change. The
 * beneficiary and the local or foreign payment are nested models created once and linked to this
 * object as owner. validar checks the payment only when the model root is an Iva whose
 * esAnexoDesdeVersion2013 returns true.
 */
package ec.gob.sri.dimm.ats.modelo.obj.fideicomiso;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Beneficio de un beneficiario de un fideicomiso. El monto de retención se recalcula como monto
 * por porcentaje sobre 100, con 2 decimales, cada vez que cambia uno de los dos. Su propietario es
 * el {@link Fideicomiso}.
 */
public class BeneficioRetencion extends Modelo {

	private static final long serialVersionUID = 1L;

	private final Sujeto beneficiario = new Sujeto();
	private final PagoLocalExterior pagoLocalExterior = new PagoLocalExterior();
	private String montoBeneficioIndividual = "0.00";
	private String porcentajeRetencion = "0.00";
	private String montoRentencionRenta = "0.00";

	public BeneficioRetencion() {
		beneficiario.setPropietario(this);
		pagoLocalExterior.setPropietario(this);
	}

	/**
	 * Copia todos los campos del otro beneficio y de sus objetos anidados.
	 */
	public void actualizarInformacion(BeneficioRetencion otro) {
		beneficiario.actualizarInformacion(otro.getBeneficiario());
		pagoLocalExterior.actualizarInformacion(otro.getPagoLocalExterior());
		// Order matters here. Setting the amount recalculates with the old percentage, and setting
		// the percentage recalculates with both new values. The last call then replaces that
		// result with the other benefit's stored withholding, so the copy keeps that value even if
		// it differs from the product.
		setMontoBeneficioIndividual(otro.getMontoBeneficioIndividual());
		setPorcentajeRetencion(otro.getPorcentajeRetencion());
		setMontoRentencionRenta(otro.getMontoRentencionRenta());
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		beneficiario.validar(resultado, contexto);
		Util.validarMonto(resultado, montoBeneficioIndividual, "Monto del Beneficio Individual");
		if (getRaizModelo() instanceof Iva iva && iva.esAnexoDesdeVersion2013()) {
			pagoLocalExterior.validar(resultado, contexto);
		}
	}

	/**
	 * Computes amount × percentage / 100, rounded HALF_UP to 2 decimals. For example, "1000.00"
	 * and "12.5" give "125.00", and "33.33" with "1.5" gives 0.49995, which rounds to "0.50". A
	 * null or non-numeric operand makes BigDecimal throw, and the catch turns that into "0.00"
	 * rather than keeping the previous value.
	 */
	private void recalcularRetencion() {
		String monto;
		try {
			monto = new BigDecimal(montoBeneficioIndividual).multiply(new BigDecimal(porcentajeRetencion))
					.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString();
		} catch (RuntimeException e) {
			monto = "0.00";
		}
		setMontoRentencionRenta(monto);
	}

	public Sujeto getBeneficiario() {
		return beneficiario;
	}

	public PagoLocalExterior getPagoLocalExterior() {
		return pagoLocalExterior;
	}

	public String getMontoBeneficioIndividual() {
		return montoBeneficioIndividual;
	}

	public void setMontoBeneficioIndividual(String montoBeneficioIndividual) {
		firePropertyChange("montoBeneficioIndividual", this.montoBeneficioIndividual,
				this.montoBeneficioIndividual = montoBeneficioIndividual);
		recalcularRetencion();
	}

	public String getPorcentajeRetencion() {
		return porcentajeRetencion;
	}

	public void setPorcentajeRetencion(String porcentajeRetencion) {
		firePropertyChange("porcentajeRetencion", this.porcentajeRetencion, this.porcentajeRetencion = porcentajeRetencion);
		recalcularRetencion();
	}

	public String getMontoRentencionRenta() {
		return montoRentencionRenta;
	}

	/**
	 * Calling this directly does not recalculate anything. The next change to the amount or the
	 * percentage overwrites the value.
	 */
	public void setMontoRentencionRenta(String montoRentencionRenta) {
		firePropertyChange("montoRentencionRenta", this.montoRentencionRenta,
				this.montoRentencionRenta = montoRentencionRenta);
	}
}
