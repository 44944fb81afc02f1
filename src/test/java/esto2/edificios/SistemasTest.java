package esto2.edificios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import esto2.DatosPrueba;
import esto2.edificios.SIS.Sistema;
import esto2.nucleo.Instante;
import esto2.nucleo.Variable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sistemas con sus unidades terminales y demandas de ACS, simulados un año con datos constantes:
 * exterior a 10 ºC y 50 %, zonas Z1 (100 m²) y Z2 (50 m²) sin ganancia latente ni infiltración,
 * consignas 20-25 ºC y calefacción (o refrigeración) todo el año.
 */
class SistemasTest {

  @TempDir Path dir;
  ProyectoEdificio p;

  /** Agua a 60 ºC desde 15 ºC: 100 l/día son 100·4186·45 J = 5232.5 Wh al día. */
  static final float WH_DIA_100L = 100f * 4186f * 45f / 3600f;

  void proyecto(float tLibre1, float ua1, float tLibre2, float ua2, boolean cal) throws Exception {
    DatosPrueba.escribirClimed(dir.resolve("clima.met"), 0f, h -> new float[] {10f, 50f});
    float[][] z = {{tLibre1, ua1}, {tLibre2, ua2}};
    DatosPrueba.escribirLider(dir.resolve("zonas.lid"), new String[] {"Z1", "Z2"}, new float[] {100f, 50f},
        (i, h) -> new float[] {z[i][0], z[i][1], 0f, 0f, 25f, 20f, cal ? 1f : 0f, cal ? 0f : 1f});
    p = DatosPrueba.proyecto(dir);
    ordenes("nuevoObjeto(TipoEnergia, Proyecto, Electricidad)", "Electricidad>energiaPrimaria_kWh=2",
        "nuevoObjeto(ZonaLider, Proyecto, Z1, zonas.lid)", "nuevoObjeto(ZonaLider, Proyecto, Z2, zonas.lid)",
        "nuevoObjeto(Meteo_Climed, Proyecto, Clima, clima.met)");
    // Curvas de valor 1 con 1, 2 y 3 variables
    for (int n = 1; n <= 3; n++)
      ordenes("nuevoObjeto(CurvaComportamiento, Proyecto, U" + n + ")", "U" + n + ">numeroVariablesIndependientes=" + n,
          "U" + n + ">coeficientes=1;0", "U" + n + ">exponentes=" + "0/0/0".substring(0, 2 * n - 1));
  }

  void ordenes(String... lineas) {
    for (String l : lineas) assertEquals(1, DatosPrueba.orden(p, l), l);
  }

  void caldera(String sistema) { caldera(sistema, "B", 10f); }

  void caldera(String sistema, String b, float capNom) {
    ordenes("nuevoObjeto(EQ_Caldera, " + sistema + ", " + b + ")", b + ">capNom=" + capNom, b + ">renNom=0.8",
        b + ">cap_T=U1", b + ">ren_T=U1", b + ">ren_FCP_Potencia=U1", b + ">ren_FCP_Tiempo=U1", b + ">tipoEnergia=Electricidad");
  }

  void bombaCalor(String sistema) {
    ordenes("nuevoObjeto(EQ_ED_AireAire_BDC, " + sistema + ", E)", "E>capTotRef_T=U2", "E>capSenRef_T=U3",
        "E>conRef_T=U2", "E>capTotRef_FCP=U1", "E>conRef_FCP=U1", "E>capCal_T=U2", "E>conCal_T=U2", "E>conCal_FCP=U1");
  }

  void simular() { ordenes("simular(Clima)"); }

  Variable var(String objeto, String variable) { return p.findDescendiente(objeto).getVariable(variable); }

  float total(String objeto, String variable) { return ((esto2.nucleo.VariableFloat) var(objeto, variable)).getTotal(); }

  /** Instante del 1 de enero a la hora dada. */
  static Instante enero(int hora) {
    Instante t = new Instante();
    t.setFecha(0, 1, 1, hora, 0);
    return t;
  }

  @Test
  void unizonaConRendimientoConstanteConsumeLaDemandaEntreElRendimiento() throws Exception {
    proyecto(10f, 100f, 10f, 100f, true);
    ordenes("nuevoObjeto(SIS_UNIZONA, Proyecto, S)", "S>zona=Z1", "nuevoObjeto(EQ_RendimientoCte, S, E)", "E>renCal=0.8");
    simular();
    ordenes("escribirInforme(informe.txt)");
    // 100 W/K · (20 - 10) ºC = 1000 W todo el año; entre 0.8 y por 2 de energía primaria: 21900 kWh
    String informe = new String(Files.readAllBytes(dir.resolve("informe.txt")), StandardCharsets.UTF_8);
    int bloque = informe.indexOf("\"Electricidad Energ\u00eda Primaria\"");
    int cal = informe.indexOf("CAL = ", bloque) + 6;
    assertEquals(21900f, Float.parseFloat(informe.substring(cal, informe.indexOf('\n', cal)).trim()), 1f);
  }

  @Test
  void radiadoresCubrenSuZonaHastaSuCapacidadYLaCalderaLoConsume() throws Exception {
    proyecto(10f, 100f, 10f, 50f, true);
    ordenes("nuevoObjeto(SIS_CAL_MULTIZONA_AGUA, Proyecto, S)", "S>multiplicador=2",
        "nuevoObjeto(UT_AguaCaliente, S, R1)", "R1>zona=Z1", "R1>capNom=0.8", "R1>multiplicador=2",
        "nuevoObjeto(UT_AguaCaliente, S, R2)", "R2>zona=Z2", "R2>capNom=2", "R2>multiplicador=2");
    caldera("S");
    // comprobar antes de simular no vuelve a dividir los multiplicadores (2 / 2 = 1 radiador por copia)
    ordenes("comprobar");
    simular();
    // Z1 pide 1000 W y su radiador sólo da 800 W: queda a 10 + 1800/100 = 18 ºC; Z2 pide 500 W
    assertEquals(800f * 8760, total("R1", "Potencia Suministrada"), 1f);
    assertEquals(500f * 8760, total("R2", "Potencia Suministrada"), 1f);
    assertEquals(18f, var("Z1", "Temperatura_Zona").getFloat(enero(5)), 0.02f);
    assertEquals(20f, var("Z2", "Temperatura_Zona").getFloat(enero(5)), 0.02f);
    assertEquals(1300f * 8760 / 0.8f, total("B", "ConsumoCAL"), 10f);
    TipoEnergia electricidad = (TipoEnergia) p.findDescendiente("Electricidad");
    assertEquals(2 * total("B", "ConsumoCAL"), ((Sistema) p.findDescendiente("S")).getValorFinal(1, 10, electricidad), 10f);
  }

  @Test
  void radiadoresConBombaDeCalorAireAgua() throws Exception {
    proyecto(10f, 100f, 25f, 100f, true);
    ordenes("nuevoObjeto(SIS_CAL_MULTIZONA_AGUA, Proyecto, S)",
        "nuevoObjeto(UT_AguaCaliente, S, R1)", "R1>zona=Z1", "R1>capNom=2",
        "nuevoObjeto(EQ_ED_AireAgua_BDC, S, A)", "A>cap_T=U2", "A>con_T=U2", "A>con_FCP=U1");
    ordenes("nuevoObjeto(SIS_CAL_MULTIZONA_AGUA, Proyecto, S2)", "nuevoObjeto(UT_AguaCaliente, S2, R2)", "R2>zona=Z2",
        "nuevoObjeto(EQ_ED_AireAgua_BDC, S2, A2)", "A2>cap_T=U2", "A2>con_T=U2", "A2>con_FCP=U1");
    simular();
    // Con curvas 1 consume su consumo nominal (11 / 2.8 kW) cada hora que da calor
    assertEquals(1000f * 8760, total("A", "Energ\u00eda Suministrada"), 10f);
    assertEquals(11000f / 2.8f * 8760, total("A", "ConsumoCAL"), 50f);
    // A2 no funciona nunca (Z2 no baja de 25 ºC): sus meses sin consumo se escriben a cero
    ordenes("escribirPostCALENER(" + dir.resolve("post.txt") + ")");
    List<String> post = Files.readAllLines(dir.resolve("post.txt"), StandardCharsets.UTF_8);
    int a2 = post.indexOf("BDC_AIREAGUA, A2");
    assertEquals("demandaACS, " + "0.0 ,".repeat(12), post.get(a2 + 1));
    assertEquals("demandaCAL, " + "0.0 ,".repeat(12), post.get(a2 + 2));
  }

  @Test
  void unizonaConBombaDeCalorAireAireCalientaDentroDeSuBanda() throws Exception {
    proyecto(10f, 100f, 10f, 100f, true);
    ordenes("nuevoObjeto(SIS_UNIZONA, Proyecto, S)", "S>zona=Z1");
    bombaCalor("S");
    simular();
    // La zona queda en la banda del termostato (19.5 a 20.5 ºC): el equipo da unos 1000 W
    assertEquals(1000f * 8760, total("E", "potCal"), 50f * 8760);
    assertEquals(20f, var("Z1", "Temperatura_Zona").getFloat(enero(5)), 0.5f);
    assertEquals(4.4f / 2.8f * 1000f * 8760, total("E", "conCal"), 50f);
  }

  @Test
  void acsConAcumuladorRecargaElDepositoConLaCaldera() throws Exception {
    proyecto(30f, 100f, 30f, 100f, true);
    ordenes("nuevoObjeto(SIS_ACS, Proyecto, S)", "nuevoObjeto(DemandaACS, S, D)", "D>consumoDiario=100",
        "nuevoObjeto(EQ_Acumulador_AC, S, A)", "A>UA=0");
    caldera("S");
    simular();
    // Sin pérdidas la caldera repone lo que se saca, salvo lo que queda por reponer en el depósito
    assertEquals(365 * WH_DIA_100L, total("D", "Energ\u00eda Suministrada"), 1f);
    assertEquals(365 * WH_DIA_100L, total("B", "Energ\u00eda Suministrada"), 100f * 4186f * 20f / 3600f);
  }

  @Test
  void seCreanLosObjetosDeCargas() throws Exception {
    proyecto(10f, 100f, 10f, 100f, true);
    ordenes("nuevoObjeto(Material, Proyecto, M)", "nuevoObjeto(Capa, Proyecto, C)",
        "nuevoObjeto(TipoMuro, Proyecto, T)", "nuevoObjeto(Muro, Proyecto, W)");
    assertEquals("Muro", p.findDescendiente("W").getClass().getSimpleName());
  }

  @Test
  void acsConPerfilReparteElDiaYLaCalderaConsumeLaDemandaEntreSuRendimiento() throws Exception {
    proyecto(30f, 100f, 30f, 100f, true);
    ordenes("nuevoObjeto(SIS_ACS, Proyecto, S)", "nuevoObjeto(Perfil_Diario, Proyecto, P)",
        "P>valores=0;0;0;0;0;0;0;3;0;0;0;0;0;0;0;0;0;0;0;0;1;0;0;0",
        "nuevoObjeto(DemandaACS, S, D)", "D>consumoDiario=100", "D>perfil=P");
    caldera("S");
    simular();
    assertEquals(0.75f * WH_DIA_100L, var("D", "Energ\u00eda Necesaria").getFloat(enero(7)), 0.01f);
    assertEquals(0.25f * WH_DIA_100L, var("D", "Energ\u00eda Necesaria").getFloat(enero(20)), 0.01f);
    assertEquals(0f, var("D", "Energ\u00eda Necesaria").getFloat(enero(8)), 0f);
    assertEquals(365 * WH_DIA_100L, total("D", "Energ\u00eda Suministrada"), 1f);
    assertEquals(365 * WH_DIA_100L / 0.8f, total("B", "ConsumoACS"), 2f);
  }

  @Test
  void mixtoDaCalefaccionYLaParteNoSolarDelAcs() throws Exception {
    proyecto(10f, 100f, 30f, 100f, true);
    ordenes("nuevoObjeto(SIS_MIXTO, Proyecto, S)", "S>multiplicador=2", "nuevoObjeto(UT_AguaCaliente, S, R1)",
        "R1>zona=Z1", "R1>capNom=2", "R1>multiplicador=2",
        "nuevoObjeto(DemandaACS, S, D)", "D>consumoDiario=100", "nuevoObjeto(EQ_Acumulador_AC, S, A)", "A>UA=0");
    caldera("S");
    ordenes("comprobar");
    simular();
    // 1/24 del día cada hora; la caldera repone en el depósito el 60 % del ACS (40 % solar por
    // defecto), salvo lo que queda por reponer, y da los 1000 W
    assertEquals(WH_DIA_100L / 24f, var("D", "Energ\u00eda Necesaria").getFloat(enero(3)), 0.01f);
    assertEquals(0.6f * 365 * WH_DIA_100L / 0.8f, total("B", "ConsumoACS"), 100f * 4186f * 20f / 3600f / 0.8f);
    assertEquals(1000f * 8760 / 0.8f, total("B", "ConsumoCAL"), 10f);
  }

  /**
   * Dos calderas, la primera de 0.1 kW, que no cubre sola el ACS de una hora (218 W), y 40 % solar:
   * sin acumulador la demanda recibe lo que necesita y no más; con él, entra en el depósito lo que
   * dan las dos.
   */
  @Test
  void acsConDosCalderasCadaUnaAportaSuParte() throws Exception {
    for (String sistema : new String[] {"SIS_ACS", "SIS_MIXTO"})
      for (boolean acumulador : new boolean[] {false, true}) {
        String caso = sistema + (acumulador ? " con acumulador" : " sin acumulador");
        proyecto(30f, 100f, 30f, 100f, true);
        ordenes("nuevoObjeto(" + sistema + ", Proyecto, S)", "S>porcentajeES=40", "nuevoObjeto(DemandaACS, S, D)",
            "D>consumoDiario=100");
        // El mixto necesita un radiador; Z1 no pide calor
        if (sistema.equals("SIS_MIXTO")) ordenes("nuevoObjeto(UT_AguaCaliente, S, R1)", "R1>zona=Z1");
        if (acumulador) ordenes("nuevoObjeto(EQ_Acumulador_AC, S, A)", "A>UA=0");
        caldera("S", "B", 0.1f);
        caldera("S", "B2", 10f);
        simular();
        float calderas = total("B", "Energ\u00eda Suministrada") + total("B2", "Energ\u00eda Suministrada");
        if (acumulador) {
          assertEquals(calderas, total("A", "Energ\u00eda Entrada"), 1f, caso);
        } else {
          assertEquals(365 * WH_DIA_100L, total("D", "Energ\u00eda Suministrada"), 1f, caso);
          assertEquals(0.6f * 365 * WH_DIA_100L, calderas, 1f, caso);
        }
      }
  }

  /** Balance de Z2 (zona sin control): UA·(tLibre - T) + cp·m·(tImpulsion - T) = 0. */
  void compruebaBalanceZ2(float ua, float tLibre, float m, float tImp) {
    float t = var("Z2", "Temperatura_Zona").getFloat(enero(12));
    assertEquals((ua * tLibre + 1007f * m * tImp) / (ua + 1007f * m), t, 0.05f);
  }

  @Test
  void multizonaCdImpulsaACadaZonaElCaudalDeSuDifusor() throws Exception {
    proyecto(0f, 500f, 0f, 100f, true);
    ordenes("nuevoObjeto(SIS_MULTIZONA_CD, Proyecto, S)", "S>zonaControl=Z1", "S>multiplicador=2",
        "nuevoObjeto(UT_ImpulsionAire, S, D1)", "D1>zona=Z1", "D1>vImpulsionNom=900", "D1>multiplicador=2",
        "nuevoObjeto(UT_ImpulsionAire, S, D2)", "D2>zona=Z2", "D2>vImpulsionNom=300", "D2>multiplicador=2");
    bombaCalor("S");
    // comprobar antes de simular no vuelve a dividir los multiplicadores de los difusores
    ordenes("comprobar");
    simular();
    // Z2 recibe 300 de los 1200 m³/h: la cuarta parte de la masa impulsada
    Instante t = enero(12);
    compruebaBalanceZ2(100f, 0f, var("S", "mImpulsion").getFloat(t) / 4f, var("S", "tImpulsion").getFloat(t));
    assertTrue(var("S", "tImpulsion").getFloat(t) > var("Z1", "Temperatura_Zona").getFloat(t));
  }

  /** Simula un SIS_MULTIZONA_CD2 con control en Z1, las propiedades dadas y un difusor de 600 m³/h por zona. */
  void cd2(String... propiedades) {
    ordenes("nuevoObjeto(SIS_MULTIZONA_CD2, Proyecto, S)", "S>zonaControl=Z1", "S>vVentilacion=300");
    ordenes(propiedades);
    ordenes("nuevoObjeto(UT_ImpulsionAire, S, D1)", "D1>zona=Z1", "D1>vImpulsionNom=600",
        "nuevoObjeto(UT_ImpulsionAire, S, D2)", "D2>zona=Z2", "D2>vImpulsionNom=600");
    bombaCalor("S");
    simular();
  }

  @Test
  void multizonaCd2EnfriaGratisConAireExteriorYConRecuperador() throws Exception {
    proyecto(35f, 5000f, 30f, 100f, false);
    cd2("S>enfriamientoGratuito=1", "S>recuperacionCalor=1", "S>eficienciaRecuperador=0.5");
    // Z1 no baja de 24.5 ºC: todo el aire de mezcla es el exterior (10 ºC)
    Instante t = enero(12);
    assertEquals(1f, var("S", "FC").getFloat(t), 0f);
    assertEquals(10f, var("S", "T_AM").getFloat(t), 0.01f);
    compruebaBalanceZ2(100f, 30f, var("S", "V_AI").getFloat(t) / 2f, var("S", "T_AI").getFloat(t));
  }

  @Test
  void multizonaCd2EnfriaGratisEnParteSegunLaZonaDeControl() throws Exception {
    proyecto(23.5f, 5000f, 23.5f, 100f, false);
    cd2("S>enfriamientoGratuito=1");
    // Z1 queda entre 22.5 y 24.5 ºC: el aire exterior pasa del mínimo (1/4) a todo según su temperatura
    Instante t = enero(12);
    assertEquals(2f, var("S", "FC").getFloat(t), 0f);
    float tz = var("Z1", "Temperatura_Zona").getFloat(t);
    assertEquals(0.25f + 0.75f * (tz - 22.5f) / 2f, var("S", "%AE").getFloat(t), 0.01f);
  }

  @Test
  void multizonaCd2MezclaElExteriorConElRetornoDeSusZonas() throws Exception {
    proyecto(10f, 100f, 10f, 100f, true);
    cd2();
    // Una cuarta parte de aire exterior y el resto el retorno de las zonas en la hora anterior
    float retorno = (var("Z1", "Temperatura_Zona").getFloat(enero(11)) + var("Z2", "Temperatura_Zona").getFloat(enero(11))) / 2;
    assertEquals(0.25f * 10f + 0.75f * retorno, var("S", "T_AM").getFloat(enero(12)), 0.1f);
  }

  @Test
  void comprobarAvisaDeCadaError() throws Exception {
    proyecto(10f, 100f, 10f, 100f, true);
    ordenes("nuevoObjeto(SIS_UNIZONA, Proyecto, SU)", "nuevoObjeto(EQ_RendimientoCte, SU, EU)",
        "nuevoObjeto(SIS_CAL_MULTIZONA_AGUA, Proyecto, SA)", "SA>multiplicador=2",
        "nuevoObjeto(UT_AguaCaliente, SA, R1)", "R1>zona=Z1", "R1>multiplicador=3",
        "nuevoObjeto(UT_AguaCaliente, SA, R2)", "R2>multiplicador=2", "nuevoObjeto(DemandaACS, SA, DA)",
        "nuevoObjeto(SIS_ACS, Proyecto, SC)", "nuevoObjeto(Perfil_Diario, Proyecto, P)", "P>valores=1;2;3",
        "nuevoObjeto(SIS_UNIZONA, Proyecto, SF)", "SF>zona=Z2");
    bombaCalor("SF");
    ordenes("E>capSenRefNom=5");
    String salida = DatosPrueba.salida(() -> ordenes("comprobar"));
    assertTrue(salida.contains("SU no tiene zona asignada"), salida);
    assertTrue(salida.contains("DA no puede pertenecer"), salida);
    assertTrue(salida.contains("SA debe tener un equipo generador"), salida);
    assertTrue(salida.contains("R1 tiene un multiplicador: 3 que no es divisible"), salida);
    assertTrue(salida.contains("#Error: La unidad terminal: R2 no tiene zona asignada"), salida);
    assertTrue(salida.contains("SC debe tener asignado al menos una demanda"), salida);
    assertTrue(salida.contains("#Error: El perfil: P debe tener 24 valores"), salida);
    assertTrue(salida.contains("E tiene una capacidad sensible: 5.0"), salida);
    assertTrue(salida.contains("terminada con 8 error(es)"), salida);
    assertTrue(DatosPrueba.salida(() -> ordenes("comprobar")).contains("terminada con 8 error(es)"));
  }
}
