package esto2.nucleo.util;

/**
 * Aire húmedo por índice: 1 presión kPa, 10 T seca ºC, 11 W g/kg a.s., 12 T húmeda ºC, 14 HR %, 17 densidad kg/m³.
 */
public class AireHumedo {

  /** Cociente de masas molares agua/aire seco. */
  private static final double EPSILON = 0.621945;
  /** Constante del aire seco, kJ/(kg·K). */
  private static final double R_A = 0.287042;

  private double p;   // kPa
  private double T;   // ºC
  private double W;   // kg agua / kg aire seco

  /** Aire a 101.325 kPa, 20 ºC y 50 %. */
  public AireHumedo() {
    p = 101.325;
    T = 20;
    W = humedadAbsoluta(p, T, 50);
  }

  /** Aire a la presión p (índice i1 = 1) y el estado dado por los pares (i2, a) y (i3, b). */
  public AireHumedo(int i1, float p, int i2, float a, int i3, float b) throws Exception {
    if (i1 != 1) throw new Exception("#Error: AireHumedo: el primer índice debe ser el de la presión (1), no " + i1);
    this.p = p;
    set(i2, a, i3, b);
  }

  /**
   * Fija el estado, con la presión que tenga, por (10, temperatura seca, 14, humedad relativa) o
   * (10, temperatura seca, 11, humedad absoluta en g/kg); una humedad absoluta por encima de la
   * de saturación se corta a ésta (el agua condensa).
   */
  public void set(int i, float a, int j, float b) throws Exception {
    double w;
    if (i == 10 && j == 14) {
      if (b < 0 || b > 100)
        throw new Exception("#Error: AireHumedo: humedad relativa fuera de rango [0, 100]: " + b);
      w = humedadAbsoluta(p, a, b);
    } else if (i == 10 && j == 11) {
      if (b < 0)
        throw new Exception("#Error: AireHumedo: humedad absoluta negativa: " + b);
      w = Math.min(b / 1000.0, humedadAbsoluta(p, a, 100));
    } else
      throw new Exception("#Error: AireHumedo: no se puede fijar el estado con los índices " + i + " y " + j);
    T = a;
    W = w;
  }

  /** Valor de la magnitud de índice i. */
  public float get(int i) {
    switch (i) {
      case 1:  return (float) p;
      case 10: return (float) T;
      case 11: return (float) (W * 1000);
      case 12: return (float) temperaturaHumeda();
      case 14: return (float) (100 * presionVapor() / presionSaturacion(T));
      case 17: return (float) ((1 + W) / volumenEspecifico());
      default: throw new IllegalArgumentException("#Error: AireHumedo: índice no disponible: " + i);
    }
  }

  public void copiar(AireHumedo a) {
    p = a.p;
    T = a.T;
    W = a.W;
  }

  /**
   * Este aire pasa a ser la mezcla de la fracción f de a y 1-f de b (en masa de aire seco): se
   * mezclan humedad absoluta y entalpía, y la temperatura sale de ellas. b puede ser este mismo.
   */
  public void mezclar(AireHumedo a, AireHumedo b, float f) throws Exception {
    double w = f * a.W + (1 - f) * b.W;
    double h = f * a.entalpia() + (1 - f) * b.entalpia();
    p = f * a.p + (1 - f) * b.p;
    set(10, (float) ((h - 2501 * w) / (1.006 + 1.86 * w)), 11, (float) (w * 1000));
  }

  //---------------------------------------------------------------------------
  /** Presión de saturación (kPa) sobre agua (T >= 0) o hielo (T < 0), fórmulas de Hyland-Wexler. */
  private static double presionSaturacion(double t) {
    double tk = t + 273.15;
    double ln;
    if (t < 0)
      ln = -5.6745359e3 / tk + 6.3925247 - 9.6778430e-3 * tk + 6.2215701e-7 * tk * tk
           + 2.0747825e-9 * tk * tk * tk - 9.4840240e-13 * tk * tk * tk * tk + 4.1635019 * Math.log(tk);
    else
      ln = -5.8002206e3 / tk + 1.3914993 - 4.8640239e-2 * tk + 4.1764768e-5 * tk * tk
           - 1.4452093e-8 * tk * tk * tk + 6.5459673 * Math.log(tk);
    return Math.exp(ln) / 1000;
  }

  /** Humedad absoluta (kg/kg) a presión p, temperatura t y humedad relativa hr (%). */
  private static double humedadAbsoluta(double p, double t, double hr) {
    double pw = hr / 100 * presionSaturacion(t);
    return EPSILON * pw / (p - pw);
  }

  private double presionVapor() {
    return p * W / (EPSILON + W);
  }

  /** Entalpía, kJ/kg de aire seco. */
  private double entalpia() {
    return 1.006 * T + W * (2501 + 1.86 * T);
  }

  /** Volumen específico, m³/kg de aire seco. */
  private double volumenEspecifico() {
    return R_A * (T + 273.15) * (1 + W / EPSILON) / p;
  }

  /** Temperatura húmeda termodinámica por bisección. */
  private double temperaturaHumeda() {
    double bajo = -100, alto = T;
    for (int n = 0; n < 60; n++) {
      double twb = (bajo + alto) / 2;
      if (humedadTermometroHumedo(twb) > W) alto = twb;
      else bajo = twb;
    }
    return (bajo + alto) / 2;
  }

  /** Humedad absoluta de un aire a temperatura T cuya temperatura húmeda fuera twb. */
  private double humedadTermometroHumedo(double twb) {
    double ws = humedadAbsoluta(p, twb, 100);
    if (twb >= 0)
      return ((2501 - 2.326 * twb) * ws - 1.006 * (T - twb)) / (2501 + 1.86 * T - 4.186 * twb);
    return ((2830 - 0.24 * twb) * ws - 1.006 * (T - twb)) / (2830 + 1.86 * T - 2.1 * twb);
  }
}
