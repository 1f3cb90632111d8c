/*
 * Supplier data for a purchase: identification kind and number, supplier kind, and a related-party
 * flag. Descriptions are stored next to their codes for display. validar checks that the
 * identification kind is present before anything else, then checks the number against that kind
 * and, in some cases, the supplier kind. TransaccionCompra creates one instance per purchase and
 * sets itself as the owner.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

/**
 * Proveedor de una compra. Con pasaporte ("P"), desde 2013 se informa el tipo de proveedor y si es
 * parte relacionada.
 */
public class Proveedor extends Modelo {

	private static final long serialVersionUID = 1L;

	private String tipoIdentificacion;
	private String descripcionTipoIdentificacion;
	private String identificacion;
	private String tipoProveedor;
	private String descripcionTipoProveedor;
	/**
	 * Being a primitive, the flag defaults to false and can never be null. validar does not check
	 * it.
	 */
	private boolean parteRelacionada;

	/**
	 * Copia todos los campos del otro proveedor.
	 */
	public void actualizarInformacion(Proveedor otro) {
		// Codes and their descriptions are copied as separate fields, so the copy shows the same
		// text as the source.
		setTipoIdentificacion(otro.getTipoIdentificacion());
		setDescripcionTipoIdentificacion(otro.getDescripcionTipoIdentificacion());
		setIdentificacion(otro.getIdentificacion());
		setTipoProveedor(otro.getTipoProveedor());
		setDescripcionTipoProveedor(otro.getDescripcionTipoProveedor());
		setParteRelacionada(otro.isParteRelacionada());
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// The number and the supplier kind are checked only when validarRequerido returns true for
		// the identification kind.
		if (Util.validarRequerido(resultado, tipoIdentificacion, "Tipo Id. Proveedor")) {
			// validarIdentificacion reports its result by return value rather than through
			// resultado. A non-null message is added to the result as a failure.
			String error = Util.validarIdentificacion(tipoIdentificacion, identificacion);
			if (error != null) {
				resultado.fallarValidacion(error);
			}
			// Supplier kind is required only for passport ("P") holders, and only when the root
			// model is an Iva from the 2013 version on. For any other identification kind it may
			// stay null.
			if (ConstantesUI.PASAPORTE.equals(tipoIdentificacion) && getRaizModelo() instanceof Iva iva
					&& iva.esAnexoDesdeVersion2013()) {
				Util.validarRequerido(resultado, tipoProveedor, "Tipo de Proveedor");
			}
		}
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

	public String getTipoProveedor() {
		return tipoProveedor;
	}

	public void setTipoProveedor(String tipoProveedor) {
		firePropertyChange("tipoProveedor", this.tipoProveedor, this.tipoProveedor = tipoProveedor);
	}

	public String getDescripcionTipoProveedor() {
		return descripcionTipoProveedor;
	}

	public void setDescripcionTipoProveedor(String descripcionTipoProveedor) {
		firePropertyChange("descripcionTipoProveedor", this.descripcionTipoProveedor,
				this.descripcionTipoProveedor = descripcionTipoProveedor);
	}

	public boolean isParteRelacionada() {
		return parteRelacionada;
	}

	public void setParteRelacionada(boolean parteRelacionada) {
		// The boolean values are passed to the event as boxed objects.
		firePropertyChange("parteRelacionada", this.parteRelacionada, this.parteRelacionada = parteRelacionada);
	}
}
