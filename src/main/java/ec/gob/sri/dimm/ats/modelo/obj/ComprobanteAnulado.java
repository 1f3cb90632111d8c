/*
 * Holds one range of voided documents and checks it before it is kept in the declaration's list of
 * voided ranges. validar reports each missing or malformed field to the shared
 * ResultadoValidacion, then checks that the start sequence is not above the end sequence. equals
 * and hashCode use the same five fields, so a range can be found or removed in a list by value.
 * Every setter assigns through firePropertyChange, so observers of the model get the old and new
 * value of each edited field.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.util.Objects;

/**
 * Rango de comprobantes anulados de un tipo y una serie. Dos rangos son iguales si coinciden el
 * tipo, la serie y los secuenciales desde y hasta.
 */
public class ComprobanteAnulado extends Modelo {

	private static final long serialVersionUID = 1L;

	/**
	 * The two sequence fields hold digit text, not numbers; validar turns them into longs only for
	 * the order check.
	 */
	private String tipoComprobanteAnulado;
	private String descripcionTipoComprobanteAnulado;
	private String establecimiento;
	private String puntoEmision;
	private String secuencialDesde;
	private String secuencialHasta;
	private String numAutorizacion;

	/**
	 * Copia todos los campos del otro comprobante anulado.
	 */
	public void actualizarInformacion(ComprobanteAnulado otro) {
		// Each field is copied through its setter rather than by direct assignment, so a property
		// change event is raised per field and listeners bound to this object see the edited
		// values.
		setTipoComprobanteAnulado(otro.getTipoComprobanteAnulado());
		setDescripcionTipoComprobanteAnulado(otro.getDescripcionTipoComprobanteAnulado());
		setEstablecimiento(otro.getEstablecimiento());
		setPuntoEmision(otro.getPuntoEmision());
		setSecuencialDesde(otro.getSecuencialDesde());
		setSecuencialHasta(otro.getSecuencialHasta());
		setNumAutorizacion(otro.getNumAutorizacion());
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		Util.validarRequerido(resultado, tipoComprobanteAnulado, "Tipo de Comprobante");
		Util.validarSerie(resultado, establecimiento, "Establecimiento");
		Util.validarSerie(resultado, puntoEmision, "Punto de Emisión");
		// Both sequence checks always run, since their results are stored before the test, so a
		// form with two bad sequences gets both messages.
		boolean desdeValido = Util.validarSecuencial(resultado, secuencialDesde, "Secuencial Desde");
		boolean hastaValido = Util.validarSecuencial(resultado, secuencialHasta, "Secuencial Hasta");
		// The longs are parsed only when both sequence checks returned true, and the comparison is
		// numeric: "9" to "10" passes, although "9" sorts after "10" as text, while "10" to "9"
		// fails.
		if (desdeValido && hastaValido && Long.parseLong(secuencialDesde) > Long.parseLong(secuencialHasta)) {
			resultado.fallarValidacion("El campo Secuencial Desde debe ser menor o igual al Secuencial Hasta");
		}
		Util.validarAutorizacion(resultado, numAutorizacion, "N° Autorización");
	}

	@Override
	public boolean equals(Object objeto) {
		// A null argument fails the instanceof test and yields false.
		if (!(objeto instanceof ComprobanteAnulado)) {
			return false;
		}
		ComprobanteAnulado otro = (ComprobanteAnulado) objeto;
		// The description and authorization number are left out, so two ranges with the same type,
		// series and bounds but different authorizations count as the same range.
		return Objects.equals(tipoComprobanteAnulado, otro.tipoComprobanteAnulado)
				&& Objects.equals(establecimiento, otro.establecimiento)
				&& Objects.equals(puntoEmision, otro.puntoEmision)
				&& Objects.equals(secuencialDesde, otro.secuencialDesde)
				&& Objects.equals(secuencialHasta, otro.secuencialHasta);
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal ranges always share a hash
		// code.
		return Objects.hash(tipoComprobanteAnulado, establecimiento, puntoEmision, secuencialDesde, secuencialHasta);
	}

	public String getTipoComprobanteAnulado() {
		return tipoComprobanteAnulado;
	}

	public void setTipoComprobanteAnulado(String tipoComprobanteAnulado) {
		// Java evaluates arguments left to right, so the old value is read before the assignment
		// expression stores and passes the new one.
		firePropertyChange("tipoComprobanteAnulado", this.tipoComprobanteAnulado,
				this.tipoComprobanteAnulado = tipoComprobanteAnulado);
	}

	public String getDescripcionTipoComprobanteAnulado() {
		return descripcionTipoComprobanteAnulado;
	}

	public void setDescripcionTipoComprobanteAnulado(String descripcionTipoComprobanteAnulado) {
		firePropertyChange("descripcionTipoComprobanteAnulado", this.descripcionTipoComprobanteAnulado,
				this.descripcionTipoComprobanteAnulado = descripcionTipoComprobanteAnulado);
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

	public String getSecuencialDesde() {
		return secuencialDesde;
	}

	public void setSecuencialDesde(String secuencialDesde) {
		firePropertyChange("secuencialDesde", this.secuencialDesde, this.secuencialDesde = secuencialDesde);
	}

	public String getSecuencialHasta() {
		return secuencialHasta;
	}

	public void setSecuencialHasta(String secuencialHasta) {
		firePropertyChange("secuencialHasta", this.secuencialHasta, this.secuencialHasta = secuencialHasta);
	}

	public String getNumAutorizacion() {
		return numAutorizacion;
	}

	public void setNumAutorizacion(String numAutorizacion) {
		firePropertyChange("numAutorizacion", this.numAutorizacion, this.numAutorizacion = numAutorizacion);
	}
}
