package esto2.nucleo;

/**
 * Fecha y hora de un paso de simulación; años sin bisiestos.
 */
public class Instante {

  public static final int[] DIAS_MES = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  private int año = 0;
  private int mes = 1;
  private int dia = 1;
  private int hora = 0;
  private int minuto = 0;

  /** 1 de enero a las 00:00. */
  public Instante() {}

  public void setFecha(int año, int mes, int dia, int hora, int minuto) {
    this.año = año;
    this.mes = mes;
    this.dia = dia;
    this.hora = hora;
    this.minuto = minuto;
  }

  public int getMes() { return mes; }

  public int getDia() { return dia; }

  public int getHora() { return hora; }

  /** Avanza una hora, pasando de día, mes y año cuando toca. */
  public void incrementa() {
    if (++hora < 24) return;
    hora = 0;
    if (++dia <= DIAS_MES[mes - 1]) return;
    dia = 1;
    if (++mes <= 12) return;
    mes = 1;
    año++;
  }

  public String toString() {
    return String.format("%02d/%02d/%04d %02d:%02d", dia, mes, año, hora, minuto);
  }
}
