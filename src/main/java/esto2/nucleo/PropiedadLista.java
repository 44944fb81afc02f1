package esto2.nucleo;

/**
 * Propiedad que elige una opción de una lista; su valor es el índice de la opción.
 */
public class PropiedadLista extends Propiedad {

  protected int valor;
  protected String[] opciones;

  public PropiedadLista(String nombre, String etiqueta, int indice, String[] opciones) {
    super(nombre, etiqueta);
    this.valor = indice;
    this.opciones = opciones;
  }

  public int getValor() { return valor; }

  public void set(int indice) { valor = indice; }

  public String getValorString() { return opciones[valor]; }

  /** Admite el índice de la opción o su texto. */
  protected void setValorString(String texto, ObjetoHijo objeto) throws Exception {
    for (int i = 0; i < opciones.length; i++)
      if (opciones[i].equals(texto) || String.valueOf(i).equals(texto)) { valor = i; return; }
    throw error(texto);
  }
}
