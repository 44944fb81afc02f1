package esto2.nucleo.meteo;

import esto2.nucleo.Instante;
import esto2.nucleo.PropiedadString;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Datos meteorológicos de un fichero de texto Climed (.met).
 */
public class Meteo_Climed extends Meteo {

  /**
   * Lee el fichero directorio/fichero: línea 1 el nombre, línea 2 latitud, longitud, altitud y
   * longitud de referencia, y 8760 líneas horarias de 13 números
   * @param nombre Nombre del objeto
   * @param directorio Propiedad con el directorio de los ficheros meteorológicos
   * @param fichero Nombre del fichero
  */
  public Meteo_Climed(String nombre, PropiedadString directorio, String fichero) throws Exception {
    super(nombre, fichero);
    String ruta = directorio.getValor() + File.separator + fichero;
    if (new File(ruta).exists() == false)
      throw new Exception("#Error: No existe el fichero meteorol\u00f3gico: " + ruta);

    List<String> lineas = Files.readAllLines(Paths.get(ruta), StandardCharsets.ISO_8859_1);
    Instante t = new Instante();
    int horas = 0;
    int i = 1;
    try {
      // No pressure in the file: standard atmosphere at the altitude of line 2 (m).
      float altitud = Float.parseFloat(lineas.get(i).trim().split("\\s+")[2]);
      float presion = (float) (101325.0 * Math.pow(1.0 - 2.25577e-5 * altitud, 5.2559));

      // Columns: month, day, hour 1-24, dry bulb, sky temperature, direct, diffuse, humidity ratio,
      // relative humidity, wind speed, wind direction, azimuth, zenith. Hour h is the Instante hour h-1.
      for (i = 2; i < lineas.size(); i++) {
        String linea = lineas.get(i).trim();
        if (linea.isEmpty()) continue;
        String[] c = linea.split("\\s+");
        if (c.length != 13) throw new NumberFormatException();
        horas++;
        if (horas > 8760) break;
        t.setFecha(0, Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]) - 1, 0);
        temperaturaSeca.setFloat(t, Float.parseFloat(c[3]));
        humedadRelativa.setFloat(t, Float.parseFloat(c[8]));
        presionAtmosferica.setFloat(t, presion);
      }
    }
    catch (RuntimeException e) {
      throw new Exception("#Error: L\u00ednea " + (i + 1) + " no v\u00e1lida en el fichero meteorol\u00f3gico: " + ruta);
    }

    if (horas != 8760)
      throw new Exception("#Error: El fichero meteorol\u00f3gico: " + ruta + " no tiene 8760 horas");
  }
}
