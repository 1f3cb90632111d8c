/*
 * Holds the declared year, month and declarant type, and checks the year and month formats. Each
 * check runs the regular expression only after validarRequerido returns true for the field.
 * tipoDeclaracion is stored and announced but never validated here.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

/**
 * Período declarado (año de 4 dígitos y mes "01" a "12") y tipo de declarante.
 */
public class DatosDeclaracion extends Modelo {

	private static final long serialVersionUID = 1L;

	private String anio;
	private String mes;
	private TipoDeclaracion tipoDeclaracion;

	public String getAnio() {
		return anio;
	}

	public void setAnio(String anio) {
		firePropertyChange("anio", this.anio, this.anio = anio);
	}

	public String getMes() {
		return mes;
	}

	public void setMes(String mes) {
		firePropertyChange("mes", this.mes, this.mes = mes);
	}

	public TipoDeclaracion getTipoDeclaracion() {
		return tipoDeclaracion;
	}

	public void setTipoDeclaracion(TipoDeclaracion tipoDeclaracion) {
		firePropertyChange("tipoDeclaracion", this.tipoDeclaracion, this.tipoDeclaracion = tipoDeclaracion);
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// matches needs the whole text to fit, so "1234" passes and "123" or "12345" fail.
		if (Util.validarRequerido(resultado, anio, "Año") && !anio.matches("\\d{4}")) {
			resultado.fallarValidacion("El campo Año debe tener 4 dígitos");
		}
		// Only two-digit months pass: "01" and "12" do, while "1", "00" and "13" fail.
		if (Util.validarRequerido(resultado, mes, "Mes") && !mes.matches("0[1-9]|1[0-2]")) {
			resultado.fallarValidacion("El campo Mes debe estar entre 01 y 12");
		}
	}
}
