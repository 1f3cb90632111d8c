package ec.gob.sri.dimm.ats.modelo.obj.asistente.fideicomiso.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.recap.valores.ModeloValoresPagoLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * Catálogos de los beneficiarios de fideicomisos: tipos de pago, países, tipos de identificación y
 * tipos de fideicomiso con su porcentaje de retención.
 */
public class ModeloValoresBeneficiario {

	private List<ElementoNombreValor<String>> tiposPagos = new ArrayList<ElementoNombreValor<String>>();
	private List<ElementoNombreValor<String>> paises = new ArrayList<ElementoNombreValor<String>>();
	private List<ElementoNombreValor<String>> tiposIdentificacion = new ArrayList<ElementoNombreValor<String>>();
	private List<ElementoNombreValor<String>> tiposFideicomiso = new ArrayList<ElementoNombreValor<String>>();

	public void inicializar() {
		ModeloValoresPagoLocal valoresPago = new ModeloValoresPagoLocal();
		valoresPago.inicializar();
		tiposPagos = valoresPago.getTiposPagos();
		paises = valoresPago.getPaises();
		tiposIdentificacion = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("RUC", "R"),
				new ElementoNombreValor<String>("Cédula", "C"),
				new ElementoNombreValor<String>("Pasaporte", "P")));
		tiposFideicomiso = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("Fideicomiso mercantil", "01"),
				new ElementoNombreValor<String>("Fondo de inversión", "02"),
				new ElementoNombreValor<String>("Fondo complementario", "03")));
	}

	/**
	 * @return el porcentaje de retención del tipo de fideicomiso, o "0.00" si el tipo no existe.
	 */
	public String cargarPorcentajeFideicomiso(String tipoFideicomiso) {
		return switch (String.valueOf(tipoFideicomiso)) {
		case "01" -> "10.00";
		case "02" -> "5.00";
		case "03" -> "2.00";
		default -> "0.00";
		};
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerTipoPago(String codigo) {
		return tiposPagos.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerPais(String codigo) {
		return paises.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerTipoIdentificacion(String codigo) {
		return tiposIdentificacion.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	/**
	 * @return el elemento del catálogo con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerTipoFideicomiso(String codigo) {
		return tiposFideicomiso.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	public List<ElementoNombreValor<String>> getTiposPagos() {
		return tiposPagos;
	}

	public List<ElementoNombreValor<String>> getPaises() {
		return paises;
	}

	public List<ElementoNombreValor<String>> getTiposIdentificacion() {
		return tiposIdentificacion;
	}

	public List<ElementoNombreValor<String>> getTiposFideicomiso() {
		return tiposFideicomiso;
	}
}
