package esto2.nucleo;

/**
 * Propiedad editable de un objeto, con nombre, etiqueta y estado.
 */
public abstract class Propiedad {

  /** Valor por defecto */
  public static final int DEFECTO = 0;
  /** Valor introducido por el usuario */
  public static final int MODIFICADO = 1;
  /** La propiedad no se aplica */
  public static final int DESACTIVADO = 2;

  protected String nombre;
  protected String etiqueta;
  protected int estado = DEFECTO;

  public Propiedad(String nombre, String etiqueta) {
    this.nombre = nombre;
    this.etiqueta = etiqueta;
  }

  public String toString() { return nombre; }

  public String getEtiqueta() { return etiqueta; }

  public int getEstado() { return estado; }

  public void setEstado(int estado) { this.estado = estado; }

  public abstract String getValorString();

  /**
   * Fija el valor a partir de un texto. Si el texto no es válido lanza una excepción con un
   * mensaje "#Error:" y el valor no cambia.
   * @param objeto Objeto al que pertenece la propiedad
   */
  protected abstract void setValorString(String texto, ObjetoHijo objeto) throws Exception;

  /**
   * Mensaje de error si el valor está fuera de rango; null si está dentro.
   */
  protected String fueraDeRango() { return null; }

  protected String mensajeRango(String texto, Object min, Object max) {
    return "#Error: El valor " + texto + " de la propiedad " + nombre + " est\u00e1 fuera del rango [" + min + ", " + max + "]";
  }

  protected Exception error(String texto) {
    return new Exception("#Error: Valor no v\u00e1lido para la propiedad " + nombre + ": " + texto);
  }
}
