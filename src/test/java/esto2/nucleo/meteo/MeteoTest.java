/*
 * Writes small synthetic weather files into a temporary folder, loads them through the nuevoObjeto
 * order and reads back hourly variables at chosen hours of the year. The Climed test checks
 * temperature, humidity and the pressure that follows from altitude. The DOE-2 test builds the
 * same binary in both byte orders and expects the same readings from each. The last test checks
 * that a missing or short file is refused, with an error naming the file, and leaves no Clima
 * object.
 */
package esto2.nucleo.meteo;

import esto2.DatosPrueba;
import esto2.edificios.ProyectoEdificio;
import esto2.nucleo.Instante;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Lectura de los ficheros Climed y DOE-2 por la orden nuevoObjeto, y sus errores.
 */
class MeteoTest {

  /** Instante de la hora h del año. */
  private static Instante hora(int h) {
    Instante t = new Instante();
    // hora steps one hour at a time, so its cost grows with h; hora(0) is 1 January 00:00.
    for (int i = 0; i < h; i++) t.incrementa();
    return t;
  }

  private static float valor(ProyectoEdificio p, String meteo, String variable, int h) {
    return p.findDescendiente(meteo).getVariable(variable).getFloat(hora(h));
  }

  /** Binario DOE-2: 150 → 30 inHg, bulbo húmedo 1 ºF, bulbo seco 40+r+s+h ºF, W 0.004 y densidad. */
  private static byte[] doe2(ByteOrder orden) {
    // There are 24 records of 6208 bytes, two for each month. Each record holds 6200 at its start
    // and at offset 6204, and its month's day count at offset 44.
    ByteBuffer b = ByteBuffer.allocate(24 * 6208).order(orden);
    for (int r = 0; r < 24; r++) {
      int ini = r * 6208;
      b.putInt(ini, 6200).putInt(ini + 6204, 6200).putInt(ini + 44, Instante.DIAS_MES[r / 2]);
      for (int s = 0; s < 16; s++)
        for (int h = 1; h <= 24; h++) {
          // Hour data start at offset 60 as 16 slots of 96 ints, 4 ints per hour, so the last slot
          // ends at 60 + 16·384 = 6204, just before the closing int.
          int w = ini + 60 + 4 * (96 * s + 4 * (h - 1));
          b.putInt(w, 150 * 65536 + 100 * 256 + 40 + r + s + h + 99).putInt(w + 8, 40 * 128 + 50);
        }
    }
    return b.array();
  }

  @Test
  void climedPorOrden(@TempDir Path dir) throws Exception {
    // Temperature is (h mod 1000)/20 − 10 and humidity is h mod 90 + 5. Hour 5013 gives 13/20 − 10
    // = −9.35 and 63 + 5 = 68; hour 8759 gives 27.95 and 34.
    DatosPrueba.escribirClimed(dir.resolve("clima.met"), 500f, h -> new float[] {(h % 1000) / 20f - 10f, h % 90 + 5});
    ProyectoEdificio p = DatosPrueba.proyecto(dir);
    assertEquals(1, DatosPrueba.orden(p, "Proyecto>nuevoObjeto(Meteo_Climed, Proyecto, Clima, clima.met)"));

    assertEquals("clima.met", p.findDescendiente("Clima").getPropiedad("nombreFichero").getValorString());
    // Hour 1 of 1 January is 00:00; 5013 is 28 July 21:00; 8759 is 31 December 23:00.
    assertEquals(-10f, valor(p, "Clima", "Temperatura Seca", 0), 1e-4);
    assertEquals(5f, valor(p, "Clima", "Humedad Relativa", 0), 1e-4);
    assertEquals(-9.35f, valor(p, "Clima", "Temperatura Seca", 5013), 1e-4);
    assertEquals(68f, valor(p, "Clima", "Humedad Relativa", 5013), 1e-4);
    assertEquals(27.95f, valor(p, "Clima", "Temperatura Seca", 8759), 1e-4);
    assertEquals(34f, valor(p, "Clima", "Humedad Relativa", 8759), 1e-4);
    // Standard atmosphere at 500 m.
    assertEquals(95460.8f, valor(p, "Clima", "Presion Atmosferica", 8759), 1f);
  }

  @Test
  void doe2PorOrdenEnLosDosOrdenesDeBytes(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("le.bin"), doe2(ByteOrder.LITTLE_ENDIAN));
    Files.write(dir.resolve("be.bin"), doe2(ByteOrder.BIG_ENDIAN));
    ProyectoEdificio p = DatosPrueba.proyecto(dir);
    assertEquals(1, DatosPrueba.orden(p, "Proyecto>nuevoObjeto(Meteo_DOE2, Proyecto, ClimaLE, le.bin)"));
    assertEquals(1, DatosPrueba.orden(p, "Proyecto>nuevoObjeto(Meteo_DOE2, Proyecto, ClimaBE, be.bin)"));

    for (String m : new String[] {"ClimaLE", "ClimaBE"}) {
      // 1 Jan 00:00 = record 1, slot 0, hour 1: 41 ºF; 20 Feb 13:00 = record 4, slot 3, hour 14:
      // 60 ºF; 31 Dec 23:00 = record 24, slot 14, hour 24: 101 ºF.
      assertEquals(5f, valor(p, m, "Temperatura Seca", 0), 1e-3);
      assertEquals(15.5556f, valor(p, m, "Temperatura Seca", 50 * 24 + 13), 1e-3);
      assertEquals(38.3333f, valor(p, m, "Temperatura Seca", 8759), 1e-3);
      assertEquals(101591.7f, valor(p, m, "Presion Atmosferica", 50 * 24 + 13), 1f);
      // 4 g/kg at 30 inHg.
      assertEquals(74.4f, valor(p, m, "Humedad Relativa", 0), 0.5f);
      assertEquals(36.7f, valor(p, m, "Humedad Relativa", 50 * 24 + 13), 0.5f);
      assertEquals(9.6f, valor(p, m, "Humedad Relativa", 8759), 0.5f);
    }
  }

  @Test
  void ficheroQueFaltaOCortoNoCreaNada(@TempDir Path dir) throws Exception {
    DatosPrueba.escribirClimed(dir.resolve("corto.met"), 0f, h -> new float[] {20f, 50f});
    List<String> lineas = Files.readAllLines(dir.resolve("corto.met"));
    // Dropping the last line leaves the Climed file one line short, and the DOE-2 copy keeps only
    // 23 of its 24 records.
    Files.write(dir.resolve("corto.met"), lineas.subList(0, lineas.size() - 1));
    Files.write(dir.resolve("corto.bin"), Arrays.copyOf(doe2(ByteOrder.LITTLE_ENDIAN), 23 * 6208));
    ProyectoEdificio p = DatosPrueba.proyecto(dir);

    for (String[] caso : new String[][] {{"Meteo_Climed", "falta.met"}, {"Meteo_Climed", "corto.met"},
                                         {"Meteo_DOE2", "corto.bin"}}) {
      // A one-element array lets the lambda passed to salida hand back the order's return code.
      int[] r = new int[1];
      String salida = DatosPrueba.salida(() ->
          r[0] = DatosPrueba.orden(p, "Proyecto>nuevoObjeto(" + caso[0] + ", Proyecto, Clima, " + caso[1] + ")"));
      assertEquals(-1, r[0], caso[1]);
      assertTrue(salida.startsWith("#Error:") && salida.contains(caso[1]), salida);
      // A refused file must leave no Clima behind, otherwise the next case would meet a name
      // already in use.
      assertNull(p.findDescendiente("Clima"), caso[1]);
    }
  }
}
