/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.modelo.validacion;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Valida el modelo en cada cambio de sus propiedades y muestra el resultado en el diálogo: el
 * primer mensaje como error y el botón Aceptar habilitado solo si no hay errores. Al construirse
 * valida sin mostrar mensajes y solo habilita o deshabilita Aceptar.
 */
public class ListenerValidacionModeloDialogo implements PropertyChangeListener {

	private final Modelo modelo;
	private final ContextoValidacion contexto;
	private final DialogoBase dialogo;

	public ListenerValidacionModeloDialogo(Modelo modelo, DialogoBase dialogo) {
		this(modelo, null, dialogo);
	}

	public ListenerValidacionModeloDialogo(Modelo modelo, ContextoValidacion contexto, DialogoBase dialogo) {
		this.modelo = modelo;
		this.contexto = contexto;
		this.dialogo = dialogo;
		dialogo.setAceptarHabilitado(!validar().tieneVariosErrores());
	}

	/**
	 * Reglas adicionales de la pantalla (por ejemplo, registros duplicados). Se ejecuta solo
	 * cuando la validación del modelo no encontró errores.
	 */
	public void ejecutarValidacionFinal(ResultadoValidacion resultado) {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evento) {
		dialogo.mostrarResultadoValidacion(validar());
	}

	private ResultadoValidacion validar() {
		ResultadoValidacion resultado = new ResultadoValidacion();
		modelo.validar(resultado, contexto);
		if (!resultado.tieneVariosErrores()) {
			ejecutarValidacionFinal(resultado);
		}
		return resultado;
	}
}
