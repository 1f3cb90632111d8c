/*
 * Drives the platform wizards through SWT as a user would, using the Pantallas helpers under
 * ExtensionSwt, which gives each test a new dimm.home and a display realm and closes its windows
 * afterwards. abrir opens a WizardDialog without blocking; pagina, siguiente and terminar then
 * read the current page and press buttons by their labels. Results are checked through the active
 * editor's Iva model, the registered taxpayers and converted files validated against at.xsd. Modal
 * dialogs opened by Finish are handled with responder or alAbrirse, scheduled before terminar.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

import static ec.gob.sri.dimm.ats.pruebas.Pantallas.alAbrirse;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.boton;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.buscar;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.elegir;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.escribir;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.etiquetas;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.pulsar;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.responder;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.seleccionarFila;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ec.gob.sri.dimm.api.inicio.PaginaTrabajo;
import ec.gob.sri.dimm.api.modelo.Contribuyente;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Establecimiento;
import ec.gob.sri.dimm.ats.pruebas.ExtensionSwt;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorATS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Los asistentes que abre el menú de la plataforma, recorridos como el usuario: anexo nuevo,
 * edición de un borrador, importación y conversión.
 */
@ExtendWith(ExtensionSwt.class)
class AsistentesTest {

	/**
	 * Thirteen digits ending in 001; it is the valid informant in the new-annex test and the RUC
	 * registered before the import tests.
	 */
	private static final String RUC = "1790012345001";

	/**
	 * Set by abrir; pagina, siguiente and terminar all read it, so they only work after abrir.
	 */
	private WizardDialog dialogo;

	/**
	 * Abre el asistente como lo hace el menú de la plataforma, sin esperar a que se cierre.
	 */
	private Composite abrir(IWizard asistente) {
		// An INewWizard needs init before its pages are built; this passes null for both the
		// workbench and the selection.
		if (asistente instanceof INewWizard) {
			((INewWizard) asistente).init(null, null);
		}
		dialogo = new WizardDialog(new Shell(), asistente);
		// Without this, open would run the event loop until the dialog closed, and the test could
		// never press its buttons.
		dialogo.setBlockOnOpen(false);
		dialogo.open();
		return pagina();
	}

	private Composite pagina() {
		// Reads the page that is showing now, so callers get the new page after each siguiente.
		return (Composite) dialogo.getCurrentPage().getControl();
	}

	private void siguiente() {
		// JFace's default label; Pantallas.boton drops "&" mnemonics before comparing.
		pulsar(dialogo.getShell(), "Next >");
	}

	private void terminar() {
		pulsar(dialogo.getShell(), "Finish");
	}

	private static File muestra(String nombre) {
		// Turns a sample under /anexos into a File whose path can be typed into the wizard's text
		// field.
		return new File(AsistentesTest.class.getResource("/anexos/" + nombre).getFile());
	}

	private static Iva editorAbierto() {
		// Fails unless the active editor is an EditorATS, then returns the model held by its
		// input.
		IEditorPart editor = PaginaTrabajo.obtenerPagina().getActiveEditor();
		assertTrue(editor instanceof EditorATS);
		return ((InputEditorATS) editor.getEditorInput()).getModeloDatos();
	}

	@Test
	void nuevoAnexoRegistraElRucYAbreElEditorDelPeriodoYTipo() {
		Composite ruc = abrir(new AsistenteNuevoATS());
		// Next stays disabled until a taxpayer is registered. The RUC ending in 000 is not added,
		// and the empty list confirms it, since dimm.home is new for each test.
		assertFalse(boton(dialogo.getShell(), "Next >").isEnabled());
		escribir(ruc, 0, "1790012345000");
		escribir(ruc, 1, "Comercial Andina S.A.");
		pulsar(ruc, "Agregar");
		assertTrue(AdministradorPersistencia.obtenerContribuyentes().isEmpty());
		escribir(ruc, 0, RUC);
		pulsar(ruc, "Agregar");
		assertEquals(RUC, AdministradorPersistencia.obtenerContribuyentes().get(0).getIdentificacion());
		siguiente();
		assertFalse(boton(dialogo.getShell(), "Next >").isEnabled());
		// Next stays disabled until year and month are chosen from the first two combos, picked by
		// text prefix.
		elegir(pagina(), 0, "2013");
		elegir(pagina(), 1, "03");
		siguiente();
		// Finish stays disabled until a declaration type is chosen.
		assertFalse(boton(dialogo.getShell(), "Finish").isEnabled());
		pulsar(pagina(), "Tipo 2");
		terminar();

		Iva anexo = editorAbierto();
		assertEquals(RUC, anexo.getIdentificacion());
		// The name typed at the start is kept even though the RUC field was typed again.
		assertEquals("Comercial Andina S.A.", anexo.getRazonSocial());
		assertEquals("2013", anexo.getDatosDeclaracion().getAnio());
		assertEquals("03", anexo.getDatosDeclaracion().getMes());
		assertEquals(TipoDeclaracion.TIPO2, anexo.getDatosDeclaracion().getTipoDeclaracion());
		Shell ventanaEditor = PaginaTrabajo.obtenerPagina().getActiveEditor().getSite().getShell();
		// For this period and type 2, the editor window's first CTabFolder must show 7 tabs.
		assertEquals(7, buscar(ventanaEditor, CTabFolder.class).get(0).getItemCount());
	}

	@Test
	void editarAnexoAbreElBorradorGuardadoDesdeElEditor() throws Exception {
		// Builds a draft with one establishment, opens it, marks it as modified and presses
		// Guardar, so the edit wizard has a saved draft to list. isDirty confirms the save ran.
		Iva anexo = new Iva();
		anexo.setIdentificacion(RUC);
		anexo.setRazonSocial("Comercial Andina S.A.");
		anexo.getDatosDeclaracion().setAnio("2013");
		anexo.getDatosDeclaracion().setMes("05");
		anexo.getDatosDeclaracion().setTipoDeclaracion(TipoDeclaracion.TIPO1);
		Establecimiento establecimiento = new Establecimiento();
		establecimiento.setEstablecimiento("002");
		establecimiento.setTotalVentas("350.00");
		anexo.agregarVentaEstablecimiento(establecimiento);
		InputEditorATS entrada = new InputEditorATS(RUC, "2013", "05", "Comercial Andina S.A.", TipoDeclaracion.TIPO1);
		entrada.setModeloDatos(anexo);
		EditorATS editor = (EditorATS) PaginaTrabajo.obtenerPagina().openEditor(entrada, EditorATS.ID);
		editor.marcarModificado();
		pulsar(editor.getSite().getShell(), "Guardar");
		assertFalse(editor.isDirty());

		Composite seleccion = abrir(new AsistenteEditarATS());
		// Finish stays disabled until a row is selected; row 0 is the draft just saved, because
		// dimm.home is new for this test.
		assertFalse(boton(dialogo.getShell(), "Finish").isEnabled());
		seleccionarFila(seleccion, 0, 0);
		terminar();

		Iva editado = editorAbierto();
		// The editor holds a different Iva instance, with month, sales and the establishment's
		// owner link all restored.
		assertTrue(editado != anexo);
		assertEquals("05", editado.getDatosDeclaracion().getMes());
		assertEquals("350.00", editado.getVentasEstablecimiento().get(0).getTotalVentas());
		assertEquals(editado, editado.getVentasEstablecimiento().get(0).getPropietario());
	}

	/**
	 * Recorre el asistente de importación hasta su última página, con el tipo de declaración 2 y
	 * el archivo dado.
	 */
	private void prepararImportacion(File archivo) {
		// Stops on the last page without pressing Finish, so callers can schedule their dialog
		// handlers first.
		abrir(new AsistenteImportarATS());
		pulsar(pagina(), "Tipo 2");
		siguiente();
		pulsar(pagina(), "Anexo en formato actual (XML)");
		siguiente();
		escribir(pagina(), 0, archivo.getPath());
	}

	@Test
	void importarAnexoActualAbreElEditorConCadaSeccion() throws Exception {
		// The sample's informant must be registered, or the import stops with an error dialog.
		AdministradorPersistencia.agregarContribuyente(new Contribuyente(RUC, "COMERCIAL EJEMPLO S.A."));
		prepararImportacion(muestra("actual.xml"));
		terminar();

		Iva anexo = editorAbierto();
		assertEquals(TipoDeclaracion.TIPO2, anexo.getDatosDeclaracion().getTipoDeclaracion());
		// The sample has one record in each section, so each list must hold exactly one item.
		assertEquals(1, anexo.getCompras().size());
		assertEquals("Factura", anexo.getCompras().get(0).getDescripcionTipoComprobante());
		assertEquals(1, anexo.getClientes().size());
		assertEquals(1, anexo.getExportaciones().size());
		assertEquals(1, anexo.getComprobantesAnulados().size());
		assertEquals(1, anexo.getRecaps().size());
		assertEquals(1, anexo.getRendimientos().size());
		assertEquals(1, anexo.getFideicomisos().size());
	}

	@Test
	void importarRechazaUnInformanteNoRegistrado() {
		prepararImportacion(muestra("actual.xml"));
		List<String> mensajes = new ArrayList<String>();
		// The error dialog is modal and opens during Finish, so its handler must be scheduled
		// before terminar. Afterwards no editor opens and the wizard stays open.
		responder("OK", mensajes);
		terminar();

		assertTrue(mensajes.toString().contains("no se encuentra registrado"), mensajes.toString());
		assertNull(PaginaTrabajo.obtenerPagina().getActiveEditor());
		assertFalse(dialogo.getShell().isDisposed());
	}

	@Test
	void importarMuestraLosErroresDeEsquemaYNoAbreElEditor() throws Exception {
		AdministradorPersistencia.agregarContribuyente(new Contribuyente(RUC, "COMERCIAL EJEMPLO S.A."));
		prepararImportacion(muestra("invalido.xml"));
		List<String> esquema = new ArrayList<String>();
		List<String> error = new ArrayList<String>();
		// Two modal dialogs follow one another. The handler saves the labels of the schema-error
		// window, then schedules the next handler while that window is still open, so alAbrirse
		// counts it as already present and waits for the error summary instead.
		alAbrirse(ventana -> {
			esquema.addAll(etiquetas(ventana));
			responder("OK", error);
			pulsar(ventana, "OK");
		});
		terminar();

		assertFalse(esquema.isEmpty());
		assertTrue(error.toString().contains("Se han producido errores al validar"), error.toString());
		assertNull(PaginaTrabajo.obtenerPagina().getActiveEditor());
	}

	@Test
	void importarAdvierteLosFideicomisosRepetidos() throws Exception {
		AdministradorPersistencia.agregarContribuyente(new Contribuyente(RUC, "COMERCIAL EJEMPLO S.A."));
		// Duplicates the first fideicomiso right after itself; "A<fideicomiso>F</fideicomiso>B"
		// becomes "A<fideicomiso>F</fideicomiso><fideicomiso>F</fideicomiso>B". A warning must
		// appear, and both trusts must still be imported.
		String xml = new String(java.nio.file.Files.readAllBytes(muestra("actual.xml").toPath()), "UTF-8");
		int inicio = xml.indexOf("<fideicomiso>");
		int fin = xml.indexOf("</fideicomiso>") + "</fideicomiso>".length();
		File repetido = File.createTempFile("repetido", ".xml");
		java.nio.file.Files.write(repetido.toPath(),
				(xml.substring(0, fin) + xml.substring(inicio, fin) + xml.substring(fin)).getBytes("UTF-8"));
		prepararImportacion(repetido);
		List<String> advertencia = new ArrayList<String>();
		responder("OK", advertencia);
		terminar();

		assertTrue(advertencia.toString().contains("Fideicomisos Repetidos"), advertencia.toString());
		assertEquals(2, editorAbierto().getFideicomisos().size());
	}

	/**
	 * Convierte la muestra con el asistente de conversión.
	 */
	private AsistenteConvertirATS convertir(String tipoArchivo, String muestra, List<String> mensajes) {
		// Chooses the source type, types the sample's path and presses Finish. When mensajes is
		// not null, it first schedules OK on the next modal and saves that modal's labels. It
		// returns the wizard so the caller can read its result.
		AsistenteConvertirATS asistente = new AsistenteConvertirATS();
		abrir(asistente);
		pulsar(pagina(), tipoArchivo);
		siguiente();
		escribir(pagina(), 0, muestra(muestra).getPath());
		if (mensajes != null) {
			responder("OK", mensajes);
		}
		terminar();
		return asistente;
	}

	private static void validarFormatoActual(File archivo) throws Exception {
		// validate throws on any violation of the current schema, which fails the test.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(AsistentesTest.class.getResource("/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at.xsd"))
				.newValidator().validate(new StreamSource(archivo));
	}

	@Test
	void convertirHojaDeCalculoDaUnAnexoDelFormatoActual() throws Exception {
		AsistenteConvertirATS asistente = convertir("Hoja de cálculo de Excel guardada como XML 2003", "excel.xml", null);
		assertFalse(asistente.isTieneErrores());
		validarFormatoActual(asistente.getArchivoConvertido());
	}

	@Test
	void convertirAnexo2007DaUnAnexoDelFormatoActual() throws Exception {
		AsistenteConvertirATS asistente = convertir("Anexo en formato anterior (2007)", "at2007.xml", null);
		assertFalse(asistente.isTieneErrores());
		validarFormatoActual(asistente.getArchivoConvertido());
	}

	@Test
	void convertirAnexo2012DaUnAnexoDelFormatoActual() throws Exception {
		AsistenteConvertirATS asistente = convertir("Anexo en formato anterior (2012)", "at2012.xml", null);
		assertFalse(asistente.isTieneErrores());
		validarFormatoActual(asistente.getArchivoConvertido());
	}

	@Test
	void convertirUnArchivoQueNoCumpleSuEsquemaMuestraLosErrores() {
		List<String> esquema = new ArrayList<String>();
		// A current-format file given as the 2012 format must show schema errors and leave no
		// converted file.
		AsistenteConvertirATS asistente = convertir("Anexo en formato anterior (2012)", "actual.xml", esquema);
		assertFalse(esquema.isEmpty());
		assertNull(asistente.getArchivoConvertido());
	}
}
