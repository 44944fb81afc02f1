package esto2.cargas;

import esto2.nucleo.ObjetoHijo;

/**
 * Tipo de muro: composición de capas.
 */
public class TipoMuro extends ObjetoHijo {

  public TipoMuro(String nombre) { super(nombre); }
}
