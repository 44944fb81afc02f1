/*
 * Builds a project with a climate file, two LIDER zones and a multi-split system that has one
 * outdoor unit and one indoor unit per zone. It then simulates and checks zone temperatures, the
 * report, the PostCALENER output and the error count from comprobar. Each test gets its own
 * temporary directory and a new project from proyecto, which takes the system class name so the
 * same setup serves both SIS_MULTIZONA_ED and SIS_MULTIZONA_ED2.
 */
package esto2.edificios.SIS;

import esto2.DatosPrueba;
import esto2.edificios.EQ.EQ_ED_UnidadExteriorTest;
import esto2.edificios.ProyectoEdificio;
import esto2.nucleo.Instante;
import esto2.nucleo.VariableFloat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Sistemas multi-split con unidades interiores en dos zonas: modo, recuperación y comprobaciones.
 */
class SIS_MULTIZONA_EDTest {

  /**
   * Durante el primer día la zona Sur (libre 31 ºC, x2 unidades) pide 2 x 600 W de frío y la
   * Norte (libre 10 ºC) 1000 W de calor, con consignas 25/20 y UA 100 W/K; luego están paradas.
   */
  private static ProyectoEdificio proyecto(Path dir, String sistema) throws Exception {
    // Constant outdoor conditions of 20 ºC and 50 % for every hour.
    DatosPrueba.escribirClimed(dir.resolve("c.met"), 0, h -> new float[] {20, 50});
    // Both availability flags are 1 only for h < 24, so each zone asks for conditioning only on
    // the first day.
    DatosPrueba.escribirLider(dir.resolve("z.txt"), new String[] {"Sur", "Norte"}, new float[] {50, 50},
        (z, h) -> new float[] {z == 0 ? 31 : 10, 100, 0, 0, 25, 20, h < 24 ? 1 : 0, h < 24 ? 1 : 0});
    ProyectoEdificio p = DatosPrueba.proyecto(dir);
    DatosPrueba.orden(p, "nuevoObjeto(Meteo_Climed, Proyecto, Clima, c.met)");
    DatosPrueba.orden(p, "cargarZonasLider(z.txt)");
    DatosPrueba.orden(p, "nuevoObjeto(" + sistema + ", Proyecto, Multi)");
    // The helper creates the outdoor unit under Multi; the tests later find it as UE.
    EQ_ED_UnidadExteriorTest.unidadExterior(p, "Multi");
    for (String z : new String[] {"Sur", "Norte"}) {
      DatosPrueba.orden(p, "nuevoObjeto(UT_ED_UnidadInterior, Multi, UI" + z + ")");
      DatosPrueba.orden(p, "UI" + z + ">zona=" + z);
      DatosPrueba.orden(p, "UI" + z + ">capSenRefNom=4");
    }
    // With multiplier 2 the Sur cooling load counts twice, 2 x 600 = 1200 W, which outweighs the
    // 1000 W of heating that Norte asks for.
    DatosPrueba.orden(p, "UISur>multiplicador=2");
    return p;
  }

  private static float tZona(ProyectoEdificio p, String zona) {
    Instante t = new Instante();
    // Ten steps from the default instant give hour 10, inside the first day when both zones are
    // conditioned.
    for (int i = 0; i < 10; i++) t.incrementa();
    return p.findDescendiente(zona).getVariable("Temperatura_Zona").getFloat(t);
  }

  @Test
  void elModoLoDecidenLasCargasConMultiplicador(@TempDir Path dir) throws Exception {
    ProyectoEdificio p = proyecto(dir, "SIS_MULTIZONA_ED");
    String salida = DatosPrueba.salida(() -> {
      DatosPrueba.orden(p, "simular(Clima)");
      DatosPrueba.orden(p, "escribirInforme(informe.txt)");
      DatosPrueba.orden(p, "escribirPostCALENER(" + dir.resolve("post.txt") + ")");
    });
    assertFalse(salida.contains("#Error"), salida);
    // 2 x 600 W de frío pesan más que 1000 W de calor: refrigeración, y la Norte sigue libre.
    assertEquals(24.75f, tZona(p, "Sur"), 0.25f);
    // In cooling mode nothing heats Norte, so it stays at its free temperature of 10 ºC.
    assertEquals(10f, tZona(p, "Norte"), 0.1f);
    String informe = Files.readString(dir.resolve("informe.txt"));
    float conRef = ((VariableFloat) p.findDescendiente("UE").getVariable("conRef")).getTotal();
    assertTrue(conRef > 0);
    // The report prints the cooling final energy as the conRef total divided by 1000.
    assertTrue(informe.contains("TIPO = Energ\u00eda Final\n   REF = " + conRef / 1000f), informe);
    String post = Files.readString(dir.resolve("post.txt"));
    assertTrue(post.contains("AUTONOMO, UE"), post);
    // Cooling runs for 24 hours, which is the whole first day and no more.
    assertTrue(post.contains("nhFuncionaRef, 24 ,"), post);
  }

  @Test
  void conRecuperacionCadaZonaRecibeLoQuePide(@TempDir Path dir) throws Exception {
    ProyectoEdificio p = proyecto(dir, "SIS_MULTIZONA_ED2");
    DatosPrueba.orden(p, "Multi>recuperacionCalor=S\u00ed tiene");
    // Dos copias del sistema de una unidad por zona; comprobar antes no vuelve a dividirlas
    DatosPrueba.orden(p, "Multi>multiplicador=2");
    DatosPrueba.orden(p, "UINorte>multiplicador=2");
    String salida = DatosPrueba.salida(() -> {
      assertEquals(0, p.comprobar());
      DatosPrueba.orden(p, "simular(Clima)");
    });
    assertFalse(salida.contains("#Error"), salida);
    assertEquals(24.75f, tZona(p, "Sur"), 0.25f);
    // With heat recovery Norte is also heated, so it ends near 20.25 ºC instead of staying at 10
    // ºC.
    assertEquals(20.25f, tZona(p, "Norte"), 0.25f);
  }

  @Test
  void lasComprobacionesDelSistemaLleganAComprobar(@TempDir Path dir) throws Exception {
    ProyectoEdificio p = proyecto(dir, "SIS_MULTIZONA_ED");
    // A zero heating capacity on the outdoor unit is the single error comprobar is expected to
    // report.
    DatosPrueba.orden(p, "UE>capCalNom=0");
    String salida = DatosPrueba.salida(() -> assertEquals(1, p.comprobar()));
    assertTrue(salida.contains("capacidad calor\u00edfica igual a 0"), salida);
  }
}
