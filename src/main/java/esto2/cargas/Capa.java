package esto2.cargas;

import esto2.nucleo.ObjetoHijo;

/**
 * Capa de un cerramiento.
 */
public class Capa extends ObjetoHijo {

  public Capa(String nombre) { super(nombre); }
}
