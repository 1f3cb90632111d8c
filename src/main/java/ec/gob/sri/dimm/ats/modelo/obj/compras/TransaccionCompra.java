/*
 * Models one purchase: voucher header fields, a supplier, the voucher values, a local or foreign
 * payment, a withholding voucher and a list of withholding details. The constructor makes this
 * purchase the owner of the four nested objects. agregarDetalleAir and the copy loop in
 * actualizarInformacion do the same for each detail. validar uses the context to choose between a
 * payment-screen pass and a header pass. actualizarInformacion copies another purchase into this
 * instance and keeps its own nested objects, updating them in place.
 */
package ec.gob.sri.dimm.ats.modelo.obj.compras;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.PagoLocalExterior;
import ec.gob.sri.dimm.ats.modelo.util.InfoPantallas;
import ec.gob.sri.dimm.ats.modelo.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Una compra: comprobante, proveedor, valores, pago local o exterior, comprobante de retención y
 * detalles de retención en la fuente. Su propietario es el {@link Iva}.
 */
public class TransaccionCompra extends Modelo {

	private static final long serialVersionUID = 1L;

	private String tipoComprobante;
	private String descripcionTipoComprobante;
	private String establecimiento;
	private String puntoEmision;
	private String secuencial;
	private String numAutorizacion;
	private Date fechaEmision;
	/**
	 * The nested objects are final and created once. actualizarInformacion copies into them
	 * instead of replacing them, so references held elsewhere still point at this purchase's data.
	 */
	private final Proveedor proveedor = new Proveedor();
	private final ValoresComprobanteVenta valores = new ValoresComprobanteVenta();
	private final PagoLocalExterior pagoLocalExterior = new PagoLocalExterior();
	private final ComprobanteRetencion comprobanteRetencion = new ComprobanteRetencion();
	/**
	 * The getter returns this live list. agregarDetalleAir and eliminarDetalleAir change it and
	 * also fire the "detallesAir" event.
	 */
	private final List<DetalleAirCompras> detallesAir = new ArrayList<DetalleAirCompras>();

	public TransaccionCompra() {
		// Ownership is set in the constructor, so the nested objects are linked before any copy or
		// validation.
		proveedor.setPropietario(this);
		valores.setPropietario(this);
		pagoLocalExterior.setPropietario(this);
		comprobanteRetencion.setPropietario(this);
	}

	/**
	 * Copia todos los campos de la otra compra, sus objetos anidados y una copia de cada detalle de
	 * retención.
	 */
	public void actualizarInformacion(TransaccionCompra otro) {
		setTipoComprobante(otro.getTipoComprobante());
		setDescripcionTipoComprobante(otro.getDescripcionTipoComprobante());
		setEstablecimiento(otro.getEstablecimiento());
		setPuntoEmision(otro.getPuntoEmision());
		setSecuencial(otro.getSecuencial());
		setNumAutorizacion(otro.getNumAutorizacion());
		setFechaEmision(otro.getFechaEmision());
		proveedor.actualizarInformacion(otro.getProveedor());
		valores.actualizarInformacion(otro.getValores());
		pagoLocalExterior.actualizarInformacion(otro.getPagoLocalExterior());
		comprobanteRetencion.actualizarInformacion(otro.getComprobanteRetencion());
		// The list is cleared and rebuilt with new detail objects instead of sharing the other
		// purchase's, so the two purchases hold distinct detail instances.
		detallesAir.clear();
		for (DetalleAirCompras detalle : otro.getDetallesAir()) {
			DetalleAirCompras copia = new DetalleAirCompras();
			copia.actualizarInformacion(detalle);
			// After the field copy, the owner is set to this purchase explicitly.
			copia.setPropietario(this);
			detallesAir.add(copia);
		}
		// The list is the same instance before and after the change, so null is passed as the old
		// value to mark that it changed.
		firePropertyChange("detallesAir", null, detallesAir);
	}

	/**
	 * Con el contexto {@link InfoPantallas#COMPRA_PAGO_LOCAL} valida solo el pago (desde 2013) y el
	 * comprobante de retención; sin él, los datos del comprobante de la compra.
	 */
	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// A non-null context entry under the COMPRA_PAGO_LOCAL key selects the payment-screen
		// pass, which returns early and skips every header field. No branch calls validar on the
		// supplier, the values or the details.
		if (contexto != null && contexto.obtener(InfoPantallas.COMPRA_PAGO_LOCAL.toString()) != null) {
			// The payment is checked only on an Iva root from the 2013 version on. In this branch
			// the withholding voucher is always checked.
			if (getRaizModelo() instanceof Iva iva && iva.esAnexoDesdeVersion2013()) {
				pagoLocalExterior.validar(resultado, contexto);
			}
			comprobanteRetencion.validar(resultado, contexto);
			return;
		}
		// Header pass: each check is independent of the others, so several failures can be
		// reported together.
		Util.validarRequerido(resultado, tipoComprobante, "Tipo de Comprobante");
		Util.validarSerie(resultado, establecimiento, "Establecimiento");
		Util.validarSerie(resultado, puntoEmision, "Punto de Emisión");
		Util.validarSecuencial(resultado, secuencial, "Secuencial");
		Util.validarAutorizacion(resultado, numAutorizacion, "N° Autorización");
		// The date limit is checked only when validarRequerido accepted the date and the root
		// model is an Iva.
		if (Util.validarRequerido(resultado, fechaEmision, "Fecha de Emisión") && getRaizModelo() instanceof Iva iva) {
			// The declared-period calendar is moved forward one month to give the first instant
			// that is out of range. For example, a calendar at 1 March becomes 1 April.
			Calendar finPeriodo = iva.getFechaPeriodoDeclarado();
			finPeriodo.add(Calendar.MONTH, 1);
			// Using !before means a date equal to the limit also fails. With the limit at 1 April,
			// 31 March passes and 1 April fails.
			if (!fechaEmision.before(finPeriodo.getTime())) {
				resultado.fallarValidacion("El campo Fecha de Emisión no puede ser posterior al período declarado");
			}
		}
	}

	public String getTipoComprobante() {
		return tipoComprobante;
	}

	public void setTipoComprobante(String tipoComprobante) {
		firePropertyChange("tipoComprobante", this.tipoComprobante, this.tipoComprobante = tipoComprobante);
	}

	public String getDescripcionTipoComprobante() {
		return descripcionTipoComprobante;
	}

	public void setDescripcionTipoComprobante(String descripcionTipoComprobante) {
		firePropertyChange("descripcionTipoComprobante", this.descripcionTipoComprobante,
				this.descripcionTipoComprobante = descripcionTipoComprobante);
	}

	public String getEstablecimiento() {
		return establecimiento;
	}

	public void setEstablecimiento(String establecimiento) {
		firePropertyChange("establecimiento", this.establecimiento, this.establecimiento = establecimiento);
	}

	public String getPuntoEmision() {
		return puntoEmision;
	}

	public void setPuntoEmision(String puntoEmision) {
		firePropertyChange("puntoEmision", this.puntoEmision, this.puntoEmision = puntoEmision);
	}

	public String getSecuencial() {
		return secuencial;
	}

	public void setSecuencial(String secuencial) {
		firePropertyChange("secuencial", this.secuencial, this.secuencial = secuencial);
	}

	public String getNumAutorizacion() {
		return numAutorizacion;
	}

	public void setNumAutorizacion(String numAutorizacion) {
		firePropertyChange("numAutorizacion", this.numAutorizacion, this.numAutorizacion = numAutorizacion);
	}

	public Date getFechaEmision() {
		return fechaEmision;
	}

	public void setFechaEmision(Date fechaEmision) {
		firePropertyChange("fechaEmision", this.fechaEmision, this.fechaEmision = fechaEmision);
	}

	public Proveedor getProveedor() {
		return proveedor;
	}

	public ValoresComprobanteVenta getValores() {
		return valores;
	}

	public PagoLocalExterior getPagoLocalExterior() {
		return pagoLocalExterior;
	}

	public ComprobanteRetencion getComprobanteRetencion() {
		return comprobanteRetencion;
	}

	public List<DetalleAirCompras> getDetallesAir() {
		return detallesAir;
	}

	public void agregarDetalleAir(DetalleAirCompras detalle) {
		// The owner is set before the detail is added, so the detail is never in the list without
		// an owner.
		detalle.setPropietario(this);
		detallesAir.add(detalle);
		firePropertyChange("detallesAir", null, detallesAir);
	}

	public void eliminarDetalleAir(DetalleAirCompras detalle) {
		// remove drops the first element that equals the argument. If there is no match the list
		// stays the same, but the event still fires.
		detallesAir.remove(detalle);
		firePropertyChange("detallesAir", null, detallesAir);
	}
}
