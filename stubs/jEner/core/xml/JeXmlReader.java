package jEner.core.xml;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Sustituto de la biblioteca XML de jEner, que no se puede conseguir: lee un fichero XML con el analizador del JDK.
 */
public class JeXmlReader {

  /**
   * Lee un documento XML
   * @param fichero Fichero a leer
   * @return El documento; su hijo es el elemento raíz
  */
  public static JeXmlObjeto read(File fichero) throws Exception {
    return new JeXmlObjeto(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fichero));
  }
}
