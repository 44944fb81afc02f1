package esto2.edificios.UT;

import esto2.edificios.ZonaLider;
import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Periodo;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;

/**
 * Radiador de agua caliente: cubre la demanda de calefacción de su zona hasta su capacidad nominal.
 */
public class UT_AguaCaliente extends ObjetoHijo implements UnidadTerminal {

  /** Zona a la que calienta */
  protected PropiedadReferencia zona;
  /** Capacidad nominal (kW) */
  protected PropiedadFloat capNom;
  /** Número de unidades iguales */
  protected PropiedadInt multiplicador;
  /** Multiplicador que usa el sistema: el de la propiedad, que el sistema divide por el suyo al comprobarse */
  protected int multiplicadorSistema;

  protected VariableFloat potenciaSuministradaHora;

  /** Potencia que da al aire de la zona en el instante (W, positiva) */
  protected float potenciaSuministrada;

  public UT_AguaCaliente(String nombre) {
    super(nombre);
    addPropiedad(zona = new PropiedadReferencia("zona", "Zona", null, ZonaLider.class));
    addPropiedad(capNom = new PropiedadFloat("capNom", "Capacidad nominal (kW)", 1.0f, "0.00"));
    addPropiedad(multiplicador = new PropiedadInt("multiplicador", "Multiplicador", 1));
    capNom.setRango(0.0f, Float.MAX_VALUE);
    multiplicador.setRango(1, Integer.MAX_VALUE);

    Periodo P = getPeriodo();
    addVariable(potenciaSuministradaHora = new VariableFloat("Potencia Suministrada", P, "POTENCIA", "W"));
  }

  @Override
  public int checkPropiedades() {
    int nErrores = super.checkPropiedades();
    // Cada comprobación parte del multiplicador tecleado, así el sistema lo divide una sola vez.
    multiplicadorSistema = multiplicador.getValor();
    if (zona.getValor() == null) {
      System.out.println("#Error: La unidad terminal: " + toString() + " no tiene zona asignada");
      nErrores++;
    }
    return nErrores;
  }

  public int getMultiplicador() { return multiplicadorSistema; }

  public void setMultiplicador(int m) { multiplicadorSistema = m; }

  /** Capacidad nominal (kW). */
  public float getCapacidad() { return capNom.getValor(); }

  /** Potencia suministrada a la zona en el instante (W). */
  public float getPotenciaSuministrada() { return potenciaSuministrada; }

  @Override
  public void preInstante(Instante t) { potenciaSuministrada = 0; }

  /**
   * Con la zona en calefacción retira su aporte anterior del instante, pide a la zona la carga que
   * necesita y cubre la de calefacción (negativa) hasta capNom, como carga negativa de equipos.
   */
  @Override
  public boolean simular(Instante t) {
    ZonaLider z = (ZonaLider) zona.getValor();
    if (!z.estaFuncionandoCal(t)) return true;

    z.delCargaSensibleEquipos(-potenciaSuministrada);
    float necesaria = z.getCargaSensibleNecesaria(t);
    potenciaSuministrada = (necesaria < 0) ? Math.min(-necesaria, capNom.getValor() * 1000.0f) : 0.0f;
    z.addCargaSensibleEquipos(-potenciaSuministrada);
    return true;
  }

  @Override
  public void postInstante(Instante t) { potenciaSuministradaHora.setFloat(t, potenciaSuministrada); }
}
