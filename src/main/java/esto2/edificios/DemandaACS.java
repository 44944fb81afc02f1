package esto2.edificios;

import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Periodo;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;

/**
 * Demanda de agua caliente sanitaria: la energía que pide cada hora y la que le suministra su sistema.
 */
public class DemandaACS extends ObjetoHijo {

  protected static final float RO_W = 1.0f;    // kg/litro
  protected static final float CP_W = 4186.0f; // J/(kg.K)

  /** Consumo diario (litros/día) */
  protected PropiedadFloat consumoDiario;
  /** Temperatura de uso (ºC) */
  protected PropiedadFloat tUso;
  /** Temperatura del agua de red (ºC) */
  protected PropiedadFloat tRed;
  /** Perfil_Diario del consumo; sin él cada hora toma 1/24 del día */
  protected PropiedadReferencia perfil;

  protected VariableFloat energiaNecesariaHora;
  protected VariableFloat energiaSuministradaHora;

  /** Energía necesaria en el instante (J) */
  protected float energiaNecesaria;
  /** Energía suministrada en el instante (J) */
  protected float energiaSuministrada;

  public DemandaACS(String nombre) {
    super(nombre);
    addPropiedad(consumoDiario = new PropiedadFloat("consumoDiario", "Consumo diario (l/d\u00eda)", 0.0f, "0.0"));
    addPropiedad(tUso = new PropiedadFloat("tUso", "T\u00aa de uso (\u00baC)", 60.0f, "0.0"));
    addPropiedad(tRed = new PropiedadFloat("tRed", "T\u00aa del agua de red (\u00baC)", 15.0f, "0.0"));
    addPropiedad(perfil = new PropiedadReferencia("perfil", "Perfil diario de consumo", null, Perfil_Diario.class));
    consumoDiario.setRango(0.0f, Float.MAX_VALUE);

    Periodo P = getPeriodo();
    addVariable(energiaNecesariaHora = new VariableFloat("Energ\u00eda Necesaria", P, "Energia", "Wh"));
    addVariable(energiaSuministradaHora = new VariableFloat("Energ\u00eda Suministrada", P, "Energia", "Wh"));
  }

  /** Energía que pide la hora: litros de la hora por 1 kg/l, 4186 J/kgK y (tUso - tRed). */
  @Override
  public void preInstante(Instante t) {
    Perfil_Diario p = (Perfil_Diario) perfil.getValor();
    float fraccion = (p == null) ? 1.0f / 24.0f : p.getFraccion(t.getHora());
    float litros = consumoDiario.getValor() * fraccion;
    energiaNecesaria = litros * RO_W * CP_W * (tUso.getValor() - tRed.getValor());
    energiaSuministrada = 0;
  }

  /** Borra la energía suministrada en el instante. */
  public void inicia() { energiaSuministrada = 0; }

  /** Suma energía suministrada (J). */
  public void addEnergia(float energia) { energiaSuministrada += energia; }

  /** Energía necesaria en el instante (J). */
  public float getEnergiaNecesaria() { return energiaNecesaria; }

  @Override
  public void postInstante(Instante t) {
    energiaNecesariaHora.setFloat(t, energiaNecesaria / 3600.0f);
    energiaSuministradaHora.setFloat(t, energiaSuministrada / 3600.0f);
  }
}
