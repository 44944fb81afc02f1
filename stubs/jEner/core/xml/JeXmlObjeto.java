package jEner.core.xml;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Sustituto de la biblioteca XML de jEner, que no se puede conseguir: un nodo (documento o elemento) de un XML.
 */
public class JeXmlObjeto {

  private final Node nodo;

  JeXmlObjeto(Node nodo) { this.nodo = nodo; }

  /** Primer hijo con ese nombre, o null */
  public JeXmlObjeto getKid(String nombre) {
    List<JeXmlObjeto> hijos = getKids(nombre);
    return hijos.isEmpty() ? null : hijos.get(0);
  }

  /** Hijos con ese nombre, en su orden */
  public List<JeXmlObjeto> getKids(String nombre) {
    List<JeXmlObjeto> hijos = new ArrayList<JeXmlObjeto>();
    for (Node n = nodo.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(nombre)) hijos.add(new JeXmlObjeto(n));
    return hijos;
  }

  /** Primer hijo con ese nombre cuyo atributo tiene ese valor, o null */
  public JeXmlObjeto getKid(String nombre, String atributo, String valor) {
    for (JeXmlObjeto hijo : getKids(nombre))
      if (((Element) hijo.nodo).getAttribute(atributo).equals(valor)) return hijo;
    return null;
  }

  /** Atributo clase del elemento */
  public String getClase() { return ((Element) nodo).getAttribute("clase"); }

  /** Texto del elemento */
  public String getValor() { return nodo.getTextContent().trim(); }
}
