package esto2.edificios.UT;

import esto2.edificios.EQ.EQ_ED_UnidadExterior;
import esto2.edificios.SIS.SIS_MULTIZONA_ED2;
import esto2.edificios.ZonaLider;
import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.util.AireHumedo;

/**
 * Unidad interior de un sistema multi-split: impulsa a su zona el aire que trata con su termostato.
 */
public class UT_ED_UnidadInterior extends ObjetoHijo implements UnidadTerminal {

  protected static final float CP_A = 1007F;
  protected static final float DH_W = 2500F;

  /** Zona a la que impulsa */
  protected PropiedadReferencia zona;
  protected PropiedadFloat capTotRefNom;
  protected PropiedadFloat capSenRefNom;
  protected PropiedadFloat capCalNom;
  protected PropiedadFloat vImpulsionNom;
  /** Caudal de aire exterior que toma (m³/h) */
  protected PropiedadFloat vVentilacion;
  protected PropiedadFloat dtTermostato;
  /** Número de unidades iguales */
  protected PropiedadInt multiplicador;
  /** Multiplicador que usa el sistema: el de la propiedad, que el sistema divide por el suyo al comprobarse */
  protected int multiplicadorSistema;

  protected ZonaLider zon;
  protected EQ_ED_UnidadExterior unidadExt;
  /** REFRIGERACION, CALEFACCION o RECUPERACION, las constantes de los sistemas */
  protected int modo;

  protected AireHumedo aireExt;
  protected AireHumedo aireZona;
  /** Aire que toma al empezar el instante: ventilación mezclada con el aire anterior de la zona */
  protected AireHumedo aireMezIni;
  protected AireHumedo aireMez;
  protected AireHumedo aireImp;

  /** Fracción de aire exterior en la impulsión */
  protected float fVent;
  /** Caudal de impulsión (m³/s) */
  protected float vImp;
  /** Caudal másico impulsado a la zona en este instante (kg/s a.s.) */
  protected float mImp;
  /** Ya ha impulsado aire a la zona en este instante */
  protected boolean llamadaAZona;

  /** Potencias sensibles entregadas por una unidad en la última iteración (W) */
  protected float capSenRefReal, capCalReal;

  public UT_ED_UnidadInterior(String nombre) {
    super(nombre);
    float capTotDef = 4.0f;
    addPropiedad(zona = new PropiedadReferencia("zona", "Zona", null, ZonaLider.class));
    addPropiedad(capTotRefNom = new PropiedadFloat("capTotRefNom", "Capacidad total de refrigeraci\u00f3n nominal (kW)", capTotDef, "0.00"));
    addPropiedad(capSenRefNom = new PropiedadFloat("capSenRefNom", "Capacidad sensible de refrigeraci\u00f3n nominal (kW)", capTotDef * 0.65f, "0.00"));
    addPropiedad(capCalNom = new PropiedadFloat("capCalNom", "Capacidad de calefacci\u00f3n (kW)", capTotDef * 1.1f, "0.00"));
    addPropiedad(vImpulsionNom = new PropiedadFloat("vImpulsionNom", "Caudal de impulsi\u00f3n nominal (m\u00b3/h)", capTotDef * 300, "0"));
    addPropiedad(vVentilacion = new PropiedadFloat("vVentilacion", "Caudal de ventilaci\u00f3n (m\u00b3/h)", 0.0f, "0"));
    addPropiedad(dtTermostato = new PropiedadFloat("dtTermostato", "Ancho de banda del termost\u00e1to (\u00baC)", 1.0f, "0.0"));
    addPropiedad(multiplicador = new PropiedadInt("multiplicador", "Multiplicador", 1));
    capTotRefNom.setRango(0.0f, Float.MAX_VALUE);
    capSenRefNom.setRango(0.0f, Float.MAX_VALUE);
    capCalNom.setRango(0.0f, Float.MAX_VALUE);
    vImpulsionNom.setRango(0.0f, Float.MAX_VALUE);
    vVentilacion.setRango(0.0f, Float.MAX_VALUE);
    dtTermostato.setRango(0.2f, 10.0f);
    multiplicador.setRango(1, Integer.MAX_VALUE);
  }

  @Override
  public void actualizarPropiedades(Propiedad propCambiada) {
    super.actualizarPropiedades(propCambiada);
    // Los valores por defecto siguen a la capacidad total como en EQ_ED_AireAire_SF.
    if (propCambiada.equals(capTotRefNom)) {
      capSenRefNom.setValorDefecto(capTotRefNom.getValor() * 0.65f);
      vImpulsionNom.setValorDefecto(capTotRefNom.getValor() * 300f);
    } else if (propCambiada.equals(zona)) {
      zon = (ZonaLider) zona.getValor();
    }
  }

  @Override
  public int checkPropiedades() {
    int nErrores = super.checkPropiedades();
    // Cada comprobación parte del multiplicador tecleado, así el sistema lo divide una sola vez.
    multiplicadorSistema = multiplicador.getValor();
    if (zon == null) {
      System.out.println("#Error: La unidad interior: " + toString() + " no tiene zona asignada");
      nErrores++;
    }
    return nErrores;
  }

  public int getMultiplicador() { return multiplicadorSistema; }

  public void setMultiplicador(int m) { multiplicadorSistema = m; }

  public void setUnidadExterior(EQ_ED_UnidadExterior unidad) { unidadExt = unidad; }

  public void setAireExterior(AireHumedo aire) { aireExt.copiar(aire); }

  public void setModo(int modo) { this.modo = modo; }

  public boolean estaFuncionandoCal(Instante t) { return zon.estaFuncionandoCal(t); }

  public boolean estaFuncionandoRef(Instante t) { return zon.estaFuncionandoRef(t); }

  public float getCargaSensibleNecesaria(Instante t) { return zon.getCargaSensibleNecesaria(t); }

  /** Copia en aire el aire que la unidad toma al empezar el instante. */
  public void getAireMezIni(AireHumedo aire) { aire.copiar(aireMezIni); }

  /** Potencia sensible de una unidad (W, + refrigera, - calienta). */
  public float getPotSensible() { return capSenRefReal - capCalReal; }

  @Override
  public boolean preSimulacion() {
    aireExt = new AireHumedo();
    aireZona = new AireHumedo();
    aireMezIni = new AireHumedo();
    aireMez = new AireHumedo();
    aireImp = new AireHumedo();
    vImp = vImpulsionNom.getValor() / 3600.0f;
    fVent = vVentilacion.getValor() / vImpulsionNom.getValor();
    // Como SIS_UNIZONA: la infiltración entra en el balance de la zona, que así no pierde ni gana
    // humedad sin límite dentro de las iteraciones de un instante.
    zon.meterInfiltracion(true);
    return true;
  }

  /** Aire que toma al empezar el instante. */
  @Override
  public void preInstante(Instante t) {
    capSenRefReal = 0.0f;
    capCalReal = 0.0f;
    llamadaAZona = false;
    zon.getAireHumedoAnt(aireZona);
    try {
      aireMezIni.mezclar(aireExt, aireZona, fVent);
    } catch (Exception e) {
      System.out.println("#Error: Problemas al realizar la mezcla en la unidad interior: " + toString() + ", en el instante: " + t + ", Mensaje: " + e.getMessage());
    }
  }

  /**
   * Retira el aire que impulsó antes en el instante y, si su zona está en marcha, impulsa el que
   * da su termostato (como EQ_ED_AireAire_SF.getAireImpulsion) sobre la temperatura de la zona.
   * Las capacidades máximas salen del aire que toma en cada iteración, así la latente sigue a la
   * humedad de la zona.
   */
  public void impulsarAire(Instante t) {
    if (llamadaAZona) {
      zon.delAireImpulsion(aireImp, mImp);
      llamadaAZona = false;
    }
    capSenRefReal = 0.0f;
    capCalReal = 0.0f;
    boolean ref = zon.estaFuncionandoRef(t);
    boolean cal = zon.estaFuncionandoCal(t);
    if (!ref && !cal) {
      return;
    }
    // Refrigera en REFRIGERACION o RECUPERACION y calienta en CALEFACCION o RECUPERACION.
    ref = ref && modo != SIS_MULTIZONA_ED2.CALEFACCION;
    cal = cal && modo != SIS_MULTIZONA_ED2.REFRIGERACION;

    float capLatRefReal = 0.0f;
    try {
      zon.getAireHumedo(aireZona);
      aireMez.mezclar(aireExt, aireZona, fVent);
      float tControl = zon.getTz();
      float tAlta = zon.getTConsignaAlta(t);
      float tBaja = zon.getTConsignaBaja(t);
      float ancho = dtTermostato.getValor();
      // Termostato proporcional: toda la capacidad a media banda por fuera de la consigna y nada
      // a media banda por dentro.
      if (cal && tControl < tBaja + ancho / 2) {
        float capCalMax = capCalNom.getValor() * 1000f * unidadExt.getFCCapCal_T(aireMez.get(10), aireExt.get(12));
        capCalReal = capCalMax * Math.min(1.0f, (tBaja + ancho / 2 - tControl) / ancho);
      } else if (ref && tControl > tAlta - ancho / 2) {
        float thInt = aireMez.get(12);
        float capTotRefMax = capTotRefNom.getValor() * 1000f * unidadExt.getFCCapTotRef_T(thInt, aireExt.get(10));
        float capSenRefMax = Math.min(capTotRefMax,
            capSenRefNom.getValor() * 1000f * unidadExt.getFCCapSenRef_T(thInt, aireMez.get(10), aireExt.get(10)));
        if (capSenRefMax > 0.0f) {
          capSenRefReal = capSenRefMax * Math.min(1.0f, (tControl - (tAlta - ancho / 2)) / ancho);
          float capTotRefReal = capTotRefMax * unidadExt.getFCCapTotRef_FCP(capSenRefReal / capSenRefMax);
          capLatRefReal = Math.max(0.0f, capTotRefReal - capSenRefReal);
          capSenRefReal = Math.min(capSenRefReal, capTotRefReal);
        }
      }
      mImp = vImp * aireMez.get(17);
      aireImp.copiar(aireMez);
      aireImp.set(10, aireMez.get(10) + (capCalReal - capSenRefReal) / (mImp * CP_A),
          11, aireMez.get(11) - capLatRefReal / (mImp * DH_W));
      zon.addAireImpulsion(aireImp, mImp);
      llamadaAZona = true;
    } catch (Exception e) {
      capSenRefReal = 0.0f;
      capCalReal = 0.0f;
      System.out.println("#Error: en el c\u00e1lculo del aire de impulsi\u00f3n, de la unidad interior: " + toString() + ", Mensaje: " + e.getMessage());
    }
  }
}
