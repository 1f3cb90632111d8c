/*
 * Holds a person by identification type and number and validates the number against its type.
 * equals and hashCode use only the type code and the number, so the description does not affect
 * whether two people match in a list or set. Errors from validarIdentificacion are reported as
 * they come, without a prefix.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.util.Objects;

/**
 * Persona identificada por tipo y número de identificación: cliente de ventas o beneficiario de un
 * fideicomiso. Dos sujetos son iguales si tienen el mismo tipo y número.
 */
public class Sujeto extends Modelo {

	private static final long serialVersionUID = 1L;

	private String tipoIdentificacion;
	private String descripcionTipoIdentificacion;
	private String identificacion;

	/**
	 * Copia todos los campos del otro sujeto.
	 */
	public void actualizarInformacion(Sujeto otro) {
		setTipoIdentificacion(otro.getTipoIdentificacion());
		setDescripcionTipoIdentificacion(otro.getDescripcionTipoIdentificacion());
		setIdentificacion(otro.getIdentificacion());
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// The number is checked only after the type passes its required check, since the check
		// needs the type code.
		if (Util.validarRequerido(resultado, tipoIdentificacion, "Tipo de Identificación")) {
			// The type code is passed with the number, so the same number may pass for one type
			// and fail for another; a null result means no error.
			String error = Util.validarIdentificacion(tipoIdentificacion, identificacion);
			if (error != null) {
				resultado.fallarValidacion(error);
			}
		}
	}

	@Override
	public boolean equals(Object objeto) {
		if (!(objeto instanceof Sujeto)) {
			return false;
		}
		Sujeto otro = (Sujeto) objeto;
		// Two people with type "C" and the same number are equal even if only one has a
		// description set.
		return Objects.equals(tipoIdentificacion, otro.tipoIdentificacion)
				&& Objects.equals(identificacion, otro.identificacion);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal people share a hash code.
		return Objects.hash(tipoIdentificacion, identificacion);
	}

	public String getTipoIdentificacion() {
		return tipoIdentificacion;
	}

	public void setTipoIdentificacion(String tipoIdentificacion) {
		firePropertyChange("tipoIdentificacion", this.tipoIdentificacion, this.tipoIdentificacion = tipoIdentificacion);
	}

	public String getDescripcionTipoIdentificacion() {
		return descripcionTipoIdentificacion;
	}

	public void setDescripcionTipoIdentificacion(String descripcionTipoIdentificacion) {
		firePropertyChange("descripcionTipoIdentificacion", this.descripcionTipoIdentificacion,
				this.descripcionTipoIdentificacion = descripcionTipoIdentificacion);
	}

	public String getIdentificacion() {
		return identificacion;
	}

	public void setIdentificacion(String identificacion) {
		firePropertyChange("identificacion", this.identificacion, this.identificacion = identificacion);
	}
}
