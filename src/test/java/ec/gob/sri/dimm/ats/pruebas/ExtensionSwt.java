package ec.gob.sri.dimm.ats.pruebas;

import java.lang.reflect.Method;
import java.nio.file.Files;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Prepara las pruebas de pantallas como lo hace la plataforma: una pantalla SWT con su dominio
 * (realm) de enlaces de datos y una carpeta base nueva para cada prueba. Al terminar cierra las
 * ventanas que la prueba dejó abiertas.
 */
public class ExtensionSwt implements BeforeEachCallback, AfterEachCallback, InvocationInterceptor {

	@Override
	public void beforeEach(ExtensionContext contexto) throws Exception {
		System.setProperty("dimm.home", Files.createTempDirectory("dimm").toString());
	}

	@Override
	public void interceptTestMethod(Invocation<Void> invocacion, ReflectiveInvocationContext<Method> contextoInvocacion,
			ExtensionContext contexto) throws Throwable {
		Throwable[] falla = new Throwable[1];
		Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> {
			try {
				invocacion.proceed();
			} catch (Throwable t) {
				falla[0] = t;
			}
		});
		Pantallas.verificar();
		if (falla[0] != null) {
			throw falla[0];
		}
	}

	@Override
	public void afterEach(ExtensionContext contexto) {
		for (Shell ventana : Display.getDefault().getShells()) {
			ventana.dispose();
		}
		Pantallas.procesar();
	}
}
