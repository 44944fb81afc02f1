/*
 * Evaluates a curve of the form c0 + Σ c_k·Π x_v^e_kv over the independent variables passed to
 * getValor. Changing the coefficients or exponents property re-parses its text into _coeficientes
 * or _exponentes through actualizarPropiedades, so both must have been set before checkPropiedades
 * or getValor reads the arrays. checkPropiedades requires one more coefficient than exponent
 * groups. getValor uses the first coefficient as a constant and multiplies each later one by the
 * product its exponent group describes.
 */
package esto2.edificios.FC;

import esto2.nucleo.Comportamiento;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadString;

public class CurvaComportamiento extends Comportamiento
{
  protected PropiedadString coeficientes;
  protected PropiedadString exponentes;

  /**
   * Parsed copies of the two properties: _coeficientes[0] is the constant term, and
   * _coeficientes[k] multiplies the term whose exponents are in _exponentes[k-1].
   */
  protected float[] _coeficientes;
  protected String [] _exponentes;
  /**
   * Splits one exponent group into one exponent per independent variable, so "0/1/0" gives 0, 1
   * and 0 for variables 1 to 3.
   */
  char separadorExponentes = '/';

  //---------------------------------------------------------------------------
  public CurvaComportamiento(String nombre)
  {
    super(nombre);
    addPropiedad( coeficientes =   new PropiedadString( "coeficientes"   , "Coeficientes de la ecuación" , ""     ) );
    addPropiedad( exponentes   =   new PropiedadString( "exponentes"     , "Exponentes de los miembros"   , ""     ) );
  }
  //---------------------------------------------------------------------------
  @Override
  public void actualizarPropiedades(Propiedad P)
  {
    super.actualizarPropiedades( P );

    // Only the property that changed is re-parsed; the other array keeps its earlier contents.
    if( P == coeficientes )
      extraeCoeficientes();

    else if( P == exponentes )
      extraeExponentes();
  }
  //---------------------------------------------------------------------------
  protected void extraeCoeficientes()
  {
    // An empty or non-numeric field makes Float.parseFloat throw NumberFormatException. The new
    // array is already assigned by then, so its fields after the bad one stay 0. Whitespace around
    // a field is accepted.
    String [] campos = coeficientes.getValor().split( String.valueOf(separador) );
    _coeficientes = new float[ campos.length ];

    for( int i=0;i<campos.length;i++)
    {
      _coeficientes[i] = Float.parseFloat( campos[i] );
    }
  }
  //---------------------------------------------------------------------------
  protected void extraeExponentes()
  {
    // Groups are kept as raw text, surrounding spaces included; getValor splits and parses them on
    // every call, and Float.parseFloat ignores those spaces.
    String [] campos = exponentes.getValor().split( String.valueOf(separador) );
    _exponentes = new String [ campos.length ];

    for( int i=0;i<campos.length;i++)
    {
      _exponentes[i] = campos[i];
    }
  }
  //---------------------------------------------------------------------------
  public int checkPropiedades()
  {
    int numErrores = 0;

    // Either array is still null here if its property was never changed, and reading its length
    // then throws a NullPointerException.
    if( _coeficientes.length != _exponentes.length+1 )
    {
      System.out.println("Número de coeficientes/exponentes erróneo. Curva: "+nombre );
      ++numErrores;
    }
    return( numErrores );
  }
  //----------------------------------------------------------------------------
  @Override
  public float getValor( float [] variablesIndependientes )
  {
    float valor = 0;

    int     nv = numeroVariablesIndependientes.getValor();
    int     nc = _coeficientes.length;
    // The inputs go through the inherited limitarVariables first, and only its result is used
    // below.
    float [] vI = limitarVariables( variablesIndependientes );

    // An empty _coeficientes array makes this index throw.
    valor = _coeficientes[0];

    for( int c=1;c<nc;c++)
    {
      // Example: coefficients 1, 0.5 and 0.5, exponent groups "1/0" and "0/2", two variables and
      // limited inputs 2 and 3 give 1 + 0.5·2¹·3⁰ + 0.5·2⁰·3² = 6.5.
      String [] n = _exponentes[c-1].split( String.valueOf(separadorExponentes) );

      // A group whose exponent count differs from the number of variables is skipped after a
      // message, so its coefficient adds nothing and the call still returns a value.
      if( n.length == nv )
      {
        float valorVI = 1;
        for(int v=0;v<nv;v++)
        {
          float _n = Float.parseFloat(n[v]);
          // Math.pow works in double, and the compound assignment narrows the product to float; a
          // zero input with a negative exponent gives infinity.
          valorVI *= Math.pow( vI[v], _n );
        }
        valor += _coeficientes[c]*valorVI;
      }
      else
      {
      System.out.println("@ERROR: nº de exponentes/coeficientes no correctos. Curva: "+nombre );
      }
    }
    return( valor );
  }
  //---------------------------------------------------------------------------
  public static void main(String [] args)
  {
    try
    {
      // Builds a three-variable curve from property strings and prints one evaluation;
      // checkPropiedades is not called, so the count rule is not applied here.
      CurvaComportamiento C1 = new CurvaComportamiento("C1");

      C1.setPropiedad( "numeroVariablesIndependientes" , "3"        );

      C1.setPropiedad( "nombreVI_1"  , "FCP"  );
      C1.setPropiedad( "nombreVI_2"  , "FCP2" );
      C1.setPropiedad( "minVI_1"  , "21" );
      C1.setPropiedad( "coeficientes", "1.0; 0.5 ;0.5;0.5"   );

      C1.setPropiedad( "exponentes"  ,"-.8/0.7/0 ; 0/1/0 ; 0/0/2" );

      float []variablesIndependientes = { 20 , 30 , 25 };

      float valor = C1.getValor( variablesIndependientes );
      System.out.println("Valor="+valor);
    }
    catch( Exception e )
    {
      System.out.println( e.getMessage() );
    }
  }
}
