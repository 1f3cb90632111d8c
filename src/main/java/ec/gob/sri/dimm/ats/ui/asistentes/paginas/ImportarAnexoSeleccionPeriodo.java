package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Página del asistente de importación o de conversión en la que el usuario indica el tipo del
 * archivo de origen. Empieza con el formato actual escogido, de modo que siempre hay un tipo.
 */
public class ImportarAnexoSeleccionPeriodo extends PaginaAsistente {

	/**
	 * Tipos de archivo de origen que se pueden importar o convertir.
	 */
	public enum TipoArchivoImportacion {
		ARCHIVO_ACTUAL, EXCEL, ARCHIVO_ANTIGUO_2007, ARCHIVO_ANTIGUO_2012;
	}

	private TipoArchivoImportacion tipo = TipoArchivoImportacion.ARCHIVO_ACTUAL;

	/**
	 * @param esImportacion true en el asistente de importación, false en el de conversión; solo
	 *            cambia la descripción de la página.
	 */
	public ImportarAnexoSeleccionPeriodo(boolean esImportacion) {
		super("ImportarAnexoSeleccionPeriodo", ConstantesUI.ATS_TITULO, esImportacion
				? "Seleccione el tipo de archivo que desea importar."
				: "Seleccione el tipo de archivo que desea convertir al formato actual.");
		// Un tipo viene escogido desde el inicio.
		setPageComplete(true);
	}

	/**
	 * @return el tipo de archivo de origen escogido.
	 */
	public TipoArchivoImportacion getTipo() {
		return tipo;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(1, false));

		// Todos los botones comparten el contenedor, por lo que SWT solo deja uno escogido.
		Button btnActual = crearOpcion(container, "Anexo en formato actual (XML)", TipoArchivoImportacion.ARCHIVO_ACTUAL);
		btnActual.setSelection(true);
		crearOpcion(container, "Hoja de cálculo de Excel guardada como XML 2003", TipoArchivoImportacion.EXCEL);
		crearOpcion(container, "Anexo en formato anterior (2007)", TipoArchivoImportacion.ARCHIVO_ANTIGUO_2007);
		crearOpcion(container, "Anexo en formato anterior (2012)", TipoArchivoImportacion.ARCHIVO_ANTIGUO_2012);
	}

	/**
	 * Crea el botón de una opción; al escogerlo queda como tipo de archivo de origen.
	 */
	private Button crearOpcion(Composite container, String texto, final TipoArchivoImportacion tipoOpcion) {
		Button btnOpcion = new Button(container, SWT.RADIO);
		btnOpcion.setText(texto);
		btnOpcion.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = tipoOpcion;
			}
		});
		return btnOpcion;
	}
}
