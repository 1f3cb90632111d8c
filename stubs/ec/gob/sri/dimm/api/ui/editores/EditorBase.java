/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.editores;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Base de los editores de modelos: toma el modelo de su entrada, muestra sobre las pestañas un
 * botón por cada acción general y el botón "Guardar", y guarda el modelo como borrador.
 */
public abstract class EditorBase<M extends Modelo, I extends InputEditorModeloBase<M>> extends FormEditor {

	protected M modeloDatos;
	protected I datosInput;
	protected AdministradorPersistencia<M> administradorPersistencia;

	private boolean modificado;

	@SuppressWarnings("unchecked")
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		datosInput = (I) input;
		modeloDatos = datosInput.getModeloDatos();
		setPartName(input.getName());
	}

	/**
	 * Pone la fila de botones de las acciones generales y "Guardar" sobre las pestañas.
	 */
	@Override
	protected Composite createPageContainer(Composite parent) {
		Composite contenedor = new Composite(parent, SWT.NONE);
		contenedor.setLayout(new GridLayout(1, false));
		Composite botones = new Composite(contenedor, SWT.NONE);
		botones.setLayout(new RowLayout());
		for (final Action accion : crearAccionesGenerales()) {
			Button boton = new Button(botones, SWT.PUSH);
			boton.setText(accion.getText());
			boton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					accion.run();
				}
			});
		}
		Button guardar = new Button(botones, SWT.PUSH);
		guardar.setText("Guardar");
		guardar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doSave(null);
			}
		});
		Composite paginas = new Composite(contenedor, SWT.NONE);
		paginas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return super.createPageContainer(paginas);
	}

	/**
	 * @return las acciones que se muestran como botones sobre las pestañas.
	 */
	protected abstract List<Action> crearAccionesGenerales();

	/**
	 * @return el administrador que guarda el modelo de este editor.
	 */
	public abstract AdministradorPersistencia<M> obtenerAdministradorPersistencia();

	/**
	 * Marca el editor con cambios sin guardar.
	 */
	public void marcarModificado() {
		modificado = true;
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public boolean isDirty() {
		return modificado || super.isDirty();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			obtenerAdministradorPersistencia().guardar(modeloDatos);
			commitPages(true);
			modificado = false;
			firePropertyChange(PROP_DIRTY);
		} catch (IOException e) {
			mostrarError("Se ha producido un error al guardar el anexo: " + e.getMessage());
		}
	}

	@Override
	public void doSaveAs() {
		doSave(null);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	protected void mostrarError(String mensaje) {
		MessageDialog.openError(getSite().getShell(), getPartName(), mensaje);
	}

	protected void mostrarInformacion(String mensaje) {
		MessageDialog.openInformation(getSite().getShell(), getPartName(), mensaje);
	}

	protected boolean mostrarConfirmacion(String mensaje) {
		return MessageDialog.openConfirm(getSite().getShell(), getPartName(), mensaje);
	}
}
