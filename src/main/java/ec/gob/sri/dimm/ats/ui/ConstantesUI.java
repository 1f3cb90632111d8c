/*
 * Holds the titles, page keys, code strings, year and month numbers, colors and message templates
 * shared by the annex wizards and dialogs, as public static final fields of a final class. The
 * String and int fields are compile-time constants, so the compiler copies them into the classes
 * that read them. Only reading one of the two Color fields makes this class initialize at run
 * time.
 */
package ec.gob.sri.dimm.ats.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.SWTResourceManager;

public final class ConstantesUI {

	//	Títulos principales
	public static final String ATS_TITULO = "Anexo Transaccional (Nuevo)";
	
	
	public static final int ANIO_CAMBIO_VALIDACIONES = 2013;
	
	// Página para seleccionar el ruc
	public static final String RUC_PAGINA = "NuevoAnexoSeleccionRuc";	
	public static final String RUC_TITULO = "RUC del Contribuyente";
	public static final String RUC_DESCRIPCION = "Seleccione el RUC del contribuyente. Si no aparece en la lista, puede " +
			"ingresar nuevos RUC";
	
	// Página para seleccionar el período de declaración
	public static final String PERIODO_PAGINA = "NuevoAnexoSeleccionPeriodo";	
	public static final String PERIODO_TITULO = "Periodo de declaraci\u00f3n";
	public static final String PERIODO_DESCRIPCION = "Seleccione el a\u00f1o y el mes para continuar.";
	
	// Página para seleccionar el tipo
	public static final String TIPO_PAGINA = "NuevoAnexoSeleccionTipo";	
	public static final String TIPO_TITULO = "Validaci\u00f3n de anexos";
	public static final String TIPO_DESCRIPCION = "Seleccione el tipo de usuario.";
	
	// Códigos constantes
	public static final String SIN_REFRENDO = "02";
	public static final String CREDITO = "04";
	public static final String DEBITO = "05";
	public static final String PAGO_LOCAL = "01";
	public static final String COMPROBANTE_41 = "41";
	
	
	public static final String DIVIDENDO_NATURALES = "345";
	public static final String DIVIDENDO_SOCIEDADES = "346";
	public static final String DIVIDENDOS = "504";
	
	
	// Mensajes
	
	public static final String MSJ_CONFIRMACION_ELIMINAR_REGISTRO = "¿Está seguro de que desea eliminar el registro seleccionado?";
	public static final String MSJ_CONFIRMACION_ELIMINAR_COMPROBANTE = "¿Está seguro de que desea eliminar el comprobante seleccionado?";
	/**
	 * Same text as MSJ_CONFIRMACION_ELIMINAR_REGISTRO.
	 */
	public static final String MSJ_CONFIRMACION_ELIMINAR_RECAP = "¿Está seguro de que desea eliminar el registro seleccionado?";
	
	// Constantes tipo de identificación
	public static final String CONSUMIDOR_FINAL = "F";
	public static final String RUC = "R";
	public static final String PASAPORTE = "P";
	public static final String CONSUMIDOR_FINAL_ID = "9999999999999";
	
	
	public static final int  ANIO_CORRELATIVO = 2012;
	public static final int  MES_CORRELATIVO = 10;
	
	
	
	/**
	 * Both colors are fetched once through SWTResourceManager's shared cache, during class
	 * initialization. That happens the first time code reads either Color field.
	 */
	public static final Color COLOR_FOREGROUND = SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND);
	public static final Color COLOR_FILTRO = 	SWTResourceManager.getColor(SWT.COLOR_RED);
	
	
	/**
	 * Takes a count and a trailing text. For example, format(MSG_REGISTROS, 12, "") yields "Total
	 * Registros: 12 " with a trailing space.
	 */
	public static final String MSG_REGISTROS = "Total Registros: %d %s";
	/**
	 * Takes the filtered count, then the total, then a trailing text. For example,
	 * format(MSG_FILTRO, 3, 40, "x") yields "Número de registros filtrados: 3, de un total de 40
	 * x".
	 */
	public static final String MSG_FILTRO =  "Número de registros filtrados: %d, de un total de %d %s";
	
}
