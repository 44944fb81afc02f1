package esto2.nucleo;

/**
 * Periodo de simulación: un año de registros horarios desde el 1 de enero a las 00:00.
 */
public class Periodo {

  public Instante getInicio() { return new Instante(); }

  public int getNumeroRegistros() { return 8760; }

  /** Registro de un instante: su hora del año. */
  public int getIndice(Instante t) {
    int dias = t.getDia() - 1;
    for (int m = 0; m < t.getMes() - 1; m++) dias += Instante.DIAS_MES[m];
    return dias * 24 + t.getHora();
  }
}
