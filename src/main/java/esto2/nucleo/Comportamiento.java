package esto2.nucleo;

import java.util.ArrayList;

/**
 * Comportamiento: valor función de una o varias variables independientes (curvas y tablas).
 */
public abstract class Comportamiento extends ObjetoHijo {

  /** Máximo número de variables independientes admitido. */
  private static final int MAX_VI = 10;

  protected PropiedadInt numeroVariablesIndependientes;
  protected int nVI = 1;

  /** minVI_i y maxVI_i, en el orden de las variables (índice 0 = variable 1). */
  protected ArrayList<Propiedad> minVI = new ArrayList<Propiedad>();
  protected ArrayList<Propiedad> maxVI = new ArrayList<Propiedad>();

  private PropiedadBoolean propiedadExtrapolar;
  protected boolean extrapolar = false;

  /** Separador de los valores en las cadenas de definición. */
  protected char separador = ';';

  public Comportamiento(String nombre) {
    super(nombre);
    addPropiedad(numeroVariablesIndependientes = new PropiedadInt("numeroVariablesIndependientes", "Número de variables independientes", 1));
    numeroVariablesIndependientes.setRango(1, MAX_VI);
    addPropiedad(propiedadExtrapolar = new PropiedadBoolean("extrapolar", "Extrapolar fuera de los límites", false));
    // Sin llamar a actualizarPropiedades: las subclases aún no tienen sus campos.
    crearPropiedadesVI();
  }

  /** Valor del comportamiento para los valores de las variables independientes. */
  public abstract float getValor(float[] variablesIndependientes);

  /**
   * Copia de los valores de las variables independientes, cada uno llevado a su minVI/maxVI (con
   * un mensaje) salvo que se pueda extrapolar; el array del llamador no cambia.
   */
  protected float[] limitarVariables( float [] variablesIndependientes )
  {
    float [] vI = new float[ variablesIndependientes.length ];

    //-- comprobación de límites de las variables...
    for(int v=0;v<variablesIndependientes.length;v++)
    {
      float vi     = variablesIndependientes[v];
      // minVI and maxVI must hold at least as many entries as the values passed in.
      float min_vi = ((PropiedadFloat)minVI.get(v)).getValor();
      float max_vi = ((PropiedadFloat)maxVI.get(v)).getValor();

      // Out-of-range values are clamped to the limit unless extrapolar is set.
      if( vi < min_vi && !extrapolar )
      {
        vI[v] = min_vi;
        System.out.println("@Mensaje: mínimo de variable independiente sobrepasado:\n Comportamiento: "+nombre+
                           "\n Variable Independiente: "+v);
      }
      else if( vi > max_vi && !extrapolar )
      {
        vI[v] = max_vi;
        System.out.println("@Mensaje: máximo de variable independiente sobrepasado:\n Comportamiento: "+nombre+
                           "\n Variable Independiente: "+v);
      }
      else
        vI[v] = vi;
    }

    return( vI );
  }

  @Override
  public void actualizarPropiedades(Propiedad P) {
    if (P == numeroVariablesIndependientes) {
      nVI = numeroVariablesIndependientes.getValor();
      crearPropiedadesVI();
    } else if (P == propiedadExtrapolar)
      extrapolar = propiedadExtrapolar.getValor();
  }

  /**
   * Crea de nuevo nombreVI_i, minVI_i y maxVI_i para i = 1..nVI; las de variables por encima de
   * nVI que quedaran de antes se marcan desactivadas.
   */
  private void crearPropiedadesVI() {
    minVI.clear();
    maxVI.clear();
    for (int i = 1; i <= nVI; i++) {
      PropiedadFloat min = new PropiedadFloat("minVI_" + i, "Mínimo de la variable independiente " + i, -Float.MAX_VALUE, "0.00");
      PropiedadFloat max = new PropiedadFloat("maxVI_" + i, "Máximo de la variable independiente " + i, Float.MAX_VALUE, "0.00");
      addPropiedad(new PropiedadString("nombreVI_" + i, "Nombre de la variable independiente " + i, ""));
      addPropiedad(min);
      addPropiedad(max);
      minVI.add(min);
      maxVI.add(max);
    }
    for (int i = nVI + 1; getPropiedad("nombreVI_" + i) != null; i++) {
      getPropiedad("nombreVI_" + i).setEstado(Propiedad.DESACTIVADO);
      getPropiedad("minVI_" + i).setEstado(Propiedad.DESACTIVADO);
      getPropiedad("maxVI_" + i).setEstado(Propiedad.DESACTIVADO);
    }
  }
}
