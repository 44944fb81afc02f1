package esto2.nucleo;

import java.util.ArrayList;

/**
 * Objeto del árbol de un proyecto, con propiedades editables por órdenes, variables horarias y
 * las fases de la simulación, que redefinen las subclases.
 */
public class ObjetoHijo {

  protected String nombre;
  protected Contenedor padre = null;
  protected ArrayList<Propiedad> propiedades = new ArrayList<Propiedad>();
  protected ArrayList<Variable> variables = new ArrayList<Variable>();

  /** Periodo único de todas las simulaciones: 8760 horas desde el 1 de enero. */
  private static final Periodo PERIODO = new Periodo();

  public ObjetoHijo(String nombre) { this.nombre = nombre; }

  public String toString() { return nombre; }

  public Contenedor getPadre() { return padre; }

  /** Proyecto raíz al que pertenece el objeto, o null si aún no está en ninguno. */
  public Proyecto getProyecto() { return padre == null ? null : padre.getProyecto(); }

  /** Un ObjetoHijo no tiene hijos. */
  public void addObjeto(ObjetoHijo objeto) {
    System.out.println("#Error: El objeto: " + nombre + " no puede contener objetos hijo");
  }

  /** Añade una propiedad; si ya hay una con su nombre la sustituye en su lugar. */
  public void addPropiedad(Propiedad propiedad) {
    for (int i = 0; i < propiedades.size(); i++)
      if (propiedades.get(i).toString().equals(propiedad.toString())) { propiedades.set(i, propiedad); return; }
    propiedades.add(propiedad);
  }

  public Propiedad getPropiedad(String nombrePropiedad) {
    for (Propiedad p : propiedades) if (p.toString().equals(nombrePropiedad)) return p;
    return null;
  }

  /**
   * Fija una propiedad desde un texto y avisa al objeto con actualizarPropiedades.
   * Si la propiedad no existe o el valor no es válido lanza una excepción "#Error:" y nada cambia.
   */
  public void setPropiedad(String nombrePropiedad, String valor) throws Exception {
    Propiedad propiedad = getPropiedad(nombrePropiedad);
    if (propiedad == null)
      throw new Exception("#Error: El objeto: " + nombre + " no tiene la propiedad: " + nombrePropiedad);
    propiedad.setValorString(valor, this);
    propiedad.setEstado(Propiedad.MODIFICADO);
    actualizarPropiedades(propiedad);
  }

  public void addVariable(Variable variable) { variables.add(variable); }

  public Variable getVariable(String nombreVariable) {
    for (Variable v : variables) if (v.toString().equals(nombreVariable)) return v;
    return null;
  }

  public static Periodo getPeriodo() { return PERIODO; }

  /** Se llama cada vez que cambia una propiedad. */
  public void actualizarPropiedades(Propiedad propiedad) {}

  /** El programa de consola no tiene vistas que refrescar. */
  public void actualizarVistas() {}

  public boolean preSimulacion() { return true; }

  public void preInstante(Instante t) {}

  /** Una iteración del instante; devuelve true si el objeto ha convergido. */
  public boolean simular(Instante t) { return true; }

  public void postInstante(Instante t) {}

  public void postSimulacion() {}

  /** Cuenta y avisa de las propiedades con su valor fuera de rango. */
  public int checkPropiedades() {
    int nErrores = 0;
    for (Propiedad p : propiedades) {
      String error = p.getEstado() == Propiedad.DESACTIVADO ? null : p.fueraDeRango();
      if (error != null) {
        System.out.println(error + " (objeto: " + nombre + ")");
        nErrores++;
      }
    }
    return nErrores;
  }

  /**
   * Órdenes genéricas: sin campos muestra el objeto; "propiedad=valor" la fija.
   * @return 1 si se ha hecho, -1 si ha fallado, 0 si la orden no es de este objeto.
   */
  public int procesarOrden(Orden orden) {
    if (orden.getNCampos() == 0) { mostrar(); return 1; }
    if (orden.getNCampos() == 2 && getPropiedad(orden.getCampo(0)) != null) {
      try { setPropiedad(orden.getCampo(0), orden.getCampo(1)); return 1; }
      catch (Exception e) { System.out.println(e.getMessage()); return -1; }
    }
    return 0;
  }

  public void mostrar() {
    System.out.println(getClass().getSimpleName() + ": " + nombre);
    for (Propiedad p : propiedades)
      System.out.println("   " + p + " = " + p.getValorString() + "   (" + p.getEtiqueta() + ")"
          + (p.getEstado() == Propiedad.DESACTIVADO ? "   [desactivada]" : ""));
    if (!variables.isEmpty()) System.out.println("   Variables: " + variables);
  }
}
