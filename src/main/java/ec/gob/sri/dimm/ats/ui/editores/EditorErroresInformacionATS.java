package ec.gob.sri.dimm.ats.ui.editores;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Visor de los errores y advertencias de la validación de la información de un anexo. Muestra el
 * archivo de errores, una entrada por línea con el formato TIPO|SECCION|MENSAJE, en una tabla de
 * tres columnas. No modifica nada, por lo que nunca queda pendiente de guardar.
 */
public class EditorErroresInformacionATS extends EditorPart {

	private InputEditorErroresInformacionATS datosInput;
	/**
	 * Cada entrada tiene tres textos: tipo, sección y mensaje.
	 */
	private List<String[]> errores;
	private TableViewer tvErrores;

	/**
	 * Lee el archivo de errores; si no puede leerse, el editor no se abre.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		datosInput = (InputEditorErroresInformacionATS) input;
		errores = new ArrayList<String[]>();
		try {
			for (String linea : Files.readAllLines(datosInput.getArchivoErrores().toPath(), StandardCharsets.UTF_8)) {
				if (!linea.isEmpty()) {
					// El límite de tres partes conserva en el mensaje cualquier separador que
					// contenga.
					errores.add(linea.split("\\|", 3));
				}
			}
		} catch (IOException e) {
			throw new PartInitException("No se pudo leer el archivo de errores: " + e.getMessage(), e);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		Label lblAnexo = new Label(container, SWT.NONE);
		lblAnexo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblAnexo.setText("Anexo: " + datosInput.getArchivoAnexo().getAbsolutePath());

		tvErrores = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tvErrores.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TableColumn tblclmnTipo = new TableColumn(table, SWT.NONE);
		tblclmnTipo.setWidth(110);
		tblclmnTipo.setText("Tipo");

		TableColumn tblclmnSeccion = new TableColumn(table, SWT.NONE);
		tblclmnSeccion.setWidth(160);
		tblclmnSeccion.setText("Sección");

		TableColumn tblclmnMensaje = new TableColumn(table, SWT.NONE);
		tblclmnMensaje.setWidth(600);
		tblclmnMensaje.setText("Mensaje");

		tvErrores.setContentProvider(ArrayContentProvider.getInstance());
		tvErrores.setLabelProvider(new ErroresLabelProvider());
		tvErrores.setInput(errores);
	}

	@Override
	public void setFocus() {
		tvErrores.getTable().setFocus();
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

	/**
	 * Cada columna muestra la parte de la entrada con su mismo índice.
	 */
	private static class ErroresLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			return ((String[]) element)[columnIndex];
		}
	}
}
