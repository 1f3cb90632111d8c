/*
 * Stand-in of the Nebula date widget of the same name, written for this project with only the
 * members the plug-in calls: the date is typed in a text field in the widget's pattern.
 */
package org.eclipse.nebula.widgets.cdatetime;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;

/**
 * Campo de fecha: el usuario escribe la fecha con el patrón del campo. Avisa a sus oyentes cada
 * vez que el texto escrito forma una fecha distinta o queda vacío. Del estilo solo se usa
 * SWT.BORDER.
 */
public class CDateTime extends Composite {

	private final Text texto;
	private final List<SelectionListener> oyentes = new ArrayList<SelectionListener>();
	private SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
	private Date seleccion;
	private boolean mostrando;

	public CDateTime(Composite padre, int estilo) {
		super(padre, estilo & SWT.BORDER);
		setLayout(new FillLayout());
		texto = new Text(this, SWT.BORDER);
		texto.setToolTipText(formato.toPattern());
		texto.addModifyListener(e -> leerTexto());
	}

	public void setPattern(String patron) {
		formato = new SimpleDateFormat(patron);
		texto.setToolTipText(patron);
		mostrarSeleccion();
	}

	/**
	 * @param textoNulo el texto que se muestra mientras no hay fecha.
	 */
	public void setNullText(String textoNulo) {
		texto.setMessage(textoNulo);
	}

	/**
	 * Muestra la fecha, o el campo vacío si es null, sin avisar a los oyentes.
	 */
	public void setSelection(Date fecha) {
		seleccion = fecha;
		mostrarSeleccion();
	}

	public Date getSelection() {
		return seleccion;
	}

	public void addSelectionListener(SelectionListener oyente) {
		oyentes.add(oyente);
	}

	private void mostrarSeleccion() {
		mostrando = true;
		texto.setText(seleccion == null ? "" : formato.format(seleccion));
		mostrando = false;
	}

	/**
	 * Toma la fecha escrita si el texto es exactamente una fecha con el patrón, o ninguna si está
	 * vacío; otro texto deja la fecha anterior.
	 */
	private void leerTexto() {
		if (mostrando) {
			return;
		}
		String valor = texto.getText().trim();
		Date fecha = null;
		if (!valor.isEmpty()) {
			fecha = formato.parse(valor, new ParsePosition(0));
			if (fecha == null || !formato.format(fecha).equals(valor)) {
				return;
			}
		}
		if (!Objects.equals(fecha, seleccion)) {
			seleccion = fecha;
			Event evento = new Event();
			evento.widget = this;
			for (SelectionListener oyente : new ArrayList<SelectionListener>(oyentes)) {
				oyente.widgetSelected(new SelectionEvent(evento));
			}
		}
	}
}
