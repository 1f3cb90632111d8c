package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Catálogo de conceptos de retención en la fuente del impuesto a la renta vigentes en un período.
 * El valor de cada elemento es {código, porcentaje fijo}; el porcentaje es null cuando lo ingresa
 * el usuario.
 */
public class ModeloValoresAir {

	/**
	 * Conceptos: código, porcentaje fijo o null, nombre, vigente desde y hasta (año * 100 + mes).
	 */
	private static final String[][] CONCEPTOS = {
			{ "300", "10.00", "Honorarios y servicios profesionales", "200001", "999912" },
			{ "301", "2.00", "Servicios en general", "200001", "999912" },
			{ "302", "1.00", "Compra de bienes muebles", "200001", "999912" },
			{ "303", "8.00", "Arrendamiento de inmuebles", "200001", "999912" },
			{ "305", "1.00", "Transporte de carga o pasajeros", "200001", "999912" },
			{ "398", "1.00", "Otras retenciones del régimen anterior", "200001", "201212" },
			{ "399", null, "Otras retenciones con porcentaje variable", "200001", "999912" },
			{ ConstantesUI.DIVIDENDO_NATURALES, null, "Dividendos pagados a personas naturales residentes", "201301", "999912" },
			{ ConstantesUI.DIVIDENDO_SOCIEDADES, null, "Dividendos pagados a sociedades residentes", "201301", "999912" },
			{ ConstantesUI.DIVIDENDOS, null, "Dividendos pagados al exterior", "200001", "999912" } };

	private final int periodo;
	private List<ElementoNombreValor<String[]>> tiposDeConceptos = new ArrayList<ElementoNombreValor<String[]>>();

	/**
	 * @param mes mes del período declarado, de 1 a 12
	 * @param anio año del período declarado
	 */
	public ModeloValoresAir(int mes, int anio) {
		this.periodo = anio * 100 + mes;
	}

	/**
	 * Llena la lista con los conceptos vigentes en el período.
	 */
	public void inicializar() {
		tiposDeConceptos = new ArrayList<ElementoNombreValor<String[]>>();
		for (String[] concepto : CONCEPTOS) {
			if (Integer.parseInt(concepto[3]) <= periodo && periodo <= Integer.parseInt(concepto[4])) {
				tiposDeConceptos.add(new ElementoNombreValor<String[]>(concepto[2], new String[] { concepto[0], concepto[1] }));
			}
		}
	}

	/**
	 * @return el elemento de la lista con el código de concepto, o null.
	 */
	public ElementoNombreValor<String[]> obtenerTipoConcepto(String codigo) {
		return tiposDeConceptos.stream().filter(e -> e.getValor()[0].equals(codigo)).findFirst().orElse(null);
	}

	public List<ElementoNombreValor<String[]>> getTiposDeConceptos() {
		return tiposDeConceptos;
	}
}
