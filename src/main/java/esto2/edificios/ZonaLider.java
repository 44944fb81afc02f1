package esto2.edificios;

import esto2.nucleo.Instante;
import esto2.nucleo.PropiedadString;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.VariableInt;
import esto2.nucleo.cpp.InterfaceCPP;
import esto2.nucleo.ficheros.FicheroTXT_OUT;

import java.io.File;

/** Zona con los datos horarios del fichero de cálculo de carga de LIDER. */
public class ZonaLider extends Zona {

  /** Superficie de la zona [m²] */
  protected float area;
  // Datos horarios del fichero (índice = hora del año)
  protected float[] tLibre, ua, latente, infiltracion;

  protected VariableInt onOffCal;
  protected VariableInt onOffRef;
  protected VariableFloat tConsignaMax;
  protected VariableFloat tConsignaMin;

  /**
   * Carga la zona de ese nombre
   * @param nombre Nombre de la zona en el fichero y del objeto
   * @param fichero Nombre del fichero de LIDER
   * @param directorio Directorio del fichero
   */
  public ZonaLider(String nombre, String fichero, PropiedadString directorio) throws Exception {
    super(nombre);
    cargar(InterfaceCPP.leeZonaLIDER(ruta(directorio, fichero), nombre));
  }

  /**
   * Carga la zona número indice (0..n-1); el nombre es el del fichero
   */
  public ZonaLider(int indice, String fichero, PropiedadString directorio) throws Exception {
    this(InterfaceCPP.leeZonaLIDER(ruta(directorio, fichero), indice));
  }

  private ZonaLider(InterfaceCPP.ZonaLIDER z) {
    super(z.nombre);
    cargar(z);
  }

  private static String ruta(PropiedadString directorio, String fichero) {
    return directorio.getValor() + File.separator + fichero;
  }

  private void cargar(InterfaceCPP.ZonaLIDER z) {
    area = z.area;
    int n = z.datos.length;
    tLibre = new float[n];
    ua = new float[n];
    latente = new float[n];
    infiltracion = new float[n];
    addVariable(onOffCal = new VariableInt("ON_OFF_Cal_LIDER", getPeriodo()));
    addVariable(onOffRef = new VariableInt("ON_OFF_Ref_LIDER", getPeriodo()));
    addVariable(tConsignaMax = new VariableFloat("Temperatura_Consigna_Maxima_LIDER", getPeriodo(), "Temperatura", "\u00baC"));
    addVariable(tConsignaMin = new VariableFloat("Temperatura_Consigna_Minima_LIDER", getPeriodo(), "Temperatura", "\u00baC"));

    Instante t = getPeriodo().getInicio();
    for (int h = 0; h < n; h++) {
      float[] d = z.datos[h];
      tLibre[h] = d[0];
      ua[h] = d[1];
      latente[h] = d[2];
      infiltracion[h] = d[3];
      tConsignaMax.setFloat(t, d[4]);
      tConsignaMin.setFloat(t, d[5]);
      onOffCal.setInt(t, (int) d[6]);
      onOffRef.setInt(t, (int) d[7]);
      t.incrementa();
    }
  }

  public float getArea() { return area; }

  protected float getTLibre(Instante t) { return tLibre[getPeriodo().getIndice(t)]; }

  protected float getUA(Instante t) { return ua[getPeriodo().getIndice(t)]; }

  protected float getCargaLatente(Instante t) { return latente[getPeriodo().getIndice(t)]; }

  protected float getInfiltracion(Instante t) { return infiltracion[getPeriodo().getIndice(t)]; }

  public boolean estaFuncionandoCal(Instante t) { return onOffCal.getBoolean(t); }

  public boolean estaFuncionandoRef(Instante t) { return onOffRef.getBoolean(t); }

  public float getTConsignaAlta(Instante t) { return tConsignaMax.getFloat(t); }

  public float getTConsignaBaja(Instante t) { return tConsignaMin.getFloat(t); }

  /**
   * Bloque de la zona para PostCALENER: cargas mensuales [Wh] de refrigeración (carga de los
   * equipos positiva) y de calefacción (negativa, escrita en positivo).
   */
  public void escribirPostCALENER(FicheroTXT_OUT F) throws Exception {
    float[] cargaRef = new float[12];
    float[] cargaCal = new float[12];
    Instante t = getPeriodo().getInicio();
    for (int h = 0; h < getPeriodo().getNumeroRegistros(); h++) {
      float q = cargaSensibleEquipos.getFloat(t);
      if (q > 0) cargaRef[t.getMes() - 1] += q;
      else cargaCal[t.getMes() - 1] -= q;
      t.incrementa();
    }

    String lineaRef = "cargaRef, ";
    String lineaCal = "cargaCal, ";
    for (int i = 0; i < 12; i++) {
      lineaRef += cargaRef[i] + " ,";
      lineaCal += cargaCal[i] + " ,";
    }
    F.escribeLinea("ZONA, " + toString());
    F.escribeLinea("area, " + area);
    F.escribeLinea(lineaRef);
    F.escribeLinea(lineaCal);
    F.escribeLinea("FinZONA");
    F.escribeLinea("  ");
  }
}
