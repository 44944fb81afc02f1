package esto2.nucleo;

import java.util.ArrayList;

/**
 * Nudo del árbol de una tabla: cada nivel es una variable independiente y las hojas guardan el valor dependiente.
 */
public class Nudo {

  /** Valor de la variable independiente de su nivel (0 en la raíz). */
  private float valor;
  /** Valor dependiente, sólo en las hojas. */
  private float valorDependiente;
  private ArrayList<Nudo> hijos = new ArrayList<Nudo>();

  public Nudo(float valor) {
    this.valor = valor;
  }

  public float getValor() { return valor; }

  public float getValorDependiente() { return valorDependiente; }

  public int getNHijos() { return hijos.size(); }

  public Nudo getHijo(int i) { return hijos.get(i); }

  /** Número de niveles independientes por debajo de este nudo. */
  public int getNivelesTotales() {
    return hijos.isEmpty() ? 0 : 1 + hijos.get(0).getNivelesTotales();
  }

  /** Da a cada nudo de profundidad nivel (este es la 0) un hijo por valor. */
  public void addNivelIndependiente(int nivel, float[] valores) {
    if (nivel == 0) {
      for (float v : valores)
        hijos.add(new Nudo(v));
    } else {
      for (Nudo hijo : hijos)
        hijo.addNivelIndependiente(nivel - 1, valores);
    }
  }

  /** Asigna los valores a las hojas recorridas en profundidad. */
  public void addNivelDependiente(float[] valores) {
    asignar(valores, 0);
  }

  private int asignar(float[] valores, int i) {
    if (hijos.isEmpty()) {
      valorDependiente = valores[i];
      return i + 1;
    }
    for (Nudo hijo : hijos)
      i = hijo.asignar(valores, i);
    return i;
  }
}
