package esto2.edificios;

import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadString;

/**
 * Reparto horario del consumo diario de agua caliente: 24 valores, cada uno sobre su suma.
 */
public class Perfil_Diario extends ObjetoHijo {

  /** 24 valores separados por ';', uno por hora del día (0 a 23) */
  protected PropiedadString valores;

  /** Fracción del día de cada hora; null si los valores no son válidos */
  protected float[] fracciones;

  public Perfil_Diario(String nombre) {
    super(nombre);
    String iguales = "1";
    for (int h = 1; h < 24; h++) iguales += ";1";
    addPropiedad(valores = new PropiedadString("valores", "Reparto horario (24 valores separados por ;)", iguales));
    fracciones = leerFracciones(iguales);
  }

  @Override
  public void actualizarPropiedades(Propiedad propCambiada) {
    super.actualizarPropiedades(propCambiada);
    if (propCambiada == valores) fracciones = leerFracciones(valores.getValor());
    actualizarVistas();
  }

  @Override
  public int checkPropiedades() {
    int nErrores = super.checkPropiedades();
    if (fracciones == null) {
      System.out.println("#Error: El perfil: " + toString()
          + " debe tener 24 valores no negativos separados por ';' y de suma positiva: " + valores.getValor());
      nErrores++;
    }
    return nErrores;
  }

  /**
   * Fracción del consumo diario que se toma en una hora.
   * @param hora Hora del día (0 a 23)
   */
  public float getFraccion(int hora) { return fracciones[hora]; }

  /** Cada valor sobre la suma de todos; null si no son 24 números no negativos de suma positiva. */
  private static float[] leerFracciones(String texto) {
    String[] campos = texto.split(";");
    if (campos.length != 24) return null;
    float[] f = new float[24];
    float suma = 0;
    try {
      for (int h = 0; h < 24; h++) {
        f[h] = Float.parseFloat(campos[h].trim());
        if (!(f[h] >= 0)) return null;
        suma += f[h];
      }
    } catch (NumberFormatException e) { return null; }
    if (!(suma > 0) || Float.isInfinite(suma)) return null;
    for (int h = 0; h < 24; h++) f[h] /= suma;
    return f;
  }
}
