/*
 * Lists saved annex files in a three-column table so the user can pick one to edit.
 * inicializarModeloValores fills the file list from persistence, and createControl later hands
 * that same list to the table as its input, so it has to run first. Picking a row stores the file,
 * which callers read back through getArchivoAnexoSeleccionado, and marks the page complete. The
 * label provider turns each file name into the RUC, year and month cells.
 */
package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.ui.VistaValoresPropios;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.api.ui.util.eventos.AyudanteSelectionChangedEvent;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.io.File;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Página del asistente en la que el usuario escoge un anexo guardado para editarlo. Los anexos se
 * listan por RUC, año y mes, tomados del nombre del archivo (&lt;ruc&gt;_&lt;anio&gt;_&lt;mes&gt;.anexo).
 */
public class EditarAnexoSeleccionarArchivo extends PaginaAsistente implements VistaValoresPropios {

	/**
	 * Files returned by AdministradorPersistencia.listarAnexos; each one becomes a table row.
	 */
	private List<File> anexos;
	private File archivoAnexoSeleccionado;
	private TableViewer tvAnexos;

	public EditarAnexoSeleccionarArchivo() {
		super("EditarAnexoSeleccionarArchivo", ConstantesUI.ATS_TITULO, "Seleccione el anexo que desea editar.");
	}

	@Override
	public void inicializarModeloValores() {
		anexos = AdministradorPersistencia.listarAnexos();
	}

	/**
	 * @return el archivo del anexo escogido, o null si aún no se ha escogido ninguno.
	 */
	public File getArchivoAnexoSeleccionado() {
		return archivoAnexoSeleccionado;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(1, false));

		Label lblAnexos = new Label(container, SWT.NONE);
		lblAnexos.setText("Anexos guardados");

		tvAnexos = new TableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		// Only a non-null selection is taken, so clearing the selection keeps the last file and
		// leaves the page complete.
		tvAnexos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				File archivo = AyudanteSelectionChangedEvent.obtenerValorSeleccionado(event);
				if (archivo != null) {
					archivoAnexoSeleccionado = archivo;
					setPageComplete(true);
				}
			}
		});
		Table table = tvAnexos.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_table.heightHint = 200;
		table.setLayoutData(gd_table);

		TableColumn tblclmnRuc = new TableColumn(table, SWT.NONE);
		tblclmnRuc.setWidth(140);
		tblclmnRuc.setText("RUC");

		TableColumn tblclmnAnio = new TableColumn(table, SWT.NONE);
		tblclmnAnio.setWidth(70);
		tblclmnAnio.setText("Año");

		TableColumn tblclmnMes = new TableColumn(table, SWT.NONE);
		tblclmnMes.setWidth(70);
		tblclmnMes.setText("Mes");

		tvAnexos.setContentProvider(ArrayContentProvider.getInstance());
		tvAnexos.setLabelProvider(new AnexosLabelProvider());
		// The list loaded by inicializarModeloValores becomes the table input, one row per file.
		tvAnexos.setInput(anexos);
	}

	/**
	 * Cada columna muestra una parte del nombre del archivo sin su extensión: RUC, año y mes.
	 */
	private static class AnexosLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// The table shows text only, with no icons.
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			String nombre = ((File) element).getName();
			// Drops the extension after the last dot, splits the rest on underscores and returns
			// the piece at the column's index, which lines up with the RUC, Año and Mes columns.
			// For example, 1234567890001_2021_03.anexo gives 1234567890001, 2021 and 03 for
			// columns 0, 1 and 2.
			return nombre.substring(0, nombre.lastIndexOf('.')).split("_")[columnIndex];
		}
	}
}
