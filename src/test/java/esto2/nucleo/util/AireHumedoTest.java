/*
 * Checks AireHumedo through its properties, which are set and read by index. It covers a state
 * built from two given values, one rebuilt from its index-11 value, one pushed past saturation, a
 * mix of two airs, and the states and indices that must be refused.
 */
package esto2.nucleo.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Aire húmedo: psicrometría a 25 ºC y 50 %, estado por humedad absoluta, mezcla y estados imposibles. */
class AireHumedoTest {

  @Test
  void aire25GradosY50PorCiento() throws Exception {
    AireHumedo a = new AireHumedo(1, 101.325f, 10, 25, 14, 50);
    assertEquals(9.9f, a.get(11), 0.05f);
    assertEquals(17.9f, a.get(12), 0.1f);
    assertEquals(1.18f, a.get(17), 0.005f);
  }

  @Test
  void laHumedadAbsolutaDevuelveLaRelativaYSeCortaEnSaturacion() throws Exception {
    AireHumedo a = new AireHumedo(1, 101.325f, 10, 25, 14, 50);
    AireHumedo b = new AireHumedo();
    // Rebuilding from a's index-11 value gives back 50 at index 14. Setting 30 against 10 exceeds
    // saturation, so index 14 is capped at 100 and index 11 falls to 7.63.
    b.set(10, 25, 11, a.get(11));
    assertEquals(50f, b.get(14), 0.01f);
    b.set(10, 10, 11, 30);
    assertEquals(100f, b.get(14), 0.01f);
    assertEquals(7.63f, b.get(11), 0.05f);
  }

  @Test
  void laMezclaQuedaEntreSusDosAires() throws Exception {
    AireHumedo a = new AireHumedo(1, 101.325f, 10, 25, 14, 50);
    AireHumedo m = new AireHumedo(1, 101.325f, 10, 5, 14, 80);
    float wa = a.get(11), wb = m.get(11);
    // With fraction 0.25 of a, index 11 becomes the weighted mean of the two airs, and index 10
    // must fall between their 5 and 25.
    m.mezclar(a, m, 0.25f);
    assertEquals(0.25f * wa + 0.75f * wb, m.get(11), 1e-3f);
    assertTrue(m.get(10) > 5 && m.get(10) < 25);
    assertEquals(10f, m.get(10), 0.2f);
  }

  @Test
  void seRechazanEstadosEIndicesImposibles() throws Exception {
    Exception e = assertThrows(Exception.class, () -> new AireHumedo(1, 101.325f, 10, 20, 14, 101));
    assertTrue(e.getMessage().startsWith("#Error:"));
    AireHumedo a = new AireHumedo();
    // The failed set keeps the 20 already given at index 10, and reading index 13 throws
    // IllegalArgumentException rather than an '#Error' Exception.
    assertThrows(Exception.class, () -> a.set(10, 20, 12, 15));
    assertEquals(20f, a.get(10));
    assertThrows(IllegalArgumentException.class, () -> a.get(13));
  }
}
