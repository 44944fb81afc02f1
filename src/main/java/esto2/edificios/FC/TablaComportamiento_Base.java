package esto2.edificios.FC;

import esto2.nucleo.Comportamiento;
import esto2.nucleo.Nudo;
import esto2.nucleo.Propiedad;

import java.util.ArrayList;

/**
 * Base de las tablas de comportamiento: árbol de valores e interpolación lineal nivel a nivel.
 */
public abstract class TablaComportamiento_Base extends Comportamiento
{
  protected Nudo Raiz = new Nudo( 0f );
  /** Propiedades cuyo texto define la tabla, en el orden en que se pasan a define(ArrayList). */
  protected ArrayList<Propiedad> cadenasDefinicion = new ArrayList<Propiedad>();
  protected boolean definidaNiveles = false;

  //---------------------------------------------------------------------------
  public TablaComportamiento_Base( String nombre )
  {
    super( nombre );
  }
  //---------------------------------------------------------------------------
  /** Define la tabla con el texto de cada propiedad de cadenasDefinicion. */
  public boolean define()
  {
    ArrayList<String> cadenas = new ArrayList<String>();
    for( Propiedad P : cadenasDefinicion )
      cadenas.add( P.getValorString() );

    return( define( cadenas ) );
  }
  //---------------------------------------------------------------------------
  protected abstract boolean define( ArrayList<String> cadenasValores );
  //---------------------------------------------------------------------------
  @Override
  public float getValor( float [] variablesIndependientes )
  {
    return( interpolar( Raiz, limitarVariables( variablesIndependientes ), 0 ) );
  }
  //---------------------------------------------------------------------------
  /**
   * Valor bajo el nudo N para la variable del nivel dado: interpola linealmente entre los dos
   * hijos vecinos; fuera de sus valores toma el del extremo, o la recta de los dos extremos si
   * se extrapola.
   */
  private float interpolar( Nudo N, float [] vI, int nivel )
  {
    int nh = N.getNHijos();

    if( nh == 0 )
      return( N.getValorDependiente() );

    if( nh == 1 )
      return( interpolar( N.getHijo(0), vI, nivel+1 ) );

    float x = vI[nivel];
    int   k;   // tramo: entre los hijos k y k+1

    if( x <= N.getHijo(0).getValor() )
    {
      if( !extrapolar )
        return( interpolar( N.getHijo(0), vI, nivel+1 ) );
      k = 0;
    }
    else if( x >= N.getHijo(nh-1).getValor() )
    {
      if( !extrapolar )
        return( interpolar( N.getHijo(nh-1), vI, nivel+1 ) );
      k = nh-2;
    }
    else
    {
      k = 0;
      while( x > N.getHijo(k+1).getValor() )
        k++;
    }

    float x0 = N.getHijo(k).getValor();
    float x1 = N.getHijo(k+1).getValor();
    float y0 = interpolar( N.getHijo(k)  , vI, nivel+1 );
    float y1 = interpolar( N.getHijo(k+1), vI, nivel+1 );

    return( y0 + (y1-y0)*(x-x0)/(x1-x0) );
  }
}
