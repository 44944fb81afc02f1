package esto2.nucleo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Propiedad real con rango y formato de presentación.
 */
public class PropiedadFloat extends Propiedad {

  protected float valor;
  protected float valorDefecto;
  protected float min = -Float.MAX_VALUE;
  protected float max = Float.MAX_VALUE;
  protected String formato;

  public PropiedadFloat(String nombre, String etiqueta, float valorDefecto, String formato) {
    super(nombre, etiqueta);
    this.valor = valorDefecto;
    this.valorDefecto = valorDefecto;
    this.formato = formato;
  }

  public float getValor() { return valor; }

  /** Fija el valor sin comprobar el rango. */
  public void set(float valor) { this.valor = valor; }

  public void setRango(float min, float max) {
    this.min = min;
    this.max = max;
  }

  /**
   * Cambia el valor por defecto; el valor lo sigue sólo mientras no lo haya tecleado el usuario.
   */
  public void setValorDefecto(float valorDefecto) {
    this.valorDefecto = valorDefecto;
    if (estado == DEFECTO) valor = valorDefecto;
  }

  /** Vuelve al valor y estado por defecto. */
  public void valorDefecto() {
    valor = valorDefecto;
    estado = DEFECTO;
  }

  public String getValorString() {
    return new DecimalFormat(formato, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(valor);
  }

  protected void setValorString(String texto, ObjetoHijo objeto) throws Exception {
    float nuevo;
    try { nuevo = Float.parseFloat(texto.trim()); }
    catch (NumberFormatException e) { throw error(texto); }
    if (nuevo < min || nuevo > max) throw new Exception(mensajeRango(texto, min, max));
    valor = nuevo;
  }

  protected String fueraDeRango() {
    return (valor < min || valor > max) ? mensajeRango(getValorString(), min, max) : null;
  }
}
