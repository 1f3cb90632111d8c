package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

/**
 * Tipo de declarante. El tipo 2 (instituciones financieras, emisores de tarjetas y
 * administradoras de fondos) informa además recaps, rendimientos y fideicomisos.
 */
public enum TipoDeclaracion {
	TIPO1, TIPO2
}
