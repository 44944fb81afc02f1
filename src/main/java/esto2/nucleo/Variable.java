/*
 * Base for result variables: subclasses supply getFloat for an instant, and the boolean and text
 * readings derive from it, with any nonzero value reading as true.
 */
package esto2.nucleo;

/**
 * Variable de resultados con un valor por instante del periodo.
 */
public abstract class Variable {

  protected String nombre;
  protected String tipo;
  protected String unidad;

  public Variable(String nombre, String tipo, String unidad) {
    this.nombre = nombre;
    this.tipo = tipo;
    this.unidad = unidad;
  }

  public String toString() { return nombre; }

  public abstract float getFloat(Instante t);

  public boolean getBoolean(Instante t) { return getFloat(t) != 0; }

  public String getValorString(Instante t) { return String.valueOf(getFloat(t)); }
}
