/*
 * Catalog of purchase payment methods as name and code pairs, empty until inicializar fills it.
 * obtenerFormaPago looks up an entry by its code in that list.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;

import java.util.ArrayList;
import java.util.List;

/**
 * Catálogo de formas de pago de las compras.
 */
public class ModeloValoresFormaPago {

	private List<ElementoNombreValor<String>> formasPago = new ArrayList<ElementoNombreValor<String>>();

	public void inicializar() {
		// Each call replaces the list with a new mutable copy of the six entries, so a list
		// fetched earlier through getFormasPago keeps its old contents.
		formasPago = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("Efectivo", "01"),
				new ElementoNombreValor<String>("Cheque", "02"),
				new ElementoNombreValor<String>("Transferencia bancaria", "03"),
				new ElementoNombreValor<String>("Tarjeta de crédito", "04"),
				new ElementoNombreValor<String>("Tarjeta de débito", "05"),
				new ElementoNombreValor<String>("Compensación de deudas", "06")));
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerFormaPago(String codigo) {
		// Linear search for the first entry whose code equals codigo; it returns null for an
		// unknown or null code, and for any code before inicializar has run.
		return formasPago.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	public List<ElementoNombreValor<String>> getFormasPago() {
		return formasPago;
	}
}
