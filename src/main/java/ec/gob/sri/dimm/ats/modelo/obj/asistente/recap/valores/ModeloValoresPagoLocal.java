/*
 * Holds two in-memory catalogs, payment kinds and countries, each a list of display name and code
 * pairs. Both fields start as empty lists and are filled only when inicializar runs, so lookups
 * made before that return null and getters return empty lists. The getters hand out the live list,
 * so a caller that edits it changes what later lookups find. ModeloValoresBeneficiario reuses this
 * class by calling inicializar and then taking both lists.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;

import java.util.ArrayList;
import java.util.List;

/**
 * Catálogos de tipos de pago (local o exterior) y de países, con el código numérico de ISO 3166.
 */
public class ModeloValoresPagoLocal {

	/**
	 * Starting with empty lists means getters never return null, even before inicializar has run.
	 */
	private List<ElementoNombreValor<String>> tiposPagos = new ArrayList<ElementoNombreValor<String>>();
	private List<ElementoNombreValor<String>> paises = new ArrayList<ElementoNombreValor<String>>();

	public void inicializar() {
		// Each call builds a new mutable copy of a fixed list. Lists handed out by earlier getter
		// calls keep their old contents and are no longer the ones searched.
		tiposPagos = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("Local", "01"),
				new ElementoNombreValor<String>("Exterior", "02")));
		// Codes are three-digit strings with leading zeros, so a lookup must pass "032"; "32"
		// finds nothing.
		paises = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("Argentina", "032"),
				new ElementoNombreValor<String>("Bolivia", "068"),
				new ElementoNombreValor<String>("Brasil", "076"),
				new ElementoNombreValor<String>("Canadá", "124"),
				new ElementoNombreValor<String>("Chile", "152"),
				new ElementoNombreValor<String>("China", "156"),
				new ElementoNombreValor<String>("Colombia", "170"),
				new ElementoNombreValor<String>("Costa Rica", "188"),
				new ElementoNombreValor<String>("Francia", "250"),
				new ElementoNombreValor<String>("Alemania", "276"),
				new ElementoNombreValor<String>("Italia", "380"),
				new ElementoNombreValor<String>("Japón", "392"),
				new ElementoNombreValor<String>("México", "484"),
				new ElementoNombreValor<String>("Países Bajos", "528"),
				new ElementoNombreValor<String>("Panamá", "591"),
				new ElementoNombreValor<String>("Perú", "604"),
				new ElementoNombreValor<String>("España", "724"),
				new ElementoNombreValor<String>("Suiza", "756"),
				new ElementoNombreValor<String>("Reino Unido", "826"),
				new ElementoNombreValor<String>("Estados Unidos", "840"),
				new ElementoNombreValor<String>("Uruguay", "858"),
				new ElementoNombreValor<String>("Venezuela", "862")));
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerTipoPago(String codigo) {
		// Scans the list and returns the first element whose code equals the argument. A null or
		// unknown code gives null; for example, "02" returns the "Exterior" element.
		return tiposPagos.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerPais(String codigo) {
		// Matching is exact string equality, so "840" returns the "Estados Unidos" element and
		// "84" returns null.
		return paises.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<ElementoNombreValor<String>> getTiposPagos() {
		return tiposPagos;
	}

	public List<ElementoNombreValor<String>> getPaises() {
		return paises;
	}
}
