/*
 * Stand-in of the host platform's class: the platform that loads the plug-in can't be had, so this
 * file holds only what the plug-in calls, doing that work for real.
 */
package ec.gob.sri.dimm.api.modelo;

/**
 * Contribuyente registrado en la plataforma: RUC y razón social.
 */
public class Contribuyente {

	private final String identificacion;
	private final String razonSocial;

	public Contribuyente(String identificacion, String razonSocial) {
		this.identificacion = identificacion;
		this.razonSocial = razonSocial;
	}

	public String getIdentificacion() {
		return identificacion;
	}

	public String getRazonSocial() {
		return razonSocial;
	}
}
