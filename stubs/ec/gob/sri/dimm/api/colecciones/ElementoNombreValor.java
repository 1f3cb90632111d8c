/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.colecciones;

/**
 * Par código y nombre de los catálogos que muestran los combos. El valor es el código, o un
 * arreglo cuyo primer elemento es el código.
 */
public class ElementoNombreValor<T> {

	private final String nombre;
	private final T valor;

	public ElementoNombreValor(String nombre, T valor) {
		this.nombre = nombre;
		this.valor = valor;
	}

	public String getNombre() {
		return nombre;
	}

	public T getValor() {
		return valor;
	}

	/**
	 * @return el texto del combo: el código seguido del nombre.
	 */
	public String getEtiqueta() {
		Object codigo = valor instanceof Object[] ? ((Object[]) valor)[0] : valor;
		return codigo + " - " + nombre;
	}
}
