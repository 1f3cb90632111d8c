package ec.gob.sri.dimm.ats.modelo.util;

import ec.gob.sri.dimm.api.modelo.persistencia.AdministradorPersistencia;
import ec.gob.sri.dimm.api.modelo.validacion.ResultadoValidacion;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Utilidades del anexo: archivos bajo la carpeta base de la plataforma y reglas de validación de
 * los campos, que agregan al resultado un mensaje que nombra el campo.
 */
public final class Util {

	private Util() {
	}

	/**
	 * @return la ruta de la subcarpeta bajo la carpeta base de la plataforma; se crea si no existe.
	 */
	public static String obtenerRutaBajoDimmHome(String subcarpeta) {
		File carpeta = new File(AdministradorPersistencia.obtenerDirectorioBase(), subcarpeta);
		carpeta.mkdirs();
		return carpeta.getAbsolutePath();
	}

	/**
	 * Mueve el archivo origen a la carpeta con el nombre dado, reemplazando el existente.
	 */
	public static void moveFile(String carpeta, String nombre, File origen) throws IOException {
		Files.move(origen.toPath(), new File(carpeta, nombre).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Valida la identificación según su tipo: R (RUC), C (cédula), P (pasaporte) o F (consumidor
	 * final).
	 * 
	 * @return el mensaje de error, o null si la identificación es válida.
	 */
	public static String validarIdentificacion(String tipo, String identificacion) {
		if (identificacion == null || identificacion.trim().isEmpty()) {
			return "El campo Identificación es obligatorio";
		}
		switch (String.valueOf(tipo)) {
		case ConstantesUI.RUC:
			if (!identificacion.matches("\\d{10}001")) {
				return "El RUC debe tener 13 dígitos y terminar en 001";
			}
			if (!esProvinciaValida(identificacion)) {
				return "El RUC no corresponde a una provincia válida";
			}
			if (identificacion.charAt(2) < '6' && !esCedulaValida(identificacion)) {
				return "El RUC no es válido: sus diez primeros dígitos no forman una cédula válida";
			}
			return null;
		case "C":
			if (!identificacion.matches("\\d{10}")) {
				return "La cédula debe tener 10 dígitos";
			}
			if (!esProvinciaValida(identificacion)) {
				return "La cédula no corresponde a una provincia válida";
			}
			if (!esCedulaValida(identificacion)) {
				return "La cédula no es válida: el dígito verificador no corresponde";
			}
			return null;
		case ConstantesUI.PASAPORTE:
			return identificacion.matches("[A-Za-z0-9]{3,13}") ? null
					: "El pasaporte debe tener de 3 a 13 letras o dígitos";
		case ConstantesUI.CONSUMIDOR_FINAL:
			return ConstantesUI.CONSUMIDOR_FINAL_ID.equals(identificacion) ? null
					: "La identificación del consumidor final debe ser " + ConstantesUI.CONSUMIDOR_FINAL_ID;
		default:
			return "El tipo de identificación no es válido";
		}
	}

	/**
	 * Los dos primeros dígitos son la provincia: 01 a 24, o 30.
	 */
	private static boolean esProvinciaValida(String identificacion) {
		int provincia = Integer.parseInt(identificacion.substring(0, 2));
		return provincia >= 1 && provincia <= 24 || provincia == 30;
	}

	/**
	 * Verifica el décimo dígito con el módulo 10 de los nueve primeros (coeficientes 2 y 1).
	 */
	private static boolean esCedulaValida(String identificacion) {
		int suma = 0;
		for (int i = 0; i < 9; i++) {
			int producto = (identificacion.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
			suma += producto > 9 ? producto - 9 : producto;
		}
		return (10 - suma % 10) % 10 == identificacion.charAt(9) - '0';
	}

	/**
	 * Falla si el valor es null o un texto en blanco.
	 * 
	 * @return true si el valor está presente.
	 */
	public static boolean validarRequerido(ResultadoValidacion resultado, Object valor, String campo) {
		if (valor == null || valor instanceof String && ((String) valor).trim().isEmpty()) {
			resultado.fallarValidacion("El campo " + campo + " es obligatorio");
			return false;
		}
		return true;
	}

	/**
	 * Valor obligatorio con hasta 12 enteros y 2 decimales.
	 * 
	 * @return true si el valor es válido.
	 */
	public static boolean validarMonto(ResultadoValidacion resultado, String valor, String campo) {
		return validarFormato(resultado, valor, campo, "\\d{1,12}(\\.\\d{1,2})?",
				"debe ser un valor numérico de hasta 12 enteros y 2 decimales");
	}

	/**
	 * Establecimiento o punto de emisión: 3 dígitos, distinto de 000.
	 * 
	 * @return true si el valor es válido.
	 */
	public static boolean validarSerie(ResultadoValidacion resultado, String valor, String campo) {
		if (!validarFormato(resultado, valor, campo, "\\d{3}", "debe tener 3 dígitos")) {
			return false;
		}
		if ("000".equals(valor)) {
			resultado.fallarValidacion("El campo " + campo + " no puede ser 000");
			return false;
		}
		return true;
	}

	/**
	 * Secuencial: de 1 a 9 dígitos y mayor a cero.
	 * 
	 * @return true si el valor es válido.
	 */
	public static boolean validarSecuencial(ResultadoValidacion resultado, String valor, String campo) {
		return validarFormato(resultado, valor, campo, "(?!0+$)\\d{1,9}",
				"debe tener de 1 a 9 dígitos y ser mayor a cero");
	}

	/**
	 * Número de autorización: de 3 a 37 dígitos.
	 * 
	 * @return true si el valor es válido.
	 */
	public static boolean validarAutorizacion(ResultadoValidacion resultado, String valor, String campo) {
		return validarFormato(resultado, valor, campo, "\\d{3,37}", "debe tener de 3 a 37 dígitos");
	}

	/**
	 * Número entero mayor a cero, de hasta 12 dígitos.
	 * 
	 * @return true si el valor es válido.
	 */
	public static boolean validarEnteroPositivo(ResultadoValidacion resultado, String valor, String campo) {
		return validarFormato(resultado, valor, campo, "(?!0+$)\\d{1,12}", "debe ser un número entero mayor a cero");
	}

	private static boolean validarFormato(ResultadoValidacion resultado, String valor, String campo, String patron,
			String mensaje) {
		if (!validarRequerido(resultado, valor, campo)) {
			return false;
		}
		if (!valor.matches(patron)) {
			resultado.fallarValidacion("El campo " + campo + " " + mensaje);
			return false;
		}
		return true;
	}
}
