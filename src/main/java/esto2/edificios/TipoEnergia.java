package esto2.edificios;

import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.PropiedadFloat;

/**
 * Tipo de energía final con sus factores de paso a energía primaria y a emisiones de CO2.
 */
public class TipoEnergia extends ObjetoHijo {

  /** kWh de energía primaria por kWh de energía final */
  protected PropiedadFloat energiaPrimaria_kWh;
  /** Emisiones de CO2 por kWh de energía final */
  protected PropiedadFloat emisionesCO2_kWh;

  public TipoEnergia(String nombre) {
    super(nombre);
    addPropiedad(energiaPrimaria_kWh = new PropiedadFloat("energiaPrimaria_kWh", "Energ\u00eda primaria por kWh final", 1.0f, "0.000"));
    addPropiedad(emisionesCO2_kWh = new PropiedadFloat("emisionesCO2_kWh", "Emisiones de CO2 por kWh final", 0.0f, "0.000"));
    energiaPrimaria_kWh.setRango(0.0f, Float.MAX_VALUE);
    emisionesCO2_kWh.setRango(0.0f, Float.MAX_VALUE);
  }

  public float getEnergiaPrimaria_kWh() { return energiaPrimaria_kWh.getValor(); }

  public float getEmisionesCO2_kWh() { return emisionesCO2_kWh.getValor(); }
}
