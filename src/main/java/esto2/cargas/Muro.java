/*
 * Named wall object; adds nothing to ObjetoHijo beyond its name.
 */
package esto2.cargas;

import esto2.nucleo.ObjetoHijo;

/**
 * Muro del edificio.
 */
public class Muro extends ObjetoHijo {

  public Muro(String nombre) { super(nombre); }
}
