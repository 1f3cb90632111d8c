/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.dialogos;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Diálogo de dos campos: un tipo elegido de un combo y un valor escrito. Las subclases crean los
 * dos controles; primero el del tipo.
 */
public abstract class DialogoTipoValor extends DialogoBase {

	private final String titulo;
	private final String etiquetaTipo;
	private final String etiquetaValor;

	public DialogoTipoValor(IWorkbenchPartSite site, String titulo, String etiquetaTipo, String etiquetaValor) {
		super(site);
		this.titulo = titulo;
		this.etiquetaTipo = etiquetaTipo;
		this.etiquetaValor = etiquetaValor;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(titulo);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite contenedor = new Composite(area, SWT.NONE);
		contenedor.setLayout(new GridLayout(2, false));
		contenedor.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(contenedor, SWT.NONE).setText(etiquetaTipo);
		createComboViewerTipo(contenedor);
		expandirUltimoControl(contenedor);
		new Label(contenedor, SWT.NONE).setText(etiquetaValor);
		createTextValor(contenedor);
		expandirUltimoControl(contenedor);
		return area;
	}

	private void expandirUltimoControl(Composite contenedor) {
		Control[] hijos = contenedor.getChildren();
		hijos[hijos.length - 1].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Crea en el contenedor el combo del tipo.
	 */
	protected abstract void createComboViewerTipo(Composite contenedor);

	/**
	 * Crea en el contenedor el campo del valor.
	 */
	protected abstract void createTextValor(Composite contenedor);
}
