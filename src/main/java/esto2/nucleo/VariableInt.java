/*
 * Stores one int per record of the period, at the period's index for the instant; getValorString
 * prints the int itself, so a state shows as 3 rather than 3.0.
 */
package esto2.nucleo;

/**
 * Variable entera horaria (estados, modos, 0/1).
 */
public class VariableInt extends Variable {

  protected Periodo periodo;
  protected int[] valores;

  public VariableInt(String nombre, Periodo periodo) {
    super(nombre, "Entero", "");
    this.periodo = periodo;
    valores = new int[periodo.getNumeroRegistros()];
  }

  public void setInt(Instante t, int valor) { valores[periodo.getIndice(t)] = valor; }

  public float getFloat(Instante t) { return valores[periodo.getIndice(t)]; }

  public String getValorString(Instante t) { return String.valueOf(valores[periodo.getIndice(t)]); }
}
