package esto2.nucleo.cpp;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Sustituto (stand-in) del lector nativo en C++ del fichero de cálculo de carga de LIDER, que no
 * está disponible: lee un fichero de texto con el mismo contenido. Línea 1 el número de zonas;
 * por zona una línea {@code ZONA <nombre> <area m²>} y 8760 líneas de 8 números: tLibre (ºC),
 * UA (W/K), carga latente (W), infiltración (m³/h), consigna alta (ºC), consigna baja (ºC),
 * calefacción 1/0, refrigeración 1/0.
 */
public class InterfaceCPP {

  /** Número de horas de cada zona */
  private static final int N_HORAS = 8760;

  /** Datos de una zona leídos del fichero */
  public static class ZonaLIDER {
    public String nombre;
    public float area;
    /** datos[hora][0..7] en el orden del fichero */
    public float[][] datos;
  }

  /** Número de zonas del fichero (su primera línea) */
  public static int leeNumeroZonasLIDER(String ruta) throws Exception {
    try (BufferedReader br = abrir(ruta)) {
      return Integer.parseInt(br.readLine().trim());
    }
  }

  /** Lee la zona de índice 0..n-1 */
  public static ZonaLIDER leeZonaLIDER(String ruta, int indice) throws Exception {
    ZonaLIDER z = busca(ruta, indice, null);
    if (z == null) throw new Exception("#Error: La zona n\u00famero " + indice + " no existe en el fichero de LIDER: " + ruta);
    return z;
  }

  /** Lee la zona de ese nombre */
  public static ZonaLIDER leeZonaLIDER(String ruta, String nombre) throws Exception {
    ZonaLIDER z = busca(ruta, -1, nombre);
    if (z == null) throw new Exception("#Error: La zona " + nombre + " no existe en el fichero de LIDER: " + ruta);
    return z;
  }

  private static BufferedReader abrir(String ruta) throws Exception {
    try {
      return Files.newBufferedReader(Paths.get(ruta), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new Exception("#Error: No se puede leer el fichero de LIDER: " + ruta);
    }
  }

  // Recorre las zonas en orden; lee los datos sólo de la buscada (por índice o por nombre).
  private static ZonaLIDER busca(String ruta, int indice, String nombre) throws Exception {
    try (BufferedReader br = abrir(ruta)) {
      int nZonas = Integer.parseInt(br.readLine().trim());
      int nLinea = 1;
      for (int z = 0; z < nZonas; z++) {
        String cabecera = br.readLine();
        nLinea++;
        String[] c = cabecera == null ? new String[0] : cabecera.trim().split("\\s+");
        if (c.length != 3 || !c[0].equals("ZONA"))
          throw new Exception("#Error: Se esperaba 'ZONA <nombre> <area>' en la l\u00ednea " + nLinea + " del fichero de LIDER: " + ruta);
        boolean buscada = (z == indice) || c[1].equals(nombre);
        ZonaLIDER zona = new ZonaLIDER();
        if (buscada) {
          zona.nombre = c[1];
          zona.area = Float.parseFloat(c[2]);
          zona.datos = new float[N_HORAS][8];
        }
        for (int h = 0; h < N_HORAS; h++) {
          String linea = br.readLine();
          nLinea++;
          if (linea == null) throw new Exception("#Error: La zona " + c[1] + " del fichero de LIDER: " + ruta + " tiene menos de " + N_HORAS + " horas");
          if (!buscada) continue;
          String[] v = linea.trim().split("\\s+");
          if (v.length < 8) throw new Exception("#Error: Faltan valores en la l\u00ednea " + nLinea + " del fichero de LIDER: " + ruta);
          for (int k = 0; k < 8; k++) zona.datos[h][k] = Float.parseFloat(v[k]);
        }
        if (buscada) return zona;
      }
      return null;
    } catch (NumberFormatException e) {
      throw new Exception("#Error: N\u00famero no v\u00e1lido en el fichero de LIDER: " + ruta + " (" + e.getMessage() + ")");
    }
  }
}
