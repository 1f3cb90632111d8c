package ec.gob.sri.dimm.ats.ui.util;

public class ValidadorComprobantes {
	
	// Codigos de tipo de comprobante: reembolso, nota de credito, nota de debito
	public static boolean validarEsNotaCreditoDebitoOReembolso(String comprobante){
		// Null input throws; codes must match exactly, so "4" returns false.
		if ((comprobante.equals("41")
				|| comprobante.equals("04") || comprobante
					.equals("05"))) {
			return true;
		}
		return false;
	}
}
