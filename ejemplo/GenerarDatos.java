import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Genera los datos sintéticos del ejemplo (meteo/ejemplo.met Climed y lider/ejemplo.lid LIDER de dos zonas): java GenerarDatos.java
 */
public class GenerarDatos {

  static final int[] DIAS_MES = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
  static final String[] ZONAS = {"Oficina", "Sala"};
  static final float[] AREAS = {120f, 80f};

  /** Temperatura seca (ºC) de la hora h del año: onda anual (mínimo a mediados de enero) y diaria (máximo a las 15 h) */
  static double tSeca(int h) {
    double dia = h / 24.0;
    return 15.0 - 9.0 * Math.cos(2 * Math.PI * (dia - 15) / 365.0) - 6.0 * Math.cos(2 * Math.PI * (h % 24 - 3) / 24.0);
  }

  /** Humedad relativa (%): más alta con el aire frío */
  static double humedad(int h) {
    return Math.max(25.0, Math.min(95.0, 95.0 - 2.2 * tSeca(h)));
  }

  public static void main(String[] args) throws IOException {
    // Clima: línea de nombre, línea de situación (Madrid, 667 m) y 8760 horas
    double p = 101325 * Math.pow(1 - 2.25577e-5 * 667, 5.2559);
    List<String> met = new ArrayList<>();
    met.add("ejemplo");
    met.add("40.41 3.68 667.0 0.0");
    int h = 0;
    for (int mes = 1; mes <= 12; mes++)
      for (int dia = 1; dia <= DIAS_MES[mes - 1]; dia++)
        for (int hora = 1; hora <= 24; hora++, h++) {
          double t = tSeca(h), hr = humedad(h);
          double pw = hr / 100 * 610.94 * Math.exp(17.625 * t / (t + 243.04));
          double w = 0.622 * pw / (p - pw);
          double sol = Math.max(0, Math.sin(Math.PI * (hora - 6.5) / 13));
          met.add(String.format(Locale.ROOT, "%d %d %d %.1f %.1f %.0f %.0f %.5f %.0f 2.0 180 0 %.1f",
              mes, dia, hora, t, t - 12, 600 * sol, 150 * sol, w, hr, 90 - 70 * sol));
        }
    Files.createDirectories(Path.of("meteo"));
    Files.write(Path.of("meteo", "ejemplo.met"), met, StandardCharsets.UTF_8);

    // Cargas LIDER: tLibre, UA, ganancia latente, infiltración, consignas alta y baja, calefacción y refrigeración
    List<String> lid = new ArrayList<>();
    lid.add(String.valueOf(ZONAS.length));
    for (int z = 0; z < ZONAS.length; z++) {
      lid.add("ZONA " + ZONAS[z] + " " + AREAS[z]);
      float area = AREAS[z];
      for (h = 0; h < 8760; h++) {
        int mes = mesDeHora(h), hora = h % 24;
        boolean laborable = (h / 24) % 7 < 5 && hora >= 8 && hora < 19;
        // Ganancias internas y solares (en grados sobre el exterior): más en la oficina orientada a sur
        double sol = Math.max(0, Math.sin(Math.PI * (hora - 6.5) / 13));
        double tLibre = tSeca(h) + 3.0 + (z == 0 ? 5.0 : 3.0) * sol + (laborable ? 2.0 : 0.0);
        double ua = (z == 0 ? 2.5 : 2.0) * area;
        double latente = laborable ? 4.0 * area : 0.0;
        double infiltracion = 0.3 * area * 3.0;
        int cal = laborable && (mes <= 4 || mes >= 11) ? 1 : 0;
        int ref = laborable && mes >= 6 && mes <= 9 ? 1 : 0;
        lid.add(String.format(Locale.ROOT, "%.2f %.1f %.1f %.1f 25 20 %d %d", tLibre, ua, latente, infiltracion, cal, ref));
      }
    }
    Files.createDirectories(Path.of("lider"));
    Files.write(Path.of("lider", "ejemplo.lid"), lid, StandardCharsets.UTF_8);
    System.out.println("Escritos meteo/ejemplo.met y lider/ejemplo.lid");
  }

  /** Mes (1-12) de la hora h del año */
  static int mesDeHora(int h) {
    int dia = h / 24, mes = 0;
    while (dia >= DIAS_MES[mes]) dia -= DIAS_MES[mes++];
    return mes + 1;
  }
}
