/*
 * Builds a lookup table for the base class from text properties. Setting
 * numeroVariablesIndependientes creates one valoresVI_n string property per independent variable
 * plus one valoresVD property, and setting each of those parses its field list into a level of the
 * Raiz tree. Independent levels are stacked in the order they are set, and the dependent values
 * are attached through addNivelDependiente. define(ArrayList) rebuilds the whole tree from a list
 * of such strings. actualizarPropiedades finds the strings through the layout of
 * cadenasDefinicion: independent strings first, the dependent one at index nVI.
 */
package esto2.edificios.FC;

import esto2.nucleo.Nudo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadString;

import java.util.ArrayList;

public class TablaComportamiento extends TablaComportamiento_Base
{
  //-------------------------------------------------------------------------------
  public TablaComportamiento( String nombre )
  {
    super(nombre);
    definidaNiveles = true;
  }
  //-------------------------------------------------------------------------------
  @Override
  public void actualizarPropiedades(Propiedad P)
  {
    super.actualizarPropiedades( P );

    // Branches are tested in order. A variable-count change rebuilds the properties through
    // inicia, using nVI as it stands then. Otherwise the property is matched by its toString text,
    // and for valoresVD the string is read from index nVI, where inicia places it.
    if( P == numeroVariablesIndependientes )
      inicia();

    else if( P.toString().contains("valoresVD") )
      addNivelDependiente( cadenasDefinicion.get(nVI).getValorString() );
      
    else if( P.toString().contains("valoresVI_") )
    {
      boolean encontrado = false;
      // Only the first nVI entries are independent strings, and the changed one is found by
      // reference. Each match appends a new independent level at once.
      for( int n=0; n<nVI && !encontrado; n++ )
      {
        PropiedadString PS = (PropiedadString)cadenasDefinicion.get(n);

        if( P == PS )
        {
          // A parse failure is reported by the String helper, and its false result is dropped
          // here.
          addNivelIndependiente( PS.getValor() );
          encontrado = false;
        }
      }
    }
  }
  //-------------------------------------------------------------------------------
  public int checkPropiedades()
  {
    int numErrores = 0;

    // The loop bound reads the property directly rather than nVI.
    for(int i=0;i<numeroVariablesIndependientes.getValor();i++)
    {
      if( !checkVariableIndependiente(i) )
        ++numErrores;
    }

    if( !checkVariableDependiente() )
      ++numErrores;
      
    // With the two checks in this class, which both return true, the count is 0 and define()
    // always runs; a subclass override that fails a check skips it.
    if( numErrores == 0 )
      define();

    return( numErrores );
  }
  //---------------------------------------------------------------------------
  protected void inicia()
  {
    // Clearing first means a second count change rebuilds the list from index 0, keeping the
    // independent strings at 0..nVI-1 and the dependent one at nVI.
    cadenasDefinicion.clear();

    for( int i=0;i<nVI;i++ )
    {
      String nombrePropiedad = "valoresVI_"+String.valueOf(i+1);
      String etiqueta        = nombrePropiedad;
      String valorDefecto    = "";
      Propiedad P;

      cadenasDefinicion.add( P = new PropiedadString( nombrePropiedad , etiqueta , valorDefecto ) );
      addPropiedad(P);
    }

    String nombrePropiedad = "valoresVD";
    String etiqueta        = nombrePropiedad;
    String valorDefecto    = "";
    Propiedad P;
    cadenasDefinicion.add( P = new PropiedadString( nombrePropiedad , etiqueta , valorDefecto ) );
    addPropiedad(P);
  }
  //---------------------------------------------------------------------------
  @Override
  protected boolean define( ArrayList<String> cadenasValores )
  {
    // Rebuilds the tree from a fresh root. All strings but the last become independent levels in
    // list order, and the last becomes the dependent level. An empty list throws on get(-1) and
    // returns false. A malformed string prints an error in its String helper, whose false result
    // makes this return false too.
    boolean correcto = true;

    try
    {
      // Replacing the root discards every level added earlier through property changes.
      Raiz = new Nudo( 0f );

      // On booleans, &= evaluates its right side every time, so a bad string does not stop later
      // levels from being added.
      for(int i=0;i<cadenasValores.size()-1;i++)
        correcto &= addNivelIndependiente( cadenasValores.get(i) );

      correcto &= addNivelDependiente( cadenasValores.get( cadenasValores.size()-1 ) );
    }
    catch(Exception E )
    {
      correcto = false;
    }

    return( correcto );
  }
  //---------------------------------------------------------------------------
  protected void addNivelIndependiente( float [] valores )
  {
    // The new level's number is the level total the root reports before the add, so successive
    // calls stack levels in call order.
    int numNivel = Raiz.getNivelesTotales();
    Raiz.addNivelIndependiente( numNivel , valores );
  }
  //---------------------------------------------------------------------------
  protected void addNivelDependiente( float [] valores )
  {
    Raiz.addNivelDependiente( valores );
  }
  //---------------------------------------------------------------------------
  protected boolean addNivelIndependiente( String cadenaValores )
  {
    boolean correcto = true;

    try
    {
      // Every field is parsed before the tree is touched, so a bad field adds nothing. Fields with
      // surrounding spaces parse because Float.parseFloat trims them, and exceptions thrown by
      // Raiz are caught here with the same message.
      String []campos = cadenaValores.split(String.valueOf(separador));
      float []valores = new float[campos.length];

      for(int i=0;i<campos.length;i++)
        valores[i] = Float.parseFloat( campos[i] );

      addNivelIndependiente( valores );
    }
    catch(Exception E )
    {
    correcto = false;
    System.out.println("#ERROR: agregando nivel indepediente.");
    }

    return( correcto );
  }
  //---------------------------------------------------------------------------
  protected boolean addNivelDependiente( String cadenaValores )
  {
    boolean correcto = true;

    try
    {
      // Uses the same parsing as the independent helper; the whole float array goes to Raiz as
      // dependent values, in the order written.
      String []campos = cadenaValores.split(String.valueOf(separador));
      float []valores = new float[campos.length];

      for(int i=0;i<campos.length;i++)
        valores[i] = Float.parseFloat( campos[i] );

      addNivelDependiente( valores );
    }
    catch(Exception E )
    {
      correcto = false;
      System.out.println("#ERROR: agregando nivel indepediente.");
    }

    return( correcto );
  }
  //---------------------------------------------------------------------------
  protected boolean checkVariableIndependiente( int v )
  {
    // Returns true for every index, so on its own it never adds an error.
    return( true );
  }
  //---------------------------------------------------------------------------
  protected boolean checkVariableDependiente( )
  {
    return( true );
  }
  //---------------------------------------------------------------------------
  public static void main( String []args )
  {
    try
    {
      // Declares two independent variables with two values each and four dependent values, one per
      // pair of independent values. It then calls define() and queries one point.
      TablaComportamiento T = new TablaComportamiento( "Prueba1" );

      T.setPropiedad( "numeroVariablesIndependientes" , "2");

      T.setPropiedad( "valoresVI_1"                   , "15.0 ; 17.0 ");
      T.setPropiedad( "minVI_1"                       , "16"           );
      T.setPropiedad( "valoresVI_2"                   , "19.0 ; 21.0 ");
      T.setPropiedad( "valoresVD"                     , "  1519 ;  1521 ;  1719; 1721 ");
      T.define();

      System.out.println("valor de (31,26):  "+T.getValor( new float[] { 15 , 20 } ) );
    }
    catch( Exception e )
    {
      System.out.println( e.getMessage() );
    }
  }
}
