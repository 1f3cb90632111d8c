/*
 * Holds one trust's type, description, RUC and repeat flag, plus its list of benefits. The list is
 * final and is reached through getBeneficios, agregarBeneficio and eliminarBeneficio. The last two
 * and actualizarInformacion fire a "beneficios" change after changing it. validar checks only the
 * type and the RUC, not the benefits.
 */
package ec.gob.sri.dimm.ats.modelo.obj.fideicomiso;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Fondo o fideicomiso con sus beneficiarios. Su propietario es el Iva. Al importar se marca como
 * repetido si su tipo ya existe para el mismo RUC.
 */
public class Fideicomiso extends Modelo {

	private static final long serialVersionUID = 1L;

	private String tipoFideicomiso;
	private String descripcionTipoFideicomiso;
	private String rucFideicomiso;
	private boolean fideicomisoRepetido;
	private final List<BeneficioRetencion> beneficios = new ArrayList<BeneficioRetencion>();

	/**
	 * Copia todos los campos del otro fideicomiso y una copia de cada beneficiario.
	 */
	public void actualizarInformacion(Fideicomiso otro) {
		setTipoFideicomiso(otro.getTipoFideicomiso());
		setDescripcionTipoFideicomiso(otro.getDescripcionTipoFideicomiso());
		setRucFideicomiso(otro.getRucFideicomiso());
		setFideicomisoRepetido(otro.isFideicomisoRepetido());
		// Clears the list first so it ends up mirroring the other trust's list. Each entry is a
		// new BeneficioRetencion filled from the original and owned by this trust, so the list
		// never holds the other trust's instances.
		beneficios.clear();
		for (BeneficioRetencion beneficio : otro.getBeneficios()) {
			BeneficioRetencion copia = new BeneficioRetencion();
			copia.actualizarInformacion(beneficio);
			copia.setPropietario(this);
			beneficios.add(copia);
		}
		// Passes null as the old value because the final list is the same object before and after
		// the change.
		firePropertyChange("beneficios", null, beneficios);
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		Util.validarRequerido(resultado, tipoFideicomiso, "Tipo de Fideicomiso");
		// Checked as a RUC: it needs 13 digits ending in 001, and its first two digits must be a
		// province code from 01 to 24 or 30. When the third digit is below 6, the first ten digits
		// must also pass the cédula check digit, so a 12-digit value fails at the first rule. Any
		// message returned is prefixed with the field name.
		String error = Util.validarIdentificacion(ConstantesUI.RUC, rucFideicomiso);
		if (error != null) {
			resultado.fallarValidacion("RUC del Fideicomiso: " + error);
		}
	}

	public String getTipoFideicomiso() {
		return tipoFideicomiso;
	}

	public void setTipoFideicomiso(String tipoFideicomiso) {
		firePropertyChange("tipoFideicomiso", this.tipoFideicomiso, this.tipoFideicomiso = tipoFideicomiso);
	}

	public String getDescripcionTipoFideicomiso() {
		return descripcionTipoFideicomiso;
	}

	public void setDescripcionTipoFideicomiso(String descripcionTipoFideicomiso) {
		firePropertyChange("descripcionTipoFideicomiso", this.descripcionTipoFideicomiso,
				this.descripcionTipoFideicomiso = descripcionTipoFideicomiso);
	}

	public String getRucFideicomiso() {
		return rucFideicomiso;
	}

	public void setRucFideicomiso(String rucFideicomiso) {
		firePropertyChange("rucFideicomiso", this.rucFideicomiso, this.rucFideicomiso = rucFideicomiso);
	}

	public boolean isFideicomisoRepetido() {
		return fideicomisoRepetido;
	}

	public void setFideicomisoRepetido(boolean fideicomisoRepetido) {
		firePropertyChange("fideicomisoRepetido", this.fideicomisoRepetido, this.fideicomisoRepetido = fideicomisoRepetido);
	}

	public List<BeneficioRetencion> getBeneficios() {
		return beneficios;
	}

	public void agregarBeneficio(BeneficioRetencion beneficio) {
		// The owner is set before the entry joins the list. A null benefit throws here, before the
		// list changes.
		beneficio.setPropietario(this);
		beneficios.add(beneficio);
		firePropertyChange("beneficios", null, beneficios);
	}

	public void eliminarBeneficio(BeneficioRetencion beneficio) {
		// Removes only the first equal entry. The event fires even when nothing was removed.
		beneficios.remove(beneficio);
		firePropertyChange("beneficios", null, beneficios);
	}
}
