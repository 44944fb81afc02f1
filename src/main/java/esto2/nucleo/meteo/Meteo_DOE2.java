package esto2.nucleo.meteo;

import esto2.nucleo.Instante;
import esto2.nucleo.PropiedadString;
import esto2.nucleo.util.AireHumedo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Datos meteorológicos de un fichero binario empaquetado de DOE-2 (.bin).
 */
public class Meteo_DOE2 extends Meteo {

  // 24 FORTRAN records (two per month) of 6200 bytes between two 4-byte length markers.
  private static final int BYTES_DATOS = 6200;
  private static final int BYTES_REGISTRO = BYTES_DATOS + 8;
  // Offsets inside the payload: days of the month, and the 1536 packed words.
  private static final int POS_DIAS = 40;
  private static final int POS_PALABRAS = 56;

  /**
   * Lee el fichero directorio/fichero y pasa los datos a ºC, % y Pa
   * @param nombre Nombre del objeto
   * @param directorio Propiedad con el directorio de los ficheros meteorológicos
   * @param fichero Nombre del fichero
  */
  public Meteo_DOE2(String nombre, PropiedadString directorio, String fichero) throws Exception {
    super(nombre, fichero);
    String ruta = directorio.getValor() + File.separator + fichero;
    if (new File(ruta).exists() == false)
      throw new Exception("#Error: No existe el fichero meteorol\u00f3gico: " + ruta);

    byte[] bytes = Files.readAllBytes(Paths.get(ruta));
    if (bytes.length < 24 * BYTES_REGISTRO)
      throw new Exception("#Error: El fichero meteorol\u00f3gico: " + ruta + " no tiene 8760 horas");

    // The first marker tells the byte order: little-endian is tried first.
    ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    if (b.getInt(0) != BYTES_DATOS) b.order(ByteOrder.BIG_ENDIAN);

    Instante t = new Instante();
    int horas = 0;
    for (int r = 0; r < 24; r++) {
      int inicio = r * BYTES_REGISTRO;
      if (b.getInt(inicio) != BYTES_DATOS || b.getInt(inicio + 4 + BYTES_DATOS) != BYTES_DATOS)
        throw new Exception("#Error: Registro " + (r + 1) + " no v\u00e1lido en el fichero meteorol\u00f3gico: " + ruta);

      // Record 2m-1 holds days 1-16 of month m and record 2m days 17 to the month's end (without
      // 29 February: the calendar has no leap years).
      int mes = r / 2 + 1;
      int primerDia = (r % 2 == 0) ? 1 : 17;
      int dias = 16;
      if (r % 2 == 1) dias = Math.min(b.getInt(inicio + 4 + POS_DIAS), Instante.DIAS_MES[mes - 1]) - 16;

      for (int s = 0; s < dias; s++)
        for (int h = 1; h <= 24; h++) {
          // Four words per hour; W1 packs pressure, wet bulb and dry bulb, W3 humidity ratio and density.
          int palabra = inicio + 4 + POS_PALABRAS + 4 * (96 * s + 4 * (h - 1));
          int w1 = b.getInt(palabra);
          int w3 = b.getInt(palabra + 8);
          float presion = (w1 / 65536 * 0.1f + 15.0f) * 3386.389f;   // inHg -> Pa
          float tSeca = (w1 % 256 - 99 - 32.0f) / 1.8f;               // ºF -> ºC
          float humedad = (w3 / 128) * 0.0001f * 1000.0f;             // lb/lb -> g/kg

          t.setFecha(0, mes, primerDia + s, h - 1, 0);
          temperaturaSeca.setFloat(t, tSeca);
          presionAtmosferica.setFloat(t, presion);
          humedadRelativa.setFloat(t, new AireHumedo(1, presion / 1000.0f, 10, tSeca, 11, humedad).get(14));
          horas++;
        }
    }

    if (horas != 8760)
      throw new Exception("#Error: El fichero meteorol\u00f3gico: " + ruta + " no tiene 8760 horas");
  }
}
