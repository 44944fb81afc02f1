package esto2.edificios;

import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.meteo.Meteo;
import esto2.nucleo.util.AireHumedo;

/** Zona: balance del aire de una zona en las iteraciones de cada instante; las subclases dan los datos horarios. */
public abstract class Zona extends ObjetoHijo {

  /** Calor específico del aire [J/kgK] */
  protected static final float CP = 1007;
  /** Calor latente del vapor [J/g]: W / DH_W = g/s */
  protected static final float DH_W = 2500;

  /** Aire actual de la zona */
  protected AireHumedo aire = new AireHumedo();
  /** Aire al final del instante anterior */
  protected AireHumedo aireAnt = new AireHumedo();
  /** Aire exterior del instante (infiltración) */
  protected AireHumedo aireExt = new AireHumedo();
  protected Meteo met = null;

  /** Sumas del aire impulsado: Σm [kg/s a.s.], Σm·T, Σm·W */
  protected float sumM, sumMT, sumMW;
  /** Carga sensible de los equipos [W], positiva quita calor */
  protected float qEquipos;
  /** Caudal de infiltración del instante [kg/s a.s.] */
  protected float mInf;
  protected boolean conInfiltracion = false;
  /** 0: búsqueda acotada (zona con termostato propio), 1: T = T balance */
  protected int metodoIteracion = 0;

  // Búsqueda del método 0: la mayor T probada con T balance por encima (tInf) y la menor con
  // T balance por debajo (tSup).
  private boolean hayInf, haySup;
  private float tInf, tSup;
  private int nIteracion;

  protected VariableFloat temperaturaZona;
  protected VariableFloat cargaSensibleEquipos;

  public Zona(String nombre) {
    super(nombre);
    addVariable(temperaturaZona = new VariableFloat("Temperatura_Zona", getPeriodo(), "Temperatura", "\u00baC"));
    addVariable(cargaSensibleEquipos = new VariableFloat("Carga_Sensible_Equipos", getPeriodo(), "POTENCIA", "W"));
  }

  /** Temperatura en oscilación libre [ºC] */
  protected abstract float getTLibre(Instante t);
  /** Acoplamiento con el exterior y los cerramientos [W/K] */
  protected abstract float getUA(Instante t);
  /** Carga latente [W] */
  protected abstract float getCargaLatente(Instante t);
  /** Infiltración de aire exterior [m³/h] */
  protected abstract float getInfiltracion(Instante t);

  public abstract boolean estaFuncionandoCal(Instante t);
  public abstract boolean estaFuncionandoRef(Instante t);
  public abstract float getTConsignaAlta(Instante t);
  public abstract float getTConsignaBaja(Instante t);

  public void addAireImpulsion(AireHumedo a, float m) {
    sumM += m;
    sumMT += m * a.get(10);
    sumMW += m * a.get(11);
  }

  public void delAireImpulsion(AireHumedo a, float m) {
    sumM -= m;
    sumMT -= m * a.get(10);
    sumMW -= m * a.get(11);
  }

  public void addCargaSensibleEquipos(float q) { qEquipos += q; }

  public void delCargaSensibleEquipos(float q) { qEquipos -= q; }

  /** Con true la infiltración de cada hora entra en el balance como aire exterior */
  public void meterInfiltracion(boolean b) { conInfiltracion = b; }

  public void setMetodoIteracion(int m) { metodoIteracion = m; }

  public float getTz() { return aire.get(10); }

  public void getAireHumedo(AireHumedo a) { a.copiar(aire); }

  public void getAireHumedoAnt(AireHumedo a) { a.copiar(aireAnt); }

  /**
   * Carga sensible que llevaría la zona a su consigna con las aportaciones actuales [W]
   * @return positiva si hay que refrigerar, negativa si hay que calentar, 0 si no hace falta
   */
  public float getCargaSensibleNecesaria(Instante t) {
    float d = getUA(t) + CP * (sumM + mInf);
    float tBal = getTBalance(t);
    if (estaFuncionandoRef(t) && tBal > getTConsignaAlta(t)) return d * (tBal - getTConsignaAlta(t));
    if (estaFuncionandoCal(t) && tBal < getTConsignaBaja(t)) return d * (tBal - getTConsignaBaja(t));
    return 0;
  }

  // Temperatura de equilibrio con las aportaciones actuales; sin UA ni aire, la libre.
  private float getTBalance(Instante t) {
    float ua = getUA(t);
    float d = ua + CP * (sumM + mInf);
    if (d == 0) return getTLibre(t);
    return (ua * getTLibre(t) + CP * (sumMT + mInf * aireExt.get(10)) - qEquipos) / d;
  }

  public boolean preSimulacion() {
    met = ((ProyectoEdificio) getProyecto()).getMeteo();
    float presion = met.getVariable("Presion Atmosferica").getFloat(getPeriodo().getInicio()) / 1000;
    try {
      aire = new AireHumedo(1, presion, 10, 20, 14, 50);
    } catch (Exception e) {
      System.out.println("#Error: Aire inicial de la zona: " + toString() + ": " + e.getMessage());
      return false;
    }
    aireAnt.copiar(aire);
    aireExt.copiar(aire);
    return true;
  }

  public void preInstante(Instante t) {
    sumM = 0;
    sumMT = 0;
    sumMW = 0;
    qEquipos = 0;
    mInf = 0;
    hayInf = false;
    haySup = false;
    nIteracion = 0;
    if (conInfiltracion) {
      try {
        aireExt.set(10, met.getVariable("Temperatura Seca").getFloat(t), 14, met.getVariable("Humedad Relativa").getFloat(t));
      } catch (Exception e) {
        System.out.println("#Error: Al cargar el aire exterior del instante: " + t + " en la zona: " + toString());
      }
      mInf = getInfiltracion(t) / 3600 * aireExt.get(17);
    }
  }

  /**
   * Nueva temperatura y humedad de la zona.
   * @return true si ambas se movieron menos de 0.01 desde la iteración anterior del instante;
   * nunca en la primera (los sistemas pueden no haber aportado aún).
   */
  public boolean simular(Instante t) {
    float tProbada = aire.get(10);
    float wProbada = aire.get(11);
    float tBal = getTBalance(t);
    float tNueva = tBal;

    // La primera iteración no acota: sus aportaciones pueden no corresponder a tProbada.
    if (metodoIteracion == 0 && nIteracion > 0) {
      if (tBal > tProbada) {
        if (!hayInf || tProbada > tInf) tInf = tProbada;
        hayInf = true;
      } else if (tBal < tProbada) {
        if (!haySup || tProbada < tSup) tSup = tProbada;
        haySup = true;
      }
      if (hayInf && haySup) tNueva = (tInf + tSup) / 2;
    }

    float m = sumM + mInf;
    float w = aireAnt.get(11);
    if (m > 0) w = (sumMW + mInf * aireExt.get(11) + getCargaLatente(t) / DH_W) / m;

    try {
      aire.set(10, tNueva, 11, w);
    } catch (Exception e) {
      System.out.println("#Error: Aire de la zona: " + toString() + " en el instante: " + t + ": " + e.getMessage());
    }

    nIteracion++;
    return nIteracion > 1 && Math.abs(aire.get(10) - tProbada) < 0.01f && Math.abs(aire.get(11) - wProbada) < 0.01f;
  }

  public void postInstante(Instante t) {
    temperaturaZona.setFloat(t, aire.get(10));
    cargaSensibleEquipos.setFloat(t, qEquipos);
    // El aire anterior del próximo instante: los sistemas lo leen en su preInstante, antes que el de la zona.
    aireAnt.copiar(aire);
  }
}
