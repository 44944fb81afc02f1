package esto2.nucleo;

import java.util.Locale;

/**
 * Variable real horaria, con totales del periodo, de un intervalo y mensuales.
 */
public class VariableFloat extends Variable {

  protected Periodo periodo;
  protected float[] valores;
  protected String formato = null;

  public VariableFloat(String nombre, Periodo periodo, String tipo, String unidad) {
    super(nombre, tipo, unidad);
    this.periodo = periodo;
    valores = new float[periodo.getNumeroRegistros()];
  }

  public void setFloat(Instante t, float valor) { valores[periodo.getIndice(t)] = valor; }

  public float getFloat(Instante t) { return valores[periodo.getIndice(t)]; }

  public float getTotal() { return suma(0, valores.length - 1); }

  /** Suma de los registros entre los dos instantes, ambos incluidos. */
  public float getTotal(Instante desde, Instante hasta) {
    return suma(periodo.getIndice(desde), periodo.getIndice(hasta));
  }

  public float[] getTotalMeses() {
    float[] meses = new float[12];
    int inicio = 0;
    for (int m = 0; m < 12; m++) {
      int fin = inicio + Instante.DIAS_MES[m] * 24;
      meses[m] = suma(inicio, fin - 1);
      inicio = fin;
    }
    return meses;
  }

  /** Patrón de java.util.Formatter para getValorString, p. ej. "%6.5f". */
  public void setFormato(String formato) { this.formato = formato; }

  public String getValorString(Instante t) {
    return formato == null ? super.getValorString(t) : String.format(Locale.ROOT, formato, getFloat(t));
  }

  private float suma(int desde, int hasta) {
    double total = 0;
    for (int i = desde; i <= hasta; i++) total += valores[i];
    return (float) total;
  }
}
