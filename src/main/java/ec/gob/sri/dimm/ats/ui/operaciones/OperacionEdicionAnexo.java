package ec.gob.sri.dimm.ats.ui.operaciones;

import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.ats.modelo.obj.DatosDeclaracion;
import ec.gob.sri.dimm.ats.modelo.obj.Iva;
import ec.gob.sri.dimm.ats.ui.editores.InputEditorATS;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Operación que lee un anexo guardado en borrador y prepara los datos de entrada del editor.
 */
public class OperacionEdicionAnexo implements IRunnableWithProgress {

	private final File archivoAnexo;
	private InputEditorATS datosInputEditorATS;

	/**
	 * @param archivoAnexo el borrador guardado del anexo.
	 */
	public OperacionEdicionAnexo(File archivoAnexo) {
		this.archivoAnexo = archivoAnexo;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Cargando el anexo...", IProgressMonitor.UNKNOWN);
		try {
			Iva iva = AdministradorPersistencia.leer(archivoAnexo);
			DatosDeclaracion datosDeclaracion = iva.getDatosDeclaracion();
			datosInputEditorATS = new InputEditorATS(iva.getIdentificacion(), datosDeclaracion.getAnio(),
					datosDeclaracion.getMes(), iva.getRazonSocial(), datosDeclaracion.getTipoDeclaracion());
			datosInputEditorATS.setModeloDatos(iva);
		} catch (IOException e) {
			throw new InvocationTargetException(e, e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * @return los datos de entrada del editor con el anexo leído.
	 */
	public InputEditorATS getDatosInputEditorATS() {
		return datosInputEditorATS;
	}
}
