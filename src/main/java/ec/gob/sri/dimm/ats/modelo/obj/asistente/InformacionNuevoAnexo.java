/*
 * Holds what the new-annex wizard gathers: the taxpayer, set and announced through its setter, and
 * one period object created with the wizard data. The period object is final and has this object
 * as its owner from construction, so pages edit it in place rather than replacing it.
 */
package ec.gob.sri.dimm.ats.modelo.obj.asistente;

import ec.gob.sri.dimm.api.modelo.Contribuyente;
import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.ats.modelo.obj.DatosDeclaracion;

/**
 * Datos que reúnen las páginas del asistente de un anexo nuevo: contribuyente, período y tipo.
 */
public class InformacionNuevoAnexo extends Modelo {

	private static final long serialVersionUID = 1L;

	private Contribuyente contribuyente;
	private final DatosDeclaracion datosInformante = new DatosDeclaracion();

	public InformacionNuevoAnexo() {
		// Sets the owner in the constructor because there is no setter that could do it later.
		datosInformante.setPropietario(this);
	}

	public Contribuyente getContribuyente() {
		return contribuyente;
	}

	public void setContribuyente(Contribuyente contribuyente) {
		firePropertyChange("contribuyente", this.contribuyente, this.contribuyente = contribuyente);
	}

	public DatosDeclaracion getDatosInformante() {
		return datosInformante;
	}
}
