/*
 * Gathers a recap's establishment data with a consumption, a local or foreign payment, a
 * withholding voucher and a list of source-withholding details. The three nested objects are final
 * and are linked to this recap as owner in the constructor. The detail list is rebuilt in
 * actualizarInformacion and changed through agregarDetalleAir and eliminarDetalleAir, and each of
 * these fires a "detallesAir" change. validar chooses what to check from the validation context,
 * so the same object is checked differently on different screens.
 */
package ec.gob.sri.dimm.ats.modelo.obj.recap;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.DetalleAir;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Recap de un establecimiento afiliado: datos del establecimiento, consumo, pago local o exterior,
 * comprobante de retención y detalles de retención en la fuente. Su propietario es el {@link Iva}.
 */
public class Recap extends Modelo {

	private static final long serialVersionUID = 1L;

	private String rucEstablecimiento;
	private String numeroRecap;
	private Date fechaPago;
	private final Consumo consumo = new Consumo();
	private final PagoLocalExterior pagoLocaExterior = new PagoLocalExterior();
	private final ComprobanteRetencion comprobanteRetencion = new ComprobanteRetencion();
	private final List<DetalleAir> detallesAir = new ArrayList<DetalleAir>();

	public Recap() {
		consumo.setPropietario(this);
		pagoLocaExterior.setPropietario(this);
		comprobanteRetencion.setPropietario(this);
	}

	/**
	 * Copia todos los campos de la otra recap, sus objetos anidados y una copia de cada detalle de
	 * retención.
	 */
	public void actualizarInformacion(Recap otro) {
		setRucEstablecimiento(otro.getRucEstablecimiento());
		setNumeroRecap(otro.getNumeroRecap());
		setFechaPago(otro.getFechaPago());
		// The nested objects are updated in place rather than replaced, so they keep this recap as
		// their owner.
		consumo.actualizarInformacion(otro.getConsumo());
		pagoLocaExterior.actualizarInformacion(otro.getPagoLocaExterior());
		comprobanteRetencion.actualizarInformacion(otro.getComprobanteRetencion());
		// Empties the list and refills it with new DetalleAir objects copied from the other
		// recap's and owned by this one.
		detallesAir.clear();
		for (DetalleAir detalle : otro.getDetallesAir()) {
			DetalleAir copia = new DetalleAir();
			copia.actualizarInformacion(detalle);
			copia.setPropietario(this);
			detallesAir.add(copia);
		}
		firePropertyChange("detallesAir", null, detallesAir);
	}

	/**
	 * Con el contexto {@link InfoPantallas#RECAP_PAGO_LOCAL} valida solo el pago (desde 2013) y el
	 * comprobante de retención; sin él, los datos del establecimiento.
	 */
	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// The context key is the constant's name, and only a non-null value under it matters. On
		// that screen the establishment fields are skipped. The payment is checked only when the
		// root is an Iva whose esAnexoDesdeVersion2013 returns true, while the voucher is always
		// checked.
		if (contexto != null && contexto.obtener(InfoPantallas.RECAP_PAGO_LOCAL.toString()) != null) {
			if (getRaizModelo() instanceof Iva iva && iva.esAnexoDesdeVersion2013()) {
				pagoLocaExterior.validar(resultado, contexto);
			}
			comprobanteRetencion.validar(resultado, contexto);
			return;
		}
		// The && short-circuits, so matches only runs on a present value. Null or blank gives the
		// required message, and a 12-digit "179000000001" gives the 13-digit message. Neither
		// branch checks the consumption or the details.
		if (Util.validarRequerido(resultado, rucEstablecimiento, "RUC del Establecimiento")
				&& !rucEstablecimiento.matches("\\d{13}")) {
			resultado.fallarValidacion("El campo RUC del Establecimiento debe tener 13 dígitos");
		}
		Util.validarRequerido(resultado, numeroRecap, "Número de Recap");
		Util.validarRequerido(resultado, fechaPago, "Fecha de Pago");
	}

	public String getRucEstablecimiento() {
		return rucEstablecimiento;
	}

	public void setRucEstablecimiento(String rucEstablecimiento) {
		firePropertyChange("rucEstablecimiento", this.rucEstablecimiento, this.rucEstablecimiento = rucEstablecimiento);
	}

	public String getNumeroRecap() {
		return numeroRecap;
	}

	public void setNumeroRecap(String numeroRecap) {
		firePropertyChange("numeroRecap", this.numeroRecap, this.numeroRecap = numeroRecap);
	}

	public Date getFechaPago() {
		return fechaPago;
	}

	public void setFechaPago(Date fechaPago) {
		firePropertyChange("fechaPago", this.fechaPago, this.fechaPago = fechaPago);
	}

	public Consumo getConsumo() {
		return consumo;
	}

	public PagoLocalExterior getPagoLocaExterior() {
		return pagoLocaExterior;
	}

	public ComprobanteRetencion getComprobanteRetencion() {
		return comprobanteRetencion;
	}

	public List<DetalleAir> getDetallesAir() {
		return detallesAir;
	}

	public void agregarDetalleAir(DetalleAir detalle) {
		detalle.setPropietario(this);
		detallesAir.add(detalle);
		firePropertyChange("detallesAir", null, detallesAir);
	}

	public void eliminarDetalleAir(DetalleAir detalle) {
		detallesAir.remove(detalle);
		firePropertyChange("detallesAir", null, detallesAir);
	}
}
