package esto2.edificios.EQ;

import esto2.edificios.ProyectoEdificio;
import esto2.edificios.SIS.SIS_UNIZONA;
import esto2.edificios.TipoEnergia;
import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadBoolean;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.ficheros.FicheroTXT_OUT;
import esto2.nucleo.util.AireHumedo;

/**
   EQ_RendimientoCte.java
 
   Equipo de rendimiento constante para el cálculo del consumo
   de calefacción y refrigeración 
 */
public class EQ_RendimientoCte extends ObjetoHijo implements EquipoUnizona
{
	// Lista de propiedades
	/** Indica si equipo para Calefacción */
	protected PropiedadBoolean daCal;
	/** Indica si equipo para Refrigeración */
	protected PropiedadBoolean daRef;
	
	/** Rendimiento equivalente de calefacción  */
	protected PropiedadFloat renCal;
	/** Rendimiento equivalente de refigeración  */
	protected PropiedadFloat renRef;
	
	/**TipoEnergía asociado a la aportación refrigeración*/
	protected PropiedadReferencia tipoEnergiaRef;
	/**TipoEnergía asociado a la aportación calefacción*/
	protected PropiedadReferencia tipoEnergiaCal;

	/** Demanda mínima límite para calefacción [kWh/m²]*/
	protected PropiedadFloat demandaMinLimCal;
	
	/** Demanda mínima límite para refrigeración [kWh/m²]*/
	protected PropiedadFloat demandaMinLimRef;
	
	/* VARIABLES */
	protected VariableFloat demandaRef;
	/**
	 * Demand and consumption are stored per step as powers in W.
	 */
	protected VariableFloat demandaCal;
	
	protected VariableFloat consumoRef;	
	protected VariableFloat consumoCal;
	
	/** Número de horas de funcionamiento en refrigeración */
	int nhFunRefri[]= {0,0,0,0,0,0,0,0,0,0,0,0};
	/** Número de horas de funcionamiento en calefacción */
	int nhFunCalef[]= {0,0,0,0,0,0,0,0,0,0,0,0};
	
	/**
	 * Sign convention: negative is heating, positive is cooling. It is reset to 0 in preInstante
	 * and set by getCargaSensible during the step.
	 */
	protected float qSensible;
	protected boolean funcionaRef;
	protected boolean funcionaCal;

/*Variables para conexion con servicios*/	
	protected TipoEnergia _tipoEnergiaRef=null;
	protected TipoEnergia _tipoEnergiaCal=null;
	
	// *** CONSTRUCTOR DE LA CLASE ***
	/** Crea una instancia de la clase 
	    @param nombre Nombre que tomará el objeto
	 */
	public EQ_RendimientoCte (String nombre)
	{
		super (nombre);
		addPropiedad(daCal=new PropiedadBoolean("daCal","Calefacción",true));
		addPropiedad(daRef=new PropiedadBoolean("daRef","Refrigeración",true));
		addPropiedad(renCal=new PropiedadFloat("renCal","Rendimiento Calefacción",0.9f,"0.000"));
		addPropiedad(renRef=new PropiedadFloat("renRef","EER Refrigeración",2.5f,"0.000"));
		addPropiedad(tipoEnergiaRef=new PropiedadReferencia("tipoEnergiaRef","Tipo de Energía para Refrigeración",null,TipoEnergia.class));
		addPropiedad(tipoEnergiaCal=new PropiedadReferencia("tipoEnergiaCal","Tipo de Energía para Calefacción",null,TipoEnergia.class));
		// These are per-area monthly thresholds; months at or below them are left out of the
		// getValorFinal totals.
		addPropiedad(demandaMinLimCal=new PropiedadFloat("demandaMinLimCal","Demanda Mínima Límite de Calefacción (kWh/m²)",0.0f,"0.0"));
		addPropiedad(demandaMinLimRef=new PropiedadFloat("demandaMinLimRef","Demanda Mínima Límite de Refrigeración (kWh/m²)",0.0f,"0.0"));
		
		// Efficiencies and thresholds are kept between 0 and Float.MAX_VALUE.
		renCal.setRango(0.0f,Float.MAX_VALUE);
		renRef.setRango(0.0f,Float.MAX_VALUE);
		demandaMinLimCal.setRango(0.0f,Float.MAX_VALUE);
		demandaMinLimRef.setRango(0.0f,Float.MAX_VALUE);
		
		
		Periodo P=getPeriodo();		
		addVariable(demandaRef=new VariableFloat("demandaRef",P,"POTENCIA","W"));
		addVariable(demandaCal=new VariableFloat("demandaCal",P,"POTENCIA","W"));
		addVariable(consumoRef=new VariableFloat("consumoRef",P,"POTENCIA","W"));
		addVariable(consumoCal=new VariableFloat("consumoCal",P,"POTENCIA","W"));

			
	}
	
	
//******* Métodos de inicialización ***********
	/** Utiliza Propiedades para establecer parámetros propios:<br>
	    -- daRef:->activa o elimina renRef<br>
		-- daCal:->activa o elimina renCal<br>
		-- tipoEnergiaRef:->_tipoEnergiaRef<br>
		-- tipoEnergiaCal:->_tipoEnergiaCal<br>
		*/

	public void actualizarPropiedades(Propiedad propCambiada)
	{	
		super.actualizarPropiedades(propCambiada);
		if (propCambiada==daCal)
		{
			if(daCal.getValor())
				renCal.valorDefecto();				
			else 
				renCal.setEstado(Propiedad.DESACTIVADO);
		}
		else if(propCambiada==daRef)
		{
			if(daRef.getValor())
				renRef.valorDefecto();				
			else 
				renRef.setEstado(Propiedad.DESACTIVADO);
		}
		else if(propCambiada.equals(tipoEnergiaRef))
			_tipoEnergiaRef= (TipoEnergia) tipoEnergiaRef.getValor();
		else if(propCambiada.equals(tipoEnergiaCal))
			_tipoEnergiaCal= (TipoEnergia) tipoEnergiaCal.getValor();
		actualizarVistas();
	}

	/** Comprueba que todas las propiedades necesarias están definidas
	 @return Número de errores
	 */
	public int checkPropiedades()
	{
		int nErrores=super.checkPropiedades();
		
		// A missing energy type falls back to the project descendant named Electricidad and is
		// written into the property. If that descendant is absent, each of the two uses adds its
		// own error.
		if(_tipoEnergiaRef==null)	
		{
			 ObjetoHijo oh=getProyecto().findDescendiente("Electricidad");
			 if (oh==null)
			 {nErrores++;System.out.println("#Error: No ha sido definida el tipo de energia por defecto (Electricidad) para el equipo: "+ toString());}
			 else
			 {tipoEnergiaRef.set(oh);_tipoEnergiaRef= (TipoEnergia) tipoEnergiaRef.getValor();}
		}
		if(_tipoEnergiaCal==null)	
		{	
			ObjetoHijo oh=getProyecto().findDescendiente("Electricidad");
			if (oh==null)
			{nErrores++;System.out.println("#Error: No ha sido definida el tipo de energia por defecto (Electricidad) para el equipo: "+ toString());}
			 else
			 {tipoEnergiaCal.set(oh);_tipoEnergiaCal= (TipoEnergia) tipoEnergiaCal.getValor();}
		}
		
		return nErrores;		
	}

	
	//******* Métodos de cálculo ***********
	
	/* Específicos  **/
	@Override
	public boolean impulsaAire()	{return false;}
	
	/** Indicar al equipo si ha sido seleccionado para Calefacción
	    @param valor Tue si ha sido seleccionado, Fase si no. */
	@Override
	public void setFuncionaCal(boolean valor) {funcionaCal=valor;	}
	
	/** Indicar al equipo si ha sido seleccionado para Refrigeración
	    @param valor Tue si ha sido seleccionado, Fase si no. */
	@Override
	public void setFuncionaRef(boolean valor) {funcionaRef=valor;}
	
	/** Indica si el equipo está funcionando
	 @return TRUE si está funcionando, FALSE si está parado	*/
	 public boolean estaFuncionando()	{ return (funcionaRef&&daRef.getValor()||funcionaCal&&daCal.getValor());}
	 
	/** Indicar al equipo la consigna de funcionamiento alta BajarT [ºC]
	 Definido para cumplir el interfaz. NO HACE NADA
	    @param valor Valor de temperatura o HR*/
	@Override
	public void setConsignaAlta(float valor){;}
	
	/** Indicar al equipo la consigna de funcionamiento baja SubirT [ºC]
	 Definido para cumplir el interfaz. NO HACE NADA
	    @param valor Valor de temperatura o HR*/
	@Override
	public void setConsignaBaja(float valor){;}
	
	/** Indicar al equipo el valor que gobierna su funcionamiento
	 Definido para cumplir el interfaz. NO HACE NADA
	    @param valor Valor de temperatura*/
	@Override
	public void setVariableControl(float valor){;}
	
	/** Indicar al equipo el aire inicial de la zona
	 Definido para cumplir el interfaz. NO HACE NADA*/
	@Override
	public void setAireInteriorInicial(AireHumedo aire){;}
	
	/** Indicar al equipo el aire interior de zona
	 Definido para cumplir el interfaz. NO HACE NADA*/
	@Override
	public void setAireInterior(AireHumedo aire){;}

	/** Indicar al equipo el aire exterior
	 Definido para cumplir el interfaz. NO HACE NADA*/
	@Override
	public void setAireExterior(AireHumedo aire){;}
	
	/** Obtener el aire de impulsion del equipo
	 *  No existe impulsion de aire por el equipo
	 *  Definido para cumplir el interfaz. NO MODIFICA EL AIRE*/
	@Override
	public void getAireImpulsion(AireHumedo aire){;}
	
	/** Indicar la carga sensible necesitada por la zona
	    Este metodo nos indica la demanda real a cubrir por el sistema que se suministrada por el equipo
	    @param cargaSensibleNecesaria Carga que debe aportar o quitar el equipo
	    @return Carga proporcionada por el equipo, en Watios*/
	@Override
	public float getCargaSensible(float cargaSensibleNecesaria)
	{
		// Mirar si no se debe tener en cuenta un factor de carga parcial
		if(cargaSensibleNecesaria<0 && daCal.getValor() && funcionaCal)
			qSensible=cargaSensibleNecesaria;
		else if (cargaSensibleNecesaria>0 && daRef.getValor() && funcionaRef)
			qSensible=cargaSensibleNecesaria;
		else 
			qSensible=0;
		// qSensible keeps the full requested load when its sign matches an enabled and selected
		// mode (negative heating, positive cooling), otherwise 0. No capacity limit applies, and
		// postInstante turns this value into demand and consumption.
		return qSensible;
	}
	
	/** Devolver el valor final calculado acumulado
	 *  @param uso Sólo debe estar activo para refrigeración (0) o calefacción (1). 
	 *  @param concepto Tipo de valor que se devuelve. Puede tomar los siquientes valores:
	 *	<ul> 
	 *		<li> 10: consumo 
	 *		<li> 11: energía primaria
	 *		<li> 12: emisiones de CO2 
	 *		<li> 13: demanda
	 *  </ul>
	 *  @param energia  Tipo de energía seleccionada. Se aplica a los valores que son un consumo
	 *  (consumo, energía primaria y emisiones de CO2)
	 *  @return Valor.
	 * */
	@Override
	public float getValorFinal(int uso,int concepto,TipoEnergia energia)
	{
		SIS_UNIZONA sistema=(SIS_UNIZONA)getPadre();
		// This is the monthly threshold in Wh: 0.5 kWh/m² on a 100 m² zone gives 0.5 × 100 × 1000
		// = 50000 Wh. The parent must be a SIS_UNIZONA.
		float demandaMinMenCal=demandaMinLimCal.getValor()*sistema.getZona().getArea()*1000; /*Wh*/
		float demandaMinMenRef=demandaMinLimRef.getValor()*sistema.getZona().getArea()*1000; /*Wh*/
		float demandaCorregidaCal=0.0f;
		float demandaCorregidaRef=0.0f;
		float consumoCorregidoCal=0.0f;
		float consumoCorregidoRef=0.0f;
		Instante instanteInicial=new Instante();
		Instante instanteFinal=new Instante();

		// - Corrección consumo y demanda por carga limite
		for (int i=0 ; i<12; i++)
		{
			// i is 0-based but months are 1-based. Each month runs from day 1 at 00:00 to its last
			// day at 23:00, in year 0.
			instanteInicial.setFecha(0,i+1,1,0,0);
			instanteFinal.setFecha(0,i+1,Instante.DIAS_MES[i],23,0);
			float demandaMesCal=demandaCal.getTotal(instanteInicial,instanteFinal);
			float consumoMesCal=consumoCal.getTotal(instanteInicial,instanteFinal);
			// The comparison is strict, so a month whose demand only equals the threshold is
			// dropped, and its consumption is dropped with it.
			if(demandaMesCal>demandaMinMenCal)
			{
				consumoCorregidoCal+=consumoMesCal;
				demandaCorregidaCal+=demandaMesCal;
			}
			
			float demandaMesRef=demandaRef.getTotal(instanteInicial,instanteFinal);
			float consumoMesRef=consumoRef.getTotal(instanteInicial,instanteFinal);
			if(demandaMesRef>demandaMinMenRef)
			{
				consumoCorregidoRef+=consumoMesRef;
				demandaCorregidaRef+=demandaMesRef;
			}
		}

		
		// - Comprobación de valor a devolver
		// Valor de consumo de refrigeración
		if(_tipoEnergiaRef.equals(energia)&&uso==ProyectoEdificio.REF)
		{
			// The check above dereferences _tipoEnergiaRef without a null test, so
			// checkPropiedades must have resolved both energy types first. Concepts other than 10
			// to 13 return 0.
			switch(concepto)
			{
			case ProyectoEdificio.ENERGIA_FINAL:return consumoCorregidoRef;
			case ProyectoEdificio.ENERGIA_PRIMARIA:return consumoCorregidoRef*energia.getEnergiaPrimaria_kWh();
			case ProyectoEdificio.EMISIONES_CO2:return consumoCorregidoRef*energia.getEmisionesCO2_kWh();
			case ProyectoEdificio.DEMANDA:return demandaCorregidaRef;
			default:return 0.0f;
			}
		}
		// Valor de consumo de calefaccion
		if(_tipoEnergiaCal.equals(energia)&&uso==ProyectoEdificio.CAL)
		{
			// uso selects cooling (0) or heating (1), so a single call returns one use even when
			// both share the same energy type.
			switch(concepto)
			{
			case ProyectoEdificio.ENERGIA_FINAL:return consumoCorregidoCal;
			case ProyectoEdificio.ENERGIA_PRIMARIA:return consumoCorregidoCal*energia.getEnergiaPrimaria_kWh();
			case ProyectoEdificio.EMISIONES_CO2:return consumoCorregidoCal*energia.getEmisionesCO2_kWh();
			case ProyectoEdificio.DEMANDA:return demandaCorregidaCal;
			default:return 0.0f;
			}
		}
		// Sino coincide devuelve 0
		return 0.0f;
	}
	


	/** Hour counts start again with each simulation. */
	public boolean preSimulacion()	{nhFunRefri=new int[12];nhFunCalef=new int[12];return true;}

	/** PreInstante y PostInstante se redefinen para controlar el consumo instantaneo
	 @param t Instante correspondiente al paso de cálculo*/
	
	public void preInstante(Instante t)	{super.preInstante(t);qSensible=0;}
	
	public void postInstante(Instante t)
	{
		super.postInstante(t);
		// CONSUMOS
		if(estaFuncionando()){
			// Heating demand is stored as a positive value: qSensible -1800 W with renCal 0.9
			// gives 1800 W demand and 2000 W consumption. A zero load takes the cooling branch.
			if(qSensible<0.0f)
			{
				demandaCal.setFloat(t,-qSensible); 
				consumoCal.setFloat(t,-qSensible/renCal.getValor());
				demandaRef.setFloat(t,0);
				consumoRef.setFloat(t,0);
			}
			else
			{
				demandaCal.setFloat(t,0); 
				consumoCal.setFloat(t,0);
				demandaRef.setFloat(t,qSensible); 
				// Cooling consumption divides by the EER: 2500 W with renRef 2.5 gives 1000 W.
				consumoRef.setFloat(t,qSensible/renRef.getValor());
			}
		}
		else
		{
			demandaCal.setFloat(t,0); 
			consumoCal.setFloat(t,0);
			demandaRef.setFloat(t,0); 
			consumoRef.setFloat(t,0);
		}
		
		// Adds one count per postInstante call while the mode is selected and enabled, even with
		// zero load. t.getMes() must lie in 1 to 12.
		if(funcionaRef && daRef.getValor())
			nhFunRefri[t.getMes()-1]++;
		if(funcionaCal && daCal.getValor())
			nhFunCalef[t.getMes()-1]++;
	}
	
	
	public void escribirPostCALENER(FicheroTXT_OUT archivo)throws Exception
	{
		

		// Leer multiplicador de sistema
		PropiedadInt PropMult=(PropiedadInt)getPadre().getPropiedad("multiplicador");
		// Without a multiplicador property on the parent, totals are written unscaled; hour counts
		// are never scaled.
		int mult = 1;
		if (PropMult!= null)
			mult=PropMult.getValor();
		
		archivo.escribeLinea("RENDIMIENTO_CTE, "+ toString());
		
		// These are the raw monthly totals; the minimum-demand filter applied in getValorFinal
		// does not affect this output.
		float[] demandaRefMes=demandaRef.getTotalMeses();
		float[] demandaCalMes=demandaCal.getTotalMeses();
		float[] consumoRefMes=consumoRef.getTotalMeses();
		float[] consumoCalMes=consumoCal.getTotalMeses();
		
		String linea1="demandaRef, ",linea2="demandaCal, ",linea3="consumoRef, ",linea4="consumoCal, ",linea5="nhFuncionaRef, ",linea6="nhFuncionaCal, ";
		for ( int i = 0 ; i < 12 ; i++ )
		{
			linea1 += (demandaRefMes[i]*mult)+" ,";
			linea2 += (demandaCalMes[i]*mult)+" ,";
			linea3 += (consumoRefMes[i]*mult)+" ,";
			linea4 += (consumoCalMes[i]*mult)+" ,";
			linea5 += (nhFunRefri[i])+" ,";
			linea6 += (nhFunCalef[i])+" ,";
			}
		
		// The energy type lines come before the monthly lines, and the block closes with
		// FinRENDIMIENTO_CTE and a blank line.
		archivo.escribeLinea("tipoEnergiaRef, "+ tipoEnergiaRef.getValorString());
		archivo.escribeLinea("tipoEnergiaCal, "+ tipoEnergiaCal.getValorString());
		
		archivo.escribeLinea(linea1);
		archivo.escribeLinea(linea2);
		archivo.escribeLinea(linea3);
		archivo.escribeLinea(linea4);
		archivo.escribeLinea(linea5);
		archivo.escribeLinea(linea6);
		archivo.escribeLinea("FinRENDIMIENTO_CTE");
		archivo.escribeLinea("  ");
	}


}
