/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.ui.editores;

import ec.gob.sri.dimm.api.modelo.Modelo;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Entrada de un editor que lleva el modelo de datos a editar. Las subclases dan el nombre y el
 * texto de ayuda.
 */
public abstract class InputEditorModeloBase<T extends Modelo> implements IEditorInput {

	private T modeloDatos;

	public T getModeloDatos() {
		return modeloDatos;
	}

	public void setModeloDatos(T modeloDatos) {
		this.modeloDatos = modeloDatos;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public <A> A getAdapter(Class<A> adaptador) {
		return null;
	}
}
