package esto2.nucleo;

/**
 * Stand-in de consola para la ventana del programa: guarda el estado y muestra el avance de la
 * simulación, una línea por mes.
 */
public class GUIConsola {

  private int estado = 0;
  private Instante hora = new Instante();

  /** Estados: 2-3 comienzo de la simulación, 4 fin, 5-6 informe. */
  public void setEstado(int estado) {
    this.estado = estado;
    if (estado == 3) hora = new Instante();
  }

  public void nuevaHora() {
    if (hora.getDia() == 1 && hora.getHora() == 0) System.out.println("   mes " + hora.getMes());
    hora.incrementa();
  }
}
