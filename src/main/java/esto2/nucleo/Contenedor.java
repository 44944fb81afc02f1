package esto2.nucleo;

import java.util.ArrayList;

/**
 * Objeto que contiene otros objetos.
 */
public class Contenedor extends ObjetoHijo {

  protected ArrayList<ObjetoHijo> hijos = new ArrayList<ObjetoHijo>();

  public Contenedor(String nombre) { super(nombre); }

  public void addObjeto(ObjetoHijo objeto) {
    objeto.padre = this;
    hijos.add(objeto);
  }

  public int nHijos() { return hijos.size(); }

  public ObjetoHijo getHijo(int indice) { return hijos.get(indice); }

  /** El propio contenedor si se llama así, si no el primer descendiente con ese nombre. */
  public ObjetoHijo findDescendiente(String nombreBuscado) {
    if (nombre.equals(nombreBuscado)) return this;
    for (ObjetoHijo hijo : hijos) {
      if (hijo instanceof Contenedor) {
        ObjetoHijo encontrado = ((Contenedor) hijo).findDescendiente(nombreBuscado);
        if (encontrado != null) return encontrado;
      } else if (hijo.nombre.equals(nombreBuscado)) return hijo;
    }
    return null;
  }

  /** Añade a la lista, en profundidad, los descendientes que son de la clase dada. */
  public void addListaDescendientes(Class<?> clase, ArrayList<ObjetoHijo> lista) {
    for (ObjetoHijo hijo : hijos) {
      if (clase.isInstance(hijo)) lista.add(hijo);
      if (hijo instanceof Contenedor) ((Contenedor) hijo).addListaDescendientes(clase, lista);
    }
  }

  public int checkPropiedades() {
    int nErrores = super.checkPropiedades();
    for (ObjetoHijo hijo : hijos) nErrores += hijo.checkPropiedades();
    return nErrores;
  }

  /**
   * Simula todos los hijos; devuelve true sólo si todos han convergido. Las demás fases no se
   * pasan a los hijos: el proyecto las llama en su lista de objetos dinámicos.
   */
  public boolean simular(Instante t) {
    boolean convergido = true;
    for (ObjetoHijo hijo : hijos)
      if (!hijo.simular(t)) convergido = false;
    return convergido;
  }

  public void mostrar() {
    super.mostrar();
    for (ObjetoHijo hijo : hijos)
      System.out.println("   Hijo: " + hijo + " (" + hijo.getClass().getSimpleName() + ")");
  }
}
