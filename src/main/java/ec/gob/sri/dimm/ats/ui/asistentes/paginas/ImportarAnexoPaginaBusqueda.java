package ec.gob.sri.dimm.ats.ui.asistentes.paginas;

import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Página del asistente de importación o de conversión en la que el usuario indica el archivo XML
 * de origen, escribiendo su ruta o buscándolo. Está completa cuando el archivo existe.
 */
public class ImportarAnexoPaginaBusqueda extends PaginaAsistente {

	private File archivoXML;
	private Text txtRuta;

	/**
	 * @param esImportacion true en el asistente de importación, false en el de conversión; solo
	 *            cambia la descripción de la página.
	 */
	public ImportarAnexoPaginaBusqueda(boolean esImportacion) {
		super("ImportarAnexoPaginaBusqueda", ConstantesUI.ATS_TITULO, esImportacion
				? "Seleccione el archivo XML que desea importar."
				: "Seleccione el archivo XML que desea convertir.");
	}

	/**
	 * @return el archivo escogido.
	 */
	public File getArchivoXML() {
		return archivoXML;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new GridLayout(3, false));

		Label lblArchivo = new Label(container, SWT.NONE);
		lblArchivo.setText("Archivo");

		txtRuta = new Text(container, SWT.BORDER);
		txtRuta.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String ruta = txtRuta.getText().trim();
				archivoXML = new File(ruta);
				boolean existe = archivoXML.isFile();
				setErrorMessage(ruta.isEmpty() || existe ? null : "El archivo indicado no existe");
				setPageComplete(existe);
			}
		});
		GridData gd_txtRuta = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtRuta.widthHint = 350;
		txtRuta.setLayoutData(gd_txtRuta);

		Button btnExaminar = new Button(container, SWT.NONE);
		btnExaminar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialogo = new FileDialog(getShell(), SWT.OPEN);
				dialogo.setFilterNames(new String[]{"Archivos XML"});
				dialogo.setFilterExtensions(new String[]{"*.xml"});
				String ruta = dialogo.open();
				// Al cancelar, la ruta es null y se conserva la anterior.
				if (ruta != null) {
					txtRuta.setText(ruta);
				}
			}
		});
		btnExaminar.setText("Examinar...");
	}
}
