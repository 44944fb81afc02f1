/*
 * Holds a text property; setValorString stores the text as given, untrimmed, ignores the object
 * argument and accepts any string, including an empty one.
 */
package esto2.nucleo;

/**
 * Propiedad de texto.
 */
public class PropiedadString extends Propiedad {

  protected String valor;

  public PropiedadString(String nombre, String etiqueta, String valorDefecto) {
    super(nombre, etiqueta);
    this.valor = valorDefecto;
  }

  public String getValor() { return valor; }

  public void set(String valor) { this.valor = valor; }

  public String getValorString() { return valor; }

  protected void setValorString(String texto, ObjetoHijo objeto) { valor = texto; }
}
