package esto2.edificios.UT;

import esto2.edificios.ZonaLider;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.util.AireHumedo;

/**
 * Difusor de impulsión: lleva a su zona el aire que le da el sistema.
 */
public class UT_ImpulsionAire extends ObjetoHijo implements UnidadTerminal {

  /** Zona a la que impulsa */
  protected PropiedadReferencia zona;
  /** Caudal de impulsión nominal (m³/h) */
  protected PropiedadFloat vImpulsionNom;
  /** Número de unidades iguales */
  protected PropiedadInt multiplicador;
  /** Multiplicador que usa el sistema: el de la propiedad, que el sistema divide por el suyo al comprobarse */
  protected int multiplicadorSistema;

  public UT_ImpulsionAire(String nombre) {
    super(nombre);
    addPropiedad(zona = new PropiedadReferencia("zona", "Zona", null, ZonaLider.class));
    addPropiedad(vImpulsionNom = new PropiedadFloat("vImpulsionNom", "Caudal de impulsi\u00f3n nominal (m\u00b3/h)", 1200.0f, "0"));
    addPropiedad(multiplicador = new PropiedadInt("multiplicador", "Multiplicador", 1));
    vImpulsionNom.setRango(0.0f, Float.MAX_VALUE);
    multiplicador.setRango(1, Integer.MAX_VALUE);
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

  public ZonaLider getZona() { return (ZonaLider) zona.getValor(); }

  /** Caudal de impulsión nominal (m³/h). */
  public float getVImpulsionNom() { return vImpulsionNom.getValor(); }

  /** Añade a su zona aire impulsado (m en kg/s de aire seco). */
  public void addAireImpulsion(AireHumedo aire, float m) { getZona().addAireImpulsion(aire, m); }

  /** Retira de su zona aire impulsado antes (m en kg/s de aire seco). */
  public void delAireImpulsion(AireHumedo aire, float m) { getZona().delAireImpulsion(aire, m); }
}
