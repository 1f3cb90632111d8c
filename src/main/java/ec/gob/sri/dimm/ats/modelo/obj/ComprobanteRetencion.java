/*
 * Holds the retention document issued for a payment and validates it only while it is marked
 * mandatory. inicializar marks it mandatory and then empties it through reiniciar. reiniciar
 * clears the data fields but keeps the flag, so a form can be emptied without changing whether it
 * must be filled. actualizarInformacion copies every field, the flag included.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.util.Date;

/**
 * Comprobante de retención entregado por un pago. Solo se valida cuando es obligatorio, es decir,
 * cuando el pago tiene comprobante.
 */
public class ComprobanteRetencion extends Modelo {

	private static final long serialVersionUID = 1L;

	private String establecimiento;
	private String puntoEmision;
	private String secuencial;
	private String numAutorizacion;
	private Date fechaEmision;
	/**
	 * Starts false, so until inicializar or setObligatorio(true) runs, validar adds no messages at
	 * all.
	 */
	private boolean obligatorio;

	/**
	 * Deja el comprobante vacío y obligatorio.
	 */
	public void inicializar() {
		// Sets the flag first; reiniciar then clears the data, and since it never touches the flag
		// the two calls can run in either order with the same result.
		setObligatorio(true);
		reiniciar();
	}

	/**
	 * Borra la serie, el secuencial, la autorización y la fecha.
	 */
	public void reiniciar() {
		// The mandatory flag is left as it was, so an emptied document that is still mandatory
		// will fail validation until it is filled again.
		setEstablecimiento(null);
		setPuntoEmision(null);
		setSecuencial(null);
		setNumAutorizacion(null);
		setFechaEmision(null);
	}

	/**
	 * Copia todos los campos del otro comprobante.
	 */
	public void actualizarInformacion(ComprobanteRetencion otro) {
		setEstablecimiento(otro.getEstablecimiento());
		setPuntoEmision(otro.getPuntoEmision());
		setSecuencial(otro.getSecuencial());
		setNumAutorizacion(otro.getNumAutorizacion());
		setFechaEmision(otro.getFechaEmision());
		// The flag is copied too, so the target also takes on whether it must be validated.
		setObligatorio(otro.isObligatorio());
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		if (obligatorio) {
			Util.validarSerie(resultado, establecimiento, "Establecimiento");
			Util.validarSerie(resultado, puntoEmision, "Punto de Emisión");
			// The boolean from validarSecuencial is not used here, because no other check depends
			// on the sequence.
			Util.validarSecuencial(resultado, secuencial, "Secuencial");
			Util.validarAutorizacion(resultado, numAutorizacion, "N° Autorización");
			Util.validarRequerido(resultado, fechaEmision, "Fecha de Emisión");
		}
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

	public boolean isObligatorio() {
		return obligatorio;
	}

	public void setObligatorio(boolean obligatorio) {
		firePropertyChange("obligatorio", this.obligatorio, this.obligatorio = obligatorio);
	}
}
