package ec.gob.sri.dimm.ats.ui.editores;

import ec.gob.sri.dimm.api.ui.editores.InputEditorModeloBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;

/**
 * Datos de entrada del editor del anexo transaccional: identifican el anexo por contribuyente y
 * período, e indican el tipo de declaración que decide las páginas que muestra el editor.
 */
public class InputEditorATS extends InputEditorModeloBase<Iva> {

	private final String identificacion;
	private final String anio;
	private final String mes;
	private final String razonSocial;
	private final TipoDeclaracion tipo;

	public InputEditorATS(String identificacion, String anio, String mes, String razonSocial, TipoDeclaracion tipo) {
		this.identificacion = identificacion;
		this.anio = anio;
		this.mes = mes;
		this.razonSocial = razonSocial;
		this.tipo = tipo;
	}

	/**
	 * @return el tipo de declaración del anexo.
	 */
	public TipoDeclaracion getTipo() {
		return tipo;
	}

	/**
	 * @return el RUC y el período del anexo, por ejemplo "1790012345001 - 03/2013".
	 */
	@Override
	public String getName() {
		return identificacion + " - " + mes + "/" + anio;
	}

	/**
	 * @return la razón social seguida del RUC y el período.
	 */
	@Override
	public String getToolTipText() {
		return razonSocial + " (" + getName() + ")";
	}
}
