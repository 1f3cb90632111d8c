package ec.gob.sri.dimm.ats.modelo.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Limpia el documento XML del anexo antes de escribirlo: quita los elementos sin texto ni
 * elementos hijos, de modo que los datos opcionales no informados no aparezcan vacíos.
 */
public class XmlCleanUp {

	/**
	 * Quita los elementos vacíos del documento. Un elemento que queda vacío al quitar sus hijos
	 * también se quita.
	 * 
	 * @param documento el documento a limpiar.
	 * @return el mismo documento, ya limpio.
	 */
	public Document clean(Document documento) {
		limpiar(documento.getDocumentElement());
		return documento;
	}

	/**
	 * Limpia primero los hijos y luego quita los que quedaron vacíos.
	 */
	private void limpiar(Element elemento) {
		Node hijo = elemento.getFirstChild();
		while (hijo != null) {
			Node siguiente = hijo.getNextSibling();
			if (hijo.getNodeType() == Node.ELEMENT_NODE) {
				limpiar((Element) hijo);
				if (estaVacio((Element) hijo)) {
					elemento.removeChild(hijo);
				}
			}
			hijo = siguiente;
		}
	}

	/**
	 * @return true si el elemento no tiene elementos hijos ni texto distinto de espacios.
	 */
	private boolean estaVacio(Element elemento) {
		for (Node hijo = elemento.getFirstChild(); hijo != null; hijo = hijo.getNextSibling()) {
			if (hijo.getNodeType() == Node.ELEMENT_NODE) {
				return false;
			}
		}
		return elemento.getTextContent().trim().isEmpty();
	}
}
