package ec.gob.sri.dimm.ats.ui.util;

import ec.gob.sri.dimm.ats.ui.ConstantesUI;

public class ValidadorComprobantes {
	
	// Codigos de tipo de comprobante: reembolso, nota de credito, nota de debito
	public static boolean validarEsNotaCreditoDebitoOReembolso(String comprobante){
		// Null input throws; codes must match exactly, so "4" returns false.
		if ((comprobante.equals(ConstantesUI.COMPROBANTE_41)
				|| comprobante.equals(ConstantesUI.CREDITO) || comprobante
					.equals(ConstantesUI.DEBITO))) {
			return true;
		}
		return false;
	}
}
