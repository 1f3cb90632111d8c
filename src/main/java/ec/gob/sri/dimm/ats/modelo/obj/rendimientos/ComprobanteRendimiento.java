/*
 * Holds a financial-yield withholding voucher's series, sequential, authorization and issue date,
 * and checks their format in validar. Equality and hashing use only the identifying numbers. So
 * two instances with the same series, sequential and authorization are equal even when their dates
 * differ.
 */
package ec.gob.sri.dimm.ats.modelo.obj.rendimientos;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.util.Date;
import java.util.Objects;

/**
 * Comprobante de retención por rendimientos financieros. Dos comprobantes son iguales si coinciden
 * la serie, el secuencial y la autorización.
 */
public class ComprobanteRendimiento extends Modelo {

	private static final long serialVersionUID = 1L;

	private String establecimiento;
	private String puntoEmision;
	private String secuencial;
	private String numAutorizacion;
	private Date fechaEmision;

	/**
	 * Copia todos los campos del otro comprobante.
	 */
	public void actualizarInformacion(ComprobanteRendimiento otro) {
		setEstablecimiento(otro.getEstablecimiento());
		setPuntoEmision(otro.getPuntoEmision());
		setSecuencial(otro.getSecuencial());
		setNumAutorizacion(otro.getNumAutorizacion());
		setFechaEmision(otro.getFechaEmision());
	}

	/**
	 * Runs every check. Series "001" passes and "000" fails, and the sequential passes from "1" to
	 * "999999999" but fails when all zeros. The authorization needs 3 to 37 digits, and the date
	 * must be non-null.
	 */
	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		Util.validarSerie(resultado, establecimiento, "Establecimiento");
		Util.validarSerie(resultado, puntoEmision, "Punto de Emisión");
		Util.validarSecuencial(resultado, secuencial, "Secuencial");
		Util.validarAutorizacion(resultado, numAutorizacion, "N° Autorización");
		Util.validarRequerido(resultado, fechaEmision, "Fecha de Emisión");
	}

	@Override
	public boolean equals(Object objeto) {
		// Returns false for null and for other types. Objects.equals treats two null fields as
		// equal, and fechaEmision is left out of the comparison.
		if (!(objeto instanceof ComprobanteRendimiento)) {
			return false;
		}
		ComprobanteRendimiento otro = (ComprobanteRendimiento) objeto;
		return Objects.equals(establecimiento, otro.establecimiento) && Objects.equals(puntoEmision, otro.puntoEmision)
				&& Objects.equals(secuencial, otro.secuencial) && Objects.equals(numAutorizacion, otro.numAutorizacion);
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal vouchers hash alike. These fields have
		// setters, so changing one while the voucher sits in a hash set or serves as a map key
		// leaves it filed under the old hash.
		return Objects.hash(establecimiento, puntoEmision, secuencial, numAutorizacion);
	}

	public String getEstablecimiento() {
		return establecimiento;
	}

	public void setEstablecimiento(String establecimiento) {
		firePropertyChange("establecimiento", this.establecimiento, this.establecimiento = establecimiento);
	}

	public String getPuntoEmision() {
		return puntoEmision;
	}

	public void setPuntoEmision(String puntoEmision) {
		firePropertyChange("puntoEmision", this.puntoEmision, this.puntoEmision = puntoEmision);
	}

	public String getSecuencial() {
		return secuencial;
	}

	public void setSecuencial(String secuencial) {
		firePropertyChange("secuencial", this.secuencial, this.secuencial = secuencial);
	}

	public String getNumAutorizacion() {
		return numAutorizacion;
	}

	public void setNumAutorizacion(String numAutorizacion) {
		firePropertyChange("numAutorizacion", this.numAutorizacion, this.numAutorizacion = numAutorizacion);
	}

	public Date getFechaEmision() {
		return fechaEmision;
	}

	public void setFechaEmision(Date fechaEmision) {
		firePropertyChange("fechaEmision", this.fechaEmision, this.fechaEmision = fechaEmision);
	}
}
