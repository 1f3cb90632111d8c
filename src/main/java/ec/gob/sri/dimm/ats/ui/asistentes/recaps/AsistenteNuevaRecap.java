/*
 * Wizard for entering or editing a whole recap across three pages in order: establishment,
 * consumption, then local/foreign payment. The first two pages work on the recap itself. The
 * payment page works on a separate copy built in the constructor, and performFinish copies that
 * copy's payment and withholding data back into the recap. If performFinish never runs, the
 * recap's payment and withholding data stay as they were.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.recaps;

import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps.DatosConsumo;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps.InformacionEstablecimiento;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps.PaginaPagoLocalExterior;

import org.eclipse.ui.INewWizard;

public class AsistenteNuevaRecap extends AsistenteBase implements INewWizard {

	private InformacionEstablecimiento paginaEstablecimiento;
	private DatosConsumo datosConsumo;
	private PaginaPagoLocalExterior pagoLocalExterior;

	/**
	 * Identifier string for this wizard, equal to its fully qualified class name.
	 */
	public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.recaps.AsistenteNuevaRecap";

	private final Recap modeloDatos;
	private final Recap copiaValidacion;
	private boolean editando;

	/**
	 * The payment page works on copiaValidacion, a fresh Recap with the same owner that, when
	 * editing, starts from the recap's payment and withholding data. Its payment and withholding
	 * data reach modeloDatos only in performFinish.
	 */
	public AsistenteNuevaRecap(Recap recap, boolean editando) {
		this.modeloDatos = recap;
		this.copiaValidacion = new Recap();
		this.copiaValidacion.setPropietario((Iva) this.modeloDatos.getPropietario());
		// The copy's withholding voucher is initialised and marked as not mandatory before any
		// existing data is copied into it.
		this.copiaValidacion.getComprobanteRetencion().inicializar();
		this.copiaValidacion.getComprobanteRetencion().setObligatorio(false);
		if (editando) {
			this.copiaValidacion.getPagoLocaExterior().actualizarInformacion(recap.getPagoLocaExterior());
			this.copiaValidacion.getComprobanteRetencion().actualizarInformacion(recap.getComprobanteRetencion());
		}
		this.editando = editando;
	}

	public void addPages() {
		this.paginaEstablecimiento = new InformacionEstablecimiento(this.editando);
		this.paginaEstablecimiento.setModeloDatos(this.modeloDatos);
		this.paginaEstablecimiento.inicializarModeloValores();

		this.datosConsumo = new DatosConsumo(this.editando);
		this.datosConsumo.setModeloDatos(this.modeloDatos.getConsumo());

		this.pagoLocalExterior = new PaginaPagoLocalExterior(this.editando);
		// The payment page is bound to the copy, not the recap, so its edits stay isolated until
		// finish.
		this.pagoLocalExterior.setModeloDatos(this.copiaValidacion);
		this.pagoLocalExterior.inicializarModeloValores();

		this.addPage(this.paginaEstablecimiento);
		this.addPage(this.datosConsumo);
		this.addPage(this.pagoLocalExterior);
	}

	/**
	 * Copies payment first, then withholding, from the copy into the recap, and always lets the
	 * wizard close.
	 */
	public boolean performFinish() {
		this.modeloDatos.getPagoLocaExterior().actualizarInformacion(this.copiaValidacion.getPagoLocaExterior());
		this.modeloDatos.getComprobanteRetencion().actualizarInformacion(this.copiaValidacion.getComprobanteRetencion());
		return true;
	}

}
