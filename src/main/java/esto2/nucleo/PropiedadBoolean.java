/*
 * Boolean property whose text form is "true" or "false" in any letter case; any other text throws
 * and leaves the value unchanged.
 */
package esto2.nucleo;

/**
 * Propiedad lógica: true o false.
 */
public class PropiedadBoolean extends Propiedad {

  protected boolean valor;

  public PropiedadBoolean(String nombre, String etiqueta, boolean valorDefecto) {
    super(nombre, etiqueta);
    this.valor = valorDefecto;
  }

  public boolean getValor() { return valor; }

  /**
   * Unlike setValorString, this skips text parsing and leaves the state as it was.
   */
  public void set(boolean valor) { this.valor = valor; }

  public String getValorString() { return String.valueOf(valor); }

  protected void setValorString(String texto, ObjetoHijo objeto) throws Exception {
    if (texto.equalsIgnoreCase("true")) valor = true;
    else if (texto.equalsIgnoreCase("false")) valor = false;
    else throw error(texto);
  }
}
