package ec.gob.sri.dimm.ats.ui.operaciones;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Operación que convierte un archivo XML con una hoja de estilos XSLT tomada de los recursos del
 * plug-in y escribe el resultado en el archivo de salida.
 */
public class OperacionConvertirXSLT implements IRunnableWithProgress {

	private final File entrada;
	private final String recursoXsl;
	private final File salida;

	/**
	 * @param entrada el archivo a convertir.
	 * @param recursoXsl la ruta de la hoja de estilos en el classpath.
	 * @param salida el archivo donde se escribe el resultado.
	 */
	public OperacionConvertirXSLT(File entrada, String recursoXsl, File salida) {
		this.entrada = entrada;
		this.recursoXsl = recursoXsl;
		this.salida = salida;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Convirtiendo el anexo...", IProgressMonitor.UNKNOWN);
		try (OutputStream resultado = new FileOutputStream(salida)) {
			StreamSource hojaEstilos = new StreamSource(getClass().getResource(recursoXsl).toString());
			TransformerFactory.newInstance().newTransformer(hojaEstilos)
					.transform(new StreamSource(entrada), new StreamResult(resultado));
		} catch (IOException | TransformerException e) {
			throw new InvocationTargetException(e, e.getMessage());
		} finally {
			monitor.done();
		}
	}
}
