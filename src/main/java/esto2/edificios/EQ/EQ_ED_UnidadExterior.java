package esto2.edificios.EQ;

import esto2.nucleo.Instante;

/**
 * Unidad exterior de un sistema multi-split: atiende la potencia sensible de sus unidades interiores.
 */
public class EQ_ED_UnidadExterior extends EQ_ED_AireAire_BDC {

  /** Potencia sensible de todas las unidades interiores con sus multiplicadores (W, + refrigera, - calienta) */
  protected float potSensible;

  public EQ_ED_UnidadExterior(String nombre) {
    super(nombre);
  }

  public void setPotSensible(float potencia) {
    potSensible = potencia;
  }

  /** El sistema no le da aire inicial: las capacidades se calculan en guardarValores. */
  @Override
  public void preInstante(Instante t) {
  }

  /** El sistema ya guardó el instante con guardarValores, que no se debe pisar. */
  @Override
  public void postInstante(Instante t) {
  }

  /**
   * Capacidades máximas y entregadas, consumos y horas del instante a partir de la potencia
   * sensible, el aire interior mezclado y el aire exterior; la entregada se limita a la máxima.
   */
  public void guardarValores(Instante t) {
    capTotRefMax = 0.0f;
    capSenRefMax = 0.0f;
    capLatRefMax = 0.0f;
    capCalMax = 0.0f;
    capTotRefReal = 0.0f;
    capSenRefReal = 0.0f;
    capLatRefReal = 0.0f;
    capCalReal = 0.0f;
    consumoRefMax = 0.0f;
    consumoRef = 0.0f;
    consumoCalMax = 0.0f;
    consumoCal = 0.0f;
    int mes = t.getMes() - 1;

    if (funcionaRef) {
      capTotRefMax = getCapTotRef(aireInt.get(12), aireExt.get(10), 1.0f);
      capSenRefMax = getCapSenRef(aireInt.get(12), aireInt.get(10), aireExt.get(10));
      capLatRefMax = capTotRefMax - capSenRefMax;
      if (capLatRefMax < 0.0f) {
        capLatRefMax = 0.0f;
        capSenRefMax = capTotRefMax;
      }
    }
    if (funcionaCal) {
      capCalMax = getCapCal(aireInt.get(10), aireExt.get(12));
    }

    if (potSensible > 0.0f && capSenRefMax > 0.0f) {
      capSenRefReal = Math.min(potSensible, capSenRefMax);
      // Como en EQ_ED_AireAire_SF: la total sale de la curva de carga parcial y la sensible no
      // pasa de la total.
      capTotRefReal = capTotRefMax * getFCCapTotRef_FCP(capSenRefReal / capSenRefMax);
      capLatRefReal = capTotRefReal - capSenRefReal;
      if (capLatRefReal < 0.0f) {
        capLatRefReal = 0.0f;
        capSenRefReal = capTotRefReal;
      }
    } else if (potSensible < 0.0f) {
      capCalReal = Math.min(-potSensible, capCalMax);
    }

    if (capSenRefReal > 0.0f) {
      nhFuncionaRef[mes]++;
      if (capSenRefReal > 0.9999f * capSenRefMax) {
        nhCortaRef[mes]++;
      }
      consumoRefMax = getConRef(aireInt.get(12), aireExt.get(10), 1.0f);
      consumoRef = getConRef(aireInt.get(12), aireExt.get(10), capSenRefReal / capSenRefMax);
    }
    if (capCalReal > 0.0f) {
      nhFuncionaCal[mes]++;
      if (capCalReal > 0.9999f * capCalMax) {
        nhCortaCal[mes]++;
      }
      consumoCalMax = getConCal(aireInt.get(10), aireExt.get(12), 1.0f);
      consumoCal = getConCal(aireInt.get(10), aireExt.get(12), capCalReal / capCalMax);
    }

    potSenRef.setFloat(t, capSenRefReal);
    potSenRefMax.setFloat(t, capSenRefMax);
    potTotRef.setFloat(t, capTotRefReal);
    potTotRefMax.setFloat(t, capTotRefMax);
    potCal.setFloat(t, capCalReal);
    potCalMax.setFloat(t, capCalMax);
    conRef.setFloat(t, consumoRef);
    conRefMax.setFloat(t, consumoRefMax);
    conCal.setFloat(t, consumoCal);
    conCalMax.setFloat(t, consumoCalMax);
  }
}
