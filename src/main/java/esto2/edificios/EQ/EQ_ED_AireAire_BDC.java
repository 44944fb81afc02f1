package esto2.edificios.EQ;

import esto2.nucleo.Comportamiento;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.ficheros.FicheroTXT_OUT;

/**
   Equipo de expansión directa aire/aire con Bomba de Calor
   funcionando con ciclo inverso
   
   Modelo de rendimiento definido por curvas
 */
public class EQ_ED_AireAire_BDC extends EQ_ED_AireAire_SF
{	
	/** Capacidad Calefacción nominal*/
	protected PropiedadFloat capCalNom;
	protected PropiedadFloat conCalNom;
	/** Factor de corrección de capacidad de calefacción por    
	 * condiciones internas y externas (T) <br>
	 * Hay que indicar un comportamiento*/
	protected PropiedadReferencia capCal_T;
	protected PropiedadReferencia conCal_T;
	protected PropiedadReferencia conCal_FCP;
	/*Variables para conexion con servicios*/
	protected Comportamiento _capCal_T=null;
	protected Comportamiento _conCal_T=null;
	protected Comportamiento _conCal_FCP=null;

//************* Constructor de la clase ***************
	/** Crea una instancia de la clase 
	    @param nombre Nombre que tomará el objeto
	 */
	public EQ_ED_AireAire_BDC (String nombre)
	{
		super (nombre);
		// Defaults derive from a 4 kW reference: capacity 4 × 1.1 = 4.4 kW and consumption 4.4 /
		// 2.8 ≈ 1.571 kW.
		float capTotDef=4;
		addPropiedad(capCalNom=new PropiedadFloat("capCalNom","Capacidad de calefacción (kW)",capTotDef*1.1f,"0.00"));
		addPropiedad(conCalNom=new PropiedadFloat("conCalNom","Consumo de calefacción nominal (kW)",(capTotDef*1.1f)/2.8f,"0.00"));
		capCalNom.setRango(0.0f,Float.MAX_VALUE);
		conCalNom.setRango(0.0f,Float.MAX_VALUE);		
		addPropiedad(capCal_T = new PropiedadReferencia("capCal_T","Corrección Capacidad Total Calefacción por Temperatura",null,Comportamiento.class));
		addPropiedad(conCal_T= new PropiedadReferencia("conCal_T","Corrección Consumo de Calefacción por Temperatura",null,Comportamiento.class));
		addPropiedad(conCal_FCP= new PropiedadReferencia("conCal_FCP","Corrección Consumo de Calefacción por Carga Parcial",null,Comportamiento.class));
		
	}
	
//******** Métodos de inicialización ***********
	/** Utiliza Propiedades para establecer parámetros propios:<br>
	    -- capCalNom:->valor por defecto de conCalNom<br>
	 *   -- capCal_T:->_capCal_T<br>
	 *   -- conCal_T:->_conCal_T<br>
	 *   -- conCal_FCP:->_conCal_FCP<br>    */
	public void actualizarPropiedades(Propiedad propCambiada)
	{	
		super.actualizarPropiedades(propCambiada);
		if (propCambiada.equals(capCalNom))
		{	
			float capNom=capCalNom.getValor();
		    // Keeps the same nominal ratio of 2.8 used in the constructor: a capacity of 4.4 kW
		    // gives a default consumption of about 1.571 kW.
		    conCalNom.setValorDefecto(capNom/2.8f);
		}
		else if (propCambiada.equals(conCalNom))
		{
			// conCalNom no requiere actualización adicional
		}
		else if(propCambiada.equals(capCal_T))
			_capCal_T=(Comportamiento)capCal_T.getValor();
		else if(propCambiada.equals(conCal_T))		
			_conCal_T=(Comportamiento)conCal_T.getValor();		
		else if(propCambiada.equals(conCal_FCP))
			_conCal_FCP=(Comportamiento)conCal_FCP.getValor();		
		actualizarVistas();
	}
	
	/** Comprueba que todas las propiedades necesarias están definidas
	 @return Número de errores
	 */
	public int checkPropiedades()
	{
		int nErrores=super.checkPropiedades();
		// The getFC methods use the three curves without null checks, so each missing one is
		// counted as a separate error.
		if(_capCal_T==null)	{ nErrores++;System.out.println("#Error: Propiedad no introducida. "+"EQ_ED_AireAire_BDC: "+toString()+", Propiedad: "+capCal_T); }
		if(_conCal_T==null)	{ nErrores++;System.out.println("#Error: Propiedad no introducida. "+"EQ_ED_AireAire_BDC: "+toString()+", Propiedad: "+conCal_T); }
		if(_conCal_FCP==null)	{ nErrores++;System.out.println("#Error: Propiedad no introducida. "+"EQ_ED_AireAire_BDC: "+toString()+", Propiedad: "+conCal_FCP); }
		return nErrores;
	}
	
	/** Indica si el equipo está funcionando
	 @return TRUE si está funcionando, FALSE si está parado	*/
	 public boolean estaFuncionando()	{ return (funcionaRef || funcionaCal);}
	 
	/** Devuelve la máxima capacidad de calefacción disponible,
	 * corregida por las condiciones externas e internas
	 *  El valor de capacidad se lee de _capCal_T.
	 @param TsInt Temperatura seca interior en grados Celsius
	 @param ThExt Temperatura de aire exterior en grados Celsius
	 @return Máxima potencia de calefacción disponible en Watios
	*/
	public float getCapCal(float TsInt,float ThExt)
	{
		// For example 4.4 kW becomes 4400 W; with a factor of 0.9 the available capacity is 3960
		// W.
		float capacidad=capCalNom.getValor()*1000; /*Transformar de kW a W*/
		return capacidad*getFCCapCal_T(TsInt,ThExt);
	}
	
	/** Devuelve el factor de corrección de la capacidad de calefacción	
	 * por las condiciones internas y externas
	 @param TsInt Temperatura seca interior en grados Celsius
	 @param ThExt Temperatura de aire exterior en grados Celsius
	 @return Factor de corrección de capacidad 	*/
	public float getFCCapCal_T(float TsInt,float ThExt)
	{
		float fc=1.0f;
		// The consumption curve is evaluated here as well, so _conCal_T must be set even when only
		// the heating capacity is asked for.
		float fConsumo=getFCConCal_T(TsInt,ThExt);
		/*Si el equipo esta parado-->potencia=0*/
		if(fConsumo<=0.0f)
			return 0.0f;
		// The curve receives its inputs in the order [TsInt, ThExt], so its variables must be
		// defined in that order.
		float vi[]=new float[2];
		vi[0]=TsInt;vi[1]=ThExt;
		fc=_capCal_T.getValor(vi);
		/*No se admiten factores negativos*/
		if(fc <0.0f)
		{
			fc=0.0f;
		}
		return fc;
	}
	
	/** Devuelve la potencia demandada por el equipo en cada
	 * situación en Watios
	 *  Se basa en el consumo nominal corregido por las
	 *  condiciones externas e internas y por la carga parcial
	 @param TsInt Temperatura seca interior en grados Celsius
	 @param ThExt Temperatura de aire exterior en grados Celsius
	 @param cargaParcial Factor de carga parcial del equipo
	 @return Consumo del equipo 	*/
	public float getConCal(float TsInt,float ThExt,float cargaParcial)
	{		
		float consumo= conCalNom.getValor()*1000;/*Transformar de kW a W*/			
		// Both factors are clamped at 0, so the result is never negative while conCalNom stays
		// within its range: 1.571 kW gives 1571 W, and with factors 1.1 and 0.8 about 1382 W.
		return consumo*getFCConCal_T(TsInt,ThExt)*getFCConCal_FCP(cargaParcial);				
	}
	
	/** Devuelve el factor de corrección del consumo de calefacción	
	 * por las condiciones internas y externas
	 *  Los valores negativos se limitan a 0
	 @param TsInt Temperatura seca interior en grados Celsius
	 @param ThExt Temperatura de aire exterior en grados Celsius
	 @return Factor de corrección de consumo 	*/
	public float getFCConCal_T(float TsInt,float ThExt)
	{
		float fc=1.0f;
		float vi_T[]=new float[2];
		vi_T[0]=TsInt;vi_T[1]=ThExt;
		fc=_conCal_T.getValor(vi_T);
		if(fc<0.0f)
			fc=0.0f;
		return fc;
	}
	
	
	/** Devuelve el factor de corrección del consumo de calefacción
	 * por la carga parcial 
	 @param cargaParcial Factor de carga parcial del equipo
	 @return Factor de corrección de consumo debido a FCP, siempre >= 0	*/
	public float getFCConCal_FCP(float cargaParcial)
	{
		float fc=1.0f;
		float vi_FCP[]=new float[1];
		vi_FCP[0]=cargaParcial;
		// The only input is the part-load factor. Negative results are clamped to 0, as with the
		// temperature curves.
		fc=_conCal_FCP.getValor(vi_FCP);
		if(fc<0.0f)
			fc=0.0f;
		return fc;
	}
	
	
	//******** Métodos de escrituta de resultados ***********

	public void escribirPostCALENER(FicheroTXT_OUT archivo) throws Exception
	{
	
		// Leer multiplicador de sistema
		PropiedadInt PropMult=(PropiedadInt)getPadre().getPropiedad("multiplicador");
		// Without a multiplicador property on the parent, results are written unscaled.
		int mult = 1;
		if (PropMult!= null)
			mult=PropMult.getValor();
	
		/*Escritura de consumos de sistemas autonomos*/
		archivo.escribeLinea("AUTONOMO, "+ toString());
		
		float[] demandaSenRefMes=potSenRef.getTotalMeses();
		float[] demandaTotRefMes=potTotRef.getTotalMeses();
		float[] demandaCalMes=potCal.getTotalMeses();
		float[] consumoRefMes=conRef.getTotalMeses();
		float[] consumoCalMes=conCal.getTotalMeses();	
		String linea1="demandaSenRef, ",linea2="demandaTotRef, ",linea3="demandaCal, ",linea4="consumoRef, ",
		linea5="consumoCal, ",linea6="nhFuncionaRef, ",linea7="nhFuncionaCal, ",linea8="nhCortaRef, ",
		linea9="nhCortaCal, ";
		
		// Reads indices 0 to 11, so every monthly array must hold at least 12 entries. Each value
		// is followed by " ,", which leaves a trailing separator.
		for ( int i = 0 ; i < 12 ; i++ )
		{
			linea1 += (demandaSenRefMes[i]*mult)+" ,";
			linea2 += (demandaTotRefMes[i]*mult)+" ,";
			linea3 += (demandaCalMes[i]*mult)+" ,";
			linea4 += (consumoRefMes[i]*mult)+" ,";
			linea5 += (consumoCalMes[i]*mult)+" ,";
			// Hour counts are written as they are; only demand and consumption totals are scaled
			// by the multiplier.
			linea6 += (nhFuncionaRef[i])+" ,";
			linea7 += (nhFuncionaCal[i])+" ,";
			linea8 += (nhCortaRef[i])+" ,";
			linea9 += (nhCortaCal[i])+" ,";
			}
		archivo.escribeLinea(linea1);
		archivo.escribeLinea(linea2);
		archivo.escribeLinea(linea3);
		archivo.escribeLinea(linea4);
		archivo.escribeLinea(linea5);
		archivo.escribeLinea(linea6);
		archivo.escribeLinea(linea7);
		archivo.escribeLinea(linea8);
		archivo.escribeLinea(linea9);
		
		// The closing marker and blank line end this equipment's block in the output file.
		archivo.escribeLinea("FinAUTONOMO");
		archivo.escribeLinea("  ");
		
	}

	
	
}
