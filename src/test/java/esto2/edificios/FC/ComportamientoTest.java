/*
 * Tests behaviour curves and tables. A curve is a constant plus one coefficient per exponent
 * group, each group a product of powers of the variables. A table interpolates between grid points
 * listed in valoresVD, with the last variable varying fastest, and values clipped to a minimum or
 * maximum print a warning.
 */
package esto2.edificios.FC;

import static org.junit.jupiter.api.Assertions.*;

import esto2.DatosPrueba;
import esto2.edificios.ProyectoEdificio;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Curvas y tablas de comportamiento: los valores de los main, recorte, interpolación y extrapolación. */
class ComportamientoTest {

  @Test
  void laCurvaDelMainRecortaLaPrimeraVariable() throws Exception {
    CurvaComportamiento C1 = new CurvaComportamiento("C1");
    C1.setPropiedad("numeroVariablesIndependientes", "3");
    C1.setPropiedad("minVI_1", "21");
    C1.setPropiedad("coeficientes", "1.0; 0.5 ;0.5;0.5");
    C1.setPropiedad("exponentes", "-.8/0.7/0 ; 0/1/0 ; 0/0/2");
    float[] v = new float[1];
    String s = DatosPrueba.salida(() -> v[0] = C1.getValor(new float[] {20, 30, 25}));
    // x1 = 20 is raised to the minimum 21: 1 + 0.5·21^-0.8·30^0.7 + 0.5·30 + 0.5·25² ≈ 1 + 0.474 +
    // 15 + 312.5 = 328.97.
    assertEquals(328.97f, v[0], 0.01f);
    assertTrue(s.contains("mínimo de variable independiente sobrepasado") && s.contains("Variable Independiente: 0"), s);
  }

  @Test
  void laTablaDelMainDa1620() throws Exception {
    TablaComportamiento T = new TablaComportamiento("Prueba1");
    T.setPropiedad("numeroVariablesIndependientes", "2");
    T.setPropiedad("valoresVI_1", "15.0 ; 17.0 ");
    T.setPropiedad("minVI_1", "16");
    T.setPropiedad("valoresVI_2", "19.0 ; 21.0 ");
    T.setPropiedad("valoresVD", "  1519 ;  1521 ;  1719; 1721 ");
    assertTrue(T.define());
    float[] v = new float[1];
    String s = DatosPrueba.salida(() -> v[0] = T.getValor(new float[] {15, 20}));
    // x1 = 15 is raised to 16, halfway between 15 and 17, and 20 is halfway between 19 and 21, so
    // the result is the mean of the four corners, 1620.
    assertEquals(1620f, v[0]);
    assertTrue(s.contains("Variable Independiente: 0"), s);
  }

  @Test
  void unaCurvaCreadaPorOrdenesSeEvaluaYSeComprueba(@TempDir Path dir) {
    ProyectoEdificio p = DatosPrueba.proyecto(dir);
    assertEquals(1, DatosPrueba.orden(p, "Proyecto>nuevoObjeto(CurvaComportamiento, Proyecto, C1)"));
    DatosPrueba.orden(p, "C1>numeroVariablesIndependientes=2");
    DatosPrueba.orden(p, "C1>coeficientes=1;2");
    DatosPrueba.orden(p, "C1>exponentes=2/1");
    CurvaComportamiento c = (CurvaComportamiento) p.findDescendiente("C1");
    // 1 + 2 · 3² · 4 = 73.
    assertEquals(73f, c.getValor(new float[] {3, 4}), 1e-4f);
    // Two exponent groups need three coefficients but only two are given, so comprobar prints the
    // mismatch.
    DatosPrueba.orden(p, "C1>exponentes=2/1;1/1");
    String s = DatosPrueba.salida(() -> DatosPrueba.orden(p, "comprobar"));
    assertTrue(s.contains("Número de coeficientes/exponentes erróneo. Curva: C1"), s);
  }

  /** Tabla de x + 100·y con x en 0, 10, 20 e y en 0, 1. */
  private static TablaComportamiento tabla() throws Exception {
    TablaComportamiento T = new TablaComportamiento("T2");
    T.setPropiedad("numeroVariablesIndependientes", "2");
    T.setPropiedad("valoresVI_1", "0;10;20");
    T.setPropiedad("valoresVI_2", "0;1");
    T.setPropiedad("valoresVD", "0;100;10;110;20;120");
    return T;
  }

  @Test
  void laTablaInterpolaEnSuTramoYFueraTomaElExtremo() throws Exception {
    TablaComportamiento T = tabla();
    assertEquals(40f, T.getValor(new float[] {15, 0.25f}), 1e-4f);
    assertEquals(120f, T.getValor(new float[] {30, 2}), 1e-4f);
    // Outside the grid each variable takes the nearest edge: (30, 2) reads (20, 1) = 120 and (-5,
    // -1) reads (0, 0) = 0.
    assertEquals(0f, T.getValor(new float[] {-5, -1}), 1e-4f);
  }

  @Test
  void laTablaRecortaAlMaximoSalvoQueExtrapole() throws Exception {
    TablaComportamiento T = tabla();
    T.setPropiedad("maxVI_1", "12");
    float[] v = new float[1];
    String s = DatosPrueba.salida(() -> v[0] = T.getValor(new float[] {15, 0.25f}));
    // x1 = 15 is cut to maxVI_1 = 12, giving 12 + 100·0.25 = 37.
    assertEquals(37f, v[0], 1e-4f);
    assertTrue(s.contains("máximo de variable independiente sobrepasado"), s);

    T.setPropiedad("extrapolar", "true");
    assertEquals(40f, T.getValor(new float[] {15, 0.25f}), 1e-4f);
    // With extrapolar the maximum is not applied and the edge segments are extended: 30 + 100·2 =
    // 230 and -5 + 100·(-0.5) = -55.
    assertEquals(230f, T.getValor(new float[] {30, 2}), 1e-4f);
    assertEquals(-55f, T.getValor(new float[] {-5, -0.5f}), 1e-4f);
  }
}
