package esto2;

import esto2.edificios.ProyectoEdificio;
import esto2.nucleo.Orden;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.IntFunction;

/**
 * Datos y proyectos de prueba: ficheros Climed y LIDER escritos por los tests.
 */
public final class DatosPrueba {

  private DatosPrueba() {}

  /** Fichero Climed de 8760 horas; hora.apply(h) da {temperatura seca, humedad relativa}. */
  public static void escribirClimed(Path fichero, float altitud, IntFunction<float[]> hora) throws IOException {
    List<String> lineas = new ArrayList<>();
    lineas.add("prueba");
    lineas.add(String.format(Locale.ROOT, "40.0 3.0 %.1f 0.0", altitud));
    int h = 0;
    for (int mes = 1; mes <= 12; mes++)
      for (int dia = 1; dia <= esto2.nucleo.Instante.DIAS_MES[mes - 1]; dia++)
        for (int hh = 1; hh <= 24; hh++, h++) {
          float[] v = hora.apply(h);
          lineas.add(String.format(Locale.ROOT, "%d %d %d %.2f 0 0 0 0.008 %.2f 0 0 0 90", mes, dia, hh, v[0], v[1]));
        }
    Files.createDirectories(fichero.toAbsolutePath().getParent());
    Files.write(fichero, lineas, StandardCharsets.UTF_8);
  }

  /** Fichero LIDER en texto; datos.apply(zona, h) da los 8 números de esa hora. */
  public static void escribirLider(Path fichero, String[] nombres, float[] areas,
                                   BiFunction<Integer, Integer, float[]> datos) throws IOException {
    List<String> lineas = new ArrayList<>();
    lineas.add(String.valueOf(nombres.length));
    for (int z = 0; z < nombres.length; z++) {
      lineas.add("ZONA " + nombres[z] + " " + areas[z]);
      for (int h = 0; h < 8760; h++) {
        StringBuilder sb = new StringBuilder();
        for (float v : datos.apply(z, h)) sb.append(v).append(' ');
        lineas.add(sb.toString().trim());
      }
    }
    Files.createDirectories(fichero.toAbsolutePath().getParent());
    Files.write(fichero, lineas, StandardCharsets.UTF_8);
  }

  /** Proyecto nuevo con sus directorios de meteo, LIDER y salida en dir. */
  public static ProyectoEdificio proyecto(Path dir) {
    ProyectoEdificio p = new ProyectoEdificio("Proyecto");
    String d = dir.toAbsolutePath().toString();
    orden(p, "pathMeteo=" + d);
    orden(p, "pathLider=" + d);
    orden(p, "pathSalida=" + d);
    return p;
  }

  /** Procesa una orden como lo hace el arranque. */
  public static int orden(ProyectoEdificio p, String linea) {
    return p.procesarOrden(new Orden(linea));
  }

  /** Lo que r escribe en la salida estándar. */
  public static String salida(Runnable r) {
    PrintStream antes = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
    try { r.run(); } finally { System.setOut(antes); }
    return bytes.toString(StandardCharsets.UTF_8);
  }
}
