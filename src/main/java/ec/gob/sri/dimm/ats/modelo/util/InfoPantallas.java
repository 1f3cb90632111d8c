package ec.gob.sri.dimm.ats.modelo.util;

/**
 * Identificadores de pantallas y datos que las pantallas entregan en el contexto de validación.
 * La clave en el contexto es el nombre de la constante (toString).
 */
public enum InfoPantallas {
	/** Pantalla de pago local o exterior y comprobante de retención de una recap. */
	RECAP_PAGO_LOCAL,
	/** Pantalla de pago local o exterior y comprobante de retención de una compra. */
	COMPRA_PAGO_LOCAL,
	/** Código del concepto de retención que se edita ("" al agregar). */
	AIR_ACTUAL,
	/** Lista de códigos de conceptos de retención ya registrados. */
	AIR_EXISTENTES
}
