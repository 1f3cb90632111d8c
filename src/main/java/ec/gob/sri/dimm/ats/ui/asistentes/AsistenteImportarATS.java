/*
 * Imports an ATS annex chosen in a three-page wizard. The import turns the chosen file into an XML
 * in the current layout, validates it, loads it into an Iva model and wraps that model in an
 * editor input. The type selected on the period page decides the conversion. A current file is
 * used as is. A spreadsheet export goes through two stylesheets. A 2007 or 2012 file is first
 * checked against its own XSD and then transformed. Each long step runs on the wizard container
 * with a progress monitor. When a step fails, the error is logged and shown, and null or false is
 * returned.
 */
package ec.gob.sri.dimm.ats.ui.asistentes;

import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.asistentes.AsistenteImportacion;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoMensajes;
import ec.gob.sri.dimm.api.ui.editores.InputEditorModeloBase;
import ec.gob.sri.dimm.ats.modelo.excepciones.ExcepcionContribuyenteNoEncontrado;
import ec.gob.sri.dimm.ats.modelo.impl.AdministradorModeloATS;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.InformacionNuevoAnexo;
import ec.gob.sri.dimm.ats.modelo.obj.fideicomiso.Fideicomiso;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ImportarAnexoPaginaBusqueda;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.ImportarAnexoSeleccionPeriodo;
import ec.gob.sri.dimm.ats.ui.asistentes.paginas.NuevoAnexoSeleccionTipo;
import ec.gob.sri.dimm.ats.ui.editores.EditorATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorATS;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorErroresInformacionATS;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionConvertirXSLT;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexo;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexoAntiguo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

/**
 * Implementación específica para el tipo de Asistente de Importación de
 * anexos ATS (Anexo Transaccional Simplificado), heredando las operaciones
 * básicas definidas en la clase base para esta categoría.
 *
 */
public class AsistenteImportarATS extends AsistenteImportacion<Iva>{
	
	public static final String ID = "ec.gob.sri.dimm.ats.ui.asistentes.AsistenteImportarATS"; //$NON-NLS-1$
	/**
	 * Written by the background runnable in obtenerModelo and read once the container run returns,
	 * so it holds the model from the latest import.
	 */
	private Iva modeloIva;
	private InputEditorATS datosInput;
	/**
	 * Package-private. It is created in addPages and is filled only through the type page.
	 * obtenerModelo reads the declaration type from it, so addPages must have run first.
	 */
	InformacionNuevoAnexo modeloDatos;
	
	/**
	 * Classpath resource paths, with a leading slash, of the stylesheets and schemas that
	 * getArchivoXML uses for each input type.
	 */
	private static final String XSL_ANTIGUO = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional2at.xslt"; //$NON-NLS-1$
	/**
	 * Second-pass stylesheet. It is applied to the output of EXCEL_XSL, never to the user's file
	 * directly.
	 */
	private static final String EXCEL_XSL_FIX = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/fixExcel.xsl";
	private static final String EXCEL_XSL = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/excelToAts.xsl"; //$NON-NLS-1$
	private static final String XSL_VERSION_2013 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsl/transaccional2013.xsl"; //$NON-NLS-1$
	private static final String XSD_2007 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_2007.xsd"; //$NON-NLS-1$
	private static final String XSD_2012 = "/ec/gob/sri/dimm/ats/validacion/esquema/xsd/at_2012.xsd"; //$NON-NLS-1$
	
	
	/**
	 * Page fields are kept so that getArchivoXML can read the chosen input type and the selected
	 * file after the pages have been shown.
	 */
	private NuevoAnexoSeleccionTipo paginaTipo;
	private ImportarAnexoPaginaBusqueda paginaBusqueda;
	private ImportarAnexoSeleccionPeriodo paginaSeleccion;
	
	/**
	 * Constructor por defecto, pasa a la clase base el título usado en los
	 * mensajes y el identificador del editor gráfico contenedor de la lógica
	 * de presentación para este tipo de anexo.
	 */
	public AsistenteImportarATS() {
		super(ConstantesUI.ATS_TITULO, EditorATS.ID);
		// Needed because every conversion, validation and import step goes through
		// getContainer().run, which expects the container to offer a progress monitor.
		this.setNeedsProgressMonitor(true);
	}


	/**
	 * @see ec.gob.sri.dimm.api.ui.asistentes.AsistenteImportacion#addPages()
	 */
	@Override
	public void addPages() {
		// A fresh data holder each time pages are added. Only the type page receives it, and the
		// other two pages are built without it.
		modeloDatos = new InformacionNuevoAnexo();
		this.paginaTipo = new NuevoAnexoSeleccionTipo();
		paginaTipo.setModeloDatos(modeloDatos);
		this.paginaSeleccion =  new ImportarAnexoSeleccionPeriodo(true);
		this.paginaBusqueda = new ImportarAnexoPaginaBusqueda(true);
		
		// The pages appear in the order they are added: type, then period or input type, then file
		// search.
		addPage(paginaTipo);
		addPage(paginaSeleccion);
		addPage(paginaBusqueda);
	
	}


	/**
	 * Builds the XML file to import, based on the input type chosen on the selection page. It
	 * returns null after showing the user a dialog when a validation or conversion fails or when
	 * the older-schema check reports problems.
	 */
	@Override
	protected File getArchivoXML() {
		
		// The temporary path is generated before the switch. The ARCHIVO_ACTUAL case returns
		// without using it, and creating a File object alone does not create anything on disk.
		String rutaTemporalXML = AdministradorPersistencia.generarRutaArchivoXMLTemporal();
		File resultFile = new File(rutaTemporalXML);
		OperacionConvertirXSLT conversion = null;
		OperacionValidacionAnexoAntiguo validacionAnexoAntiguo = null;
		ResultadoValidacion resultadoEsquema = null;
		DialogoMensajes mensajesEsquema;
		boolean validacionEsquemaExitosa = true;	
		// A null type from the page would make this switch throw a NullPointerException, since
		// Java switches on an enum dereference it.
		switch (paginaSeleccion.getTipo()) {
			case ARCHIVO_ACTUAL:
				// A file already in the current layout needs no conversion or schema check here.
				return paginaBusqueda.getArchivoXML(); // retornar archivo original .. ya tiene la versión correcta
			case EXCEL:
				conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), EXCEL_XSL, resultFile);
				
				try {
					
					// JFace run with fork true and cancelable false. The work runs on another
					// thread with no cancel button, and this call blocks until it finishes.
					getContainer().run(true, false, conversion);
					
					OperacionConvertirXSLT conversionTmp = null;
					
					String rutaXMLAux = AdministradorPersistencia.generarRutaArchivoXMLTemporal();
					File resultFileAux = new File(rutaXMLAux);
					
					// The second pass reads resultFile, the output of the first pass, and writes
					// to a second temporary file. The first file is left in place.
					conversionTmp = new OperacionConvertirXSLT(resultFile, EXCEL_XSL_FIX, resultFileAux);
					
					getContainer().run(true, false, conversionTmp);
					
					return resultFileAux;
					
					
				} catch (InvocationTargetException e1) {
					// The failure is logged under the UI plugin id and shown to the user.
					// Returning null tells the caller that no file was produced.
					PluginLogger.logError("Error validando anexo externo.",
							"ec.gob.sri.dimm.ats.ui", e1); //$NON-NLS-1$
					mostrarError(new StringBuilder("Se ha producido un error inesperado al convertir el anexo: ").append(e1.getMessage()).toString()); //$NON-NLS-1$
					return null;
				} catch (InterruptedException e1) {
					PluginLogger.logError("Se ha interrumpido el proceso de conversión",
							"ec.gob.sri.dimm.ats.ui", e1); //$NON-NLS-1$
					mostrarError(e1.getMessage());
					return null;
				}
				
			// Older 2007 files pass three steps in sequence: an XSD_2007 check, a transform with
			// XSL_ANTIGUO, and a transform with XSL_VERSION_2013.
			case ARCHIVO_ANTIGUO_2007:
				
				validacionAnexoAntiguo = new OperacionValidacionAnexoAntiguo(paginaBusqueda.getArchivoXML(), XSD_2007);
												
				try {
					getContainer().run(true, false, validacionAnexoAntiguo);
				} catch (InvocationTargetException e) {
					PluginLogger.logError("Error validando anexo externo.",
										  "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
					mostrarError("Se ha producido un error inesperado al validar el anexo."); //$NON-NLS-1$
					return null;
				} catch (InterruptedException e) {
					PluginLogger.logError("Se ha interrumpido el proceso de validación",
							  "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
					mostrarError(e.getMessage());
					return null;
				}
				
				resultadoEsquema = validacionAnexoAntiguo.getResultadoValidacionEsquema();
								
				// A null result counts as success. The messages dialog opens, and the import
				// stops, only when the result reports errors or warnings through these two checks.
				if (resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {					
					mensajesEsquema = new DialogoMensajes(getShell(), ConstantesUI.ATS_TITULO, resultadoEsquema.getMensajes());
					mensajesEsquema.open();						
					validacionEsquemaExitosa = false;
				}
				
				if(validacionEsquemaExitosa){
					
					// The first transform reads the user's original file again; the validation
					// step produces no output file.
					conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), XSL_ANTIGUO, resultFile);
					
					String rutaXMLAux = AdministradorPersistencia.generarRutaArchivoXMLTemporal();
					File resultFileAux = new File(rutaXMLAux);									
					
					try {
						
						getContainer().run(true, false, conversion);
						
						OperacionConvertirXSLT conversionTmp = null;
						
						// The intermediate output of XSL_ANTIGUO in resultFile becomes the input
						// for the 2013 stylesheet, and resultFileAux is what gets returned.
						conversionTmp = new OperacionConvertirXSLT(resultFile, XSL_VERSION_2013, resultFileAux);
						
						getContainer().run(true, false, conversionTmp);
						
						return resultFileAux;
						
					} catch (InvocationTargetException e1) {
						PluginLogger.logError("Error validando anexo externo.",
								"ec.gob.sri.dimm.ats.ui", e1); //$NON-NLS-1$
						mostrarError(new StringBuilder("Se ha producido un error inesperado al convertir el anexo: ").append(e1.getMessage()).toString()); //$NON-NLS-1$
						return null;
					} catch (InterruptedException e1) {
						PluginLogger.logError("Se ha interrumpido el proceso de conversión",
								"ec.gob.sri.dimm.ats.ui", e1); //$NON-NLS-1$
						mostrarError(e1.getMessage());
						return null;
					}				
				}
				else{
						return null;
				}
			// Files from 2012 are checked against XSD_2012 and need only the single 2013
			// transform, so the result goes straight to resultFile.
			case ARCHIVO_ANTIGUO_2012:

				validacionAnexoAntiguo = new OperacionValidacionAnexoAntiguo(paginaBusqueda.getArchivoXML(), XSD_2012);
								
				try {
					getContainer().run(true, false, validacionAnexoAntiguo);
				} catch (InvocationTargetException e) {
					PluginLogger.logError("Error validando anexo externo.",
										  "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
					mostrarError("Se ha producido un error inesperado al validar el anexo."); //$NON-NLS-1$
					return null;
				} catch (InterruptedException e) {
					PluginLogger.logError("Se ha interrumpido el proceso de validación",
							  "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
					mostrarError(e.getMessage());
					return null;
				}
				
				resultadoEsquema = validacionAnexoAntiguo.getResultadoValidacionEsquema();
				
				if (resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {
					mensajesEsquema = new DialogoMensajes(getShell(), ConstantesUI.ATS_TITULO, resultadoEsquema.getMensajes());
					mensajesEsquema.open();						
					validacionEsquemaExitosa = false;
					// The method returns right here, so the validacionEsquemaExitosa test below is
					// always true when it is reached.
					return null;
				}
				
				if (validacionEsquemaExitosa) {
					
					conversion = new OperacionConvertirXSLT(paginaBusqueda.getArchivoXML(), XSL_VERSION_2013, resultFile);
					
					try {												
						
						getContainer().run(true, false, conversion);
						
						return resultFile;
					
					} catch (InvocationTargetException e1) {
						PluginLogger.logError("Error validando anexo externo.",
								"ec.gob.sri.dimm.ats.ui", e1); //$NON-NLS-1$
						mostrarError(new StringBuilder("Se ha producido un error inesperado al convertir el anexo: ").append(e1.getMessage()).toString()); //$NON-NLS-1$
						return null;
					} catch (InterruptedException e1) {
						PluginLogger.logError("Se ha interrumpido el proceso de conversión",
								"ec.gob.sri.dimm.ats.ui", e1); //$NON-NLS-1$
						mostrarError(e1.getMessage());
						return null;
					}
				}
		}
		
		// Reached only when the type matches none of the four cases.
		return null;
		
	}

	/**
	 * Runs the full annex validation and returns true only when the schema result reports no
	 * errors or warnings and the operation reports no errors. For example, if the schema passes
	 * and an errors file is written while isTieneErrores is false, the errors editor still opens
	 * but the method returns true.
	 */
	@Override
	protected boolean validarAnexo(File archivoAnexo) {
		
		OperacionValidacionAnexo operacionValidacion = new OperacionValidacionAnexo(archivoAnexo);
		DialogoMensajes mensajesEsquema;
		
		
		try {
			getContainer().run(true, false, operacionValidacion);
		} catch (InvocationTargetException e1) {
			PluginLogger.logError("Error validando anexo externo.",
					"ec.gob.sri.dimm.ats.ui", e1); //$NON-NLS-1$
			mostrarError("Se ha producido un error inesperado al validar el anexo."); //$NON-NLS-1$
			return false;
		} catch (InterruptedException e1) {
			PluginLogger.logError("Se ha interrumpido el proceso de validación",
					"ec.gob.sri.dimm.ats.ui", e1); //$NON-NLS-1$
			mostrarError(e1.getMessage());
			return false;
		}
		
		boolean validacionExitosa = true;
		
		ResultadoValidacion resultadoEsquema = operacionValidacion.getResultadoValidacionEsquema();
		
		// The same rule as in getArchivoXML: errors or warnings in the schema result stop the
		// import before any information errors are looked at.
		if (resultadoEsquema != null && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema.tieneVariasAdvertencias())) {
			mensajesEsquema = new DialogoMensajes(getShell(), ConstantesUI.ATS_TITULO, resultadoEsquema.getMensajes());
			mensajesEsquema.open();						
			validacionExitosa = false;
		}
		
		
		if (validacionExitosa) {
			
			File archivoErroresValidacion = operacionValidacion.getArchivoErroresInformacion();
			
	        // The errors editor opens whenever the operation produced an errors file. Whether
	        // validation fails is decided separately by isTieneErrores.
	        if (archivoErroresValidacion != null) {
	        
	        	InputEditorErroresInformacionATS datosInput = new InputEditorErroresInformacionATS(archivoErroresValidacion, archivoAnexo);
	        	
				try {
					getActivePage().openEditor(datosInput, "ec.gob.sri.dimm.ats.ui.editores.EditorErroresInformacionATS"); //$NON-NLS-1$
				} catch (PartInitException e) {
					// If the viewer fails to open, the error is shown and logged, but the
					// validation result is left unchanged.
					mostrarError(new StringBuilder("Se ha producido un problema al abrir el visor de errores de validación: ").append(e.getMessage()).toString()); //$NON-NLS-1$
					PluginLogger.logError("Error al mostrar errores de validacion de informacion",
								"ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$
				} 
				
				if (operacionValidacion.isTieneErrores()) {	        				
	 				validacionExitosa = false;
	 			}	        	
	        }	        
		}
		
		if (!validacionExitosa) {
			// A single generic message is shown, whether the failure came from the schema or from
			// information errors. Details are in the dialog or the editor opened earlier.
			mostrarError(String.format("Se han producido errores al validar el anexo que está siendo importado.%n%nRevise los detalles de errores para obtener más información.")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return validacionExitosa;
	}

	/**
	 * @see ec.gob.sri.dimm.api.ui.asistentes.AsistenteImportacion#obtenerModelo(org.w3c.dom.Document)
	 */
	@Override
	protected Iva obtenerModelo(final Document documentoAnexo) {
		
		// This runnable runs on a forked thread. It writes its result into the modeloIva field
		// instead of returning it, because IRunnableWithProgress.run is void.
		IRunnableWithProgress operacionImportarAnexo = new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				AdministradorModeloATS administradorModelo = new AdministradorModeloATS();
				
					try {
						modeloIva = administradorModelo.importar(documentoAnexo);
						// The declaration type chosen on the type page replaces the one that came
						// from the imported document.
						modeloIva.getDatosDeclaracion().setTipoDeclaracion(modeloDatos.getDatosInformante().getTipoDeclaracion());
					} catch (ExcepcionContribuyenteNoEncontrado e) {
						PluginLogger.logError("Contribuyente no existe. Debe ser registrado", "ec.gob.sri.dimm.ats.ui", e);
						// A missing contributor becomes an InterruptedException whose message is
						// the text of the user dialog. The catch below shows e.getMessage()
						// without logging again, since the error is logged here.
						throw new InterruptedException(String.format("El informante del anexo que está intentando importar no se encuentra registrado.%n%nRegístrelo utilizando la opción de creación de RUC [Archivo | Nuevo | RUC] e intente importar el anexo nuevamente."));
					}
					
			}
		};
		
		try {
			getContainer().run(true, false, operacionImportarAnexo);
			// Safe to read right after run returns, because run blocks until the forked runnable
			// has finished.
			return modeloIva;			
		} catch (InvocationTargetException e) {
			PluginLogger.logError("Error inesperado al importar anexo.", "ec.gob.sri.dimm.ats.ui", e); //$NON-NLS-1$ //$NON-NLS-2$
			mostrarError(new StringBuilder("Se ha producido un error inesperado al importar el anexo: ").append(e.getMessage()).toString()); //$NON-NLS-1$
		} catch (InterruptedException e) {
			mostrarError(e.getMessage());
		}
		
		// Null means the import failed and the user has already been told why.
		return null;
		
	}

	
	/**
	 * @see ec.gob.sri.dimm.api.ui.asistentes.AsistenteImportacion#obtenerInputEditor(ec.gob.sri.dimm.api.modelo.Modelo)
	 */
	@Override
	protected InputEditorModeloBase<Iva> obtenerInputEditor(Iva modeloImportado) {
		// The editor input is keyed on the imported identification, year, month, business name and
		// declaration type.
		datosInput = new InputEditorATS(modeloImportado.getIdentificacion(), modeloImportado.getDatosDeclaracion().getAnio(), 
				modeloImportado.getDatosDeclaracion().getMes(), modeloImportado.getRazonSocial(), modeloImportado.getDatosDeclaracion().getTipoDeclaracion());
		// The model is attached to the input, so the editor works on this imported instance.
		datosInput.setModeloDatos(modeloImportado);
		//validaciones con los fideicomisos  
	
		for (Fideicomiso fideicomiso : modeloImportado.getFideicomisos()) {
			// One warning dialog opens for each flagged entry, so several repeated entries mean
			// several dialogs. The input is returned in either case, and the import is not
			// blocked.
			if (fideicomiso.isFideicomisoRepetido()){
				this.mostrarAdvertencia(new StringBuilder("Se ha encontrado tipos de Fideicomisos Repetidos: ").append(fideicomiso.getDescripcionTipoFideicomiso()).append(" para un mismo RUC: ").append(fideicomiso.getRucFideicomiso()).append(" favor revisar la información importada en esta sección.").toString());
			}
		}
		return datosInput;
	}

}
