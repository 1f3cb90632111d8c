/*
 * Pairs a client's sujeto with the list of its sale vouchers. Copying rebuilds that list with
 * owned copies, and adding or removing fires a "comprobantes" change. Equality and hashing go only
 * through the sujeto, so the vouchers do not affect them.
 */
package ec.gob.sri.dimm.ats.modelo.obj.ventas;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Cliente de ventas con sus comprobantes de venta. Dos clientes son iguales si lo son sus sujetos.
 */
public class Cliente extends Modelo {

	private static final long serialVersionUID = 1L;

	private Sujeto cliente = new Sujeto();
	private final List<ComprobanteVenta> comprobantes = new ArrayList<ComprobanteVenta>();

	public Cliente() {
		cliente.setPropietario(this);
	}

	/**
	 * Copia el sujeto y una copia de cada comprobante del otro cliente.
	 */
	public void actualizarInformacion(Cliente otro) {
		cliente.actualizarInformacion(otro.getCliente());
		comprobantes.clear();
		// Each copy is a new ComprobanteVenta owned by this client, so the list never holds the
		// other client's instances.
		for (ComprobanteVenta comprobante : otro.getComprobantes()) {
			ComprobanteVenta copia = new ComprobanteVenta();
			copia.actualizarInformacion(comprobante);
			copia.setPropietario(this);
			comprobantes.add(copia);
		}
		firePropertyChange("comprobantes", null, comprobantes);
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		cliente.validar(resultado, contexto);
	}

	@Override
	public boolean equals(Object objeto) {
		// Relies on Sujeto's own equals. Two clients with null sujetos are equal, and hashCode
		// gives 0 for a null sujeto.
		return objeto instanceof Cliente && Objects.equals(cliente, ((Cliente) objeto).cliente);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(cliente);
	}

	public Sujeto getCliente() {
		return cliente;
	}

	public void setCliente(Sujeto cliente) {
		// Unlike the constructor, this does not set the new sujeto's owner.
		firePropertyChange("cliente", this.cliente, this.cliente = cliente);
	}

	public List<ComprobanteVenta> getComprobantes() {
		return comprobantes;
	}

	public void agregarComprobante(ComprobanteVenta comprobante) {
		comprobante.setPropietario(this);
		comprobantes.add(comprobante);
		firePropertyChange("comprobantes", null, comprobantes);
	}

	public void eliminarComprobante(ComprobanteVenta comprobante) {
		// The event fires even when the voucher was not in the list.
		comprobantes.remove(comprobante);
		firePropertyChange("comprobantes", null, comprobantes);
	}
}
