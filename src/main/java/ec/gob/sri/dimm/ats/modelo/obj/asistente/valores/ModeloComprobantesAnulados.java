/*
 * Holds the fixed catalog of voucher kinds that may be voided, as name and two-digit code pairs.
 * inicializar fills the catalog, and a caller then looks up an entry by its code.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;

import java.util.ArrayList;
import java.util.List;

/**
 * Catálogo de tipos de comprobantes que se pueden anular.
 */
public class ModeloComprobantesAnulados {

	/**
	 * Stays empty until inicializar runs, so lookups before that return null.
	 */
	private List<ElementoNombreValor<String>> tiposDeComprobantes = new ArrayList<ElementoNombreValor<String>>();

	public void inicializar() {
		// The list has no "06" entry, so obtenerTipoComprobante("06") returns null.
		tiposDeComprobantes = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("Factura", "01"),
				new ElementoNombreValor<String>("Nota de venta", "02"),
				new ElementoNombreValor<String>("Liquidación de compra", "03"),
				new ElementoNombreValor<String>("Nota de crédito", "04"),
				new ElementoNombreValor<String>("Nota de débito", "05"),
				new ElementoNombreValor<String>("Comprobante de retención", "07")));
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerTipoComprobante(String codigo) {
		// Returns the first exact match, or null for an unknown or null code.
		return tiposDeComprobantes.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	public List<ElementoNombreValor<String>> getTiposDeComprobantes() {
		return tiposDeComprobantes;
	}
}
