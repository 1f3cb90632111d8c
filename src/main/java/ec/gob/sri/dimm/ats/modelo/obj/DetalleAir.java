/*
 * Holds one income-tax withholding line (concept, base, percentage and amount withheld) and
 * validates it. The concept is required, and when the caller passes a context listing the concepts
 * already entered, a repeated concept is rejected unless it is the one under edit. The three
 * amounts are checked as money text, and the percentage also against an upper bound of 100.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.math.BigDecimal;
import java.util.List;

/**
 * Detalle de retención en la fuente del impuesto a la renta: concepto, base, porcentaje y valor
 * retenido.
 */
public class DetalleAir extends Modelo {

	private static final long serialVersionUID = 1L;

	private String conceptoRetencion;
	private String descripcionConcepto;
	/**
	 * The amounts are kept as text and start at "0.00", so a new line is already filled with
	 * zeros.
	 */
	private String baseImponibleRenta = "0.00";
	private String porcentajeRetencion = "0.00";
	private String valorRetenido = "0.00";

	/**
	 * Copia todos los campos del otro detalle.
	 */
	public void actualizarInformacion(DetalleAir otro) {
		setConceptoRetencion(otro.getConceptoRetencion());
		setDescripcionConcepto(otro.getDescripcionConcepto());
		setBaseImponibleRenta(otro.getBaseImponibleRenta());
		setPorcentajeRetencion(otro.getPorcentajeRetencion());
		setValorRetenido(otro.getValorRetenido());
	}

	/**
	 * Con el contexto {@link InfoPantallas#AIR_EXISTENTES} rechaza un concepto ya registrado,
	 * salvo el que se edita ({@link InfoPantallas#AIR_ACTUAL}).
	 */
	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// The duplicate check runs only when the concept passed its required check and a context
		// was supplied; with a null context only the field checks apply.
		if (Util.validarRequerido(resultado, conceptoRetencion, "Concepto de Retención") && contexto != null) {
			// The context value under this key is cast to a raw list, and contains compares its
			// elements with the concept by equals.
			List<?> existentes = (List<?>) contexto.obtener(InfoPantallas.AIR_EXISTENTES.toString());
			// With existing concepts "A" and "B", editing the line whose current concept is "A"
			// and keeping "A" passes; a new line with concept "A" fails, because the current
			// concept it is compared with is not "A".
			if (existentes != null && existentes.contains(conceptoRetencion)
					&& !conceptoRetencion.equals(contexto.obtener(InfoPantallas.AIR_ACTUAL.toString()))) {
				resultado.fallarValidacion("El concepto de retención ya fue registrado");
			}
		}
		Util.validarMonto(resultado, baseImponibleRenta, "Base Imponible Renta");
		// BigDecimal is built only after validarMonto returns true. compareTo ignores scale, so
		// "100.00" equals 100 and passes, while "100.01" fails.
		if (Util.validarMonto(resultado, porcentajeRetencion, "Porcentaje Retención")
				&& new BigDecimal(porcentajeRetencion).compareTo(new BigDecimal(100)) > 0) {
			resultado.fallarValidacion("El campo Porcentaje Retención debe estar entre 0 y 100");
		}
		Util.validarMonto(resultado, valorRetenido, "Monto de Retención");
	}

	public String getConceptoRetencion() {
		return conceptoRetencion;
	}

	public void setConceptoRetencion(String conceptoRetencion) {
		firePropertyChange("conceptoRetencion", this.conceptoRetencion, this.conceptoRetencion = conceptoRetencion);
	}

	public String getDescripcionConcepto() {
		return descripcionConcepto;
	}

	public void setDescripcionConcepto(String descripcionConcepto) {
		firePropertyChange("descripcionConcepto", this.descripcionConcepto, this.descripcionConcepto = descripcionConcepto);
	}

	public String getBaseImponibleRenta() {
		return baseImponibleRenta;
	}

	public void setBaseImponibleRenta(String baseImponibleRenta) {
		firePropertyChange("baseImponibleRenta", this.baseImponibleRenta, this.baseImponibleRenta = baseImponibleRenta);
	}

	public String getPorcentajeRetencion() {
		return porcentajeRetencion;
	}

	public void setPorcentajeRetencion(String porcentajeRetencion) {
		firePropertyChange("porcentajeRetencion", this.porcentajeRetencion, this.porcentajeRetencion = porcentajeRetencion);
	}

	public String getValorRetenido() {
		return valorRetenido;
	}

	public void setValorRetenido(String valorRetenido) {
		firePropertyChange("valorRetenido", this.valorRetenido, this.valorRetenido = valorRetenido);
	}
}
