/*
 * Extends the base withholding detail with three dividend fields: payment date, the company's
 * income tax and the year the profits arose. These fields are copied along with the base fields.
 * validar checks them only for the three dividend concepts, and only when the root model is an Iva
 * that reports from the 2013 version on. Each setter fires a property change event, so bound
 * listeners see every edit.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.Date;

/**
 * Detalle de retención de una compra. Para los conceptos de dividendos, desde 2013 se informa la
 * fecha de pago, el impuesto de la sociedad y el año de las utilidades.
 */
public class DetalleAirCompras extends DetalleAir {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set. It is required only in the dividend case described in validar.
	 */
	private Date fechaPagoDividendo;
	/**
	 * Starts as "0.00" rather than null, like the other amounts in this package.
	 */
	private String impuestoRentaSociedad = "0.00";
	private String anioUtilidadesDiv;

	/**
	 * Copia todos los campos del otro detalle.
	 */
	public void actualizarInformacion(DetalleAirCompras otro) {
		// The base fields are copied first, then the three dividend fields.
		super.actualizarInformacion(otro);
		setFechaPagoDividendo(otro.getFechaPagoDividendo());
		setImpuestoRentaSociedad(otro.getImpuestoRentaSociedad());
		setAnioUtilidadesDiv(otro.getAnioUtilidadesDiv());
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		super.validar(resultado, contexto);
		String concepto = getConceptoRetencion();
		// All three conditions must hold: a dividend concept, a root model that is an Iva, and
		// that Iva reporting from the 2013 version on. If any one fails, the dividend fields are
		// not checked, even when they are filled.
		if ((ConstantesUI.DIVIDENDO_NATURALES.equals(concepto) || ConstantesUI.DIVIDENDO_SOCIEDADES.equals(concepto)
				|| ConstantesUI.DIVIDENDOS.equals(concepto)) && getRaizModelo() instanceof Iva iva
				&& iva.esAnexoDesdeVersion2013()) {
			Util.validarRequerido(resultado, fechaPagoDividendo, "Fecha del Pago del Dividendo");
			Util.validarMonto(resultado, impuestoRentaSociedad, "IR asociado al Dividendo");
			// Because of the && short-circuit, the format check runs only when validarRequerido
			// returned true. matches needs the whole string to fit, so "2019" passes while "19" or
			// "2019a" gets the four-digit message.
			if (Util.validarRequerido(resultado, anioUtilidadesDiv, "Año en que se generaron las utilidades")
					&& !anioUtilidadesDiv.matches("\\d{4}")) {
				resultado.fallarValidacion("El campo Año en que se generaron las utilidades debe tener 4 dígitos");
			}
		}
	}

	public Date getFechaPagoDividendo() {
		return fechaPagoDividendo;
	}

	public void setFechaPagoDividendo(Date fechaPagoDividendo) {
		// Java evaluates the old field value first and then assigns the new one inside the
		// argument list, so one expression both updates the field and passes old and new to the
		// event.
		firePropertyChange("fechaPagoDividendo", this.fechaPagoDividendo, this.fechaPagoDividendo = fechaPagoDividendo);
	}

	public String getImpuestoRentaSociedad() {
		return impuestoRentaSociedad;
	}

	public void setImpuestoRentaSociedad(String impuestoRentaSociedad) {
		firePropertyChange("impuestoRentaSociedad", this.impuestoRentaSociedad,
				this.impuestoRentaSociedad = impuestoRentaSociedad);
	}

	public String getAnioUtilidadesDiv() {
		return anioUtilidadesDiv;
	}

	public void setAnioUtilidadesDiv(String anioUtilidadesDiv) {
		firePropertyChange("anioUtilidadesDiv", this.anioUtilidadesDiv, this.anioUtilidadesDiv = anioUtilidadesDiv);
	}
}
