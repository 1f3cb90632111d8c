/*
 * A two-page wizard turns a user-chosen annex file into an XML file and then validates it. The
 * first page supplies the source type and the second supplies the file. On finish, getArchivoXML
 * picks a route by type: the current file goes through unchanged; Excel goes through two XSLT
 * passes; 2007 and 2012 files are first checked against their XSD and then transformed. The
 * resulting file goes to validarAnexo. The outcome is left in archivoConvertido, tieneErrores and
 * erroresAts, which callers read after the wizard closes.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteBase;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoMensajes;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ImportarAnexoPaginaBusqueda;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ImportarAnexoSeleccionPeriodo;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorErroresInformacionATS;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionConvertirXSLT;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexo;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexoAntiguo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.ui.INewWizard;

/**
 * Each long step runs as a forked, non-cancelable operation in the wizard container. Each failure
 * is logged and shown, and then turns into a null file or a false result.
 */
public class AsistenteConvertirATS extends AsistenteBase implements INewWizard {

	public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.AsistenteConvertirATS";
	
	/**
	 * Supplies the source type that chooses the conversion route in getArchivoXML.
	 */
	private ImportarAnexoSeleccionPeriodo paginaSeleccion;
	/**
	 * Supplies the file the user selected, which is the input of every route.
	 */
	private ImportarAnexoPaginaBusqueda paginaBusqueda;
	
	private static final String XSL_ANTIGUO ="/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional2at.xslt";
	private static final String EXCEL_XSL = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/excelToAts.xsl";
	private static final String EXCEL_XSL_FIX = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/fixExcel.xsl";
	private static final String XSL_VERSION_2013 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional2013.xsl";
	
	private static final String XSD_2007 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_2007.xsd";	
	private static final String XSD_2012 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_2012.xsd";	
	
	/**
	 * Set by validarAnexo only when the validation operation produced an information-errors file.
	 */
	private InputEditorErroresInformacionATS erroresAts;
	private static final boolean NO_ES_IMPORTACION = false;
	
	/**
	 * Becomes true in validarAnexo on schema or information errors. Only the setter turns it back
	 * to false.
	 */
	private boolean tieneErrores =false;
	
	
    /**
     * Null until performFinish runs, and stays null when conversion fails or the type has no
     * route.
     */
    private File archivoConvertido;
	
	
	public File getArchivoConvertido() {
		return archivoConvertido;
	}

	public void setArchivoConvertido(File archivoConvertido) {
		this.archivoConvertido = archivoConvertido;
	}

	public AsistenteConvertirATS(){
		super();
		// Required so the container can show progress for the operations started with
		// getContainer().run.
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void addPages() {
		// Both pages receive the flag set to false.
		paginaSeleccion = new ImportarAnexoSeleccionPeriodo(NO_ES_IMPORTACION);
		paginaBusqueda = new ImportarAnexoPaginaBusqueda(NO_ES_IMPORTACION);
		// The order of the addPage calls sets the page order: the period selection page comes
		// before the file search page.
		addPage(paginaSeleccion);
		addPage(paginaBusqueda);
	}
	
	/**
	 * Obtiene el archivo XML final a partir del archivo seleccionado por el usuario,
	 * después de realizar todo el proceso de conversión y validaciones necesarias.
	 * 
	 * @return Un archivo XML válido o null si no se pudo obtener un AT válido.
	 */
	protected File getArchivoXML(){
		// Output target of the first or only transformation. The two-pass routes write their final
		// result to a second temporary file.
		String rutaTemporalXML = AdministradorPersistencia.generarRutaArchivoXMLTemporal();
		File resultFile = new File(rutaTemporalXML);
	
		OperacionConvertirXSLT conversion = null;
		OperacionValidacionAnexoAntiguo validacionAnexoAntiguo=null;
		ResultadoValidacion resultadoEsquema=null;
		boolean validacionEsquemaExitosa=true;
		// A type with no matching case falls through to the final return null.
		switch(paginaSeleccion.getTipo()){
			//Si el anexo completo fue seleccionado, entonces no es necesario convertir, devolver
			//el mismo archivo que está seleccionado.
			case ARCHIVO_ACTUAL:
				// The file is not converted here; performFinish still validates it.
				return paginaBusqueda.getArchivoXML();
				
			// Si el anexo proviene de Excel, convertirlo al formato del anexo y luego corregir el resultado
			case EXCEL:
				conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), EXCEL_XSL, resultFile);
				try {					
					// The fix pass below reads resultFile, so it must run only after this
					// transformation has finished writing it.
					getContainer().run(true, false, conversion);
					
					
					OperacionConvertirXSLT conversionTmp = null;
					String rutaXMLAux = AdministradorPersistencia.generarRutaArchivoXMLTemporal();
					File resultFileAux = new File(rutaXMLAux);					
					conversionTmp = new OperacionConvertirXSLT(resultFile, EXCEL_XSL_FIX, resultFileAux);
					getContainer().run(true, false, conversionTmp);
					return resultFileAux;
					
					
				} 
				 catch (InvocationTargetException e) {
					PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
					mostrarError(new StringBuilder("Se ha producido un error inesperado al convertir el anexo: ").append(e.getMessage()).toString());
					return null;
				} catch (InterruptedException e) {
					PluginLogger.logError("Se ha interrumpido el proceso de conversi\u00f3n", "ec.gob.sri.dimm.ats.ui", e);
					mostrarError(e.getMessage());
					return null;
				}
			// Checks the file against XSD_2007 first. Only if the check passes does it apply
			// XSL_ANTIGUO and then XSL_VERSION_2013.
			case ARCHIVO_ANTIGUO_2007:
				
				validacionAnexoAntiguo = new OperacionValidacionAnexoAntiguo(paginaBusqueda.getArchivoXML(),XSD_2007 );
				try {					
					getContainer().run(true, false, validacionAnexoAntiguo);					
				} catch (InvocationTargetException e) {
					PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
					mostrarError("Se ha producido un error inesperado al validar el anexo.");
					return null;
				} catch (InterruptedException e) {
					PluginLogger.logError("Se ha interrumpido el proceso de validaci\u00f3n", "ec.gob.sri.dimm.ats.ui", e);
					mostrarError(e.getMessage());
					return null;
				}				
				
				resultadoEsquema = validacionAnexoAntiguo.getResultadoValidacionEsquema();
				// Errors or warnings both block conversion. A null result from the operation
				// counts as passing.
				if(resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {					
					/* Si hay errores existe un mensaje que se debe mostrar. */
					DialogoMensajes mensajesEsquema = new DialogoMensajes(getShell(), ConstantesUI.ATS_TITULO, resultadoEsquema.getMensajes());
					mensajesEsquema.open();
					validacionEsquemaExitosa = false;					
				}
				if(validacionEsquemaExitosa){
					conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), XSL_ANTIGUO, resultFile);
					String rutaXMLAux = AdministradorPersistencia.generarRutaArchivoXMLTemporal();
					File resultFileAux = new File(rutaXMLAux);	
					
					try {
						getContainer().run(true, false, conversion);
						
						OperacionConvertirXSLT conversionTmp = null;
						// Chains the output of XSL_ANTIGUO into XSL_VERSION_2013. Only the second
						// output is returned.
						conversionTmp = new OperacionConvertirXSLT(resultFile, XSL_VERSION_2013, resultFileAux);
						getContainer().run(true, false, conversionTmp);
						return resultFileAux;
					} catch (InvocationTargetException e) {
						PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
						mostrarError(new StringBuilder("Se ha producido un error inesperado al convertir el anexo: ").append(e.getMessage()).toString());
						return null;
					} catch (InterruptedException e) {
						PluginLogger.logError("Se ha interrumpido el proceso de conversi\u00f3n", "ec.gob.sri.dimm.ats.ui", e);
						mostrarError(e.getMessage());
						return null;
					}
				}else
					return null;
			// Same schema gate as the 2007 route, but against XSD_2012. It is followed by a single
			// XSL_VERSION_2013 pass written straight into resultFile.
			case ARCHIVO_ANTIGUO_2012:
				validacionAnexoAntiguo = new OperacionValidacionAnexoAntiguo(paginaBusqueda.getArchivoXML(),XSD_2012 );
				try {					
					getContainer().run(true, false, validacionAnexoAntiguo);					
				} catch (InvocationTargetException e) {
					PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
					mostrarError("Se ha producido un error inesperado al validar el anexo.");
					return null;
				} catch (InterruptedException e) {
					PluginLogger.logError("Se ha interrumpido el proceso de validaci\u00f3n", "ec.gob.sri.dimm.ats.ui", e);
					mostrarError(e.getMessage());
					return null;
				}				
				
				resultadoEsquema = validacionAnexoAntiguo.getResultadoValidacionEsquema();
				if(resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {					
					/* Si hay errores existe un mensaje que se debe mostrar. */
					DialogoMensajes mensajesEsquema = new DialogoMensajes(getShell(), ConstantesUI.ATS_TITULO, resultadoEsquema.getMensajes());
					mensajesEsquema.open();
					validacionEsquemaExitosa = false;					
				}
				if(validacionEsquemaExitosa){
					conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), XSL_VERSION_2013, resultFile);
					try {
						getContainer().run(true, false, conversion);
						return resultFile;
					} catch (InvocationTargetException e) {
						PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
						mostrarError(new StringBuilder("Se ha producido un error inesperado al convertir el anexo: ").append(e.getMessage()).toString());
						return null;
					} catch (InterruptedException e) {
						PluginLogger.logError("Se ha interrumpido el proceso de conversi\u00f3n", "ec.gob.sri.dimm.ats.ui", e);
						mostrarError(e.getMessage());
						return null;
					}
				}else
					return null;
				
		}
		// Reached only for a source type that no case handles.
		return null;		
		
	}

	/**
	 * Al terminar el asistente obtiene el XML final con el formato correcto 
	 * tras realizar el proceso de selección, conversión y validación.
	 */
	@Override
	public boolean performFinish() {
		
		// Null means conversion already reported its own error, so validation is skipped.
		archivoConvertido = getArchivoXML();
		if(archivoConvertido != null){
			// The boolean result is not read here. Callers learn the outcome from isTieneErrores
			// and getErroresAts.
			validarAnexo(archivoConvertido);
		}
		// Always returns true, so the wizard closes even after a failure. Callers must check
		// getArchivoConvertido for null.
		return true;
	}

	/**
	 * Realiza la operación que valida el anexo que está siendo importado.
	 * 
	 * @param archivoAnexo El anexo a validar.
	 * @return true si el anexo es valido, false en caso contrario.
	 */
	protected boolean validarAnexo(final File archivoAnexo){
		// The operation produces both the schema result and the optional information-errors file
		// read below.
		OperacionValidacionAnexo operacionValidacion = new OperacionValidacionAnexo(archivoAnexo);
		
		try {					
			getContainer().run(true, false, operacionValidacion);					
		} catch (InvocationTargetException e) {
			PluginLogger.logError("Error validando anexo externo.", "ec.gob.sri.dimm.ats.ui", e);
			mostrarError("Se ha producido un error inesperado al validar el anexo.");
			return false;
		} catch (InterruptedException e) {
			PluginLogger.logError("Se ha interrumpido el proceso de validaci\u00f3n", "ec.gob.sri.dimm.ats.ui", e);
			mostrarError(e.getMessage());
			return false;
		}
		
		boolean validacionExitosa = true;
		
		// Si el esquema xsd no fue válido entonces el anexo no es válido.
		ResultadoValidacion resultadoEsquema = operacionValidacion.getResultadoValidacionEsquema();
		
		// Schema errors or warnings show their messages and skip the information check entirely.
		if(resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {					
			/* Si hay errores existe un mensaje que se debe mostrar. */
			DialogoMensajes mensajesEsquema = new DialogoMensajes(getShell(), ConstantesUI.ATS_TITULO, resultadoEsquema.getMensajes());
			mensajesEsquema.open();
			validacionExitosa = false;
			this.tieneErrores = true;
		}
		
		if(validacionExitosa){
			// erroresAts is created whenever this file exists, even when isTieneErrores reports
			// false. So getErroresAts can be non-null after a successful validation.
			File archivoErroresValidacion = operacionValidacion.getArchivoErroresInformacion();
			if(archivoErroresValidacion != null){
				erroresAts = new InputEditorErroresInformacionATS(archivoErroresValidacion, archivoAnexo);
				if(operacionValidacion.isTieneErrores()){
					validacionExitosa = false;
					this.tieneErrores = true;
				}
			}
		}
		
		// One generic message follows either kind of failure. The details are in the schema dialog
		// or in erroresAts.
		if(!validacionExitosa){
			mostrarError(String.format(
					"Se han producido errores al validar el anexo que est\u00e1 siendo importado.%n%n" +
					"Revise los detalles de errores para obtener m\u00e1s informaci\u00f3n."));
		}
		
		return validacionExitosa;
	}

	public InputEditorErroresInformacionATS getErroresAts() {
		return erroresAts;
	}

	public void setErroresAts(InputEditorErroresInformacionATS erroresAts) {
		this.erroresAts = erroresAts;
	}

	/**
	 * Stays true across later runs of validarAnexo until setTieneErrores(false) is called.
	 */
	public boolean isTieneErrores() {
		return tieneErrores;
	}

	public void setTieneErrores(boolean tieneErrores) {
		this.tieneErrores = tieneErrores;
	}
	
}
