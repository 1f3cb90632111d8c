/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.modelo.validacion;

import ec.gob.sri.dimm.api.modelo.Modelo;
import ec.gob.sri.dimm.api.ui.asistentes.PaginaAsistente;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.swt.widgets.Control;

/**
 * Valida el modelo en cada cambio de sus propiedades y muestra el resultado en la página del
 * asistente: el primer mensaje como error y la página completa solo si no hay errores. Al
 * construirse valida sin mostrar mensajes, para que la página empiece completa solo con datos
 * válidos.
 */
public class ListenerValidacionModeloPaginaAsistente implements PropertyChangeListener {

	private final Modelo modelo;
	private final ContextoValidacion contexto;
	private final PaginaAsistente pagina;

	public ListenerValidacionModeloPaginaAsistente(Modelo modelo, PaginaAsistente pagina) {
		this(modelo, null, pagina);
	}

	public ListenerValidacionModeloPaginaAsistente(Modelo modelo, ContextoValidacion contexto, PaginaAsistente pagina) {
		this.modelo = modelo;
		this.contexto = contexto;
		this.pagina = pagina;
		pagina.setPageComplete(!validar().tieneVariosErrores());
	}

	private ResultadoValidacion validar() {
		ResultadoValidacion resultado = new ResultadoValidacion();
		modelo.validar(resultado, contexto);
		return resultado;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evento) {
		Control control = pagina.getControl();
		if (control != null && control.isDisposed()) {
			return;
		}
		ResultadoValidacion resultado = validar();
		List<String> mensajes = resultado.getMensajes();
		pagina.setErrorMessage(mensajes.isEmpty() ? null : mensajes.get(0));
		pagina.setPageComplete(!resultado.tieneVariosErrores());
	}
}
