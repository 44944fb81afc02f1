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
    // Capacidades máximas como en EQ_ED_AireAire_SF.preInstante, con el aire interior mezclado.
    aireIni.copiar(aireInt);
    super.preInstante(t);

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

    // Consumos, horas y variables del instante como en EQ_ED_AireAire_SF.
    super.postInstante(t);
  }
}
