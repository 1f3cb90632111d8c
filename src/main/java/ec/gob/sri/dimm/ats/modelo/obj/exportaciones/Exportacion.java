/*
 * Holds one export voucher's type, series, sequential, authorization, issue date and FOB value,
 * and checks them in validar. Each setter fires a property change with the old and new value.
 */
package ec.gob.sri.dimm.ats.modelo.obj.exportaciones;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.util.Date;

/**
 * Comprobante de una exportación con su valor FOB. Llega de los archivos importados.
 */
public class Exportacion extends Modelo {

	private static final long serialVersionUID = 1L;

	private String tipoComprobante;
	private String establecimiento;
	private String puntoEmision;
	private String secuencial;
	private String numAutorizacion;
	private Date fechaEmision;
	/**
	 * Starts at "0.00", so a new export passes the FOB check. validarMonto accepts 1 to 12 integer
	 * digits and up to 2 decimals: "1500.5" passes, while "1500.555" and "-3" fail.
	 */
	private String valorFob = "0.00";

	/**
	 * Every check runs even after one fails, so the result can hold several messages. Each series
	 * field needs 3 digits other than 000, so "001" passes and "000" fails. The sequential needs 1
	 * to 9 digits that are not all zero, so "000000000" fails. The authorization needs 3 to 37
	 * digits, and the date only has to be non-null.
	 */
	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		Util.validarRequerido(resultado, tipoComprobante, "Tipo de Comprobante");
		Util.validarSerie(resultado, establecimiento, "Establecimiento");
		Util.validarSerie(resultado, puntoEmision, "Punto de Emisión");
		Util.validarSecuencial(resultado, secuencial, "Secuencial");
		Util.validarAutorizacion(resultado, numAutorizacion, "N° Autorización");
		Util.validarRequerido(resultado, fechaEmision, "Fecha de Emisión");
		Util.validarMonto(resultado, valorFob, "Valor FOB");
	}

	public String getTipoComprobante() {
		return tipoComprobante;
	}

	public void setTipoComprobante(String tipoComprobante) {
		// Java evaluates arguments left to right, so the old field value is read before the
		// assignment replaces it. Listeners therefore get the previous value and then the new one.
		firePropertyChange("tipoComprobante", this.tipoComprobante, this.tipoComprobante = tipoComprobante);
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

	public String getValorFob() {
		return valorFob;
	}

	public void setValorFob(String valorFob) {
		firePropertyChange("valorFob", this.valorFob, this.valorFob = valorFob);
	}
}
