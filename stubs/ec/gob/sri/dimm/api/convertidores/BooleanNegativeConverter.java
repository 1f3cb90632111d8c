/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.convertidores;

import org.eclipse.core.databinding.conversion.IConverter;

/**
 * Convierte un valor lógico en su negación, para enlazar el botón "NO" a la misma propiedad que
 * el botón "SI".
 */
public class BooleanNegativeConverter implements IConverter<Boolean, Boolean> {

	@Override
	public Object getFromType() {
		return Boolean.TYPE;
	}

	@Override
	public Object getToType() {
		return Boolean.TYPE;
	}

	@Override
	public Boolean convert(Boolean valor) {
		return !valor;
	}
}
