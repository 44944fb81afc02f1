/*
 * Simulates one zone with an SIS_UNIZONA system and an EQ_RendimientoCte equipment once for the
 * whole class, from generated Climed and LIDER files. It then checks the report, the PostCALENER
 * file and the hourly PostCALENERDH CSV. Every test reads the shared static project p, so none of
 * them simulates again; all outputs go to the shared directory.
 */
package esto2.edificios;

import static esto2.edificios.ProyectoEdificio.*;
import static org.junit.jupiter.api.Assertions.*;

import esto2.DatosPrueba;
import esto2.edificios.SIS.Sistema;
import esto2.nucleo.Instante;
import esto2.nucleo.Variable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Informes tras una simulación de una zona con un SIS_UNIZONA: escribirInforme, PostCALENER y PostCALENERDH.
 */
class ProyectoEdificioInformesTest {

  @TempDir static Path dir;
  static ProyectoEdificio p;

  /** Invierno (calefacción) y verano (refrigeración) en horas del año */
  static boolean invierno(int h) { return h < 2160 || h >= 7296; }
  /**
   * Heating hours number 2160 + (8760 - 7296) = 3624 and cooling hours 6552 - 3624 = 2928. The
   * ranges do not overlap, so together they give the 6552 the report must show.
   */
  static boolean verano(int h) { return h >= 3624 && h < 6552; }

  @BeforeAll
  static void simular() throws Exception {
    // Outdoor dry bulb goes from 5 ºC at hour 0 to 25 ºC mid-year, with relative humidity fixed at
    // 50 %. Altitude 0 gives the 101325 Pa standard pressure.
    DatosPrueba.escribirClimed(dir.resolve("clima.met"), 0f,
        h -> new float[] {15f - 10f * (float) Math.cos(2 * Math.PI * h / 8760), 50f});
    // The last two numbers of each zone hour are the heating and cooling flags taken from invierno
    // and verano.
    DatosPrueba.escribirLider(dir.resolve("zonas.lid"), new String[] {"Z1"}, new float[] {100f},
        (z, h) -> new float[] {18f - 12f * (float) Math.cos(2 * Math.PI * h / 8760), 200f, 0f, 50f, 25f, 20f,
                               invierno(h) ? 1 : 0, verano(h) ? 1 : 0});
    p = DatosPrueba.proyecto(dir);
    // Every setup command must return 1; the assertion message names the one that failed.
    for (String o : new String[] {
        "nuevoObjeto(TipoEnergia, Proyecto, Electricidad)", "Electricidad>energiaPrimaria_kWh=2",
        "nuevoObjeto(TipoEnergia, Proyecto, Gas)", "cargarZonasLider(zonas.lid)",
        "nuevoObjeto(Meteo_Climed, Proyecto, Clima, clima.met)",
        "nuevoObjeto(SIS_UNIZONA, Proyecto, Sis1)", "Sis1>zona=Z1",
        "nuevoObjeto(EQ_RendimientoCte, Sis1, Eq1)", "Eq1>renCal=0.8"})
      assertEquals(1, DatosPrueba.orden(p, o), o);
    DatosPrueba.salida(() -> DatosPrueba.orden(p, "simular(Clima)"));
  }

  /** Valor de la clave en el bloque que abre la cabecera */
  static float valor(List<String> lineas, String cabecera, String clave) {
    // Scans from the header line to the ".." that closes the block, matching lines made of three
    // spaces, the key and " = ". The number starts at clave.length() + 6, past those 3 spaces and
    // the 3 characters of " = ".
    int i = lineas.indexOf(cabecera);
    assertTrue(i >= 0, cabecera);
    for (i++; !lineas.get(i).trim().equals(".."); i++)
      if (lineas.get(i).startsWith("   " + clave + " = "))
        return Float.parseFloat(lineas.get(i).substring(clave.length() + 6));
    return fail(clave + " no está en " + cabecera);
  }

  @Test
  void informeDaLosValoresFinalesDeLosSistemasEnkWh() throws Exception {
    assertEquals(1, DatosPrueba.orden(p, "escribirInforme(informe.txt)"));
    List<String> l = Files.readAllLines(dir.resolve("informe.txt"), StandardCharsets.UTF_8);
    Sistema sis = (Sistema) p.findDescendiente("Sis1");
    TipoEnergia el = (TipoEnergia) p.findDescendiente("Electricidad");
    int[] conceptos = {DEMANDA, ENERGIA_FINAL, ENERGIA_PRIMARIA};
    String[] nombres = {"Demanda", "Energ\u00eda Final", "Energ\u00eda Primaria"};
    for (int c = 0; c < 3; c++) {
      // Final values are in Wh and are divided by 1000 to compare with the kWh report.
      float ref = sis.getValorFinal(REF, conceptos[c], el) / 1000f, cal = sis.getValorFinal(CAL, conceptos[c], el) / 1000f;
      assertTrue(ref > 0 && cal > 0, nombres[c]);
      // Electricity is the only energy consumed, so its blocks and the Global blocks must carry
      // the same REF, CAL and TOT.
      for (String bloque : new String[] {"\"Electricidad " + nombres[c] + "\" = INFORME", "\"Global " + nombres[c] + "\" = INFORME"}) {
        assertEquals(ref, valor(l, bloque, "REF"), ref * 1e-6f, bloque);
        assertEquals(cal, valor(l, bloque, "CAL"), cal * 1e-6f, bloque);
        assertEquals(0f, valor(l, bloque, "ACS"), bloque);
        assertEquals(ref + cal, valor(l, bloque, "TOT"), (ref + cal) * 1e-5f, bloque);
      }
    }
    // Una energía sin consumo, o sin emisiones, no tiene bloque propio; el global queda a cero
    assertFalse(l.contains("\"Gas Demanda\" = INFORME"));
    assertFalse(l.contains("\"Electricidad Emisiones CO2\" = INFORME"));
    assertEquals(0f, valor(l, "\"Global Emisiones CO2\" = INFORME", "TOT"));
    // Horas de funcionamiento de la zona
    assertTrue(l.contains("   NHFUNCALEF = 3624"));
    assertTrue(l.contains("   NHFUNREFRI = 2928"));
    assertTrue(l.contains("   NHFUNCLIMA= 6552"));
  }

  @Test
  void postCalenerEscribeProyectoEquiposYZonas() throws Exception {
    Path f = dir.resolve("post").resolve("post.txt");
    assertEquals(1, DatosPrueba.orden(p, "escribirPostCALENER(" + f + ")"));
    List<String> l = Files.readAllLines(f, StandardCharsets.UTF_8);
    assertEquals("ProyectoEdificio, Proyecto, clima.met", l.get(0));
    int eq = l.indexOf("RENDIMIENTO_CTE, Eq1"), zona = l.indexOf("ZONA, Z1");
    assertTrue(eq > 0 && zona > l.indexOf("FinRENDIMIENTO_CTE") && l.indexOf("FinRENDIMIENTO_CTE") > eq);
    assertEquals("tipoEnergiaCal, Electricidad", l.get(eq + 2));
    // Los meses de demanda de calefacción suman la demanda final del equipo (Wh)
    String[] meses = l.get(eq + 4).split(",");
    assertEquals("demandaCal", meses[0]);
    float suma = 0;
    for (int i = 1; i <= 12; i++) suma += Float.parseFloat(meses[i].trim());
    float demanda = ((Sistema) p.findDescendiente("Sis1")).getValorFinal(CAL, DEMANDA, (TipoEnergia) p.findDescendiente("Electricidad"));
    assertEquals(demanda, suma, demanda * 1e-4f);
    assertTrue(l.get(zona + 1).startsWith("area, 100"));
    assertTrue(l.indexOf("FinZONA") > zona);
  }

  @Test
  void postCalenerSinSimulacionAvisaYNoEscribe() {
    // A fresh project over the same directory has not been simulated, so the command prints an
    // error and creates no file.
    ProyectoEdificio nuevo = DatosPrueba.proyecto(dir);
    Path f = dir.resolve("sin.txt");
    String s = DatosPrueba.salida(() -> DatosPrueba.orden(nuevo, "escribirPostCALENER(" + f + ")"));
    assertTrue(s.contains("#ERROR: Generando Informe para PostCALENER del proyecto: Proyecto"), s);
    assertFalse(Files.exists(f));
  }

  static String dato(String componente, String variable) {
    return "<entidad clase=\"DatoHorario\"><propString id=\"nombreComponente\">" + componente
        + "</propString><propString id=\"nombreVariable\">" + variable + "</propString></entidad>";
  }

  static Path xml(String nombre, String entidades) throws Exception {
    return Files.writeString(dir.resolve(nombre), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<proyecto>" + entidades
        + "</proyecto>", StandardCharsets.UTF_8);
  }

  @Test
  void postCalenerDHEscribeUnaColumnaPorVariableEncontrada() throws Exception {
    // The Nadie entry and the entity of another class are skipped. Only two columns appear, Eq1's
    // demand and Z1's zone temperature, in that order.
    Path f = xml("casoDH.xml", dato("Eq1", "Energ\u00eda calor\u00edfica suministrada") + dato("Nadie", "Temperatura_Zona")
        + "<entidad clase=\"Otra\"/>" + dato("Z1", "Temperatura_Zona"));
    assertEquals(1, DatosPrueba.orden(p, "escribirPostCALENERDH(" + f + ")"));
    // The CSV is named after the XML, casoDH.xml becoming caso_DH.csv, with one row for each of
    // the 8760 hours.
    List<String> filas = Files.readAllLines(dir.resolve("caso_DH.csv"), StandardCharsets.UTF_8);
    assertEquals(8760, filas.size());
    Variable demanda = p.findDescendiente("Eq1").getVariable("demandaCal");
    Variable tz = p.findDescendiente("Z1").getVariable("Temperatura_Zona");
    Instante t = new Instante();
    for (String fila : filas) {
      // Each row must equal the variables' own getValorString at that hour, joined by ", ".
      assertArrayEquals(new String[] {demanda.getValorString(t), tz.getValorString(t)}, fila.split(", "), t.toString());
      t.incrementa();
    }
  }

  @Test
  void postCalenerDHSinComponentesConocidosNoEscribe() throws Exception {
    Path f = xml("nadaDH.xml", dato("Nadie", "Temperatura_Zona"));
    // The command still returns 1 when no component matches, but it writes no CSV.
    assertEquals(1, DatosPrueba.orden(p, "escribirPostCALENERDH(" + f + ")"));
    assertFalse(Files.exists(dir.resolve("nada_DH.csv")));
  }
}
