/*
 * Drives each tab of the annex editor as a user would, against a fresh in-memory Iva for a type 2
 * declaration of 03/2013, and checks that the model, the record counts and the dirty flag follow.
 * abrir opens the editor once per test and selects a tab, setting pagina, on which every group
 * lookup afterwards depends, so it must run before any section helper. Buttons that open windows
 * go through pulsarEn, which registers the handler for the next window before clicking; aceptar,
 * rechazar and the wizard helpers build those handlers. comprobar saves after each checked change
 * so the next dirty check sees only the following edit. Some tests preload the model before abrir
 * so the editor starts with existing records.
 */
package ec.gob.sri.dimm.ats.ui.paginas;

import static ec.gob.sri.dimm.ats.pruebas.Pantallas.alAbrirse;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.boton;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.buscar;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.elegir;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.escribir;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.etiquetas;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.grupo;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.procesar;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.pulsar;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.responder;
import static ec.gob.sri.dimm.ats.pruebas.Pantallas.seleccionarFila;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ec.gob.sri.dimm.api.inicio.PaginaTrabajo;
import ec.gob.sri.dimm.ats.modelo.obj.ComprobanteAnulado;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.compras.DetalleAirCompras;
import ec.gob.sri.dimm.ats.modelo.obj.compras.TransaccionCompra;
import ec.gob.sri.dimm.ats.modelo.obj.exportaciones.Exportacion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.BeneficioRetencion;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.modelo.obj.recap.Recap;
import ec.gob.sri.dimm.ats.modelo.obj.ventas.Cliente;
import ec.gob.sri.dimm.ats.pruebas.ExtensionSwt;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorATS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Las pestañas del editor de un anexo tipo 2 de 03/2013, recorridas como el usuario: los botones
 * de cada sección y los diálogos y asistentes que abren.
 */
@ExtendWith(ExtensionSwt.class)
class PaginasEditorTest {

	/**
	 * The informant's identification, also typed into forms where a test needs an identification.
	 */
	private static final String RUC = "1790012345001";
	private static final String COMPRAS = "Comprobantes de Compra";
	private static final String ANULADOS = "Comprobantes Anulados";

	/**
	 * JUnit creates a new test instance per test method by default, so each test starts with an
	 * empty annex and no editor.
	 */
	private final Iva anexo = new Iva();
	/**
	 * Stays null until the first abrir call, which opens the editor only then.
	 */
	private EditorATS editor;
	/**
	 * Control of the tab last selected by abrir; grupo, llenar and the section helpers search
	 * within it.
	 */
	private Composite pagina;

	/**
	 * Abre el editor sobre el anexo, si aún no está abierto, y activa la pestaña con el título
	 * dado, como un clic en ella.
	 */
	private void abrir(String pestana) throws Exception {
		if (editor == null) {
			anexo.setIdentificacion(RUC);
			anexo.setRazonSocial("Comercial Andina S.A.");
			anexo.getDatosDeclaracion().setAnio("2013");
			anexo.getDatosDeclaracion().setMes("03");
			anexo.getDatosDeclaracion().setTipoDeclaracion(TipoDeclaracion.TIPO2);
			// The input repeats the identification, name and period set on the model, and
			// setModeloDatos hands the editor this same object, so assertions on anexo see the
			// editor's changes.
			InputEditorATS entrada = new InputEditorATS(RUC, "2013", "03", "Comercial Andina S.A.", TipoDeclaracion.TIPO2);
			entrada.setModeloDatos(anexo);
			editor = (EditorATS) PaginaTrabajo.obtenerPagina().openEditor(entrada, EditorATS.ID);
		}
		CTabFolder pestanas = buscar(editor.getSite().getShell(), CTabFolder.class).get(0);
		for (CTabItem item : pestanas.getItems()) {
			if (item.getText().equals(pestana)) {
				// CTabFolder.setSelection sends no Selection event, so the event is sent by hand
				// to run the folder's listeners as a real click would; procesar then handles
				// pending events before the page control is read.
				pestanas.setSelection(item);
				Event evento = new Event();
				evento.item = item;
				pestanas.notifyListeners(SWT.Selection, evento);
				procesar();
				pagina = (Composite) item.getControl();
				return;
			}
		}
		// A misspelt tab title fails here instead of leaving pagina on the previous tab.
		throw new AssertionError("No existe la pestaña " + pestana);
	}

	/**
	 * Pulsa el botón de la sección (sobre la fila indicada, si no es negativa) y atiende con la
	 * acción la ventana que se abre.
	 */
	private void pulsarEn(String seccion, int fila, String texto, Consumer<Shell> accion) {
		// A negative row leaves the selection alone, for buttons such as Nuevo that need no row.
		if (fila >= 0) {
			seleccionarFila(grupo(pagina, seccion), 0, fila);
		}
		// The handler is registered before the click so it is ready when the window appears during
		// it.
		alAbrirse(accion);
		pulsar(grupo(pagina, seccion), texto);
	}

	/**
	 * Elimina la primera fila de la sección aceptando la confirmación.
	 */
	private void eliminar(String seccion) {
		// Always the first row; the confirmation's text is collected so the question can be
		// checked after it is accepted with OK.
		seleccionarFila(grupo(pagina, seccion), 0, 0);
		List<String> mensajes = new ArrayList<String>();
		responder("OK", mensajes);
		pulsar(grupo(pagina, seccion), "Eliminar");
		assertTrue(mensajes.toString().contains("¿Está seguro de que desea eliminar"), mensajes.toString());
	}

	/**
	 * Comprueba el número de registros que muestra la sección y que el editor quedó modificado;
	 * luego guarda, para que el siguiente cambio se note.
	 */
	private void comprobar(String seccion, int registros) {
		assertTrue(etiquetas(grupo(pagina, seccion)).contains("Total Registros: " + registros + " registros"),
				etiquetas(grupo(pagina, seccion)).toString());
		// The dirty flag shows the change went through the editor; saving here resets it so the
		// next comprobar call checks only the next change.
		assertTrue(editor.isDirty());
		pulsar(editor.getSite().getShell(), "Guardar");
		assertFalse(editor.isDirty());
	}

	/**
	 * Escribe los valores, en orden, en los campos de texto editables de la raíz; null deja el
	 * campo como está.
	 */
	private static void llenar(Composite raiz, String... valores) {
		List<Text> campos = buscar(raiz, Text.class);
		// i walks every Text widget while valor advances only on editable ones, so read-only
		// fields take no value. Example: llenar(ventana, "100.00", null, "1.00") writes the first
		// and third editable fields and leaves the second alone. escribir receives i, the index
		// among all text fields.
		for (int i = 0, valor = 0; i < campos.size() && valor < valores.length; i++) {
			if ((campos.get(i).getStyle() & SWT.READ_ONLY) == 0) {
				if (valores[valor] != null) {
					escribir(raiz, i, valores[valor]);
				}
				valor++;
			}
		}
	}

	/**
	 * Pulsa el botón de la ventana, que debe estar habilitado.
	 */
	private static void pulsarHabilitado(Shell ventana, String texto) {
		// A disabled button fails with its label in the message, so a blocked step is reported
		// where it happens.
		assertTrue(boton(ventana, texto).isEnabled(), texto + " deshabilitado");
		pulsar(ventana, texto);
	}

	/**
	 * Comprueba que el diálogo abre con el tamaño que piden sus controles, lo llena y pulsa OK.
	 */
	private static Consumer<Shell> aceptar(Consumer<Shell> llenado) {
		return ventana -> {
			// computeSize with default hints and changed set to true gives the size the dialog's
			// controls ask for; the shell must be at least that large in both dimensions, so a
			// clipped dialog fails.
			Point preferido = ventana.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			assertTrue(ventana.getSize().x >= preferido.x && ventana.getSize().y >= preferido.y, ventana.getSize() + " < " + preferido);
			llenado.accept(ventana);
			pulsarHabilitado(ventana, "OK");
		};
	}

	private static Composite actual(Shell ventana) {
		// A JFace window stores itself as its shell's data, so the shell leads back to the
		// WizardDialog and its current page.
		return (Composite) ((WizardDialog) ventana.getData()).getCurrentPage().getControl();
	}

	private static void siguiente(Shell ventana, int veces) {
		for (int i = 0; i < veces; i++) {
			pulsarHabilitado(ventana, "Next >");
		}
	}

	/**
	 * Desmarca y vuelve a marcar la casilla del comprobante de retención de la página y devuelve
	 * el texto que muestra entonces el campo de su fecha, el último de la página.
	 */
	private static String fechaTrasDesmarcar(Composite pagina) {
		// Two passes toggle every checkbox off and back on, leaving each in its starting state;
		// only the effect on the date field is read. Example: in the RECAP wizard the boxes
		// checked earlier end up checked again.
		for (int i = 0; i < 2; i++) {
			for (Button boton : buscar(pagina, Button.class)) {
				if ((boton.getStyle() & SWT.CHECK) != 0) {
					boton.setSelection(!boton.getSelection());
					boton.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		List<Text> campos = buscar(pagina, Text.class);
		// The date field is taken to be the last Text of the page.
		return campos.get(campos.size() - 1).getText();
	}

	/**
	 * Llena el asistente de una compra nueva, página por página, hasta el pago local.
	 */
	private static void llenarCompra(Shell ventana) {
		// The pages in order are identification, voucher, values, payment forms and payment; the
		// method stops on the payment page without pressing Finish, so callers can add a retention
		// or go back.
		elegir(actual(ventana), 0, "R");
		llenar(actual(ventana), "0990012345001");
		siguiente(ventana, 1);
		elegir(actual(ventana), 0, "01");
		llenar(actual(ventana), "001", "002", "123", "1234567890", "15/03/2013");
		siguiente(ventana, 1);
		// The first editable field of the values page is left as it is; 100.00 and 12.00 go to the
		// next two.
		llenar(actual(ventana), null, "100.00", "12.00");
		siguiente(ventana, 1);
		elegir(actual(ventana), 0, "01");
		// "+" adds the chosen payment form to the page's list;
		// unaNotaDeCreditoNoTerminaConFormasDePago later removes it with "-".
		pulsar(actual(ventana), "+");
		siguiente(ventana, 1);
		elegir(actual(ventana), 0, "01");
	}

	@Test
	void comprasAgregaEditaYEliminaUnaCompraConSuRetencion() throws Exception {
		abrir("Compras");
		pulsarEn(COMPRAS, -1, "Nuevo", ventana -> {
			llenarCompra(ventana);
			// la casilla del comprobante de retención es el único botón sin texto de la página
			pulsar(actual(ventana), "");
			llenar(actual(ventana), "001", "002", "45", "1234567890", "16/03/2013");
			// Unchecking the retention box clears its date, so the same values are typed again
			// before Finish.
			assertEquals("", fechaTrasDesmarcar(actual(ventana)));
			llenar(actual(ventana), "001", "002", "45", "1234567890", "16/03/2013");
			pulsarHabilitado(ventana, "Finish");
		});
		TransaccionCompra compra = anexo.getCompras().get(0);
		assertEquals("16/03/2013", new SimpleDateFormat("dd/MM/yyyy").format(compra.getComprobanteRetencion().getFechaEmision()));
		assertEquals("0990012345001", compra.getProveedor().getIdentificacion());
		assertEquals("Factura", compra.getDescripcionTipoComprobante());
		assertEquals("12.00", compra.getValores().getMontoIva());
		assertEquals("01", compra.getValores().getFormasPago().get(0).getTipoFormaPago());
		assertEquals("01", compra.getPagoLocalExterior().getTipoPago());
		comprobar(COMPRAS, 1);

		String retenciones = "Retenciones en la Fuente del Impuesto a la Renta de la compra seleccionada";
		// The retention group works on the selected purchase, so its row is selected before Nuevo.
		seleccionarFila(grupo(pagina, COMPRAS), 0, 0);
		pulsarEn(retenciones, -1, "Nuevo", aceptar(ventana -> {
			elegir(ventana, 0, "302");
			llenar(ventana, "100.00", null, "1.00");
		}));
		assertEquals("1.00", compra.getDetallesAir().get(0).getPorcentajeRetencion());
		comprobar(retenciones, 1);
		// Switching the concept to 301 and back to 302 must keep the stored percentage at 1.00.
		pulsarEn(retenciones, 0, "Editar", aceptar(ventana -> {
			elegir(ventana, 0, "301");
			elegir(ventana, 0, "302");
		}));
		assertEquals("1.00", compra.getDetallesAir().get(0).getPorcentajeRetencion());

		pulsarEn(COMPRAS, 0, "Editar", ventana -> {
			siguiente(ventana, 1);
			// On the voucher page the third editable field is the sequential; three more Next
			// presses reach the payment page, where Finish must be enabled.
			llenar(actual(ventana), null, null, "124");
			siguiente(ventana, 3);
			pulsarHabilitado(ventana, "Finish");
		});
		assertEquals("124", compra.getSecuencial());
		// Editing the purchase through its wizard must keep its single retention.
		assertEquals(1, compra.getDetallesAir().size());
		comprobar(COMPRAS, 1);

		// Deleting the only purchase leaves 0 records, and comprobar also requires the deletion to
		// have marked the editor modified.
		eliminar(COMPRAS);
		assertTrue(anexo.getCompras().isEmpty());
		comprobar(COMPRAS, 0);
	}

	@Test
	void ventasAgregaClienteComprobanteYEstablecimiento() throws Exception {
		abrir("Ventas");
		pulsarEn("Clientes", -1, "Nuevo", aceptar(ventana -> {
			elegir(ventana, 0, "C");
			llenar(ventana, "1710034065");
		}));
		Cliente cliente = anexo.getClientes().get(0);
		assertEquals("Cédula", cliente.getCliente().getDescripcionTipoIdentificacion());
		comprobar("Clientes", 1);

		String comprobantes = "Comprobantes de Venta del cliente seleccionado";
		// Sales vouchers belong to the selected client, so its row is chosen first.
		seleccionarFila(grupo(pagina, "Clientes"), 0, 0);
		pulsarEn(comprobantes, -1, "Nuevo", aceptar(ventana -> {
			elegir(ventana, 0, "01");
			// The second editable field is skipped; 36.00 is 12% of 300.00.
			llenar(ventana, "3", null, "300.00", "36.00");
		}));
		assertEquals("36.00", cliente.getComprobantes().get(0).getMontoIva());
		comprobar(comprobantes, 1);
		// Only the first editable field, the number issued, changes from 3 to 4.
		pulsarEn(comprobantes, 0, "Editar", aceptar(ventana -> llenar(ventana, "4")));
		assertEquals("4", cliente.getComprobantes().get(0).getNumeroEmitidos());
		comprobar(comprobantes, 1);

		String establecimientos = "Ventas por Establecimiento";
		// Establishment totals are added without any client selected.
		pulsarEn(establecimientos, -1, "Nuevo", aceptar(ventana -> llenar(ventana, "001", "500.00")));
		assertEquals("500.00", anexo.getVentasEstablecimiento().get(0).getTotalVentas());
		comprobar(establecimientos, 1);

		eliminar("Clientes");
		assertTrue(anexo.getClientes().isEmpty());
		comprobar("Clientes", 0);
	}

	@Test
	void exportacionesListaLasDelAnexo() throws Exception {
		// The export is put in the model before abrir, so the tab must list it once built; columns
		// 3 and 6 hold the sequential and the FOB value.
		Exportacion exportacion = new Exportacion();
		exportacion.setSecuencial("000000077");
		exportacion.setValorFob("1500.00");
		anexo.agregarExportacion(exportacion);
		abrir("Exportaciones");
		Table tabla = buscar(grupo(pagina, "Exportaciones"), Table.class).get(0);
		assertEquals("000000077", tabla.getItem(0).getText(3));
		assertEquals("1500.00", tabla.getItem(0).getText(6));
		assertTrue(etiquetas(pagina).contains("Total Registros: 1 registros"));
	}

	@Test
	void anuladosAgregaEditaYElimina() throws Exception {
		abrir("Comprobantes Anulados");
		pulsarEn(ANULADOS, -1, "Nuevo", aceptar(ventana -> {
			elegir(ventana, 0, "01");
			llenar(ventana, "001", "001", "1", "10", "1234567890");
		}));
		assertEquals("Factura", anexo.getComprobantesAnulados().get(0).getDescripcionTipoComprobanteAnulado());
		comprobar(ANULADOS, 1);
		pulsarEn(ANULADOS, 0, "Editar", aceptar(ventana -> llenar(ventana, null, null, null, null, "1234567891")));
		assertEquals("1234567891", anexo.getComprobantesAnulados().get(0).getNumAutorizacion());
		comprobar(ANULADOS, 1);
		eliminar(ANULADOS);
		assertTrue(anexo.getComprobantesAnulados().isEmpty());
		comprobar(ANULADOS, 0);
	}

	@Test
	void recapsAgregaEditaUnaSeccionYSuRetencion() throws Exception {
		abrir("RECAPS");
		// Three pages: identification, number and date; then 5 on the second; the third holds the
		// payment type, the country, the SI answers, the checkboxes and the retention voucher.
		pulsarEn("RECAP", -1, "Nuevo", ventana -> {
			llenar(actual(ventana), RUC, "123", "20/03/2013");
			siguiente(ventana, 1);
			llenar(actual(ventana), "5");
			siguiente(ventana, 1);
			elegir(actual(ventana), 0, "02");
			elegir(actual(ventana), 1, "840");
			for (Button boton : buscar(actual(ventana), Button.class)) {
				// SI is clicked through its parent so pulsar can find it by text; every other
				// checkbox is checked and its listeners notified, since setSelection alone sends
				// no event.
				if (boton.getText().equals("SI")) {
					pulsar(boton.getParent(), "SI");
				} else if ((boton.getStyle() & SWT.CHECK) != 0) {
					boton.setSelection(true);
					boton.notifyListeners(SWT.Selection, new Event());
				}
			}
			llenar(actual(ventana), "001", "002", "77", "1234567890", "20/03/2013");
			assertEquals("", fechaTrasDesmarcar(actual(ventana)));
			llenar(actual(ventana), "001", "002", "77", "1234567890", "20/03/2013");
			pulsarHabilitado(ventana, "Finish");
		});
		Recap recap = anexo.getRecaps().get(0);
		assertEquals("123", recap.getNumeroRecap());
		assertEquals("Exterior", recap.getPagoLocaExterior().getDescripcionTipoPago());
		comprobar("RECAP", 1);

		pulsarEn("RECAP", 0, "Editar", ventana -> {
			siguiente(ventana, 2);
			// The index 2 here counts all text fields of the page, read-only ones included, unlike
			// llenar.
			assertEquals("77", buscar(actual(ventana), Text.class).get(2).getText());
			pulsarHabilitado(ventana, "Finish");
		});
		assertEquals("77", recap.getComprobanteRetencion().getSecuencial());
		assertEquals("840", recap.getPagoLocaExterior().getPaisPago());
		assertTrue(recap.getPagoLocaExterior().isConvenioDobleTributacion() && recap.getPagoLocaExterior().isSujetoNormaLegal());
		comprobar("RECAP", 1);

		// Editar sección first opens a question window; the wizard handler is registered inside
		// that handler before Consumo is clicked, so it is ready for the window the answer opens.
		pulsarEn("RECAP", 0, "Editar sección", pregunta -> {
			alAbrirse(ventana -> {
				llenar(actual(ventana), "8");
				pulsarHabilitado(ventana, "Finish");
			});
			pulsar(pregunta, "Consumo");
		});
		assertEquals("8", recap.getConsumo().getNumVouchers());
		comprobar("RECAP", 1);

		String retenciones = "Retenciones en la Fuente del Impuesto a la Renta del RECAP seleccionado";
		seleccionarFila(grupo(pagina, "RECAP"), 0, 0);
		pulsarEn(retenciones, -1, "Nuevo", aceptar(ventana -> {
			elegir(ventana, 0, "303");
			llenar(ventana, "1000.00", null, "80.00");
		}));
		// 8.00 is 80.00 over the base 1000.00, times 100.
		assertEquals("8.00", recap.getDetallesAir().get(0).getPorcentajeRetencion());
		comprobar(retenciones, 1);
		pulsarEn(retenciones, 0, "Editar", aceptar(ventana -> {
			elegir(ventana, 0, "301");
			elegir(ventana, 0, "303");
		}));
		assertEquals("8.00", recap.getDetallesAir().get(0).getPorcentajeRetencion());

		eliminar("RECAP");
		assertTrue(anexo.getRecaps().isEmpty());
		comprobar("RECAP", 0);
	}

	@Test
	void rendimientosAgregaEditaYElimina() throws Exception {
		String seccion = "Comprobantes de Retención por Rendimientos Financieros";
		abrir("Rendimientos");
		pulsarEn(seccion, -1, "Nuevo", aceptar(ventana -> llenar(ventana, "001", "001", "45", "1234567890", "31/03/2013")));
		assertEquals("45", anexo.getRendimientos().get(0).getSecuencial());
		comprobar(seccion, 1);
		pulsarEn(seccion, 0, "Editar", aceptar(ventana -> llenar(ventana, null, null, "46")));
		assertEquals("46", anexo.getRendimientos().get(0).getSecuencial());
		comprobar(seccion, 1);
		eliminar(seccion);
		assertTrue(anexo.getRendimientos().isEmpty());
		comprobar(seccion, 0);
	}

	@Test
	void fideicomisosAgregaElFondoYSuBeneficiario() throws Exception {
		abrir("Fideicomisos");
		// Funds are added straight on the page, with its first combo and first text field and then
		// Agregar, with no dialog.
		elegir(pagina, 0, "01");
		escribir(pagina, 0, RUC);
		pulsar(pagina, "Agregar");
		assertEquals("Fideicomiso mercantil", anexo.getFideicomisos().get(0).getDescripcionTipoFideicomiso());
		comprobar("Fondos y Fideicomisos", 1);

		String beneficiarios = "Beneficiarios del fideicomiso seleccionado";
		seleccionarFila(grupo(pagina, "Fondos y Fideicomisos"), 0, 0);
		pulsarEn(beneficiarios, -1, "Nuevo", aceptar(ventana -> {
			elegir(ventana, 0, "C");
			llenar(ventana, "1710034065", "1000.00");
			elegir(ventana, 1, "01");
		}));
		BeneficioRetencion beneficio = anexo.getFideicomisos().get(0).getBeneficios().get(0);
		// 100.00 is one tenth of the 1000.00 benefit; the edit below to 2000.00 must give 200.00.
		assertEquals("100.00", beneficio.getMontoRentencionRenta());
		comprobar(beneficiarios, 1);
		pulsarEn(beneficiarios, 0, "Editar", aceptar(ventana -> {
			elegir(ventana, 0, "R");
			llenar(ventana, "1710034065001", "2000.00");
		}));
		assertEquals("1710034065001", beneficio.getBeneficiario().getIdentificacion());
		assertEquals("200.00", beneficio.getMontoRentencionRenta());
		comprobar(beneficiarios, 1);

		eliminar("Fondos y Fideicomisos");
		assertTrue(anexo.getFideicomisos().isEmpty());
		comprobar("Fondos y Fideicomisos", 0);
	}

	/**
	 * Ofrece el diálogo que abre el botón de la sección, comprueba que OK está deshabilitado y
	 * guarda el mensaje de error del diálogo; luego lo cancela.
	 */
	private void rechazar(String seccion, int fila, String texto, Consumer<Shell> llenado, List<String> errores) {
		pulsarEn(seccion, fila, texto, ventana -> {
			llenado.accept(ventana);
			assertFalse(boton(ventana, "OK").isEnabled());
			// The shell's data is the dialog, as in actual, and a TitleAreaDialog keeps the error
			// message it shows.
			errores.add(((TitleAreaDialog) ventana.getData()).getErrorMessage());
			pulsar(ventana, "Cancel");
		});
	}

	@Test
	void unDuplicadoSeRechazaYUnaEdicionCanceladaNoCambiaElRegistro() throws Exception {
		ComprobanteAnulado anulado = new ComprobanteAnulado();
		anulado.setTipoComprobanteAnulado("01");
		anulado.setEstablecimiento("001");
		anulado.setPuntoEmision("001");
		anulado.setSecuencialDesde("1");
		anulado.setSecuencialHasta("10");
		anulado.setNumAutorizacion("1234567890");
		// The model is preloaded with one voided range, a purchase with concept 302 and a fund
		// with two beneficiaries, so each new or edited record below duplicates an existing one.
		anexo.agregarComprobanteAnulado(anulado);
		TransaccionCompra compra = new TransaccionCompra();
		compra.getProveedor().setIdentificacion("0990012345001");
		DetalleAirCompras detalle = new DetalleAirCompras();
		detalle.setConceptoRetencion("302");
		compra.agregarDetalleAir(detalle);
		anexo.agregarCompra(compra);
		Fideicomiso fideicomiso = new Fideicomiso();
		fideicomiso.setTipoFideicomiso("01");
		for (String identificacion : new String[] { "1710034065", "1710034073" }) {
			BeneficioRetencion beneficio = new BeneficioRetencion();
			beneficio.getBeneficiario().setTipoIdentificacion("C");
			beneficio.getBeneficiario().setIdentificacion(identificacion);
			beneficio.setMontoBeneficioIndividual("1000.00");
			beneficio.getPagoLocalExterior().setTipoPago("01");
			fideicomiso.agregarBeneficio(beneficio);
		}
		anexo.agregarFideicomiso(fideicomiso);
		List<String> errores = new ArrayList<String>();
		abrir("Compras");
		seleccionarFila(grupo(pagina, COMPRAS), 0, 0);
		// Concept 302 repeats the preloaded detail, so OK must stay disabled.
		rechazar("Retenciones en la Fuente del Impuesto a la Renta de la compra seleccionada", -1, "Nuevo", ventana -> {
			elegir(ventana, 0, "302");
			llenar(ventana, "100.00", null, "1.00");
		}, errores);
		// A changed provider followed by Cancel must leave the purchase as it was, as checked at
		// the end.
		pulsarEn(COMPRAS, 0, "Editar", ventana -> {
			llenar(actual(ventana), RUC);
			pulsar(ventana, "Cancel");
		});
		abrir("Comprobantes Anulados");
		rechazar(ANULADOS, -1, "Nuevo", ventana -> {
			elegir(ventana, 0, "01");
			llenar(ventana, "001", "001", "1", "10", "1234567890");
		}, errores);
		pulsarEn(ANULADOS, 0, "Editar", ventana -> {
			// The fourth editable field, the end of the range, goes from 10 to 20 before Cancel.
			llenar(ventana, null, null, null, "20");
			pulsar(ventana, "Cancel");
		});
		abrir("Fideicomisos");
		seleccionarFila(grupo(pagina, "Fondos y Fideicomisos"), 0, 0);
		// Row 1 is the second beneficiary; giving it the first one's identification makes a
		// duplicate.
		rechazar("Beneficiarios del fideicomiso seleccionado", 1, "Editar", ventana -> llenar(ventana, "1710034065"), errores);

		// The messages follow the order of the three rechazar calls.
		assertEquals("[El concepto de retención ya fue registrado, El Comprobante Anulado ya se encuentra registrado, "
				+ "El Beneficiario ya se encuentra registrado para el Fondo o Fideicomiso]", errores.toString());
		assertEquals(1, compra.getDetallesAir().size());
		assertEquals("0990012345001", compra.getProveedor().getIdentificacion());
		assertEquals("10", anulado.getSecuencialHasta());
		// No comprobar ran in this test, so a clean editor shows that neither the rejected nor the
		// cancelled dialogs marked it modified.
		assertFalse(editor.isDirty());
	}

	@Test
	void unaRetencionConUnConceptoDeOtroPeriodoSeEdita() throws Exception {
		TransaccionCompra compra = new TransaccionCompra();
		DetalleAirCompras detalle = new DetalleAirCompras();
		// 398 is set on the model directly, not chosen in the dialog; the edit must open with it
		// and replace it with 302.
		detalle.setConceptoRetencion("398");
		compra.agregarDetalleAir(detalle);
		anexo.agregarCompra(compra);
		abrir("Compras");
		seleccionarFila(grupo(pagina, COMPRAS), 0, 0);
		pulsarEn("Retenciones en la Fuente del Impuesto a la Renta de la compra seleccionada", 0, "Editar", aceptar(ventana -> {
			elegir(ventana, 0, "302");
			llenar(ventana, "100.00", null, "1.00");
		}));
		assertEquals("302", detalle.getConceptoRetencion());
	}

	@Test
	void unaNotaDeCreditoNoTerminaConFormasDePago() throws Exception {
		abrir("Compras");
		List<Boolean> terminar = new ArrayList<Boolean>();
		pulsarEn(COMPRAS, -1, "Nuevo", ventana -> {
			llenarCompra(ventana);
			// With voucher type 01, Finish is already enabled on the payment page.
			terminar.add(boton(ventana, "Finish").isEnabled());
			for (int i = 0; i < 3; i++) {
				// Three Back presses return from the payment page to the voucher page.
				pulsar(ventana, "< Back");
			}
			elegir(actual(ventana), 0, "04");
			terminar.add(boton(ventana, "Finish").isEnabled());
			siguiente(ventana, 2);
			// On the payment-forms page, type 04 with a form still listed can go neither forward
			// nor finish.
			terminar.add(boton(ventana, "Next >").isEnabled() || boton(ventana, "Finish").isEnabled());
			seleccionarFila(actual(ventana), 0, 0);
			pulsar(actual(ventana), "-");
			siguiente(ventana, 1);
			pulsarHabilitado(ventana, "Finish");
		});
		// The three readings, in order: type 01 on the payment page, type 04 on the voucher page,
		// and type 04 on the forms page with a form still listed.
		assertEquals("[true, false, false]", terminar.toString());
		assertEquals("04", anexo.getCompras().get(0).getTipoComprobante());
		assertTrue(anexo.getCompras().get(0).getValores().getFormasPago().isEmpty());
	}
}
