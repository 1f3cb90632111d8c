/*
 * Root of the annex model: holds the informant's identification and name, the declared period, and
 * one list per section of the annex. Each agregar method marks this object as the record's owner,
 * adds it and announces the list change; each eliminar method removes by equals and announces the
 * change. The period helpers parse the year and month text of DatosDeclaracion, so they assume
 * that object already holds valid digits. validar checks only the informant fields and the period,
 * not the records in the lists.
 */
package ec.gob.sri.dimm.ats.modelo.obj;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.exportaciones.Exportacion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.obj.rendimientos.ComprobanteRendimiento;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Cliente;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Anexo transaccional completo: informante, período y las listas de cada sección. Es la raíz del
 * modelo y el propietario de los registros de cada lista.
 */
public class Iva extends Modelo {

	private static final long serialVersionUID = 1L;

	private String identificacion;
	private String razonSocial;
	private DatosDeclaracion datosDeclaracion;
	/**
	 * The lists are final and created once; inicializar empties them in place, so references to
	 * them held elsewhere stay valid.
	 */
	private final List<TransaccionCompra> compras = new ArrayList<TransaccionCompra>();
	private final List<Cliente> clientes = new ArrayList<Cliente>();
	private final List<Establecimiento> ventasEstablecimiento = new ArrayList<Establecimiento>();
	private final List<Exportacion> exportaciones = new ArrayList<Exportacion>();
	private final List<ComprobanteAnulado> comprobantesAnulados = new ArrayList<ComprobanteAnulado>();
	private final List<Recap> recaps = new ArrayList<Recap>();
	private final List<ComprobanteRendimiento> rendimientos = new ArrayList<ComprobanteRendimiento>();
	private final List<Fideicomiso> fideicomisos = new ArrayList<Fideicomiso>();

	public Iva() {
		// Creates the period at construction so datosDeclaracion is never null for validar or the
		// period helpers.
		setDatosDeclaracion(new DatosDeclaracion());
	}

	/**
	 * Vacía las listas de todas las secciones.
	 */
	public void inicializar() {
		// Only the section lists are emptied; identificacion, razonSocial and datosDeclaracion
		// keep their values.
		compras.clear();
		clientes.clear();
		ventasEstablecimiento.clear();
		exportaciones.clear();
		comprobantesAnulados.clear();
		recaps.clear();
		rendimientos.clear();
		fideicomisos.clear();
	}

	/**
	 * @return true si el año declarado es desde el año de cambio de validaciones (2013).
	 */
	public boolean esAnexoDesdeVersion2013() {
		// Integer.parseInt throws NumberFormatException when the year is null or not digits, so
		// call this only after the period has passed validation.
		return Integer.parseInt(datosDeclaracion.getAnio()) >= ConstantesUI.ANIO_CAMBIO_VALIDACIONES;
	}

	/**
	 * @return el primer día del mes declarado.
	 */
	public Calendar getFechaPeriodoDeclarado() {
		Calendar fecha = Calendar.getInstance();
		// clear resets every field, including hour, minutes, seconds and milliseconds, so the
		// result is midnight of the first day.
		fecha.clear();
		// Calendar months count from zero, so the month text is reduced by one: "03" gives 2, the
		// third month, with the day set to 1.
		fecha.set(Integer.parseInt(datosDeclaracion.getAnio()), Integer.parseInt(datosDeclaracion.getMes()) - 1, 1);
		return fecha;
	}

	@Override
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
		// validarIdentificacion returns null when the number is valid for the given type, or else
		// an error text, which is reported with a prefix naming the informant.
		String error = Util.validarIdentificacion(ConstantesUI.RUC, identificacion);
		if (error != null) {
			resultado.fallarValidacion("RUC del informante: " + error);
		}
		Util.validarRequerido(resultado, razonSocial, "Razón Social");
		// Period messages go into the same result, so one call collects the errors of the
		// informant and of the period.
		datosDeclaracion.validar(resultado, contexto);
	}

	public String getIdentificacion() {
		return identificacion;
	}

	public void setIdentificacion(String identificacion) {
		firePropertyChange("identificacion", this.identificacion, this.identificacion = identificacion);
	}

	public String getRazonSocial() {
		return razonSocial;
	}

	public void setRazonSocial(String razonSocial) {
		firePropertyChange("razonSocial", this.razonSocial, this.razonSocial = razonSocial);
	}

	public DatosDeclaracion getDatosDeclaracion() {
		return datosDeclaracion;
	}

	public void setDatosDeclaracion(DatosDeclaracion datosDeclaracion) {
		// The owner is set before the field changes; a null argument throws NullPointerException
		// here, before anything is stored.
		datosDeclaracion.setPropietario(this);
		firePropertyChange("datosDeclaracion", this.datosDeclaracion, this.datosDeclaracion = datosDeclaracion);
	}

	/**
	 * Returns the live list itself, so items added through it get no owner and raise no event,
	 * unlike agregarCompra.
	 */
	public List<TransaccionCompra> getCompras() {
		return compras;
	}

	public void agregarCompra(TransaccionCompra compra) {
		// The owner is set before the record enters the list, so a listener reacting to the event
		// already sees it linked to this annex.
		compra.setPropietario(this);
		compras.add(compra);
		// The old value passed is null because the list is changed in place and there is no
		// earlier copy to pass.
		firePropertyChange("compras", null, compras);
	}

	public void eliminarCompra(TransaccionCompra compra) {
		// List.remove deletes the first element that is equal by equals, not necessarily the same
		// instance.
		compras.remove(compra);
		firePropertyChange("compras", null, compras);
	}

	public List<Cliente> getClientes() {
		return clientes;
	}

	public void agregarCliente(Cliente cliente) {
		cliente.setPropietario(this);
		clientes.add(cliente);
		firePropertyChange("clientes", null, clientes);
	}

	public void eliminarCliente(Cliente cliente) {
		clientes.remove(cliente);
		firePropertyChange("clientes", null, clientes);
	}

	public List<Establecimiento> getVentasEstablecimiento() {
		return ventasEstablecimiento;
	}

	public void agregarVentaEstablecimiento(Establecimiento establecimiento) {
		establecimiento.setPropietario(this);
		ventasEstablecimiento.add(establecimiento);
		firePropertyChange("ventasEstablecimiento", null, ventasEstablecimiento);
	}

	public void eliminarVentaEstablecimiento(Establecimiento establecimiento) {
		ventasEstablecimiento.remove(establecimiento);
		firePropertyChange("ventasEstablecimiento", null, ventasEstablecimiento);
	}

	public List<Exportacion> getExportaciones() {
		return exportaciones;
	}

	public void agregarExportacion(Exportacion exportacion) {
		exportacion.setPropietario(this);
		exportaciones.add(exportacion);
		firePropertyChange("exportaciones", null, exportaciones);
	}

	public List<ComprobanteAnulado> getComprobantesAnulados() {
		return comprobantesAnulados;
	}

	public void agregarComprobanteAnulado(ComprobanteAnulado comprobante) {
		comprobante.setPropietario(this);
		comprobantesAnulados.add(comprobante);
		firePropertyChange("comprobantesAnulados", null, comprobantesAnulados);
	}

	public void eliminarComprobanteAnulado(ComprobanteAnulado comprobante) {
		// Since ComprobanteAnulado compares by type, series and bounds, passing a new object with
		// those same values removes the stored range even if its authorization differs.
		comprobantesAnulados.remove(comprobante);
		firePropertyChange("comprobantesAnulados", null, comprobantesAnulados);
	}

	public List<Recap> getRecaps() {
		return recaps;
	}

	public void agregarRecap(Recap recap) {
		recap.setPropietario(this);
		recaps.add(recap);
		firePropertyChange("recaps", null, recaps);
	}

	public void eliminarRecap(Recap recap) {
		recaps.remove(recap);
		firePropertyChange("recaps", null, recaps);
	}

	public List<ComprobanteRendimiento> getRendimientos() {
		return rendimientos;
	}

	public void agregarRendimiento(ComprobanteRendimiento rendimiento) {
		rendimiento.setPropietario(this);
		rendimientos.add(rendimiento);
		firePropertyChange("rendimientos", null, rendimientos);
	}

	public void eliminarRendimiento(ComprobanteRendimiento rendimiento) {
		rendimientos.remove(rendimiento);
		firePropertyChange("rendimientos", null, rendimientos);
	}

	public List<Fideicomiso> getFideicomisos() {
		return fideicomisos;
	}

	public void agregarFideicomiso(Fideicomiso fideicomiso) {
		fideicomiso.setPropietario(this);
		fideicomisos.add(fideicomiso);
		firePropertyChange("fideicomisos", null, fideicomisos);
	}

	public void eliminarFideicomiso(Fideicomiso fideicomiso) {
		fideicomisos.remove(fideicomiso);
		firePropertyChange("fideicomisos", null, fideicomisos);
	}
}
