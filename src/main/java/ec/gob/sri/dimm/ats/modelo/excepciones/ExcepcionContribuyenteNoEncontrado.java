package ec.gob.sri.dimm.ats.modelo.excepciones;

/**
 * Se lanza al importar un anexo cuyo informante no es un contribuyente registrado.
 */
public class ExcepcionContribuyenteNoEncontrado extends Exception {

	private static final long serialVersionUID = 1L;

	public ExcepcionContribuyenteNoEncontrado(String mensaje) {
		super(mensaje);
	}
}
