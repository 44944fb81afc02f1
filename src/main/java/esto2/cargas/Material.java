/*
 * Named building-material object; adds nothing to ObjetoHijo beyond its name.
 */
package esto2.cargas;

import esto2.nucleo.ObjetoHijo;

/**
 * Material de construcción.
 */
public class Material extends ObjetoHijo {

  public Material(String nombre) { super(nombre); }
}
