/*
 * Holds one establishment code with its total sales, copies both from another instance through the
 * setters, and checks them in validar.
 */
package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;

/**
 * Total de ventas de un establecimiento (código de 3 dígitos). Su propietario es el Iva.
 */
public class Establecimiento extends Modelo {

	private static final long serialVersionUID = 1L;

	private String establecimiento;
	private String totalVentas = "0.00";

	/**
	 * Copia todos los campos del otro establecimiento.
	 */
	public void actualizarInformacion(Establecimiento otro) {
		setEstablecimiento(otro.getEstablecimiento());
		setTotalVentas(otro.getTotalVentas());
	}

	/**
	 * The code needs exactly 3 digits other than 000, so "001" passes while "000", "1" and "0001"
	 * fail. The total, which defaults to "0.00", needs up to 12 integer digits and at most 2
	 * decimals.
	 */
	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		Util.validarSerie(resultado, establecimiento, "Código del establecimiento");
		Util.validarMonto(resultado, totalVentas, "Total ventas por establecimiento");
	}

	public String getEstablecimiento() {
		return establecimiento;
	}

	public void setEstablecimiento(String establecimiento) {
		firePropertyChange("establecimiento", this.establecimiento, this.establecimiento = establecimiento);
	}

	public String getTotalVentas() {
		return totalVentas;
	}

	public void setTotalVentas(String totalVentas) {
		firePropertyChange("totalVentas", this.totalVentas, this.totalVentas = totalVentas);
	}
}
