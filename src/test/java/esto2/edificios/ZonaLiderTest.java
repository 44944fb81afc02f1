/*
 * Runs one shared simulation of two LIDER zones, Salon and Cocina, with no systems and a constant
 * 0 ºC climate. Most tests then read results from that shared project. Other tests build their own
 * projects in the same temporary directory to check loading errors, loading a zone by name, and a
 * zone driven step by step through its air and load balance. The last test checks a proportional
 * electric heater thermostat and the zone block it writes to PostCALENER.
 */
package esto2.edificios;

import static org.junit.jupiter.api.Assertions.*;

import esto2.DatosPrueba;
import esto2.nucleo.Contenedor;
import esto2.nucleo.Instante;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.util.AireHumedo;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Zonas de LIDER: carga por orden, oscilación libre, balance del aire, termostato y disconfort.
 */
class ZonaLiderTest {

  @TempDir static Path dir;
  static ProyectoEdificio p;

  /** Salón: calefacción (consigna 20) en las horas 0-99, refrigeración (25) en 200-299 */
  static float tLibreSalon(int h) {
    // With a heating setpoint of 20 ºC, 18.5 ºC is 1.5 ºC short, so hours 0-49 count as missing
    // heating; 19.5 ºC is within one degree and does not count.
    if (h < 50) return 18.5f;       // falta calefacción
    if (h < 100) return 19.5f;      // dentro del grado
    // 26.5 ºC is 1.5 ºC above the cooling setpoint of 25 ºC, so only hours 200-209 count; 26 ºC is
    // exactly one degree above and is not counted.
    if (h >= 200 && h < 210) return 26.5f;  // falta refrigeración
    if (h >= 210 && h < 300) return 26f;    // justo en el límite: no cuenta
    // Outside the conditioned windows the value varies from 5 to 25.8 ºC.
    return 5f + (h % 17) * 1.3f;
  }

  @BeforeAll
  static void simular() throws Exception {
    DatosPrueba.escribirClimed(dir.resolve("clima.met"), 0f, h -> new float[] {0f, 50f});
    // Salon has UA 0 whenever h % 10 == 0, and Cocina is never conditioned.
    DatosPrueba.escribirLider(dir.resolve("edificio.lid"), new String[] {"Salon", "Cocina"}, new float[] {40f, 12f},
        (z, h) -> z == 0
            ? new float[] {tLibreSalon(h), h % 10 == 0 ? 0f : 100f, 0f, 360f, 25f, 20f, h < 100 ? 1 : 0, h >= 200 && h < 300 ? 1 : 0}
            : new float[] {22f, 50f, 0f, 0f, 24f, 21f, 0, 0});
    p = DatosPrueba.proyecto(dir);
    assertEquals(1, DatosPrueba.orden(p, "cargarZonasLider(edificio.lid)"));
    assertEquals(1, DatosPrueba.orden(p, "nuevoObjeto(Meteo_Climed, Proyecto, Clima, clima.met)"));
    DatosPrueba.salida(() -> DatosPrueba.orden(p, "simular(Clima)"));
  }

  /**
   * hora(h) is reached by h single steps from the default instant, so hora(0) is the first hour of
   * the year.
   */
  static Instante hora(int h) {
    Instante t = new Instante();
    for (int i = 0; i < h; i++) t.incrementa();
    return t;
  }

  @Test
  void cargarZonasLiderCreaUnaZonaPorZonaDelFichero() throws Exception {
    Contenedor zonas = (Contenedor) p.findDescendiente("Zonas");
    assertEquals(2, zonas.nHijos());
    assertEquals("Salon", zonas.getHijo(0).toString());
    ZonaLider cocina = (ZonaLider) zonas.getHijo(1);
    assertEquals("Cocina", cocina.toString());
    assertEquals(12f, cocina.getArea());
    ZonaLider salon = (ZonaLider) zonas.getHijo(0);
    // Hours 99 and 299 are the last hours of the heating window and of the cooling window.
    assertTrue(salon.estaFuncionandoCal(hora(99)) && !salon.estaFuncionandoRef(hora(99)));
    assertTrue(salon.estaFuncionandoRef(hora(299)) && !salon.estaFuncionandoCal(hora(299)));
    assertEquals(25f, salon.getTConsignaAlta(hora(7)));
    assertEquals(21f, cocina.getTConsignaBaja(hora(7)));

    // Sin fichero no se crea el contenedor; una zona corta da un #Error:
    ProyectoEdificio otro = DatosPrueba.proyecto(dir);
    String s = DatosPrueba.salida(() -> DatosPrueba.orden(otro, "cargarZonasLider(nada.lid)"));
    assertTrue(s.contains("#ERROR: Leyendo el fichero"), s);
    assertNull(otro.findDescendiente("Zonas"));
    // The file declares one zone with only one hourly row, so loading fails with a message about
    // 8760 and the zone is not created.
    Files.writeString(dir.resolve("corta.lid"), "1\nZONA Corta 10\n20 1 0 0 25 20 1 0\n");
    s = DatosPrueba.salida(() -> DatosPrueba.orden(otro, "cargarZonasLider(corta.lid)"));
    assertTrue(s.contains("#Error:") && s.contains("8760"), s);
    assertNull(otro.findDescendiente("Corta"));
  }

  @Test
  void nuevoObjetoCargaLaZonaPorSuNombre() {
    ProyectoEdificio otro = DatosPrueba.proyecto(dir);
    assertEquals(1, DatosPrueba.orden(otro, "nuevoObjeto(ZonaLider, Proyecto, Cocina, edificio.lid)"));
    ZonaLider cocina = (ZonaLider) otro.findDescendiente("Cocina");
    assertEquals(12f, cocina.getArea());
    assertEquals(24f, cocina.getTConsignaAlta(hora(5)));
    String s = DatosPrueba.salida(() ->
        assertEquals(-1, DatosPrueba.orden(otro, "nuevoObjeto(ZonaLider, Proyecto, Bano, edificio.lid)")));
    assertTrue(s.startsWith("#Error:") && s.contains("Bano"), s);
    assertNull(otro.findDescendiente("Bano"));
  }

  @Test
  void sinSistemasLaZonaSigueSuTemperaturaLibre() {
    // También con UA = 0 (una hora de cada diez) y sin contar la infiltración (nadie la mete)
    VariableFloat tz = (VariableFloat) p.findDescendiente("Salon").getVariable("Temperatura_Zona");
    Instante t = new Instante();
    // Every hour must match the free temperature, including the hours with UA 0.
    for (int h = 0; h < 8760; h++, t.incrementa())
      assertEquals(tLibreSalon(h), tz.getFloat(t), 1e-4f, t.toString());
  }

  @Test
  void horasDeDisconfortCuentanLasZonasFueraDeConsignaMasDeUnGrado() {
    // Worked counts: 100 heating hours, 50 of them missing heating, 10 missing cooling, and 60 in
    // total, all 50 heating ones in the first month.
    assertEquals(100, p.nhFunCalefAnu);
    assertEquals(50, p.nhFaltoCalefAnu);
    assertEquals(10, p.nhFaltoRefriAnu);
    assertEquals(60, p.nhFaltoClimaAnu);
    assertEquals(50, p.nhFaltoCalefMes[0]);
  }

  @Test
  void balanceDelAireYCargaNecesaria() throws Exception {
    DatosPrueba.escribirLider(dir.resolve("balance.lid"), new String[] {"Cocina"}, new float[] {12f},
        (z, h) -> new float[] {10f, 100f, 1250f, 360f, 25f, 20f, 1, 1});
    ProyectoEdificio otro = DatosPrueba.proyecto(dir);
    DatosPrueba.orden(otro, "nuevoObjeto(ZonaLider, Proyecto, Cocina, balance.lid)");
    DatosPrueba.orden(otro, "nuevoObjeto(Meteo_Climed, Proyecto, Clima, clima.met)");
    DatosPrueba.salida(() -> DatosPrueba.orden(otro, "simular(Clima)"));

    ZonaLider z = (ZonaLider) otro.findDescendiente("Cocina");
    // After the full simulation the zone is driven by hand: preSimulacion, infiltration on, then
    // preInstante for the first hour before any air or load is added.
    assertTrue(z.preSimulacion());
    z.meterInfiltracion(true);
    Instante t = new Instante();
    z.preInstante(t);
    // 0.2 kg/s a 30 ºC y 8 g/kg; los equipos quitan 500 W; 360 m³/h de aire exterior (0 ºC, 50 %)
    z.addAireImpulsion(new AireHumedo(1, 101.325f, 10, 30, 11, 8), 0.2f);
    z.addCargaSensibleEquipos(500);
    AireHumedo ext = new AireHumedo(1, 101.325f, 10, 0, 14, 50);
    // 360 m³/h is 0.1 m³/s, which ext.get(17) turns into the infiltration mass flow used next to
    // the 0.2 kg/s.
    float mInf = 0.1f * ext.get(17);
    // d is UA 100 plus 1007 J/kgK times the total mass flow entering the zone.
    float d = 100 + 1007 * (0.2f + mInf);
    // Infiltration enters at 0 ºC, so it adds to d but nothing to the numerator; the 500 W the
    // equipment removes is subtracted.
    float tBal = (100 * 10 + 1007 * 0.2f * 30 - 500) / d;
    // The first call of the instant returns false and the second returns true.
    assertFalse(z.simular(t));   // primera iteración del instante
    assertEquals(tBal, z.getTz(), 1e-3f);
    AireHumedo a = new AireHumedo();
    z.getAireHumedo(a);
    assertEquals((0.2f * 8 + mInf * ext.get(11) + 0.5f) / (0.2f + mInf), a.get(11), 1e-3f);
    assertTrue(z.simular(t));

    float necesaria = z.getCargaSensibleNecesaria(t);
    assertEquals(d * (tBal - 20), necesaria, 0.5f);
    // An equipment load of -6000 W adds heat and raises the balance by 6000/d, so the load needed
    // is measured against the 25 ºC upper setpoint.
    z.addCargaSensibleEquipos(-6000);
    assertEquals(d * (tBal + 6000 / d - 25), z.getCargaSensibleNecesaria(t), 0.5f);
    z.delCargaSensibleEquipos(-6000);
    // After removing the -6000 W, applying the computed load brings the zone to exactly 20 ºC and
    // leaves about 0 W still needed.
    z.addCargaSensibleEquipos(necesaria);
    z.simular(t);
    assertEquals(20f, z.getTz(), 1e-3f);
    assertEquals(0f, z.getCargaSensibleNecesaria(t), 0.05f);
  }

  @Test
  void termostatoProporcionalConvergeConElMetodoAcotado() throws Exception {
    // UA 150, tLibre 10, 2 kW con banda 19.5-20.5: 150 (T - 10) = 2000 (20.5 - T). Calefacción de
    // 8 a 24 h: al encenderse, la primera iteración (sin el equipo) deja la zona como estaba.
    DatosPrueba.escribirLider(dir.resolve("termo.lid"), new String[] {"Aula"}, new float[] {30f},
        (z, h) -> new float[] {10f, 150f, 0f, 0f, 25f, 20f, h % 24 >= 8 ? 1 : 0, 0});
    ProyectoEdificio otro = DatosPrueba.proyecto(dir);
    for (String o : new String[] {"nuevoObjeto(TipoEnergia, Proyecto, Electricidad)", "cargarZonasLider(termo.lid)",
        "nuevoObjeto(Meteo_Climed, Proyecto, Clima, clima.met)", "nuevoObjeto(CurvaComportamiento, Proyecto, FCP)",
        "FCP>coeficientes=0;1", "FCP>exponentes=1", "nuevoObjeto(SIS_UNIZONA, Proyecto, Sis)", "Sis>zona=Aula",
        "nuevoObjeto(EQ_CalefaccionElectrica, Sis, Cal)", "Cal>capNom=2", "Cal>con_FCP=FCP"})
      assertEquals(1, DatosPrueba.orden(otro, o), o);
    String s = DatosPrueba.salida(() -> DatosPrueba.orden(otro, "simular(Clima)"));
    // Simulation must converge with the bounded method in every hour.
    assertFalse(s.contains("no converge"), s);

    // Solving 150(T - 10) = 2000(20.5 - T) gives T = 283.33 / 14.333, about 19.77 ºC.
    float tEq = (10 + 2000 * 20.5f / 150) / (1 + 2000f / 150);
    VariableFloat tz = (VariableFloat) otro.findDescendiente("Aula").getVariable("Temperatura_Zona");
    Instante t = new Instante();
    for (int h = 0; h < 8760; h++, t.incrementa())
      assertEquals(h % 24 >= 8 ? tEq : 10f, tz.getFloat(t), 0.02f, t.toString());

    // PostCALENER: la carga de calefacción de la zona es la demanda del equipo, por meses
    Path f = dir.resolve("termo.txt");
    DatosPrueba.orden(otro, "escribirPostCALENER(" + f + ")");
    List<String> l = Files.readAllLines(f, StandardCharsets.UTF_8);
    // The zone block is: the ZONA line, the area, cargaRef, cargaCal and then FinZONA.
    int i = l.indexOf("ZONA, Aula");
    assertEquals("area, 30.0", l.get(i + 1));
    String[] ref = l.get(i + 2).split(","), cal = l.get(i + 3).split(",");
    float[] demanda = ((VariableFloat) otro.findDescendiente("Cal").getVariable("demanda")).getTotalMeses();
    assertEquals("cargaRef", ref[0]);
    assertEquals("cargaCal", cal[0]);
    for (int m = 0; m < 12; m++) {
      // No cooling is scheduled, so every month of cargaRef is 0; cargaCal matches the heater's
      // monthly demand to within a relative 1e-4.
      assertEquals(0f, Float.parseFloat(ref[m + 1].trim()));
      assertEquals(demanda[m], Float.parseFloat(cal[m + 1].trim()), demanda[m] * 1e-4f);
    }
    assertEquals("FinZONA", l.get(i + 4));
  }
}
