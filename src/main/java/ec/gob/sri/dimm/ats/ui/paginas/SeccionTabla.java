package ec.gob.sri.dimm.ats.ui.paginas;

import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Sección con título que presenta una lista de registros en una tabla, los botones de sus
 * operaciones a la derecha y el número de registros debajo.
 *
 * @param <T> tipo de los registros de la tabla
 */
public class SeccionTabla<T> {

	private FormToolkit toolkit;
	private TableViewer tvRegistros;
	private Composite cBotones;
	private Label lblRegistros;

	/**
	 * Crea la sección dentro del compuesto padre.
	 *
	 * @param toolkit herramientas del formulario
	 * @param padre compuesto que contiene la sección
	 * @param titulo título de la sección
	 */
	public SeccionTabla(FormToolkit toolkit, Composite padre, String titulo) {
		this.toolkit = toolkit;
		// Un Group y no una Section de Forms: el esquema de la Section consulta la plataforma
		// (Platform.getOS()), que fuera de ella no responde.
		Group grupo = new Group(padre, SWT.NONE);
		toolkit.adapt(grupo);
		grupo.setText(titulo);
		grupo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grupo.setLayout(new GridLayout(2, false));

		tvRegistros = new TableViewer(grupo, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tvRegistros.setContentProvider(ArrayContentProvider.getInstance());
		Table tabla = tvRegistros.getTable();
		tabla.setHeaderVisible(true);
		tabla.setLinesVisible(true);
		GridData gd_tabla = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_tabla.heightHint = 150;
		tabla.setLayoutData(gd_tabla);

		cBotones = toolkit.createComposite(grupo);
		cBotones.setLayout(new GridLayout(1, false));
		cBotones.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		lblRegistros = toolkit.createLabel(grupo, "");
		lblRegistros.setForeground(ConstantesUI.COLOR_FOREGROUND);
		lblRegistros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
	}

	/**
	 * Agrega una columna a la tabla.
	 *
	 * @param titulo encabezado de la columna
	 * @param ancho ancho de la columna
	 * @param texto obtiene el texto de la celda a partir del registro
	 */
	public void agregarColumna(String titulo, int ancho, final Function<T, String> texto) {
		TableViewerColumn columna = new TableViewerColumn(tvRegistros, SWT.NONE);
		columna.getColumn().setText(titulo);
		columna.getColumn().setWidth(ancho);
		columna.setLabelProvider(new ColumnLabelProvider() {
			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object elemento) {
				String valor = texto.apply((T) elemento);
				return valor == null ? "" : valor;
			}
		});
	}

	/**
	 * Agrega un botón que ejecuta la acción indicada.
	 *
	 * @param texto texto del botón
	 * @param accion acción del botón
	 */
	public void agregarBoton(String texto, final Runnable accion) {
		Button boton = toolkit.createButton(cBotones, texto, SWT.PUSH);
		boton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		boton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				accion.run();
			}
		});
	}

	/**
	 * Agrega un botón que ejecuta la acción sobre el registro seleccionado; sin selección no hace
	 * nada.
	 *
	 * @param texto texto del botón
	 * @param accion acción que recibe el registro seleccionado
	 */
	public void agregarBotonSeleccion(String texto, final Consumer<T> accion) {
		agregarBoton(texto, () -> {
			T seleccionado = getSeleccionado();
			if (seleccionado != null) {
				accion.accept(seleccionado);
			}
		});
	}

	/**
	 * Pide la confirmación del usuario antes de eliminar un registro.
	 *
	 * @param mensaje pregunta que se muestra
	 * @return true si el usuario acepta
	 */
	public boolean confirmar(String mensaje) {
		return MessageDialog.openConfirm(tvRegistros.getTable().getShell(), ConstantesUI.ATS_TITULO, mensaje);
	}

	/**
	 * Muestra los registros de la lista y actualiza el número de registros.
	 *
	 * @param registros lista de registros que se muestra
	 */
	public void setEntrada(List<T> registros) {
		tvRegistros.setInput(registros);
		tvRegistros.refresh();
		lblRegistros.setText(String.format(ConstantesUI.MSG_REGISTROS, registros.size(), "registros"));
		lblRegistros.getParent().layout();
	}

	/**
	 * @return el registro seleccionado o null si no hay selección
	 */
	@SuppressWarnings("unchecked")
	public T getSeleccionado() {
		return (T) ((IStructuredSelection) tvRegistros.getSelection()).getFirstElement();
	}

	/**
	 * Ejecuta la acción cada vez que cambia la selección de la tabla.
	 *
	 * @param accion acción que se ejecuta
	 */
	public void alSeleccionar(final Runnable accion) {
		tvRegistros.addSelectionChangedListener(evento -> accion.run());
	}

	/**
	 * Da formato dd/MM/yyyy a una fecha de la tabla.
	 *
	 * @param fecha fecha o null
	 * @return el texto de la fecha, vacío si es null
	 */
	public static String formatearFecha(Date fecha) {
		return fecha == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(fecha);
	}
}
