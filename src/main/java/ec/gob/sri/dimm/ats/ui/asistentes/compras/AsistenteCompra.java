package ec.gob.sri.dimm.ats.ui.asistentes.compras;

import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaComprobanteCompra;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaFormasDePago;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaPagoLocal;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaProveedor;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.compras.PaginaValoresComprobante;
import ec.gob.sri.dimm.ats.ui.util.ValidadorComprobantes;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;

/**
 * Asistente para registrar o editar una compra: proveedor, comprobante, valores, formas de pago y
 * pago local o al exterior. Las páginas trabajan sobre una copia de la compra, que se copia en la
 * compra original solo al finalizar.
 */
public class AsistenteCompra extends AsistenteBase implements INewWizard {

	private PaginaProveedor paginaProveedor;
	private PaginaComprobanteCompra paginaComprobante;
	private PaginaValoresComprobante paginaValores;
	/**
	 * No está en la lista de páginas del asistente: se crea al salir de la página de valores,
	 * según el tipo de comprobante escogido.
	 */
	private PaginaFormasDePago paginaFormasDePago;
	private PaginaPagoLocal paginaPagoLocal;

	private final TransaccionCompra modeloDatos;
	private final TransaccionCompra copiaValidacion;
	private boolean editando;
	/**
	 * Indica si la página de formas de pago actual se creó para una nota de crédito, de débito o un
	 * reembolso.
	 */
	private boolean esNotaCredito;

	/**
	 * La copia tiene el mismo propietario que la compra, para que las páginas lleguen al anexo.
	 */
	public AsistenteCompra(TransaccionCompra compra, boolean editando) {
		this.modeloDatos = compra;
		this.copiaValidacion = new TransaccionCompra();
		this.copiaValidacion.setPropietario(this.modeloDatos.getPropietario());
		this.copiaValidacion.actualizarInformacion(this.modeloDatos);
		this.editando = editando;
	}

	@Override
	public void addPages() {
		this.paginaProveedor = new PaginaProveedor(this.editando);
		this.paginaProveedor.setModeloDatos(this.copiaValidacion.getProveedor());
		this.paginaProveedor.inicializarModeloValores();

		this.paginaComprobante = new PaginaComprobanteCompra(this.editando);
		this.paginaComprobante.setModeloDatos(this.copiaValidacion);
		this.paginaComprobante.inicializarModeloValores();

		this.paginaValores = new PaginaValoresComprobante(this.editando);
		this.paginaValores.setModeloDatos(this.copiaValidacion.getValores());

		this.paginaPagoLocal = new PaginaPagoLocal(this.editando);
		this.paginaPagoLocal.setModeloDatos(this.copiaValidacion);
		this.paginaPagoLocal.inicializarModeloValores();

		this.addPage(this.paginaProveedor);
		this.addPage(this.paginaComprobante);
		this.addPage(this.paginaValores);
		this.addPage(this.paginaPagoLocal);
	}

	/**
	 * Después de los valores siguen las formas de pago, y después de ellas el pago local o al
	 * exterior. La página de formas de pago se vuelve a crear cuando el tipo de comprobante cambia
	 * entre nota de crédito (o débito, o reembolso) y los demás tipos.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == this.paginaValores) {
			boolean esNotaCreditoActual = ValidadorComprobantes.validarEsNotaCreditoDebitoOReembolso(this.copiaValidacion.getTipoComprobante());
			if (this.paginaFormasDePago == null || esNotaCreditoActual != this.esNotaCredito) {
				// Los controles de la página anterior ya no se muestran.
				if (this.paginaFormasDePago != null && this.paginaFormasDePago.getControl() != null) {
					this.paginaFormasDePago.getControl().dispose();
				}
				this.paginaFormasDePago = new PaginaFormasDePago(this.editando, esNotaCreditoActual);
				this.paginaFormasDePago.setWizard(this);
				this.paginaFormasDePago.setModeloDatos(this.copiaValidacion.getValores());
				this.paginaFormasDePago.inicializarModeloValores();
				this.esNotaCredito = esNotaCreditoActual;
			}
			return this.paginaFormasDePago;
		}
		if (page == this.paginaFormasDePago) {
			return this.paginaPagoLocal;
		}
		return super.getNextPage(page);
	}

	/**
	 * Además de las páginas de la lista, la de formas de pago debe existir, estar completa y
	 * corresponder al tipo de comprobante actual.
	 */
	@Override
	public boolean canFinish() {
		return super.canFinish() && this.paginaFormasDePago != null && this.paginaFormasDePago.isPageComplete()
				&& this.esNotaCredito == ValidadorComprobantes.validarEsNotaCreditoDebitoOReembolso(this.copiaValidacion.getTipoComprobante());
	}

	/**
	 * Copia en la compra original todo lo ingresado en la copia.
	 */
	@Override
	public boolean performFinish() {
		this.modeloDatos.actualizarInformacion(this.copiaValidacion);
		return true;
	}
}
