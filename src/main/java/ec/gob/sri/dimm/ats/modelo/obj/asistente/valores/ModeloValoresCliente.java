/*
 * Holds the catalog of client identification kinds as name and one-letter code pairs. inicializar
 * fills it, and obtenerTipoIdentificacion searches it by code.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;

import java.util.ArrayList;
import java.util.List;

/**
 * Catálogo de tipos de identificación de los clientes.
 */
public class ModeloValoresCliente {

	private List<ElementoNombreValor<String>> tiposIdentificacionCliente = new ArrayList<ElementoNombreValor<String>>();

	public void inicializar() {
		// Besides R, C and P, this list adds "F" for final consumer. Codes are case-sensitive, so
		// "r" finds nothing.
		tiposIdentificacionCliente = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("RUC", "R"),
				new ElementoNombreValor<String>("Cédula", "C"),
				new ElementoNombreValor<String>("Pasaporte", "P"),
				new ElementoNombreValor<String>("Consumidor final", "F")));
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerTipoIdentificacion(String codigo) {
		// Returns the first element whose code equals the argument; otherwise it returns null.
		return tiposIdentificacionCliente.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	public List<ElementoNombreValor<String>> getTiposIdentificacionCliente() {
		return tiposIdentificacionCliente;
	}
}
