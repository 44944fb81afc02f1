package esto2.nucleo;

import java.util.ArrayList;

/**
 * Orden tecleada: sus campos son los trozos de la línea cortada por > ( ) , =
 */
public class Orden {

  private ArrayList<String> campos = new ArrayList<String>();

  public Orden(String linea) {
    // ';' y '/' no separan: las curvas y tablas los usan dentro de un solo valor.
    for (String campo : linea.split("[>(),=]")) {
      campo = campo.trim();
      if (!campo.isEmpty()) campos.add(campo);
    }
  }

  public int getNCampos() { return campos.size(); }

  public String getCampo(int indice) { return campos.get(indice); }

  public boolean igualCampo(int indice, String texto) {
    return indice < campos.size() && campos.get(indice).equals(texto);
  }

  public void borrarCampo(int indice) { campos.remove(indice); }

  /**
   * Comprueba que la orden tiene n campos; si no, avisa del error.
   */
  public boolean testNCampos(int n) {
    if (campos.size() == n) return true;
    System.out.println("# Error en el n\u00famero de argumentos");
    return false;
  }
}
