package ec.gob.sri.dimm.ats.pruebas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Acciones de usuario sobre las pantallas: buscar controles, escribir, elegir, pulsar, y atender
 * las ventanas modales que se abren mientras la prueba espera.
 */
public final class Pantallas {

	private static final List<Throwable> fallas = new ArrayList<Throwable>();
	private static int prueba;

	private Pantallas() {
	}

	/**
	 * Programa la acción sobre la próxima ventana modal que se abra; se usa antes de la llamada que
	 * abre el diálogo. Si la acción falla, cierra la ventana y la falla se informa al terminar la
	 * prueba.
	 */
	public static void alAbrirse(final Consumer<Shell> accion) {
		final Display pantalla = Display.getCurrent();
		final Set<Shell> previas = new HashSet<Shell>(Arrays.asList(pantalla.getShells()));
		final int pruebaActual = prueba;
		pantalla.timerExec(100, new Runnable() {
			@Override
			public void run() {
				if (pruebaActual != prueba) {
					return;
				}
				for (Shell ventana : pantalla.getShells()) {
					if (!previas.contains(ventana) && ventana.isVisible()
							&& (ventana.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL)) != 0) {
						try {
							accion.accept(ventana);
						} catch (Throwable t) {
							fallas.add(t);
							ventana.dispose();
						}
						return;
					}
				}
				pantalla.timerExec(100, this);
			}
		});
	}

	/**
	 * Programa pulsar el botón en la próxima ventana modal y guarda en la lista el texto de sus
	 * etiquetas.
	 */
	public static void responder(final String boton, final List<String> textos) {
		alAbrirse(ventana -> {
			textos.addAll(etiquetas(ventana));
			pulsar(ventana, boton);
		});
	}

	/**
	 * Termina la prueba: descarta las acciones que no llegaron a ejecutarse e informa la primera
	 * falla de las que se ejecutaron.
	 */
	static void verificar() throws Throwable {
		prueba++;
		if (!fallas.isEmpty()) {
			Throwable falla = fallas.get(0);
			fallas.clear();
			throw falla;
		}
	}

	public static void procesar() {
		Display pantalla = Display.getCurrent();
		while (pantalla.readAndDispatch()) {
			// atiende los eventos pendientes
		}
	}

	public static <T extends Control> List<T> buscar(Composite raiz, Class<T> tipo) {
		List<T> encontrados = new ArrayList<T>();
		for (Control hijo : raiz.getChildren()) {
			if (tipo.isInstance(hijo)) {
				encontrados.add(tipo.cast(hijo));
			}
			if (hijo instanceof Composite) {
				encontrados.addAll(buscar((Composite) hijo, tipo));
			}
		}
		return encontrados;
	}

	/**
	 * @return los textos de las etiquetas y de los elementos de las listas de la raíz.
	 */
	public static List<String> etiquetas(Composite raiz) {
		List<String> textos = new ArrayList<String>();
		for (Label etiqueta : buscar(raiz, Label.class)) {
			textos.add(etiqueta.getText());
		}
		for (org.eclipse.swt.widgets.List lista : buscar(raiz, org.eclipse.swt.widgets.List.class)) {
			textos.addAll(Arrays.asList(lista.getItems()));
		}
		return textos;
	}

	public static Group grupo(Composite raiz, String titulo) {
		for (Group grupo : buscar(raiz, Group.class)) {
			if (grupo.getText().equals(titulo)) {
				return grupo;
			}
		}
		throw new AssertionError("No existe el grupo " + titulo);
	}

	public static Button boton(Composite raiz, String texto) {
		for (Button boton : buscar(raiz, Button.class)) {
			if (boton.getText().replace("&", "").equals(texto)) {
				return boton;
			}
		}
		throw new AssertionError("No existe el botón " + texto);
	}

	/**
	 * Pulsa el botón como el usuario: un radio o una casilla cambian de estado antes del aviso.
	 */
	public static void pulsar(Composite raiz, String texto) {
		Button boton = boton(raiz, texto);
		if ((boton.getStyle() & SWT.RADIO) != 0) {
			for (Control hermano : boton.getParent().getChildren()) {
				if (hermano instanceof Button && hermano != boton && (hermano.getStyle() & SWT.RADIO) != 0) {
					((Button) hermano).setSelection(false);
				}
			}
			boton.setSelection(true);
		} else if ((boton.getStyle() & SWT.CHECK) != 0) {
			boton.setSelection(!boton.getSelection());
		}
		boton.notifyListeners(SWT.Selection, new Event());
		procesar();
	}

	/**
	 * Escribe en el n-ésimo campo de texto de la raíz.
	 */
	public static void escribir(Composite raiz, int indice, String valor) {
		buscar(raiz, Text.class).get(indice).setText(valor);
		procesar();
	}

	/**
	 * Elige en el n-ésimo combo de la raíz el elemento cuyo texto empieza con el prefijo.
	 */
	public static void elegir(Composite raiz, int indice, String prefijo) {
		Combo combo = buscar(raiz, Combo.class).get(indice);
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (combo.getItem(i).startsWith(prefijo)) {
				combo.select(i);
				combo.notifyListeners(SWT.Selection, new Event());
				procesar();
				return;
			}
		}
		throw new AssertionError("El combo no ofrece " + prefijo + ": " + Arrays.toString(combo.getItems()));
	}

	/**
	 * Selecciona la fila de la n-ésima tabla de la raíz.
	 */
	public static void seleccionarFila(Composite raiz, int indiceTabla, int fila) {
		Table tabla = buscar(raiz, Table.class).get(indiceTabla);
		tabla.setSelection(fila);
		Event evento = new Event();
		evento.item = tabla.getItem(fila);
		tabla.notifyListeners(SWT.Selection, evento);
		procesar();
	}

	/**
	 * Reemplaza el nombre en el diálogo nativo de guardar archivo, que tiene el foco, por la ruta
	 * y lo acepta, con eventos de teclado del sistema.
	 */
	public static void guardarComo(String ruta) {
		Display pantalla = Display.getCurrent();
		Event control = new Event();
		control.type = SWT.KeyDown;
		control.keyCode = SWT.CTRL;
		pantalla.post(control);
		teclear(pantalla, "a");
		control.type = SWT.KeyUp;
		pantalla.post(control);
		teclear(pantalla, ruta + "\r");
	}

	private static void teclear(Display pantalla, String texto) {
		for (char caracter : texto.toCharArray()) {
			for (int tipo : new int[] { SWT.KeyDown, SWT.KeyUp }) {
				Event evento = new Event();
				evento.type = tipo;
				evento.character = caracter;
				evento.keyCode = caracter == '\r' ? SWT.CR : caracter;
				pantalla.post(evento);
			}
		}
	}
}
