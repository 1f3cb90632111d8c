/*
 * Two catalogs of name and code pairs, one for identification types and one for supplier types,
 * both empty until inicializar fills them. Each lookup method searches only its own catalog, so
 * the same code could appear in both without the two clashing.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.compras.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;

import java.util.ArrayList;
import java.util.List;

/**
 * Catálogos de tipos de identificación y de tipos de proveedor.
 */
public class ModeloValoresProveedor {

	private List<ElementoNombreValor<String>> tiposIdentificacion = new ArrayList<ElementoNombreValor<String>>();
	private List<ElementoNombreValor<String>> tiposProveedor = new ArrayList<ElementoNombreValor<String>>();

	public void inicializar() {
		// Replaces both lists with new mutable copies; lists fetched earlier through the getters
		// are not updated.
		tiposIdentificacion = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("RUC", "R"),
				new ElementoNombreValor<String>("Cédula", "C"),
				new ElementoNombreValor<String>("Pasaporte", "P")));
		tiposProveedor = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("Persona natural", "01"),
				new ElementoNombreValor<String>("Sociedad", "02")));
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerTipoIdentificacion(String codigo) {
		// Returns the first identification type whose code equals codigo, such as "C" for the
		// second entry, or null when none matches or inicializar has not run.
		return tiposIdentificacion.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerTipoProveedor(String codigo) {
		// Searches only the supplier catalog, so "01" finds the first supplier type here, and a
		// code such as "R" returns null.
		return tiposProveedor.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	public List<ElementoNombreValor<String>> getTiposIdentificacion() {
		return tiposIdentificacion;
	}

	public List<ElementoNombreValor<String>> getTiposProveedor() {
		return tiposProveedor;
	}
}
