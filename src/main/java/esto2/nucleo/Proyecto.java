package esto2.nucleo;

import java.util.ArrayList;

/**
 * Raíz del árbol de objetos de una simulación.
 */
public class Proyecto extends Contenedor {

  protected ArrayList<String> ayudaOrdenes = new ArrayList<String>();

  /** Número máximo de iteraciones de un instante. */
  public static final int MAX_ITERACIONES = 100;

  public Proyecto(String nombre) {
    super(nombre);
    ayudaOrdenes.add("Proyecto>ayuda: Muestra las \u00f3rdenes disponibles");
  }

  public Proyecto getProyecto() { return this; }

  /** Itera el instante hasta que todos los objetos convergen. */
  public boolean simular(Instante t) {
    for (int i = 0; i < MAX_ITERACIONES; i++)
      if (super.simular(t)) return true;
    return false;
  }

  public int procesarOrden(Orden orden) {
    if (orden.getNCampos() == 1 && orden.igualCampo(0, "ayuda")) {
      for (String linea : ayudaOrdenes) System.out.println(linea);
      return 1;
    }
    return super.procesarOrden(orden);
  }
}
