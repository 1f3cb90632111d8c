/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.dialogos;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Base de los diálogos de edición: muestra el resultado de la validación del modelo en el área
 * de título y habilita Aceptar solo cuando los datos son válidos.
 */
public class DialogoBase extends TitleAreaDialog {

	private boolean aceptarHabilitado = true;

	public DialogoBase(IWorkbenchPartSite site) {
		super(site.getShell());
	}

	/**
	 * Muestra el primer mensaje como error y habilita Aceptar solo si no hay errores.
	 */
	public void mostrarResultadoValidacion(ResultadoValidacion resultado) {
		List<String> mensajes = resultado.getMensajes();
		setErrorMessage(mensajes.isEmpty() ? null : mensajes.get(0));
		setAceptarHabilitado(!resultado.tieneVariosErrores());
	}

	/**
	 * Habilita o deshabilita Aceptar; si el botón aún no existe, se aplica al crearlo.
	 */
	public void setAceptarHabilitado(boolean habilitado) {
		aceptarHabilitado = habilitado;
		Button aceptar = getButton(IDialogConstants.OK_ID);
		if (aceptar != null) {
			aceptar.setEnabled(habilitado);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setEnabled(aceptarHabilitado);
	}

	/**
	 * Agranda la ventana, si su tamaño inicial no alcanza, hasta el que piden sus controles.
	 */
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		Shell ventana = getShell();
		Point preferido = ventana.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Point tamano = ventana.getSize();
		ventana.setSize(Math.max(tamano.x, preferido.x), Math.max(tamano.y, preferido.y));
	}
}
