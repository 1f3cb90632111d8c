/*
 * Exercises the editor's "Generar XML" button end to end on an annex imported from the sample
 * resource. Each test opens the editor on an in-memory model, sometimes moves one date past the
 * period first, and presses the button through generarXml, whose Escape timer keeps an unanswered
 * modal window from hanging the run. Answers to the windows that appear are registered beforehand
 * with the Pantallas helpers. Results are then checked on disk under the folder named by the
 * dimm.home property: the saved XML and the summary HTML on success, and no XML output when
 * generation is stopped.
 */
package ec.gob.sri.dimm.ats.ui.editores;

import static ec.gob.sri.dimm.ats.pruebas.Pantallas.alAbrirse;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.buscar;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.etiquetas;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.guardarComo;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.pulsar;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.responder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ec.gob.sri.dimm.api.inicio.PaginaTrabajo;
import ec.gob.sri.dimm.api.modelo.Contribuyente;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.ats.modelo.impl.AdministradorModeloATS;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.pruebas.ExtensionSwt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * "Generar XML" del editor del anexo: el archivo definitivo con su talón resumen, los errores del
 * modelo y los errores de la información.
 */
@ExtendWith(ExtensionSwt.class)
class EditorATSTest {

	/**
	 * Importa la muestra del formato actual, con su informante registrado.
	 */
	private static Iva muestra() throws Exception {
		// The identification registered here is the one that later names the summary file
		// talon_1790012345001_2013_03.html.
		AdministradorPersistencia.agregarContribuyente(new Contribuyente("1790012345001", "COMERCIAL EJEMPLO S.A."));
		return new AdministradorModeloATS().importar(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(EditorATSTest.class.getResourceAsStream("/anexos/actual.xml")));
	}

	/**
	 * Abre el editor con el anexo.
	 * 
	 * @return la ventana del editor.
	 */
	private static Shell abrirEditor(Iva anexo) throws Exception {
		// The period 2013/03 is fixed here, so a date of 02/04/2013 in a test falls after the
		// declared period.
		InputEditorATS entrada = new InputEditorATS(anexo.getIdentificacion(), "2013", "03", anexo.getRazonSocial(),
				TipoDeclaracion.TIPO2);
		// The editor receives this same model object, so changes a test makes to the annex before
		// opening it are what generation works from.
		entrada.setModeloDatos(anexo);
		return PaginaTrabajo.obtenerPagina().openEditor(entrada, EditorATS.ID).getSite().getShell();
	}

	/**
	 * Pulsa "Generar XML". Mientras no termina, cada diez segundos pulsa Escape: así una ventana
	 * que la prueba no atiende (por ejemplo el diálogo nativo de guardar de un anexo que no debe
	 * guardarse) se cierra y la prueba falla en vez de quedar esperando.
	 */
	private static void generarXml(Shell editor) {
		// A one-element array lets the timer's anonymous class see a flag that is set after the
		// class is created, since captured locals must be effectively final.
		boolean[] terminado = new boolean[1];
		Display.getCurrent().timerExec(10000, new Runnable() {
			@Override
			public void run() {
				// SWT.KeyDown and SWT.KeyUp are consecutive constants, so this loop posts one
				// Escape press and its release, stopping early if the click has already returned.
				for (int tipo = SWT.KeyDown; !terminado[0] && tipo <= SWT.KeyUp; tipo++) {
					Event tecla = new Event();
					tecla.type = tipo;
					tecla.keyCode = SWT.ESC;
					tecla.character = SWT.ESC;
					Display.getCurrent().post(tecla);
				}
				if (!terminado[0]) {
					// The timer re-arms itself every ten seconds until the flag is set; a timer
					// still pending when the click returns fires once more and posts nothing.
					Display.getCurrent().timerExec(10000, this);
				}
			}
		});
		// The Escape timer is armed before this click so that it can fire while the click is still
		// being handled.
		pulsar(editor, "Generar XML");
		terminado[0] = true;
	}

	private static File enCarpetaBase(String ruta) {
		// Relative paths resolve under the dimm.home system property; with the property unset,
		// File treats the path as relative to the working directory.
		return new File(System.getProperty("dimm.home"), ruta);
	}

	private static boolean hayArchivosXml() throws Exception {
		// Searches the whole base folder tree, subfolders included, for any file whose path ends
		// in .xml.
		return Files.walk(enCarpetaBase("").toPath()).anyMatch(ruta -> ruta.toString().endsWith(".xml"));
	}

	@Test
	void generarXmlGuardaElAnexoValidoYMuestraSuTalon() throws Exception {
		Shell editor = abrirEditor(muestra());
		File definitivo = enCarpetaBase("AT-032013.xml");
		List<String> mensajes = new ArrayList<String>();
		// The 1.5-second timer runs from the event loop pumped during generarXml; it hands
		// guardarComo the definitive path and registers a handler that collects the labels of the
		// next window before closing it with OK.
		Display.getCurrent().timerExec(1500, () -> {
			guardarComo(definitivo.getPath());
			alAbrirse(ventana -> {
				mensajes.addAll(etiquetas(ventana));
				// Sin navegador instalado, el editor avisa con otro mensaje, que se acepta si aparece.
				responder("OK", new ArrayList<String>());
				pulsar(ventana, "OK");
			});
		});
		generarXml(editor);

		assertTrue(mensajes.contains("Archivo generado exitosamente."), mensajes.toString());
		// validate throws if AT-032013.xml does not conform to the at.xsd schema, which fails the
		// test.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(getClass().getResource("/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at.xsd"))
				.newValidator().validate(new StreamSource(definitivo));
		// Besides the chosen path, generation must also leave lastExportXml.xml under atsExport.
		assertTrue(enCarpetaBase("atsExport/lastExportXml.xml").isFile());
		String talon = new String(Files.readAllBytes(enCarpetaBase("talon/talon_1790012345001_2013_03.html").toPath()),
				StandardCharsets.UTF_8);
		// Each pair is a label and its expected two-decimal amount; the check matches the exact
		// row markup, so any change of tags, spacing or class name in the summary breaks it.
		String[][] totales = { { "Retención IVA", "3.60" }, { "Retención impuesto a la renta", "8.00" },
				{ "Monto IVA", "24.00" }, { "Valor FOB", "1500.00" }, { "Total consumo", "66.00" },
				{ "Total retención impuesto a la renta", "100.00" } };
		for (String[] total : totales) {
			String fila = "<tr><th>" + total[0] + "</th><td class=\"valor\">" + total[1] + "</td></tr>";
			assertTrue(talon.contains(fila), fila);
		}
	}

	@Test
	void generarXmlConErroresDelModeloSoloMuestraSusMensajes() throws Exception {
		Iva anexo = muestra();
		// 02/04/2013 is in April, after the 03/2013 period the editor is opened for.
		anexo.getCompras().get(0).setFechaEmision(new SimpleDateFormat("dd/MM/yyyy").parse("02/04/2013"));
		// The expected messages come from the model's own validation, so the editor is checked for
		// showing all of them rather than against fixed wording, apart from the date message
		// asserted below.
		List<String> esperados = new AdministradorModeloATS().validarAnexo(anexo).getMensajes();
		Shell editor = abrirEditor(anexo);
		List<String> mensajes = new ArrayList<String>();
		responder("OK", mensajes);
		generarXml(editor);

		// Guards against a vacuous pass: the model validation must actually report the date being
		// past the period.
		assertTrue(esperados.toString().contains("posterior al período declarado"), esperados.toString());
		assertTrue(mensajes.containsAll(esperados), mensajes.toString());
		// No XML may appear anywhere under the base folder; a save dialog opened by mistake would
		// be closed by the Escape timer, leaving no file.
		assertFalse(hayArchivosXml());
	}

	@Test
	void generarXmlConErroresDeLaInformacionAbreElVisorSinGuardar() throws Exception {
		Iva anexo = muestra();
		// Only the retention voucher date moves past the period, and the result is the
		// information-error viewer rather than the model messages.
		anexo.getCompras().get(0).getComprobanteRetencion()
				.setFechaEmision(new SimpleDateFormat("dd/MM/yyyy").parse("02/04/2013"));
		generarXml(abrirEditor(anexo));

		IEditorPart visor = PaginaTrabajo.obtenerPagina().getActiveEditor();
		assertTrue(visor instanceof EditorErroresInformacionATS);
		// The viewer's first table must hold exactly one row, whose columns are level, section and
		// message.
		Table tabla = buscar(visor.getSite().getShell(), Table.class).get(0);
		assertEquals(1, tabla.getItemCount());
		assertEquals("ERROR", tabla.getItem(0).getText(0));
		assertEquals("Compras", tabla.getItem(0).getText(1));
		assertTrue(tabla.getItem(0).getText(2).contains("comprobante de retención es posterior"));
		// The atsExport folder must not even be created when information errors stop generation.
		assertFalse(enCarpetaBase("atsExport").exists());
	}
}
