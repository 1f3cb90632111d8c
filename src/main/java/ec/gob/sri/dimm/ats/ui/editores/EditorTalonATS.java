/*
 * Shows the generated summary slip HTML in an embedded SWT Browser as a read-only editor part.
 * init only keeps the input, and createPartControl loads the file through its file URI.
 */
package ec.gob.sri.dimm.ats.ui.editores;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Navegador interno que muestra el talón de resumen (HTML) del anexo generado. Solo lo muestra,
 * por lo que nunca queda pendiente de guardar.
 */
public class EditorTalonATS extends EditorPart {

	private InputEditorTalonATS datosInput;
	private Browser browser;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		// The input must be an InputEditorTalonATS; any other input fails here with a
		// ClassCastException.
		datosInput = (InputEditorTalonATS) input;
	}

	@Override
	public void createPartControl(Composite parent) {
		browser = new Browser(parent, SWT.NONE);
		// toURI gives a file URI with special characters escaped, which setUrl can load.
		browser.setUrl(datosInput.getArchivoTalon().toURI().toString());
	}

	@Override
	public void setFocus() {
		browser.setFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
