package ec.gob.sri.dimm.ats.ui.operaciones;

import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.xml.sax.SAXException;

/**
 * Operación que valida un anexo en un formato anterior (2007 o 2012) contra su esquema, antes de
 * convertirlo al formato actual.
 */
public class OperacionValidacionAnexoAntiguo implements IRunnableWithProgress {

	private final File archivoAnexo;
	private final String recursoXsd;
	private ResultadoValidacion resultadoValidacionEsquema;

	/**
	 * @param archivoAnexo el anexo a validar.
	 * @param recursoXsd la ruta del esquema en el classpath.
	 */
	public OperacionValidacionAnexoAntiguo(File archivoAnexo, String recursoXsd) {
		this.archivoAnexo = archivoAnexo;
		this.recursoXsd = recursoXsd;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Validando el anexo...", IProgressMonitor.UNKNOWN);
		try {
			resultadoValidacionEsquema = OperacionValidacionAnexo.validarEsquema(archivoAnexo, recursoXsd);
		} catch (IOException | SAXException e) {
			throw new InvocationTargetException(e, e.getMessage());
		} finally {
			monitor.done();
		}
	}

	/**
	 * @return los errores y advertencias del esquema, con su número de línea.
	 */
	public ResultadoValidacion getResultadoValidacionEsquema() {
		return resultadoValidacionEsquema;
	}
}
