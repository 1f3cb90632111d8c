/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.inicio;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.util.PrefUtil;

/**
 * Página de trabajo de la plataforma: abre cada editor en su propia ventana. La página y el sitio
 * de cada editor son objetos {@link Proxy} que atienden lo que los editores usan; cualquier otra
 * llamada no hace nada y devuelve un valor vacío.
 */
public final class PaginaTrabajo {

	private static IWorkbenchPage pagina;
	private static IEditorPart editorActivo;
	private static boolean preferenciasPreparadas;
	private static final List<IEditorPart> editores = new ArrayList<IEditorPart>();

	private PaginaTrabajo() {
	}

	/**
	 * @return la página de trabajo, la misma en cada llamada.
	 */
	public static IWorkbenchPage obtenerPagina() {
		if (pagina == null) {
			pagina = crearProxy(IWorkbenchPage.class, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method metodo, Object[] argumentos) throws Throwable {
					switch (metodo.getName()) {
					case "openEditor":
						return abrirEditor((IEditorInput) argumentos[0], (String) argumentos[1]);
					case "getActiveEditor":
						return editorActivo;
					case "getEditors":
						return editores.toArray(new IEditorPart[0]);
					default:
						return responderVacio(proxy, metodo, argumentos);
					}
				}
			});
		}
		return pagina;
	}

	/**
	 * Crea el editor cuya clase nombra el identificador, lo inicia con la entrada y lo muestra en
	 * una ventana nueva. Al cerrar la ventana se libera el editor.
	 */
	private static IEditorPart abrirEditor(IEditorInput input, String id) throws PartInitException {
		prepararPreferencias();
		final IEditorPart editor;
		try {
			editor = (IEditorPart) Class.forName(id).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new PartInitException("No se pudo crear el editor " + id, e);
		}
		final Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		try {
			editor.init(crearSitio(editor, id, shell), input);
		} catch (PartInitException e) {
			shell.dispose();
			throw e;
		}
		editor.createPartControl(shell);
		actualizarTitulo(shell, editor);
		editor.addPropertyListener((fuente, propiedad) -> actualizarTitulo(shell, editor));
		shell.addDisposeListener(e -> {
			editores.remove(editor);
			editorActivo = editores.isEmpty() ? null : editores.get(editores.size() - 1);
			editor.dispose();
		});
		editores.add(editor);
		editorActivo = editor;
		shell.setSize(1000, 700);
		shell.open();
		return editor;
	}

	private static void actualizarTitulo(Shell shell, IEditorPart editor) {
		shell.setText((editor.isDirty() ? "*" : "") + editor.getTitle());
	}

	private static IEditorSite crearSitio(final IEditorPart editor, final String id, final Shell shell) {
		final INestableKeyBindingService teclas = crearProxy(INestableKeyBindingService.class, null);
		return crearProxy(IEditorSite.class, new InvocationHandler() {
			private ISelectionProvider proveedorSeleccion;

			@Override
			public Object invoke(Object proxy, Method metodo, Object[] argumentos) throws Throwable {
				switch (metodo.getName()) {
				case "getShell":
					return shell;
				case "getPage":
					return obtenerPagina();
				case "getPart":
					return editor;
				case "getId":
					return id;
				case "getKeyBindingService":
					return teclas;
				case "setSelectionProvider":
					proveedorSeleccion = (ISelectionProvider) argumentos[0];
					return null;
				case "getSelectionProvider":
					return proveedorSeleccion;
				default:
					return responderVacio(proxy, metodo, argumentos);
				}
			}
		});
	}

	/**
	 * Sin la plataforma de Eclipse, los editores de formularios piden sus preferencias a un
	 * almacén en memoria.
	 */
	private static void prepararPreferencias() {
		if (!preferenciasPreparadas) {
			preferenciasPreparadas = true;
			final PreferenceStore preferencias = new PreferenceStore();
			PrefUtil.setUICallback(new PrefUtil.ICallback() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return preferencias;
				}

				@Override
				public void savePreferences() {
				}
			});
		}
	}

	/**
	 * @return un objeto de la interfaz que atiende sus llamadas con el manejador dado, o sin hacer
	 *         nada si es null.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T crearProxy(Class<T> interfaz, InvocationHandler manejador) {
		return (T) Proxy.newProxyInstance(PaginaTrabajo.class.getClassLoader(), new Class<?>[] { interfaz },
				manejador != null ? manejador : PaginaTrabajo::responderVacio);
	}

	/**
	 * Respuesta de una llamada que no se atiende: los métodos de Object por identidad, los tipos
	 * primitivos con su valor inicial, los arreglos vacíos y las interfaces (también la pedida a
	 * getService o getAdapter) con otro objeto que no hace nada.
	 */
	private static Object responderVacio(Object proxy, Method metodo, Object[] argumentos) {
		Class<?> tipo = metodo.getReturnType();
		switch (metodo.getName()) {
		case "equals":
			if (argumentos != null && argumentos.length == 1 && tipo == Boolean.TYPE) {
				return proxy == argumentos[0];
			}
			break;
		case "hashCode":
			if (argumentos == null) {
				return System.identityHashCode(proxy);
			}
			break;
		case "toString":
			if (argumentos == null) {
				return proxy.getClass().getInterfaces()[0].getSimpleName();
			}
			break;
		default:
			break;
		}
		if (tipo == Void.TYPE) {
			return null;
		}
		if (tipo.isPrimitive()) {
			return Array.get(Array.newInstance(tipo, 1), 0);
		}
		if (tipo.isArray()) {
			return Array.newInstance(tipo.getComponentType(), 0);
		}
		if (tipo.isInterface()) {
			return crearProxy(tipo, null);
		}
		if (metodo.getGenericReturnType() instanceof TypeVariable && argumentos != null
				&& argumentos[0] instanceof Class && ((Class<?>) argumentos[0]).isInterface()) {
			return crearProxy((Class<?>) argumentos[0], null);
		}
		return null;
	}
}
