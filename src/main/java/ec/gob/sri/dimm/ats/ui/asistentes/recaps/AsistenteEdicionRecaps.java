/*
 * Wizard that edits one section of an existing recap. The constructor records the recap, the
 * editing flag and which section to show. addPages then builds only that section's page, bound
 * directly to the recap or, for consumption, to its consumption object. performFinish copies
 * nothing back, so any change reaches the model through the page itself.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.recaps;

import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps.DatosConsumo;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps.InformacionEstablecimiento;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.recaps.PaginaPagoLocalExterior;

import org.eclipse.ui.INewWizard;

public class AsistenteEdicionRecaps extends AsistenteBase implements INewWizard {

	/**
	 * Selects the single page that addPages creates: establishment data, consumption data, or
	 * local/foreign payment.
	 */
	public enum SeccionRecap {
		ESTABLECIMIENTO, CONSUMO, PAGO_LOCAL;
	}

	private final Recap modeloDatos;
	private boolean editando;
	private SeccionRecap seccionAEditar;

	private InformacionEstablecimiento paginaEstablecimiento;
	private DatosConsumo datosConsumo;
	private PaginaPagoLocalExterior pagoLocalExterior;

	public void addPages() {
		switch (this.seccionAEditar) {
		case ESTABLECIMIENTO:
			this.paginaEstablecimiento = new InformacionEstablecimiento(this.editando);
			this.paginaEstablecimiento.setModeloDatos(this.modeloDatos);
			this.paginaEstablecimiento.inicializarModeloValores();
			this.addPage(this.paginaEstablecimiento);
			break;
		case CONSUMO:
			this.datosConsumo = new DatosConsumo(this.editando);
			// The consumption page receives only the recap's consumption object and, unlike the
			// other two pages, gets no inicializarModeloValores call.
			this.datosConsumo.setModeloDatos(this.modeloDatos.getConsumo());
			this.addPage(this.datosConsumo);
			break;
		case PAGO_LOCAL:
			this.pagoLocalExterior = new PaginaPagoLocalExterior(this.editando);
			this.pagoLocalExterior.setModeloDatos(this.modeloDatos);
			this.pagoLocalExterior.inicializarModeloValores();
			this.addPage(this.pagoLocalExterior);
			break;
		default:
			break;
		}
	}

	public boolean performFinish() {
		return true;
	}

	public AsistenteEdicionRecaps(Recap modeloDatos, boolean editando, SeccionRecap seccion) {
		this.modeloDatos = modeloDatos;
		this.editando = editando;
		this.seccionAEditar = seccion;
	}
}
