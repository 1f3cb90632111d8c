package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.Sujeto;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Cliente;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.ComprobanteVenta;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoCliente;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoDetalleVenta;
import ec.gob.sri.dimm.ats.ui.dialogos.DialogoEstablecimiento;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Página del editor con los clientes del anexo, los comprobantes de venta del cliente
 * seleccionado y las ventas por establecimiento.
 */
public class PaginaVentas extends FormPage {

	private Iva modeloDatos;
	private SeccionTabla<Cliente> seccionClientes;
	private SeccionTabla<ComprobanteVenta> seccionComprobantes;
	private SeccionTabla<Establecimiento> seccionEstablecimientos;

	/**
	 * @param editor editor del anexo
	 * @param id identificador de la página
	 * @param titulo título de la pestaña y del formulario
	 */
	public PaginaVentas(EditorATS editor, String id, String titulo) {
		super(editor, id, titulo);
	}

	public void setModeloDatos(Iva modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		form.setText(getTitle());
		form.getBody().setLayout(new GridLayout(1, false));

		seccionClientes = new SeccionTabla<Cliente>(managedForm.getToolkit(), form.getBody(), "Clientes");
		seccionClientes.agregarColumna("Tipo", 50, cliente -> cliente.getCliente().getTipoIdentificacion());
		seccionClientes.agregarColumna("Tipo de Identificación", 170, cliente -> cliente.getCliente().getDescripcionTipoIdentificacion());
		seccionClientes.agregarColumna("Identificación", 130, cliente -> cliente.getCliente().getIdentificacion());
		seccionClientes.agregarBoton("Nuevo", () -> abrirDialogoCliente(null));
		seccionClientes.agregarBotonSeleccion("Editar", this::abrirDialogoCliente);
		seccionClientes.agregarBotonSeleccion("Eliminar", cliente -> {
			if (seccionClientes.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
				modeloDatos.eliminarCliente(cliente);
				registrarCambio();
			}
		});
		seccionClientes.alSeleccionar(this::refrescarComprobantes);

		seccionComprobantes = new SeccionTabla<ComprobanteVenta>(managedForm.getToolkit(), form.getBody(),
				"Comprobantes de Venta del cliente seleccionado");
		seccionComprobantes.agregarColumna("Tipo", 50, ComprobanteVenta::getTipoComprobante);
		seccionComprobantes.agregarColumna("Comprobante", 150, ComprobanteVenta::getDescripcionTipoComprobante);
		seccionComprobantes.agregarColumna("N° Emitidos", 110, ComprobanteVenta::getNumeroEmitidos);
		seccionComprobantes.agregarColumna("Base IVA 0%", 110, ComprobanteVenta::getBaseIvaCero);
		seccionComprobantes.agregarColumna("Base IVA distinta de 0%", 110, ComprobanteVenta::getBaseIvaNoCero);
		seccionComprobantes.agregarColumna("Base No Objeto de IVA", 110, ComprobanteVenta::getBaseNoIva);
		seccionComprobantes.agregarColumna("Monto IVA", 110, ComprobanteVenta::getMontoIva);
		seccionComprobantes.agregarColumna("IVA Retenido", 110, ComprobanteVenta::getIvaRetenido);
		seccionComprobantes.agregarColumna("Renta Retenida", 110, ComprobanteVenta::getIrRetenido);
		seccionComprobantes.agregarBoton("Nuevo", () -> abrirDialogoComprobante(null));
		seccionComprobantes.agregarBotonSeleccion("Editar", this::abrirDialogoComprobante);
		seccionComprobantes.agregarBotonSeleccion("Eliminar", comprobante -> {
			if (seccionComprobantes.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_COMPROBANTE)) {
				seccionClientes.getSeleccionado().eliminarComprobante(comprobante);
				registrarCambio();
			}
		});

		seccionEstablecimientos = new SeccionTabla<Establecimiento>(managedForm.getToolkit(), form.getBody(),
				"Ventas por Establecimiento");
		seccionEstablecimientos.agregarColumna("Establecimiento", 120, Establecimiento::getEstablecimiento);
		seccionEstablecimientos.agregarColumna("Total Ventas", 110, Establecimiento::getTotalVentas);
		seccionEstablecimientos.agregarBoton("Nuevo", () -> abrirDialogoEstablecimiento(null));
		seccionEstablecimientos.agregarBotonSeleccion("Editar", this::abrirDialogoEstablecimiento);
		seccionEstablecimientos.agregarBotonSeleccion("Eliminar", establecimiento -> {
			if (seccionEstablecimientos.confirmar(ConstantesUI.MSJ_CONFIRMACION_ELIMINAR_REGISTRO)) {
				modeloDatos.eliminarVentaEstablecimiento(establecimiento);
				registrarCambio();
			}
		});
		refrescar();
	}

	/**
	 * Abre el diálogo del cliente, que edita su identificación. Sin original agrega un cliente
	 * nuevo; con original edita una copia de su identificación, que pasa al original solo al
	 * aceptar.
	 *
	 * @param original cliente que se edita, o null para uno nuevo
	 */
	private void abrirDialogoCliente(Cliente original) {
		Cliente cliente = new Cliente();
		cliente.setPropietario(modeloDatos);
		Sujeto sujeto = cliente.getCliente();
		if (original != null) {
			sujeto = new Sujeto();
			sujeto.setPropietario(original);
			sujeto.actualizarInformacion(original.getCliente());
		}
		DialogoCliente dialogo = new DialogoCliente(getEditor().getSite(), modeloDatos.getClientes(), original != null);
		dialogo.setModeloDatos(sujeto);
		dialogo.inicializarModeloValores();
		if (dialogo.open() == Window.OK) {
			if (original == null) {
				modeloDatos.agregarCliente(cliente);
			} else {
				original.getCliente().actualizarInformacion(sujeto);
			}
			registrarCambio();
		}
	}

	/**
	 * Abre el diálogo del comprobante de venta del cliente seleccionado. Sin original agrega un
	 * comprobante nuevo; con original edita una copia, que pasa al original solo al aceptar. Sin
	 * cliente seleccionado no hace nada.
	 *
	 * @param original comprobante que se edita, o null para uno nuevo
	 */
	private void abrirDialogoComprobante(ComprobanteVenta original) {
		Cliente cliente = seccionClientes.getSeleccionado();
		if (cliente == null) {
			return;
		}
		ComprobanteVenta comprobante = new ComprobanteVenta();
		comprobante.setPropietario(cliente);
		if (original != null) {
			comprobante.actualizarInformacion(original);
		}
		List<String> codigos = new ArrayList<String>();
		for (ComprobanteVenta existente : cliente.getComprobantes()) {
			codigos.add(existente.getTipoComprobante());
		}
		DialogoDetalleVenta dialogo = new DialogoDetalleVenta(getEditor().getSite(), codigos, original != null);
		dialogo.setModeloDatos(comprobante);
		dialogo.inicializarModeloValores();
		if (dialogo.open() == Window.OK) {
			if (original == null) {
				cliente.agregarComprobante(comprobante);
			} else {
				original.actualizarInformacion(comprobante);
			}
			registrarCambio();
		}
	}

	/**
	 * Abre el diálogo de la venta por establecimiento. Sin original agrega una nueva; con original
	 * edita una copia, que pasa al original solo al aceptar.
	 *
	 * @param original venta por establecimiento que se edita, o null para una nueva
	 */
	private void abrirDialogoEstablecimiento(Establecimiento original) {
		Establecimiento establecimiento = new Establecimiento();
		establecimiento.setPropietario(modeloDatos);
		if (original != null) {
			establecimiento.actualizarInformacion(original);
		}
		DialogoEstablecimiento dialogo = new DialogoEstablecimiento(getEditor().getSite());
		dialogo.setModeloDatos(establecimiento);
		if (dialogo.open() == Window.OK) {
			if (original == null) {
				modeloDatos.agregarVentaEstablecimiento(establecimiento);
			} else {
				original.actualizarInformacion(establecimiento);
			}
			registrarCambio();
		}
	}

	private void refrescar() {
		seccionClientes.setEntrada(modeloDatos.getClientes());
		refrescarComprobantes();
		seccionEstablecimientos.setEntrada(modeloDatos.getVentasEstablecimiento());
	}

	private void refrescarComprobantes() {
		Cliente cliente = seccionClientes.getSeleccionado();
		seccionComprobantes.setEntrada(cliente == null ? Collections.<ComprobanteVenta>emptyList() : cliente.getComprobantes());
	}

	private void registrarCambio() {
		refrescar();
		((EditorATS) getEditor()).marcarModificado();
	}
}
