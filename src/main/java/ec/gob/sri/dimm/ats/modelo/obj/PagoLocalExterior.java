/*
 * Holds whether a payment is local or abroad, the country paid to, and two yes-or-no flags about
 * double taxation and legal withholding. validar requires the payment type and, for any type other
 * than the local constant, the country. Descriptions and flags are stored for display and copying
 * but never validated. actualizarInformacion copies all six fields through the setters.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

/**
 * Pago local ("01") o al exterior ("02"): país, convenio de doble tributación y sujeción a
 * retención por norma legal.
 */
public class PagoLocalExterior extends Modelo {

	private static final long serialVersionUID = 1L;

	private String tipoPago;
	private String descripcionTipoPago;
	private String paisPago;
	private String descripcionPaisPago;
	/**
	 * Both flags start false and validar never reads them.
	 */
	private boolean convenioDobleTributacion;
	private boolean sujetoNormaLegal;

	/**
	 * Copia todos los campos del otro pago.
	 */
	public void actualizarInformacion(PagoLocalExterior otro) {
		// The descriptions are copied too, so the target shows the same labels without a new
		// catalog lookup.
		setTipoPago(otro.getTipoPago());
		setDescripcionTipoPago(otro.getDescripcionTipoPago());
		setPaisPago(otro.getPaisPago());
		setDescripcionPaisPago(otro.getDescripcionPaisPago());
		setConvenioDobleTributacion(otro.isConvenioDobleTributacion());
		setSujetoNormaLegal(otro.isSujetoNormaLegal());
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// The country check runs only when the type passed its required check and differs from
		// ConstantesUI.PAGO_LOCAL; a type of "02" therefore also needs paisPago, while the local
		// code does not.
		if (Util.validarRequerido(resultado, tipoPago, "Pago Local o del Exterior")
				&& !ConstantesUI.PAGO_LOCAL.equals(tipoPago)) {
			Util.validarRequerido(resultado, paisPago, "País al que se efectúa el pago");
		}
	}

	public String getTipoPago() {
		return tipoPago;
	}

	public void setTipoPago(String tipoPago) {
		firePropertyChange("tipoPago", this.tipoPago, this.tipoPago = tipoPago);
	}

	public String getDescripcionTipoPago() {
		return descripcionTipoPago;
	}

	public void setDescripcionTipoPago(String descripcionTipoPago) {
		firePropertyChange("descripcionTipoPago", this.descripcionTipoPago, this.descripcionTipoPago = descripcionTipoPago);
	}

	public String getPaisPago() {
		return paisPago;
	}

	public void setPaisPago(String paisPago) {
		firePropertyChange("paisPago", this.paisPago, this.paisPago = paisPago);
	}

	public String getDescripcionPaisPago() {
		return descripcionPaisPago;
	}

	public void setDescripcionPaisPago(String descripcionPaisPago) {
		firePropertyChange("descripcionPaisPago", this.descripcionPaisPago, this.descripcionPaisPago = descripcionPaisPago);
	}

	public boolean isConvenioDobleTributacion() {
		return convenioDobleTributacion;
	}

	public void setConvenioDobleTributacion(boolean convenioDobleTributacion) {
		firePropertyChange("convenioDobleTributacion", this.convenioDobleTributacion,
				this.convenioDobleTributacion = convenioDobleTributacion);
	}

	public boolean isSujetoNormaLegal() {
		return sujetoNormaLegal;
	}

	public void setSujetoNormaLegal(boolean sujetoNormaLegal) {
		firePropertyChange("sujetoNormaLegal", this.sujetoNormaLegal, this.sujetoNormaLegal = sujetoNormaLegal);
	}
}
