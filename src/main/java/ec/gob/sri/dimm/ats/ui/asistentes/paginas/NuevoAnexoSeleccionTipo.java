/*
 * A wizard page where the user picks one of two declaration types for a new annex with radio
 * buttons, each followed by an indented, wrapped italic label listing who it applies to. Choosing
 * a button writes the matching TipoDeclaracion into the informant data of the shared model and
 * marks the page complete. The listeners read modeloDatos without a null check, so setModeloDatos
 * must be called before the user can select a type.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.ui.VistaModelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public class NuevoAnexoSeleccionTipo extends PaginaAsistente implements VistaModelo<InformacionNuevoAnexo> {
	/**
	 * Shared wizard model, held only by reference; the radio listeners write the chosen type into
	 * it.
	 */
	private InformacionNuevoAnexo modeloDatos;

	public NuevoAnexoSeleccionTipo() {
		super(ConstantesUI.TIPO_PAGINA, ConstantesUI.TIPO_TITULO, ConstantesUI.TIPO_DESCRIPCION);
	}

	@Override
	public void createControl(Composite parent) {
		Composite cTipos = new Composite(parent, SWT.NONE);
		// The new composite becomes this page's control, and every widget below is created inside
		// it.
		setControl(cTipos);
		cTipos.setLayout(new GridLayout(1, false));
		
		Button btnTipoUno = new Button(cTipos, SWT.RADIO);
		btnTipoUno.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radios in the same composite are mutually exclusive, so the last chosen type
				// overwrites any earlier one.
				modeloDatos.getDatosInformante().setTipoDeclaracion(TipoDeclaracion.TIPO1);
				// Neither listener ever sets completeness back to false, so once a type is chosen
				// the page stays complete.
				setPageComplete(true);
			}
		});
		btnTipoUno.setText("Tipo 1");
		btnTipoUno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Label lblTipoUno = new Label(cTipos, SWT.WRAP);
		GridData gd_lblTipoUno = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Indenting by 16 pixels places the description under the radio text rather than under the
		// radio circle.
		gd_lblTipoUno.horizontalIndent = 16;
		// With SWT.WRAP, this fixed width hint makes the long text break into lines at 540 pixels
		// instead of widening the page.
		gd_lblTipoUno.widthHint = 540;
		lblTipoUno.setLayoutData(gd_lblTipoUno);
		lblTipoUno.setText("Contribuyentes Especiales, Sociedades, Personas Naturales obligadas a llevar contabilidad, "
				+ " Personas Naturales  no obligadas a llevar contabilidad, Instituciones del Sector Público, Autoimpresores,"
				+ " Emisores de comprobantes electrónicos y quienes solicitan devoluciones de IVA.");
		lblTipoUno.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		
		Button btnTipoDos = new Button(cTipos, SWT.RADIO);
		btnTipoDos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				modeloDatos.getDatosInformante().setTipoDeclaracion(TipoDeclaracion.TIPO2);
				setPageComplete(true);
			}
		});
		btnTipoDos.setText("Tipo 2");
		
		Label lblTipoDos = new Label(cTipos, SWT.WRAP);
		GridData gd_lblTipoDos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTipoDos.horizontalIndent = 16;
		gd_lblTipoDos.widthHint = 540;
		// A fixed height of 43 pixels reserves room for the wrapped lines of this shorter text.
		gd_lblTipoDos.heightHint = 43;
		lblTipoDos.setLayoutData(gd_lblTipoDos);
		lblTipoDos.setText("Instituciones Financieras, Emisoras de Tarjeta de Crédito y Administradores de Fondos y Fideicomisos");
		lblTipoDos.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));

	}

	@Override
	public void setModeloDatos(InformacionNuevoAnexo modeloDatos) {
		this.modeloDatos = modeloDatos;
		// procesarModeloDatos has an empty body, so setting the model only stores it.
		procesarModeloDatos();
	}

	public void procesarModeloDatos() {
	}
}
