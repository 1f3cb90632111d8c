/*
 * Shows the annex data as a multi-page form in which every page edits the one shared Iva model,
 * and adds three extra pages only for TIPO2 declarations. The single general action, "Generar
 * XML", checks the model, exports and cleans a DOM document, and writes it to a temporary file. It
 * then validates that file under a progress dialog and, if muestraErrores allows it, moves the
 * temporary file to a fixed backup location. After that it asks where to save the final XML and
 * opens the summary slip (talón). guardarAnexoDefinitivo sets pathLastFileXml and
 * puedeGenerarTalon before it calls generarYmostarTalonResumen, which reads them, so that order
 * must be kept.
 */
package ec.gob.sri.dimm.ats.ui.editores;

import ec.gob.sri.anexo.texto.util.StringUtil;
import ec.gob.sri.dimm.api.logger.PluginLogger;
import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.api.ui.dialogos.DialogoMensajes;
import ec.gob.sri.dimm.api.ui.editores.EditorBase;
import ec.gob.sri.dimm.ats.modelo.impl.AdministradorModeloATS;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.modelo.obj.asistente.valores.TipoDeclaracion;
import ec.gob.sri.dimm.ats.modelo.util.Util;
import ec.gob.sri.dimm.ats.modelo.util.XmlCleanUp;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;
import ec.gob.sri.dimm.ats.ui.operaciones.OperacionValidacionAnexo;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaAnulados;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaCompras;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaExportaciones;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaFideicomisos;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaRecaps;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaRendimientos;
import ec.gob.sri.dimm.ats.ui.paginas.PaginaVentas;
import ec.gob.sri.dimm.ats.validacion.talon.TalonResumenATS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

/**
 * EditorATS: Editor principal para el formulario ATS. Se muestran las páginas
 * con los formularios específicos.
 */
public class EditorATS extends EditorBase<Iva, InputEditorATS> {

    /**
     * Editor identifier string, equal to this class's fully qualified name.
     */
    public static final String ID = "ec.gob.sri.dimm.ats.ui.editores.EditorATS"; //$NON-NLS-1$

    /**
     * Page identifiers passed to each page constructor; setActivePage later selects the first page
     * by PAG_COMPRAS.
     */
    private static final String PAG_COMPRAS = "p_PagCompras";
    private static final String PAG_VENTAS = "p_PagVentas";
    private static final String PAG_EXPORTACIONES = "p_PagExportaciones";
    private static final String PAG_ANULADOS = "p_PagAnulados";
    private static final String PAG_RECAPS = "p_PagRecaps";
    private static final String PAG_RENDIMIENTOS = "p_PagRendimientos";
    private static final String PAG_FIDEICOMISOS = "p_PagFideicomisos";

    /**
     * Folder name under the DIMM home and the fixed file name that respaldoFuenteDatosTalonResumen
     * uses for the last validated temporary XML.
     */
    private static final String PATH_EXPORTACIONES = "atsExport";
    private static final String FIL_LAST_EXPORT = "lastExportXml.xml";

    /**
     * Set to true only after guardarAnexoDefinitivo writes a final file, and set back to false
     * only when the slip opens in the internal editor.
     */
    private boolean puedeGenerarTalon = false;
    /**
     * Absolute path of the last saved final XML, empty until the first successful save; the slip
     * is generated from this file.
     */
    private String pathLastFileXml = "";

    @Override
    protected void addPages() {
        // Every page receives the same modeloDatos instance, so edits made on any tab change the
        // one Iva model that export reads.
        PaginaCompras pCompras = new PaginaCompras(this, PAG_COMPRAS,
                "Compras");
        pCompras.setModeloDatos(modeloDatos);
        PaginaVentas pVentas = new PaginaVentas(this, PAG_VENTAS, "Ventas");
        pVentas.setModeloDatos(modeloDatos);
        PaginaExportaciones pExportaciones = new PaginaExportaciones(this,
                PAG_EXPORTACIONES, "Exportaciones");
        pExportaciones.setModeloDatos(modeloDatos);
        PaginaAnulados pAnulados = new PaginaAnulados(this, PAG_ANULADOS,
                "Comprobantes Anulados");
        pAnulados.setModeloDatos(modeloDatos);
        PaginaRecaps pRecaps = new PaginaRecaps(this, PAG_RECAPS, "RECAPS");
        pRecaps.setModeloDatos(modeloDatos);
        PaginaRendimientos pRendimientos = new PaginaRendimientos(this,
                PAG_RENDIMIENTOS, "Rendimientos");
        pRendimientos.setModeloDatos(modeloDatos);
        PaginaFideicomisos pFideicomisos = new PaginaFideicomisos(this,
                PAG_FIDEICOMISOS, "Fideicomisos");
        pFideicomisos.setModeloDatos(modeloDatos);

        // Pages are added in this order, so if one addPage throws PartInitException, the pages
        // added before it remain and the error is only logged.
        try {
            addPage(pCompras);
            addPage(pVentas);
            addPage(pExportaciones);
            addPage(pAnulados);
            // A TIPO2 declaration shows seven pages; any other type shows only the first four.
            if (datosInput.getTipo().equals(TipoDeclaracion.TIPO2)) {// Adicionales para el anexo nuevo
                addPage(pRecaps);
                addPage(pRendimientos);
                addPage(pFideicomisos);
            }
            setActivePage(PAG_COMPRAS);
        } catch (PartInitException e) {
            PluginLogger.logError("Error al inicializar el editor.",
                    "ec.gob.sri.dimm.ats.ui", e);
        }

    }

    @Override
    protected List<Action> crearAccionesGenerales() {
        List<Action> acciones = new ArrayList<Action>();

        // Runs the whole export: model check, temporary XML, file validation, backup, save and
        // slip, stopping at the first step that fails.
        Action actValidar = new Action("Generar XML") {
            public void run() {
                AdministradorModeloATS adminModelo = new AdministradorModeloATS();
                ResultadoValidacion resultado = adminModelo
                        .validarAnexo(modeloDatos);
                // When the model check reports errors, only the message dialog is shown and no
                // file is written.
                if (resultado.tieneVariosErrores()) {
                    DialogoMensajes dMensajes = new DialogoMensajes(getSite(),
                            "Anexo Transaccional", resultado.getMensajes());
                    dMensajes.create();
                    dMensajes.open();
                } else {
                    // Cleaning happens before the temporary write, so both the validated temporary
                    // file and the final file come from the same cleaned document.
                    String rutaTemporalXML = AdministradorPersistencia.generarRutaArchivoXMLTemporal();
                    File archivoXMLTemporal = new File(rutaTemporalXML);
                    Document documentoFinal = adminModelo.exportar(modeloDatos);
                    documentoFinal = new XmlCleanUp().clean(documentoFinal);
                    AdministradorPersistencia.generarXML(rutaTemporalXML, documentoFinal);
                    OperacionValidacionAnexo operacionValidacion;

                    // Either exception is logged and shown to the user, and the action stops
                    // before anything is saved.
                    try {
                        operacionValidacion = ejecutarValidaciones(archivoXMLTemporal);
                    } catch (InvocationTargetException e) {
                        PluginLogger.logError("Error inesperado al validar el anexo.", "ec.gob.sri.dimm.ats.ui", e);
                        mostrarError("Se ha producido un error al validar el anexo: "
                                + e.getMessage());
                        return;
                    } catch (InterruptedException e) {
                        PluginLogger.logError("Proceso de validacion interrumpido.", "ec.gob.sri.dimm.ats.ui", e);
                        mostrarError(e.getMessage());
                        return;
                    }

                    // On true, the temporary file is moved first and then the in-memory
                    // documentoFinal is written to the user's path, so the final file is not the
                    // moved temporary file.
                    if (muestraErrores(operacionValidacion, archivoXMLTemporal)) {
                        //Generar talón de resumen
                        respaldoFuenteDatosTalonResumen(archivoXMLTemporal);
                        guardarAnexoDefinitivo(documentoFinal);
                    }
                }
            }
        };
        acciones.add(actValidar);
        return acciones;
    }

    /**
     * Guarda el resultado final en el sistema de archivos.
     *
     * @param documentoFinal el documento XML con el resultado final.
     */
    protected void guardarAnexoDefinitivo(Document documentoFinal) {
        // The default name joins month and year with no separator; for example, month 03 and year
        // 2015 give "AT-032015.xml".
        FileDialog saveDialog = new FileDialog(getEditorSite().getShell(),
                SWT.SAVE);
        saveDialog.setFilterNames(new String[]{"Archivos XML"});
        saveDialog.setFilterExtensions(new String[]{"*.xml"});
        saveDialog.setText("Guardar");
        saveDialog.setFileName("AT-" + modeloDatos.getDatosDeclaracion().getMes() + modeloDatos.getDatosDeclaracion().getAnio() + ".xml");

        String rutaFinal = saveDialog.open();
        // A cancelled dialog gives null, so nothing is written and the slip is not generated.
        if (!StringUtil.isNullOrEmpty(rutaFinal)) {
            String extension = "";
            // The check ignores case, so "anexo.XML" is kept as it is, while "anexo" becomes
            // "anexo.xml" and "anexo.txt" becomes "anexo.txt.xml".
            if (!rutaFinal.toUpperCase().endsWith(".XML")) {
                extension = ".xml";
            }
            File archivoFinal = new File(rutaFinal + extension);
            // Existence is checked on the name after the extension is added, and on confirmation
            // the old file is deleted before the new one is written.
            if (archivoFinal.exists()) {
                boolean sobreescribir = this
                        .mostrarConfirmacion("El archivo ya existe. ¿Desea sobreescribirlo?");
                if (!sobreescribir) {
                    mostrarInformacion("Exportación cancelada.");
                    return;
                } else {
                    archivoFinal.delete();
                }
            }

            AdministradorPersistencia.generarXML(archivoFinal.getAbsolutePath(),
                    documentoFinal);
            mostrarInformacion("Archivo generado exitosamente.");
            //Para Talon
            pathLastFileXml = archivoFinal.getAbsolutePath();
            puedeGenerarTalon = true;
            generarYmostarTalonResumen();
        }
    }

    protected void respaldoFuenteDatosTalonResumen(File archivoXMLTemporal) {

        // A failed move is only logged; the caller still goes on to save the final file.
        try {
            // Mueve el XML temporal a dimm/atsExport con el nombre lastExportXml.xml
            Util.moveFile(Util.obtenerRutaBajoDimmHome(PATH_EXPORTACIONES), FIL_LAST_EXPORT, archivoXMLTemporal);
            PluginLogger.logError("Se movio el archivo", "ec.gob.sri.dimm.ats.ui");
        } catch (IOException e) {
            PluginLogger.logError("Error mover el archivo XML", "ec.gob.sri.dimm.ats.ui", e);
        }

    }

    /**
     * Returns true when the export may be saved. Schema errors or warnings show a dialog and
     * return false, and a null schema result counts as none. When an information-error file
     * exists, it is opened in the error editor together with the temporary file. The method then
     * returns false if that editor fails to open or if isTieneErrores is true, so an error file
     * without errors still lets the save go ahead. The boxed result is never null here.
     */
    protected Boolean muestraErrores(OperacionValidacionAnexo operacionValidacion, File archivoXMLTemporal) {

        PluginLogger.logInfo("muestraErrores", "ec.gob.sri.dimm.ats.ui");
        ResultadoValidacion resultadoEsquema = operacionValidacion
                .getResultadoValidacionEsquema();
        if ((resultadoEsquema != null)
                && (resultadoEsquema.tieneVariosErrores() || resultadoEsquema
                        .tieneVariasAdvertencias())) {
            PluginLogger.logInfo("validacion 01", "ec.gob.sri.dimm.ats.ui");
            DialogoMensajes mensajesEsquema = new DialogoMensajes(getSite(),
                    ConstantesUI.ATS_TITULO,
                    resultadoEsquema.getMensajes());
            mensajesEsquema.open();
            return false;
        } else {
            // This is reached only when the schema check passed or gave no result.
            File archivoErroresValidacion = operacionValidacion
                    .getArchivoErroresInformacion();
            if (archivoErroresValidacion != null) {
                PluginLogger.logInfo("archivoErroresValidacion", "ec.gob.sri.dimm.ats.ui");
                InputEditorErroresInformacionATS datosInput = new InputEditorErroresInformacionATS(
                        archivoErroresValidacion, archivoXMLTemporal);
                try {
                    getSite()
                            .getPage()
                            .openEditor(datosInput,
                                    "ec.gob.sri.dimm.ats.ui.editores.EditorErroresInformacionATS");
                } catch (PartInitException e) {
                    this.mostrarError(
                            "Se ha producido un problema al abrir el visor de errores de validación: "
                            + e.getMessage());
                    PluginLogger.logError("Error al mostrar errores de validacion de informacion", "ec.gob.sri.dimm.ats.ui", e);
                    return false;
                }
                if (operacionValidacion.isTieneErrores()) {
                    PluginLogger.logInfo("isTieneErrores", "ec.gob.sri.dimm.ats.ui");
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Runs the validation in a forked thread that cannot be cancelled (run(true, false, ...)) and
     * blocks until it ends. It then returns the same operation object so the caller can read the
     * results it stored; failures propagate as the declared exceptions.
     */
    protected OperacionValidacionAnexo ejecutarValidaciones(File archivoXMLTemporal)
            throws InvocationTargetException, InterruptedException {

        ProgressMonitorDialog pmValidar = new ProgressMonitorDialog(getSite()
                .getShell());
        OperacionValidacionAnexo operacionValidacion = new OperacionValidacionAnexo(
                archivoXMLTemporal);
        pmValidar.run(true, false, operacionValidacion);
        return operacionValidacion;
    }

    /**
     * Genera y muestra el talón de resumen del ATS generado
     */
    protected void generarYmostarTalonResumen() {

        // Without a prior save, this shows an error and generates nothing.
        if (puedeGenerarTalon) {
            PluginLogger.logInfo("Generando Talon del archivo:" + pathLastFileXml, "ec.gob.sri.dimm.ats.ui");
            File xmlFile = new File(pathLastFileXml);

            TalonResumenATS talon = null;
            try {
                // Builds the slip file from the saved XML. A FileNotFoundException from building
                // or generating it is shown as a generation error.
                talon = new TalonResumenATS(xmlFile);
                File talonFile = talon.generarTalonCompleto();

                // The OS name picks the viewer by case-sensitive substring: "Linux" contains "nux"
                // and takes the Unix path, "Mac OS X" contains "Mac" and uses "open", and any
                // other name, such as Windows, falls through to the internal editor.
                String OS = System.getProperty("os.name");
                PluginLogger.logInfo("Sistema Operativo talon resumen " + OS, "ec.gob.sri.dimm.ats.ui");
                if (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0
                        || OS.indexOf("aix") >= 0) {
                    verBrowserUnix(talonFile.getPath());
                } else if (OS.indexOf("Mac") != -1) {
                    verBrowserMac(talonFile.getPath());
                } else {
                    // Muestra el talon en un Internal Browser
                    InputEditorTalonATS inpEdTal = new InputEditorTalonATS(talonFile);
                    getSite().getPage().openEditor(inpEdTal,
                            "ec.gob.sri.dimm.ats.ui.editores.EditorTalonATS");
                    // Only this branch clears the flag, so after the Unix or Mac path another call
                    // would regenerate the slip from the same file.
                    puedeGenerarTalon = false;
                }

            } catch (PartInitException e) {
                mostrarError("Se ha producido un error al abrir el talón de resumen: "
                        + e.getMessage());
            } catch (FileNotFoundException e) {
                mostrarError("Se ha producido un error al generar el talón de resumen: "
                        + e.getMessage());
            }
        } else {
            mostrarError("No se puede generar el Talón de Resumen sin haber exportado previamente el Archivo XML");
        }

    }

    private void verBrowserMac(String url) {
        try {
            // Passes the slip path to the "open" command; any failure is only logged and the user
            // sees no message.
            Runtime.getRuntime().exec(new String[]{"open", url});

        } catch (Exception e) {
            PluginLogger.logError("Error general al abrir Talon Resumen en el browser: ", "ec.gob.sri.dimm.ats.ui", e);
        }
    }

    private void verBrowserUnix(String url) {
        String browser = null;
        try {
            // The array order sets the priority: the first name that "which" finds is used.
            String[] browsers = {"firefox", "iceweasel", "chrome", "opera", "konqueror", "epiphany", "mozilla", "netscape", "chromium"};
            // Each probe waits for "which" to finish, and the first exit code 0 ends the loop
            // through both the break and the null check.
            for (int count = 0; count < browsers.length && browser == null; count++) {
                if (Runtime.getRuntime().exec(new String[]{"which", browsers[count]}).waitFor() == 0) {
                    browser = browsers[count];
                    break;
                }
            }

            // When no browser is found, the user is told and the failure is logged; the thrown
            // RuntimeException is then caught below and logged again with a null browser.
            if (browser == null) {
                mostrarError("No se encontro un browser compatible. Favor primero instale algunos de estos navegadores:\n Firefox, Iceweasel, Chrome, Opera, Konkeror, Epiphany, Chromium o Netscape");
                PluginLogger.logError("No se encontro un browser compatible", "ec.gob.sri.dimm.ats.ui");
                throw new RuntimeException("No se encontro un browser compatible");
            } else {
                // Starts the browser with the slip path as its argument and does not wait for it.
                Runtime.getRuntime().exec(new String[]{browser, url});
            }

        } catch (Exception e) {
            PluginLogger.logError("Error general al abrir Talon Resumen en el browser: " + browser, "ec.gob.sri.dimm.ats.ui", e);
        }

    }

    @Override
    public AdministradorPersistencia<Iva> obtenerAdministradorPersistencia() {
        // Created on the first call from the model's identification, year and month, and then
        // reused while the field stays set.
        if (administradorPersistencia == null) {
            administradorPersistencia = new AdministradorPersistencia<Iva>(
                    modeloDatos.getIdentificacion(),
                    modeloDatos.getDatosDeclaracion().getAnio(),
                    modeloDatos.getDatosDeclaracion().getMes());
        }
        return administradorPersistencia;
    }

}
