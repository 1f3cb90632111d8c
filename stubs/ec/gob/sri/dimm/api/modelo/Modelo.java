/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.modelo;

import ec.gob.sri.dimm.api.modelo.validacion.ContextoValidacion;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Base de los modelos de datos: notifica los cambios de sus propiedades, conoce a su propietario y
 * se valida a sí mismo.
 */
public abstract class Modelo implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient PropertyChangeSupport soporteCambios;
	private Modelo propietario;

	private PropertyChangeSupport getSoporteCambios() {
		if (soporteCambios == null) {
			soporteCambios = new PropertyChangeSupport(this);
		}
		return soporteCambios;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getSoporteCambios().addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propiedad, PropertyChangeListener listener) {
		getSoporteCambios().addPropertyChangeListener(propiedad, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getSoporteCambios().removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propiedad, PropertyChangeListener listener) {
		getSoporteCambios().removePropertyChangeListener(propiedad, listener);
	}

	/**
	 * Notifica el cambio de una propiedad. Con valor anterior null se notifica siempre, lo que
	 * sirve para las listas modificadas en su lugar.
	 */
	protected void firePropertyChange(String propiedad, Object valorAnterior, Object valorNuevo) {
		getSoporteCambios().firePropertyChange(propiedad, valorAnterior, valorNuevo);
	}

	public Modelo getPropietario() {
		return propietario;
	}

	public void setPropietario(Modelo propietario) {
		this.propietario = propietario;
	}

	/**
	 * @return el primer modelo de la cadena de propietarios, o este mismo si no tiene propietario.
	 */
	public Modelo getRaizModelo() {
		Modelo raiz = this;
		while (raiz.getPropietario() != null) {
			raiz = raiz.getPropietario();
		}
		return raiz;
	}

	/**
	 * Valida el modelo y deja los errores en el resultado. Las subclases agregan sus reglas; el
	 * contexto, que puede ser null, indica la pantalla y los datos que la validación necesita.
	 */
	public void validar(ResultadoValidacion resultado, ContextoValidacion contexto) {
	}
}
