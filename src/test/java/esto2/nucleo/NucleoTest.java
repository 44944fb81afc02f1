/*
 * Checks the core types one rule at a time, with no files and no start-up: how an order line
 * splits into fields and is routed through a project tree, how a float property keeps its range
 * and follows its default, how a reference property turns a name into an object of one class, and
 * how an hourly variable and the time cursor add up over a year. Each test builds its own objects,
 * so no state passes between tests.
 */
package esto2.nucleo;

import static org.junit.jupiter.api.Assertions.*;

import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import org.junit.jupiter.api.Test;

/** Reglas del núcleo: órdenes, rangos, valores por defecto, referencias, variables y tiempo. */
class NucleoTest {

  @Test
  void laOrdenSeCortaPorSusSeparadores() {
    // The text after '=' stays one field with its inner spaces and semicolons, so there are three
    // fields: target, property and value.
    Orden o = new Orden("C1>coeficientes = 1.0; 0.5 ;0.5");
    assertEquals(3, o.getNCampos());
    assertEquals("1.0; 0.5 ;0.5", o.getCampo(2));
    // The target, the order name and three arguments make five fields, and field 1 is the order
    // name.
    Orden n = new Orden("Proyecto>nuevoObjeto(EQ_Caldera, Sistemas, Caldera1)");
    assertEquals(5, n.getNCampos());
    assertTrue(n.igualCampo(1, "nuevoObjeto"));
    assertFalse(n.testNCampos(4));
  }

  @Test
  void lasOrdenesSeEncaminanAlObjetoNombrado() {
    ProyectoEdificio p = new ProyectoEdificio("Proyecto");
    p.procesarOrden(new Orden("Proyecto>nuevoObjeto(Contenedor, Proyecto, A)"));
    // This order has no 'Proyecto>' prefix, yet Gas is still created under A, as the next two
    // assertions show.
    p.procesarOrden(new Orden("nuevoObjeto(TipoEnergia, A, Gas)"));
    assertEquals(1, p.procesarOrden(new Orden("Gas>energiaPrimaria_kWh=1.2")));
    assertEquals(1.2f, ((TipoEnergia) p.findDescendiente("Gas")).getEnergiaPrimaria_kWh());
    // When no object carries the target name, the call returns 0.
    assertEquals(0, p.procesarOrden(new Orden("Nadie>x=1")));
  }

  @Test
  void unValorFueraDeRangoSeRechazaYSeCuenta() throws Exception {
    ObjetoHijo o = new ObjetoHijo("O");
    PropiedadFloat f = new PropiedadFloat("f", "F", 1f, "0.00");
    f.setRango(0f, 10f);
    o.addPropiedad(f);
    Exception e = assertThrows(Exception.class, () -> o.setPropiedad("f", "11"));
    assertTrue(e.getMessage().startsWith("#Error:"));
    assertThrows(Exception.class, () -> o.setPropiedad("f", "uno"));
    assertEquals(1f, f.getValor());
    assertEquals(0, o.checkPropiedades());
    // set stores -1 without the range check that setPropiedad applies, so only checkPropiedades
    // finds it, and a DESACTIVADO property is left out of that count.
    f.set(-1f);
    assertEquals(1, o.checkPropiedades());
    f.setEstado(Propiedad.DESACTIVADO);
    assertEquals(0, o.checkPropiedades());
  }

  @Test
  void elDefectoSigueHastaQueSeTeclea() throws Exception {
    ObjetoHijo o = new ObjetoHijo("O");
    PropiedadFloat f = new PropiedadFloat("f", "F", 1f, "0.0");
    o.addPropiedad(f);
    f.setValorDefecto(2f);
    assertEquals(2f, f.getValor());
    // Once a value is typed, the property stops following its default: 3 is taken only when
    // valorDefecto() is called.
    o.setPropiedad("f", "5");
    f.setValorDefecto(3f);
    assertEquals(5f, f.getValor());
    f.valorDefecto();
    assertEquals(3f, f.getValor());
  }

  @Test
  void laReferenciaExigeSuTipo() throws Exception {
    Proyecto p = new Proyecto("P");
    ObjetoHijo o = new ObjetoHijo("O");
    Contenedor c = new Contenedor("C");
    p.addObjeto(o);
    p.addObjeto(c);
    o.addPropiedad(new PropiedadReferencia("r", "R", null, Contenedor.class));
    o.setPropiedad("r", "C");
    assertSame(c, ((PropiedadReferencia) o.getPropiedad("r")).getValor());
    // O names an ObjetoHijo, not a Contenedor, so it is refused and C stays.
    assertThrows(Exception.class, () -> o.setPropiedad("r", "O"));
    assertEquals("C", o.getPropiedad("r").getValorString());
  }

  @Test
  void totalesDeUnaVariable() {
    VariableFloat v = new VariableFloat("v", ObjetoHijo.getPeriodo(), "POTENCIA", "W");
    Instante t = new Instante();
    // Each hour holds its month number, so a month's total is its hours times the month: up to 28
    // Feb 23:00 that is 744·1 + 672·2 = 2088, and index 10 (November) is 720·11 = 7920.
    for (int i = 0; i < 8760; i++, t.incrementa()) v.setFloat(t, t.getMes());
    assertEquals(31 * 24 * 1 + 28 * 24 * 2, v.getTotal(new Instante(), fecha(2, 28, 23)), 1e-3);
    float[] meses = v.getTotalMeses();
    assertEquals(30 * 24 * 11, meses[10], 1e-3);
    float suma = 0;
    for (float m : meses) suma += m;
    assertEquals(v.getTotal(), suma, 1);
    assertEquals(12f, v.getFloat(fecha(12, 31, 23)));
    v.setFormato("%6.2f");
    assertEquals("  1.00", v.getValorString(new Instante()));
  }

  @Test
  void elInstantePasaDeMesYDeAnyo() {
    Instante t = fecha(1, 31, 23);
    t.incrementa();
    assertEquals(2, t.getMes());
    assertEquals(1, t.getDia());
    assertEquals(0, t.getHora());
    // Hour 744 of the year is the first hour of February.
    assertEquals(31 * 24, ObjetoHijo.getPeriodo().getIndice(t));
    Instante fin = fecha(12, 31, 23);
    fin.incrementa();
    // After its last hour, year 0 rolls over to 0001.
    assertEquals("01/01/0001 00:00", fin.toString());
  }

  private static Instante fecha(int mes, int dia, int hora) {
    Instante t = new Instante();
    t.setFecha(0, mes, dia, hora, 0);
    return t;
  }
}
