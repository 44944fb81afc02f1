/*
 * Models a boiler that serves heating and hot-water (ACS) loads, turning supplied heat into fuel
 * or electricity consumption through a nominal efficiency corrected by curve objects.
 * actualizarPropiedades caches the referenced curves and the energy type, and checkPropiedades
 * counts any that are still missing. Within an instant, callers set the supply temperature and
 * report each load with agregaPotenciaUtilizada, which appends to parallel interval lists.
 * postInstante sums those lists into Wh per instant and counts working and short hours per month.
 * getValorFinal and escribirPostCALENER read the recorded totals after the run.
 */
package esto2.edificios.EQ;

import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.nucleo.Comportamiento;
import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Orden;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.ficheros.FicheroTXT_OUT;

import java.util.ArrayList;

public class EQ_Caldera extends ObjetoHijo implements EQ_Generador_AC 
{
	
	protected PropiedadFloat		capNom;
	protected PropiedadFloat		renNom;
	protected PropiedadReferencia	cap_T;
	protected PropiedadReferencia	ren_T;
	protected PropiedadReferencia	ren_FCP_Potencia;
	protected PropiedadReferencia	ren_FCP_Tiempo;
	protected PropiedadReferencia 	miEnergia;
	
	/**
	 * Cached values of the reference properties, refreshed by actualizarPropiedades.
	 * getRendimiento and getPotenciaMaxima skip any correction whose curve is null.
	 */
	protected Comportamiento _cap_T = null;
	protected Comportamiento _ren_T = null;
	protected Comportamiento _ren_FCP_Tiempo = null;
	protected Comportamiento _ren_FCP_Potencia = null;
	protected TipoEnergia 	 _miEnergia = null;

	protected VariableFloat consumo;
	protected VariableFloat energiaSuministrada;
	protected VariableFloat rendimiento;
	protected VariableFloat capacidad;
	protected VariableFloat consumoACS;
	protected VariableFloat consumoCAL;

	// Este vector se limpiará en cada paso del programa
	protected ArrayList<Float> 		energiaSuministrada_Intervalo 		= new ArrayList<Float>();
	/**
	 * The interval lists grow in step, each gaining one entry per call to agregaPotenciaUtilizada,
	 * so index i in every list describes the same load.
	 */
	protected ArrayList<Float> 		fraccionHora_Intervalo				= new ArrayList<Float>();
	protected ArrayList<Float> 		cargaParcial_Potencia_Intervalo		= new ArrayList<Float>();
	protected ArrayList<Float> 		energiaConsumida_Intervalo			= new ArrayList<Float>();
	protected ArrayList<Integer> 	usoEnergiaConsumida_Intervalo 		= new ArrayList<Integer>();
	protected float potenciaRequerida;
	/**
	 * Supply water temperature, used as the curve input for capacity and efficiency. It stays 0
	 * until setTemperaturaImpulsion is called.
	 */
	protected float tImpulsion;
	/**
	 * Holds the result of the most recent agregaPotenciaUtilizada call only; preInstante clears
	 * it.
	 */
	protected boolean seQuedoCorta = false;
	/**
	 * Per-month hour counters with twelve slots indexed by getMes()-1: one counts hours with any
	 * consumption, the other counts hours flagged as short.
	 */
	int[] nhFunciona = {0,0,0,0,0,0,0,0,0,0,0,0};
	int[] nhCorta = {0,0,0,0,0,0,0,0,0,0,0,0};
	
	public EQ_Caldera(String nombre)
	{
		super(nombre);

		float capNomDef = 4.0f;
		float renNomDef = 0.92f;

		addPropiedad( capNom				= new PropiedadFloat("capNom","Capacidad Total (kW)",capNomDef,"0.00") );
		addPropiedad( renNom				= new PropiedadFloat("renNom","rendimiento Nominal",renNomDef,"0.000") );
		addPropiedad( cap_T					= new PropiedadReferencia("cap_T","Corrección Capacidad por Temperatura", null , Comportamiento.class) );
		addPropiedad( ren_T					= new PropiedadReferencia("ren_T","Corrección Rendimiento por Temperatura", null , Comportamiento.class) );
		addPropiedad( ren_FCP_Potencia		= new PropiedadReferencia("ren_FCP_Potencia", "Corrección Rendimiento por Carga Parcial en Potencia", null, Comportamiento.class) );
		addPropiedad( ren_FCP_Tiempo		= new PropiedadReferencia("ren_FCP_Tiempo","Corrección Rendimiento por Carga Parcial en Tiempo", null , Comportamiento.class) );
		addPropiedad( miEnergia				= new PropiedadReferencia("tipoEnergia","Tipo de Energía utilizada",null , TipoEnergia.class )	);
		
		Periodo P = getPeriodo();
		addVariable(consumo = new VariableFloat("Consumo",P,"Energia","Wh"));
		addVariable(consumoACS = new VariableFloat("ConsumoACS",P,"Energia","Wh"));
		addVariable(consumoCAL = new VariableFloat("ConsumoCAL",P,"Energia","Wh"));
		addVariable(energiaSuministrada = new VariableFloat("Energía Suministrada",P,"Energia","Wh"));
		addVariable(rendimiento = new VariableFloat("Rendimiento",P,"rendimiento",""));
		addVariable(capacidad = new VariableFloat("Capacidad",P,"Potencia","W"));

	} // fin EQ_Caldera, Constructor
	
	
	public int procesarOrden(Orden orden)
	{
		if ( orden.getNCampos() == 0 ) return ( super.procesarOrden(orden) );
		
		return ( super.procesarOrden(orden) );

	} // fin procesarOrden
	
	
	public void actualizarPropiedades(Propiedad propCambiada)
	{
		super.actualizarPropiedades(propCambiada);

		// Only the changed property's cache is refreshed, so each reference must pass through here
		// at least once before checkPropiedades treats it as loaded.
		if ( propCambiada.equals(ren_FCP_Potencia) )
			_ren_FCP_Potencia = (Comportamiento)ren_FCP_Potencia.getValor();
		else if( propCambiada.equals(ren_FCP_Tiempo))
			_ren_FCP_Tiempo = (Comportamiento)ren_FCP_Tiempo.getValor();
		else if( propCambiada.equals(ren_T))
			_ren_T = (Comportamiento)ren_T.getValor();
		else if( propCambiada.equals(cap_T))
			_cap_T = (Comportamiento)cap_T.getValor();
		else if( propCambiada.equals(miEnergia))
			_miEnergia = (TipoEnergia)miEnergia.getValor();
		
		actualizarVistas(); // Informamos a nuestro panelEdicion de que se han modificado las propiedades.
	} // Fin actualizarPropiedades

	
	public int checkPropiedades() 
	{
		int nErrores = super.checkPropiedades();

		// Each missing curve or energy type adds one error and prints which property is not
		// loaded.
		if ( _ren_FCP_Potencia == null )
		{
			nErrores++;
			System.out.println("#ERROR: Propiedad no cargada.\n\tEQ_Caldera: "+nombre+"\n\tPropiedad:"+ren_FCP_Potencia);
		}
		if ( _ren_FCP_Tiempo == null )
		{
			nErrores++;
			System.out.println("#ERROR: Propiedad no cargada.\n\tEQ_Caldera: "+nombre+"\n\tPropiedad:"+ren_FCP_Tiempo);
		}
		if ( _ren_T == null )
		{
			nErrores++;
			System.out.println("#ERROR: Propiedad no cargada.\n\tEQ_Caldera: "+nombre+"\n\tPropiedad:"+ren_T);
		}
		if ( _cap_T == null )
		{
			nErrores++;
			System.out.println("#ERROR: Propiedad no cargada.\n\tEQ_Caldera: "+nombre+"\n\tPropiedad:"+cap_T);
		}
		if ( _miEnergia == null )
		{
			nErrores++;
			System.out.println("#ERROR: Propiedad no cargada.\n\tEQ_Caldera: "+nombre+"\n\tPropiedad:"+miEnergia);
		}
		
		
		return nErrores;
		
	} // fin checkPropiedades
	
	public boolean preSimulacion() 
	{
		// Hour counts start again with each simulation.
		nhFunciona = new int[12];
		nhCorta = new int[12];
		return true;
	}
	public void setTemperaturaImpulsion(float Timp){
		tImpulsion=Timp;
	}
	public float getPotenciaMaxima()
	{
		
		// capNom is in kW, so 4 kW becomes 4000 W. A cap_T factor of 0.9 at the supply temperature
		// would then give 3600 W; negative factors are clamped to 0.
		float cap = capNom.getValor() * 1000;
		// Full-load efficiency, with both part-load ratios at 1, is checked first, and a negative
		// value makes the capacity 0.
		float fRendimiento = getRendimiento( tImpulsion, 1.0f, 1.0f );
		if ( fRendimiento < 0 ) return 0;
		
		if (_cap_T!=null)
		{
			float []variablesIndependientes = new float[1];
			variablesIndependientes[0]= tImpulsion;	// Temperatura del agua del circuito del lado de impulsión.
						
			float fc = _cap_T.getValor(variablesIndependientes);
			if ( fc < 0 ) fc = 0;
					
			cap *= fc;
		}
		return cap; 
	}

	
	
	
	public void inicia(){
		// Empties all interval lists so the next loads are recorded from an empty start.
		fraccionHora_Intervalo.clear();
		energiaSuministrada_Intervalo.clear();
		cargaParcial_Potencia_Intervalo.clear();
		energiaConsumida_Intervalo.clear();
		usoEnergiaConsumida_Intervalo.clear();
		
	}
	
   
	public void agregaPotenciaUtilizada( int uso, float potenciaDemandada, float fraccionHora )
	{
		float cap =getPotenciaMaxima();
		// The power part-load ratio is the demanded power over the current maximum. With a
		// capacity of 0, this float division gives Infinity or NaN instead of throwing.
		float fcp_potencia = potenciaDemandada / cap;

		float fcp_tiempo   = fraccionHora;
		// Si el equipo trabajara al 100% de su potencia durante una hora sin parar, se quedaría corta.
		if (fcp_potencia > 0.99999f && fcp_tiempo > 0.99999f) {
			seQuedoCorta = true;
		}
		else {
			seQuedoCorta = false;
		}
		 
		fraccionHora_Intervalo.add( new Float(fraccionHora) );
		// Energía suministrada en Joules
		energiaSuministrada_Intervalo.add(new Float( potenciaDemandada * fraccionHora * 3600 ));
		cargaParcial_Potencia_Intervalo.add( new Float(fcp_potencia) );

		// Consumption is the supplied energy divided by the corrected efficiency, so at 0.92 the
		// 3600000 J above needs about 3913043 J.
		float enerConsumida = potenciaDemandada * fraccionHora * 3600 / getRendimiento( tImpulsion, fcp_potencia, fcp_tiempo );
		energiaConsumida_Intervalo.add( new Float( enerConsumida ) ); 
		// The use list keeps step with the consumption list that postInstante reads with it.
		usoEnergiaConsumida_Intervalo.add(new Integer(uso));
		
		// Usos válidos: 1 (calefacción) y 2 (ACS)
		if ( uso != ProyectoEdificio.CAL && uso != ProyectoEdificio.ACS )
			System.out.println("#ERROR: Uso de la energía no válido.\n\tEQ_Caldera: "+nombre+"\n\tPropiedad:"+miEnergia);
			
	} 
	
	public float getRendimiento( float Timp, float cargaParcial_Potencia, float cargaParcial_Tiempo )
	{
	/**
     *   Temperatura de Impulsión
     */
		float rend = renNom.getValor();
	
		if (_ren_T!=null)
		{
			float []variablesIndependientes = new float[1];
				variablesIndependientes[0] = Timp;	// Temperatura del agua del circuito del lado de impulsión.
					
			float fc = _ren_T.getValor(variablesIndependientes);
			if ( fc < 0 ) fc = 0;
				
			rend *= fc;
		}
	/**
     *   Carga Parcial en Potencia
     */
		if (_ren_FCP_Potencia!=null)
		{
			float []variablesIndependientes = new float[1];
				variablesIndependientes[0] = cargaParcial_Potencia;	
					
			float fc = _ren_FCP_Potencia.getValor(variablesIndependientes);
			if ( fc < 0 ) fc = 0;
				
			rend *= fc;
		}
	/**
     *   Carga Parcial en Tiempo
     */
		if ( _ren_FCP_Tiempo != null )
		{
			float []variablesIndependientes = new float[1];
				variablesIndependientes[0] = cargaParcial_Tiempo;	
					
			float fc = _ren_FCP_Tiempo.getValor(variablesIndependientes);
			if ( fc < 0 ) fc = 0;
				
			rend *= fc;
		}
		return rend;
	}
	public void preInstante(Instante t)
	{
		// Use-split consumption is zeroed at the start of each instant and overwritten in
		// postInstante.
		consumoCAL.setFloat(t,0.0f);
		consumoACS.setFloat(t,0.0f);	
		seQuedoCorta = false;
	}
	
	public boolean simular( Instante t )
	{
		super.simular(t);
				
		return true;
	} // fin simular

	
	public void postInstante(Instante t)
	{
		super.postInstante(t);

		float _energiaSuministrada_Total = 0.0f;
		
		for (int i = 0; i < energiaSuministrada_Intervalo.size(); i++)
		{
			_energiaSuministrada_Total += energiaSuministrada_Intervalo.get(i).floatValue();
		} 
		// Summed joules are divided by 3600 so the value is recorded in Wh.
		energiaSuministrada.setFloat(t,_energiaSuministrada_Total / 3600.0f );

			
		float _energiaConsumida_Total = 0;
		float _energiaConsumida_CAL = 0;
		float _energiaConsumida_ACS = 0;
		
		for (int i = 0; i < energiaConsumida_Intervalo.size(); i++)
		{
			float consumoIntervalo = energiaConsumida_Intervalo.get(i).floatValue();
			
			// The use list is read by the same index as the consumption list. Use 1 adds to
			// heating, use 2 adds to ACS, and every interval adds to the total.
			if (usoEnergiaConsumida_Intervalo.get(i).intValue() == ProyectoEdificio.CAL) 
			{
				_energiaConsumida_CAL += consumoIntervalo;
			}
			else if (usoEnergiaConsumida_Intervalo.get(i).intValue() == ProyectoEdificio.ACS)
			{
				_energiaConsumida_ACS += consumoIntervalo;
			} 
			_energiaConsumida_Total += consumoIntervalo;
		}
		consumoCAL.setFloat(t,_energiaConsumida_CAL / 3600.0f);
		consumoACS.setFloat(t,_energiaConsumida_ACS / 3600.0f);
		consumo.setFloat(t,_energiaConsumida_Total / 3600.0f );
		// The month's working-hour count and the efficiency ratio (supplied over consumed) are
		// taken only when something was consumed; otherwise efficiency is recorded as 0.
		if (_energiaConsumida_Total > 0) {
			nhFunciona[t.getMes()-1]++;
			rendimiento.setFloat(t,_energiaSuministrada_Total / _energiaConsumida_Total );
		}
		
		else {
			rendimiento.setFloat(t,0.0f );
		}
		
		// Capacity is recorded at the supply temperature last set during the instant.
		capacidad.setFloat(t,getPotenciaMaxima());
		
		if (seQuedoCorta) {
			nhCorta[t.getMes()-1]++;
		}
				 
	}
	
	
	public void postSimulacion ()
	{
		super.postSimulacion();
	}
	

	public float getValorFinal( int uso, int concepto, TipoEnergia energia )
	{
		// Read directly from the property rather than from the cached field. REF, any other
		// unlisted use, and any mismatch with the requested energy all return 0.
		TipoEnergia laEnergia = (TipoEnergia)miEnergia.getValor();
		 
		switch ( uso )
		{
		 case ProyectoEdificio.REF:
			 return 0;
			 
		 case ProyectoEdificio.CAL:
			 
			 if ( laEnergia.equals(energia) )
			 {
				 switch ( concepto )
				 {
					case ProyectoEdificio.ENERGIA_FINAL:
						return consumoCAL.getTotal();
						
					case ProyectoEdificio.ENERGIA_PRIMARIA:
						return consumoCAL.getTotal() * energia.getEnergiaPrimaria_kWh();
						
					case ProyectoEdificio.EMISIONES_CO2:
						return consumoCAL.getTotal() * energia.getEmisionesCO2_kWh();
						
					case ProyectoEdificio.DEMANDA:
						// Demand shares the total supplied energy by this use's fraction of
						// consumption: 1000 Wh supplied with 600 of 1200 Wh consumed for CAL gives
						// 500 Wh.
						return (consumo.getTotal() > 0) ? energiaSuministrada.getTotal() * consumoCAL.getTotal() / consumo.getTotal() : 0;
						
					default:
						return 0;
				 } // fin switch concepto
				 
			} // fin if energia
			break;
			
			case ProyectoEdificio.ACS:
				 
				 if ( laEnergia.equals(energia) )
				 {
					 switch ( concepto )
					 {
						case ProyectoEdificio.ENERGIA_FINAL:
							return consumoACS.getTotal();
							
						case ProyectoEdificio.ENERGIA_PRIMARIA:
							return consumoACS.getTotal() * energia.getEnergiaPrimaria_kWh();
							
						case ProyectoEdificio.EMISIONES_CO2:
							return consumoACS.getTotal() * energia.getEmisionesCO2_kWh();
							
						case ProyectoEdificio.DEMANDA:
							return (consumo.getTotal() > 0) ? energiaSuministrada.getTotal() * consumoACS.getTotal() / consumo.getTotal() : 0;
							
						default:
							return 0;
					 } // fin switch concepto
					 
				} // fin if energia
				break;

		default:
			break;
		} // fin switch general
		
		return 0;
	}

	@Override
	public void escribirPostCALENER(FicheroTXT_OUT archivo) throws Exception {
		// The parent's multiplicador property, when present, scales every energy figure written;
		// the hour counts are written unscaled.
		PropiedadInt PropMult = (PropiedadInt)getPadre().getPropiedad("multiplicador");
		int mult = 1;
		if ( PropMult != null )
		{
			mult = PropMult.getValor();
		}
		 // Info de CALDERA
	      archivo.escribeLinea("CALDERA, "+toString());
	      TipoEnergia laEnergia = (TipoEnergia)miEnergia.getValor();
	      float [] consumoACSMes = consumoACS.getTotalMeses();
	      float [] consumoCALMes = consumoCAL.getTotalMeses();
	      float [] consumoMes = consumo.getTotalMeses();
	      float [] demandaMes = energiaSuministrada.getTotalMeses();
	      String linea1 = "demandaACS, ";
	      String linea2 = "demandaCAL, ";
	      String linea3 = "consumoElectricidad, ";
	      String linea4 = "consumoCombustible, ";
	      String linea5 = "nhFunciona, ";
	      String linea6 = "nhCorta, ";
	      for (int i=0; i<12; i++)
	      { 
	    	  // Monthly demand for each use is the month's supplied energy shared by that use's
	    	  // consumption fraction, written as 0.0 when the month consumed nothing.
	    	  if (consumoMes[i]>0) {
	    		  linea1 = linea1 + (demandaMes[i]*mult * consumoACSMes[i]/consumoMes[i]) + " ,";
	    		  linea2 = linea2 + (demandaMes[i]*mult * consumoCALMes[i]/consumoMes[i]) + " ,";
	    	  }
	    	  else {
	    		  linea1 = linea1 + "0.0 ,";
	    		  linea2 = linea2 + "0.0 ,";
	    	  }
	    	  // Consumption goes to the electricity line or the fuel line depending on whether the
	    	  // energy type's text is exactly "Electricidad", and the other line gets 0.0 for that
	    	  // month.
	    	  if (laEnergia.toString().equals("Electricidad")) {
	    		  linea3 = linea3 + consumoMes[i]*mult + " ,";
	    		  linea4 = linea4 + "0.0 ,";
	    	  }
	    	  else {
	    		  linea3 = linea3 + "0.0 ,";
	    		  linea4 = linea4 + consumoMes[i]*mult  + " ,";
	    	  }
	    	  linea5 = linea5+ nhFunciona[i] + " ,";
	    	  linea6 = linea6+ nhCorta[i] + " ,";
	      }
	      // Electricity is reported as no fuel, while any other energy type is written under its
	      // own name.
	      if (laEnergia.toString().equals("Electricidad")) {
	     archivo.escribeLinea("tipoCombustible, " + "Ninguno");
	      }
	      else {
	     archivo.escribeLinea("tipoCombustible, " + laEnergia.toString());
	      }
	     archivo.escribeLinea(linea1);
	     archivo.escribeLinea(linea2);
	     archivo.escribeLinea(linea3);
	     archivo.escribeLinea(linea4);
	     archivo.escribeLinea(linea5);
	     
	     archivo.escribeLinea(linea6);
	     
	     archivo.escribeLinea("FinCALDERA");
	     archivo.escribeLinea("  "); 
	}

}
