/*
 * Holds an integer property with an inclusive range [min, max]. Text input is trimmed and parsed,
 * then rejected if out of range. set and setRango do not check the stored value, so fueraDeRango
 * can report a value outside the range later, or null when it fits.
 */
package esto2.nucleo;

/**
 * Propiedad entera con rango.
 */
public class PropiedadInt extends Propiedad {

  protected int valor;
  protected int min = Integer.MIN_VALUE;
  protected int max = Integer.MAX_VALUE;

  public PropiedadInt(String nombre, String etiqueta, int valorDefecto) {
    super(nombre, etiqueta);
    this.valor = valorDefecto;
  }

  public int getValor() { return valor; }

  public void set(int valor) { this.valor = valor; }

  public void setRango(int min, int max) {
    this.min = min;
    this.max = max;
  }

  public String getValorString() { return String.valueOf(valor); }

  protected void setValorString(String texto, ObjetoHijo objeto) throws Exception {
    int nuevo;
    try { nuevo = Integer.parseInt(texto.trim()); }
    catch (NumberFormatException e) { throw error(texto); }
    // Both bounds are inclusive; with the default min and max every parsed int passes.
    if (nuevo < min || nuevo > max) throw new Exception(mensajeRango(texto, min, max));
    valor = nuevo;
  }

  protected String fueraDeRango() {
    return (valor < min || valor > max) ? mensajeRango(getValorString(), min, max) : null;
  }
}
