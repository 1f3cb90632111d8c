package ec.gob.sri.dimm.ats.modelo.obj.asistente.valores;

import ec.gob.sri.dimm.api.colecciones.ElementoNombreValor;
import ec.gob.sri.dimm.ats.ui.ConstantesUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Catálogo de tipos de comprobantes de venta, filtrado según el tipo de identificación de la otra
 * parte (cliente en ventas, proveedor en compras).
 */
public class ModeloValoresCompVenta {

	private List<ElementoNombreValor<String>> tiposDeComprobantes = new ArrayList<ElementoNombreValor<String>>();

	public void inicializar() {
		tiposDeComprobantes = new ArrayList<ElementoNombreValor<String>>(List.of(
				new ElementoNombreValor<String>("Factura", "01"),
				new ElementoNombreValor<String>("Nota de venta", "02"),
				new ElementoNombreValor<String>("Liquidación de compra", "03"),
				new ElementoNombreValor<String>("Nota de crédito", "04"),
				new ElementoNombreValor<String>("Nota de débito", "05"),
				new ElementoNombreValor<String>("Documentos autorizados en ventas", "18"),
				new ElementoNombreValor<String>("Comprobante de venta emitido por reembolso", "41")));
	}

	/**
	 * Deja en la lista los comprobantes que admite el tipo de identificación: la liquidación de
	 * compra solo con cédula o pasaporte, y el reembolso solo con RUC.
	 */
	public void cargarTiposDeComprobantes(String tipoIdentificacion) {
		tiposDeComprobantes.removeIf(e -> "03".equals(e.getValor()) && !"C".equals(tipoIdentificacion)
				&& !ConstantesUI.PASAPORTE.equals(tipoIdentificacion)
				|| ConstantesUI.COMPROBANTE_41.equals(e.getValor()) && !ConstantesUI.RUC.equals(tipoIdentificacion));
	}

	/**
	 * @return el elemento de la lista con el código, o null.
	 */
	public ElementoNombreValor<String> obtenerTipoComprobante(String codigo) {
		return tiposDeComprobantes.stream().filter(e -> e.getValor().equals(codigo)).findFirst().orElse(null);
	}

	public List<ElementoNombreValor<String>> getTiposDeComprobantes() {
		return tiposDeComprobantes;
	}
}
