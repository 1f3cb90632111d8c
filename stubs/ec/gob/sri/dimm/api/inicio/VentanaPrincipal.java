/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.inicio;

import ec.gob.sri.dimm.ats.ui.asistentes.AsistenteConvertirATS;
import ec.gob.sri.dimm.ats.ui.asistentes.AsistenteEditarATS;
import ec.gob.sri.dimm.ats.ui.asistentes.AsistenteImportarATS;
import ec.gob.sri.dimm.ats.ui.asistentes.AsistenteNuevoATS;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PartInitException;

/**
 * Ventana principal de la plataforma: su menú abre los asistentes del anexo.
 */
public class VentanaPrincipal {

	public static void main(String[] args) {
		Display display = new Display();
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> abrirVentana(display));
		display.dispose();
	}

	/**
	 * Muestra la ventana hasta que se cierra. Los enlaces de datos de las pantallas usan el
	 * dominio (realm) de la pantalla como predeterminado.
	 */
	private static void abrirVentana(Display display) {
		Shell shell = new Shell(display);
		shell.setText("DIMM - Anexos");
		Menu barra = new Menu(shell, SWT.BAR);
		shell.setMenuBar(barra);
		MenuItem archivo = new MenuItem(barra, SWT.CASCADE);
		archivo.setText("Archivo");
		Menu menuArchivo = new Menu(shell, SWT.DROP_DOWN);
		archivo.setMenu(menuArchivo);
		agregarOpcion(menuArchivo, "Nuevo anexo", () -> abrirAsistente(shell, new AsistenteNuevoATS()));
		agregarOpcion(menuArchivo, "Editar anexo", () -> abrirAsistente(shell, new AsistenteEditarATS()));
		agregarOpcion(menuArchivo, "Importar anexo", () -> abrirAsistente(shell, new AsistenteImportarATS()));
		agregarOpcion(menuArchivo, "Convertir anexo", () -> convertirAnexo(shell));
		new MenuItem(menuArchivo, SWT.SEPARATOR);
		agregarOpcion(menuArchivo, "Salir", shell::close);
		shell.setSize(600, 400);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	private static void agregarOpcion(Menu menu, String texto, Runnable accion) {
		MenuItem opcion = new MenuItem(menu, SWT.PUSH);
		opcion.setText(texto);
		opcion.addListener(SWT.Selection, e -> accion.run());
	}

	private static int abrirAsistente(Shell shell, IWizard asistente) {
		if (asistente instanceof INewWizard) {
			((INewWizard) asistente).init(null, null);
		}
		return new WizardDialog(shell, asistente).open();
	}

	/**
	 * Abre el asistente de conversión y, si termina, muestra el archivo convertido y los errores
	 * que encontró.
	 */
	private static void convertirAnexo(Shell shell) {
		AsistenteConvertirATS asistente = new AsistenteConvertirATS();
		if (abrirAsistente(shell, asistente) != Window.OK) {
			return;
		}
		if (asistente.getArchivoConvertido() != null) {
			MessageDialog.openInformation(shell, "Convertir anexo", "Archivo convertido: "
					+ asistente.getArchivoConvertido().getAbsolutePath() + "\n"
					+ (asistente.isTieneErrores() ? "El anexo tiene errores." : "El anexo no tiene errores."));
		}
		if (asistente.getErroresAts() != null) {
			try {
				PaginaTrabajo.obtenerPagina().openEditor(asistente.getErroresAts(),
						"ec.gob.sri.dimm.ats.ui.editores.EditorErroresInformacionATS");
			} catch (PartInitException e) {
				MessageDialog.openError(shell, "Error", "No se pudo abrir el visor de errores: " + e.getMessage());
			}
		}
	}
}
