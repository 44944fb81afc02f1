/*
 * Drives a project through text orders as the start-up passes them, and checks both their return
 * codes and the text they print, which DatosPrueba.salida captures. The codes seen here are 1 for
 * an order carried out, 0 for a property the target lacks, and -1 for a refused nuevoObjeto. Most
 * tests start from conCaldera, a Sistemas container holding the boiler Caldera1. The last test
 * instead runs Esto2.main on a file of orders and expects it to keep going after errors.
 */
package esto2.nucleo;

import static esto2.DatosPrueba.orden;
import static esto2.DatosPrueba.salida;
import static org.junit.jupiter.api.Assertions.*;

import esto2.DatosPrueba;
import esto2.edificios.ProyectoEdificio;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Las órdenes del proyecto, tal como las pasa el arranque. */
class OrdenesTest {

  /**
   * Each test gets a new empty folder, where it writes its input files and from which
   * DatosPrueba.proyecto builds the project.
   */
  @TempDir Path dir;

  private ProyectoEdificio conCaldera() {
    ProyectoEdificio p = DatosPrueba.proyecto(dir);
    assertEquals(1, orden(p, "nuevoObjeto(Contenedor, Proyecto, Sistemas)"));
    assertEquals(1, orden(p, "nuevoObjeto(EQ_Caldera, Sistemas, Caldera1)"));
    return p;
  }

  @Test
  void ayudaMuestraLasOrdenes() {
    ProyectoEdificio p = new ProyectoEdificio("Proyecto");
    String s = salida(() -> orden(p, "ayuda"));
    assertTrue(s.contains("Proyecto>simular(localidad)"));
    assertTrue(s.contains("Proyecto>comprobar"));
  }

  @Test
  void nuevoObjetoCreaYMuestraElArbol() {
    ProyectoEdificio p = conCaldera();
    assertTrue(p.findDescendiente("Caldera1").getPadre() == p.findDescendiente("Sistemas"));
    // An order with a target and nothing after '>' prints that object: for the project its
    // children, for the boiler its properties with defaults such as capNom 4.00.
    String arbol = salida(() -> orden(p, "Proyecto>"));
    assertTrue(arbol.contains("Hijo: Sistemas (Contenedor)"));
    String caldera = salida(() -> orden(p, "Caldera1>"));
    assertTrue(caldera.contains("EQ_Caldera: Caldera1"));
    assertTrue(caldera.contains("capNom = 4.00"));
  }

  @Test
  void nuevoObjetoErroneoNoCreaNada() {
    ProyectoEdificio p = conCaldera();
    // The cases are an unknown parent, a parent that is a boiler rather than a container, a name
    // already in use, an unknown class and a missing argument.
    String[] malas = {"nuevoObjeto(Contenedor, NoExiste, A)", "nuevoObjeto(Contenedor, Caldera1, A)",
        "nuevoObjeto(Contenedor, Proyecto, Caldera1)", "nuevoObjeto(Inventado, Proyecto, A)",
        "nuevoObjeto(Contenedor, A)"};
    for (String mala : malas) {
      String s = salida(() -> assertEquals(-1, orden(p, mala)));
      assertTrue(s.contains("Error"), mala);
      assertNull(p.findDescendiente("A"), mala);
    }
    // Only Sistemas sits directly under the project, so none of the failed orders left a partial
    // object behind.
    assertEquals(1, p.nHijos());
  }

  @Test
  void ordenesDePropiedades() {
    ProyectoEdificio p = conCaldera();
    orden(p, "nuevoObjeto(TipoEnergia, Proyecto, Electricidad)");
    ObjetoHijo caldera = p.findDescendiente("Caldera1");
    assertEquals(1, orden(p, "Caldera1>capNom=5.5"));
    assertEquals("5.50", caldera.getPropiedad("capNom").getValorString());
    assertEquals(1, orden(p, "Caldera1>tipoEnergia=Electricidad"));
    assertEquals("Electricidad", caldera.getPropiedad("tipoEnergia").getValorString());
    // Sistemas exists but is a Contenedor, and Nadie does not exist; both print an error and keep
    // the earlier reference to Electricidad.
    assertTrue(salida(() -> orden(p, "Caldera1>tipoEnergia=Sistemas")).startsWith("#Error:"));
    assertTrue(salida(() -> orden(p, "Caldera1>tipoEnergia=Nadie")).startsWith("#Error:"));
    assertEquals("Electricidad", caldera.getPropiedad("tipoEnergia").getValorString());

    orden(p, "nuevoObjeto(SIS_MULTIZONA_ED2, Proyecto, ED2)");
    assertEquals(1, orden(p, "ED2>multiplicador=3"));
    assertTrue(salida(() -> orden(p, "ED2>multiplicador=0")).startsWith("#Error:"));
    assertEquals("3", p.findDescendiente("ED2").getPropiedad("multiplicador").getValorString());
    // recuperacionCalor accepts both 1 and the text 'No tiene', but refuses text that is not one
    // of its options.
    assertEquals(1, orden(p, "ED2>recuperacionCalor=1"));
    assertEquals(1, orden(p, "ED2>recuperacionCalor=No tiene"));
    assertEquals("No tiene", p.findDescendiente("ED2").getPropiedad("recuperacionCalor").getValorString());
    assertTrue(salida(() -> orden(p, "ED2>recuperacionCalor=Tal vez")).startsWith("#Error:"));
    // With no target, the property is set on the project itself.
    assertEquals(1, orden(p, "pathSalida=otra"));
    assertEquals("otra", p.getPropiedad("pathSalida").getValorString());
    // The call returns 0 for a property the boiler does not have.
    assertEquals(0, orden(p, "Caldera1>noExiste=1"));
  }

  @Test
  void elConsumoSigueALaCapacidadHastaQueSeTeclea() {
    ProyectoEdificio p = DatosPrueba.proyecto(dir);
    orden(p, "nuevoObjeto(EQ_CalefaccionElectrica, Proyecto, CE)");
    ObjetoHijo ce = p.findDescendiente("CE");
    orden(p, "CE>capNom=3");
    // conNom follows capNom (3 gives 3.00) until it is typed; after that, capNom=6 leaves it at
    // 1.00.
    assertEquals("3.00", ce.getPropiedad("conNom").getValorString());
    orden(p, "CE>conNom=1");
    orden(p, "CE>capNom=6");
    assertEquals("1.00", ce.getPropiedad("conNom").getValorString());
  }

  @Test
  void comprobarCuentaLosErroresDelArbol() {
    ProyectoEdificio p = conCaldera();
    // The tree as created fails five checks; comprobar returns that count and also prints it.
    String s = salida(() -> assertEquals(5, p.comprobar()));
    assertTrue(s.contains("Comprobaci\u00f3n terminada con 5 error(es)"));
  }

  @Test
  void escribirHoraMuestraCadaHoraAlSimular() throws Exception {
    // The weather file has the same pair, 10 and 50, at every hour, and altitude 0.
    DatosPrueba.escribirClimed(dir.resolve("c.met"), 0, h -> new float[] {10, 50});
    ProyectoEdificio p = DatosPrueba.proyecto(dir);
    orden(p, "nuevoObjeto(Meteo_Climed, Proyecto, Clima, c.met)");
    assertEquals(1, orden(p, "Proyecto>escribirHora=true"));
    String s = salida(() -> orden(p, "Proyecto>simular(Clima)"));
    // The last simulated hour appears in the output because escribirHora is on.
    assertTrue(s.contains("31/12/0000 23:00"));
    assertTrue(s.contains("__SIMULACION FINALIZADA__"));
  }

  @Test
  void elArranqueSigueTrasUnaOrdenErronea() throws Exception {
    Path ordenes = dir.resolve("ordenes.txt");
    // A blank line, an unknown order and simular(C1), which names a boiler, come before an
    // ordinary property order.
    Files.write(ordenes, List.of("nuevoObjeto(EQ_Caldera, Proyecto, C1)", "", "desconocida(1)",
        "simular(C1)", "C1>capNom=7"));
    String s = salida(() -> Esto2.main(new String[] {ordenes.toString()}));
    assertTrue(s.contains("#Error: Orden no reconocida: desconocida(1)"));
    // The failed cast inside simular is printed instead of ending the run, and the later capNom
    // order is still recognised.
    assertTrue(s.contains("cannot be cast"));
    assertFalse(s.contains("no reconocida: C1>capNom=7"));
  }
}
