package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.Modelo;

import java.util.Objects;

/**
 * Forma de pago de una compra. Dos formas de pago son iguales si tienen el mismo tipo.
 */
public class FormaPago extends Modelo {

	private static final long serialVersionUID = 1L;

	private String tipoFormaPago;
	private String descripcionTipoFormaPago;

	/**
	 * Copia todos los campos de la otra forma de pago.
	 */
	public void actualizarInformacion(FormaPago otro) {
		setTipoFormaPago(otro.getTipoFormaPago());
		setDescripcionTipoFormaPago(otro.getDescripcionTipoFormaPago());
	}

	@Override
	public boolean equals(Object objeto) {
		return objeto instanceof FormaPago && Objects.equals(tipoFormaPago, ((FormaPago) objeto).tipoFormaPago);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(tipoFormaPago);
	}

	public String getTipoFormaPago() {
		return tipoFormaPago;
	}

	public void setTipoFormaPago(String tipoFormaPago) {
		firePropertyChange("tipoFormaPago", this.tipoFormaPago, this.tipoFormaPago = tipoFormaPago);
	}

	public String getDescripcionTipoFormaPago() {
		return descripcionTipoFormaPago;
	}

	public void setDescripcionTipoFormaPago(String descripcionTipoFormaPago) {
		firePropertyChange("descripcionTipoFormaPago", this.descripcionTipoFormaPago,
				this.descripcionTipoFormaPago = descripcionTipoFormaPago);
	}
}
