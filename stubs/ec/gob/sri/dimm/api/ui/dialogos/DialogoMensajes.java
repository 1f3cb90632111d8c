/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.dialogos;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Muestra una lista de mensajes (errores y advertencias) bajo un título.
 */
public class DialogoMensajes extends Dialog {

	private final String titulo;
	private final List<String> mensajes;

	public DialogoMensajes(Shell shell, String titulo, List<String> mensajes) {
		super(shell);
		this.titulo = titulo;
		this.mensajes = mensajes;
	}

	public DialogoMensajes(IWorkbenchPartSite site, String titulo, List<String> mensajes) {
		this(site.getShell(), titulo, mensajes);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(titulo);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		org.eclipse.swt.widgets.List lista = new org.eclipse.swt.widgets.List(area,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		lista.setItems(mensajes.toArray(new String[0]));
		GridData datosLista = new GridData(GridData.FILL_BOTH);
		datosLista.widthHint = 500;
		datosLista.heightHint = 250;
		lista.setLayoutData(datosLista);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
