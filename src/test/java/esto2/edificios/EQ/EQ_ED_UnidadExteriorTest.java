/*
 * Builds the outdoor unit through the program's text commands, then drives three hours by hand.
 * Each hour sets the summed indoor sensible power, and the test checks the stored capacity, power
 * and consumption variables, the yearly final energy per use and the PostCALENER counters.
 */
package esto2.edificios.EQ;

import esto2.DatosPrueba;
import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.nucleo.Instante;
import esto2.nucleo.ficheros.FicheroTXT_OUT;
import esto2.nucleo.util.AireHumedo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Unidad exterior multi-split: capacidades, consumos y horas desde la potencia sumada de las interiores.
 */
public class EQ_ED_UnidadExteriorTest {

  /**
   * Electricidad y la unidad exterior UE en padre, con curvas de temperatura 1, capacidad total
   * por carga parcial x y consumo por carga parcial 0.2 + 0.8 x.
   */
  public static void unidadExterior(ProyectoEdificio p, String padre) {
    DatosPrueba.orden(p, "nuevoObjeto(TipoEnergia, Proyecto, Electricidad)");
    DatosPrueba.orden(p, "nuevoObjeto(EQ_ED_UnidadExterior, " + padre + ", UE)");
    // Each row gives the unit property, the number of independent variables, the coefficients and
    // the exponents. The first coefficient is the constant term, so "1;0" with "0/0" is the
    // constant 1 and "0.2;0.8" with "1" is 0.2 + 0.8 x.
    String[][] curvas = {{"capTotRef_T", "2", "1;0", "0/0"}, {"capSenRef_T", "3", "1;0", "0/0/0"},
        {"conRef_T", "2", "1;0", "0/0"}, {"capTotRef_FCP", "1", "0;1", "1"}, {"conRef_FCP", "1", "0.2;0.8", "1"},
        {"capCal_T", "2", "1;0", "0/0"}, {"conCal_T", "2", "1;0", "0/0"}, {"conCal_FCP", "1", "0.2;0.8", "1"}};
    for (String[] c : curvas) {
      DatosPrueba.orden(p, "nuevoObjeto(CurvaComportamiento, Proyecto, C" + c[0] + ")");
      DatosPrueba.orden(p, "C" + c[0] + ">numeroVariablesIndependientes=" + c[1]);
      DatosPrueba.orden(p, "C" + c[0] + ">coeficientes=" + c[2]);
      DatosPrueba.orden(p, "C" + c[0] + ">exponentes=" + c[3]);
      DatosPrueba.orden(p, "UE>" + c[0] + "=C" + c[0]);
    }
  }

  @Test
  void consumoDesdeLasCurvasALaPotenciaSumada(@TempDir Path dir) throws Exception {
    ProyectoEdificio p = DatosPrueba.proyecto(dir);
    unidadExterior(p, "Proyecto");
    for (String o : new String[] {"capTotRefNom=10", "capSenRefNom=8", "conRefNom=4", "capCalNom=4", "conCalNom=2"})
      assertEquals(1, DatosPrueba.orden(p, "UE>" + o));
    EQ_ED_UnidadExterior ue = (EQ_ED_UnidadExterior) p.findDescendiente("UE");
    TipoEnergia elec = (TipoEnergia) p.findDescendiente("Electricidad");
    assertEquals(0, p.comprobar());
    ue.preSimulacion();
    // Every temperature curve is the constant 1, so these indoor and outdoor air states do not
    // scale the capacities and the expected numbers depend only on load.
    ue.setAireInterior(new AireHumedo(1, 101.325f, 10, 24, 14, 50));
    ue.setAireExterior(new AireHumedo(1, 101.325f, 10, 30, 14, 40));
    ue.setFuncionaRef(true);
    ue.setFuncionaCal(true);

    // Hora 0: dos interiores de 1500 W y una de 1000 W refrigerando: 4000 de 8000 W, carga 0.5.
    Instante t = new Instante();
    ue.setPotSensible(2 * 1500 + 1000);
    ue.guardarValores(t);
    ue.postInstante(t);
    assertEquals(4000f, ue.getVariable("potSenRef").getFloat(t), 0.1f);
    assertEquals(5000f, ue.getVariable("potTotRef").getFloat(t), 0.1f);
    // conRefNom=4 reads as 4000 W here, times 0.2 + 0.8 × 0.5 = 0.6, giving 2400 W; potTotRef is
    // 10000 × 0.5 = 5000 W.
    assertEquals(4000f * (0.2f + 0.8f * 0.5f), ue.getVariable("conRef").getFloat(t), 0.1f);
    assertEquals(4000f, ue.getVariable("conRefMax").getFloat(t), 0.1f);

    // Hora 1: piden más que la máxima: se entrega la máxima y la hora corta.
    t.incrementa();
    ue.setPotSensible(12000);
    ue.guardarValores(t);
    assertEquals(8000f, ue.getVariable("potSenRef").getFloat(t), 0.1f);
    // 12000 W is clipped to the 8000 W maximum, load 1, so consumption is 4000 × (0.2 + 0.8) =
    // 4000 W and the hour counts as cut.
    assertEquals(4000f, ue.getVariable("conRef").getFloat(t), 0.1f);

    // Hora 2: calefacción neta de 1000 W sobre 4000 W.
    t.incrementa();
    ue.setPotSensible(-1000);
    ue.guardarValores(t);
    assertEquals(0f, ue.getVariable("potSenRef").getFloat(t));
    assertEquals(1000f, ue.getVariable("potCal").getFloat(t), 0.1f);
    // A negative sensible power means heating: 1000 of the 4000 W heating capacity is a load of
    // 0.25, giving 2000 × 0.4 = 800 W.
    assertEquals(2000f * (0.2f + 0.8f * 0.25f), ue.getVariable("conCal").getFloat(t), 0.1f);

    // Refrigeration final energy sums hours 0 and 1, 2400 + 4000 Wh; heating has only hour 2.
    assertEquals(2400f + 4000f, ue.getValorFinal(ProyectoEdificio.REF, ProyectoEdificio.ENERGIA_FINAL, elec), 0.5f);
    assertEquals(800f, ue.getValorFinal(ProyectoEdificio.CAL, ProyectoEdificio.ENERGIA_FINAL, elec), 0.5f);
    FicheroTXT_OUT f = new FicheroTXT_OUT(dir.resolve("post.txt").toString());
    ue.escribirPostCALENER(f);
    f.GuardaFichero();
    String post = Files.readString(dir.resolve("post.txt"));
    assertTrue(post.contains("consumoRef, 6400.0 ,0.0 ,"), post);
    assertTrue(post.contains("nhFuncionaRef, 2 ,0 ,"), post);
    assertTrue(post.contains("nhCortaRef, 1 ,0 ,"), post);
    assertTrue(post.contains("nhFuncionaCal, 1 ,0 ,"), post);
  }
}
