package esto2.edificios.SIS;

import esto2.edificios.DemandaACS;
import esto2.edificios.EQ.EQ_Acumulador_AC;
import esto2.edificios.EQ.EQ_Generador_AC;
import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.edificios.UT.UT_AguaCaliente;
import esto2.nucleo.Contenedor;
import esto2.nucleo.Instante;
import esto2.nucleo.Orden;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.VariableFloat;

import java.util.ArrayList;

/**
 * Sistema de generacion de calor para calentar agua y radiadores. Se define
 * y comprueban sus propiedades y objetos hijos. Incluye las acciones a realizar
 * en la fase previa a la simulacion, durante la misma y en los resultados.
 * Implementa Sistema.
 */


public class SIS_MIXTO extends Contenedor implements Sistema {

	/** Propiedades del sistema */
	
	protected ArrayList<EQ_Generador_AC> Generadores = new ArrayList<EQ_Generador_AC>();
	/**
	 * This is the last accumulator child found; nAcumuladores counts how many were seen.
	 */
	protected EQ_Acumulador_AC Acumulador;
	
	protected ArrayList<DemandaACS> listaDemandasACS = new ArrayList<DemandaACS>();
	/** Temperaturas de impulsion del agua caliente para ACS */
	protected PropiedadFloat TemperaturaImpulsionACS;
	protected PropiedadFloat FraccionCubierta_EnergiaSolar;
	protected PropiedadFloat[] FraccionCubierta_EnergiaSolar_Mes;
	
	protected ArrayList<UT_AguaCaliente> listaRadiadores = new ArrayList<UT_AguaCaliente>();
	/** Temperaturas de impulsion del agua caliente para calefacción */
	protected PropiedadFloat TemperaturaImpulsionCAL;
	
	/** Dato para unir varias plantas en una: Mult. == 1 ? 1 solo planta : mult plantas*/
	protected PropiedadInt multiplicador;
	
	
	/** Resultados del sistema */
	protected VariableFloat energiaCubierta_ES;
	
	/**
	 * Solar fraction as a value from 0 to 1. For example, a property of 40 % becomes 0.4.
	 */
	protected float fraccionCubierta_ES=0;
	
	protected int nAcumuladores;
	
	protected float potMaxRadiadores;
	
	/**
	 * Constructor del sistema.
	 */
	public SIS_MIXTO(String nombre){
		super(nombre);
		addPropiedad(TemperaturaImpulsionACS = new PropiedadFloat(
				"tImpulsionACS", "Tª impulsión ACS",45.0f,"0.00") );
		addPropiedad(TemperaturaImpulsionCAL = new PropiedadFloat(
				"tImpulsionCal", "Tª impulsión CAL",80.0f,"0.00") );
		addPropiedad(FraccionCubierta_EnergiaSolar = new PropiedadFloat(
				"porcentajeES", "%Fracción solar",40.0f,"0.0") );
		addPropiedad(multiplicador = new PropiedadInt(
				"multiplicador","Multiplicador",1));
		
		// Propiedades para especificar la fraccion solar de cada mes
		FraccionCubierta_EnergiaSolar_Mes = new PropiedadFloat[12];
		// A default of -1 marks a month as unset, so simular falls back to the annual percentage
		// for that month.
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[0] = new PropiedadFloat(
				"porcentajeES_01", "%Fracción solar mes 1",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[1] = new PropiedadFloat(
				"porcentajeES_02", "%Fracción solar mes 2",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[2] = new PropiedadFloat(
				"porcentajeES_03", "%Fracción solar mes 3",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[3] = new PropiedadFloat(
				"porcentajeES_04", "%Fracción solar mes 4",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[4] = new PropiedadFloat(
				"porcentajeES_05", "%Fracción solar mes 5",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[5] = new PropiedadFloat(
				"porcentajeES_06", "%Fracción solar mes 6",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[6] = new PropiedadFloat(
				"porcentajeES_07", "%Fracción solar mes 7",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[7] = new PropiedadFloat(
				"porcentajeES_08", "%Fracción solar mes 8",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[8] = new PropiedadFloat(
				"porcentajeES_09", "%Fracción solar mes 9",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[9] = new PropiedadFloat(
				"porcentajeES_10", "%Fracción solar mes 10",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[10] = new PropiedadFloat(
				"porcentajeES_11", "%Fracción solar mes 11",-1.0f,"0.0") );
		addPropiedad(FraccionCubierta_EnergiaSolar_Mes[11] = new PropiedadFloat(
				"porcentajeES_12", "%Fracción solar mes 12",-1.0f,"0.0") );
		
		
		Periodo P = this.getPeriodo();
		addVariable(energiaCubierta_ES=new VariableFloat(
				"fraccionCubierta_EnergiaSolar",P,"Energia", "Wh"));
		multiplicador.setRango(1,Integer.MAX_VALUE);
	}
	
	public int procesarOrden(Orden orden){
		if(orden.getNCampos() == 0){
			return super.procesarOrden(orden); 
		}
		return super.procesarOrden(orden);
	}

	/**
	 * Actualiza la propiedad correspondiente a la fraccion solar y los
	 * valores de las vistas del sistema.
	 */
	public void actualizarPropiedades(Propiedad propCambiada){
		super.actualizarPropiedades(propCambiada);
		if(propCambiada==FraccionCubierta_EnergiaSolar){
			fraccionCubierta_ES = FraccionCubierta_EnergiaSolar.getValor()/100.0f;
		}else if(propCambiada == TemperaturaImpulsionACS 
				|| propCambiada == TemperaturaImpulsionCAL){
			//TODO PONER VARIABLE mes que se pueda usar
		}
		actualizarVistas();
	}
	
	/**
	 * Comprueban que las propiedades del sistema sean validas y se 
	 * rellenan y comprueban las listas de radiadores, equipos generadores,
	 * equipos acumuladores y las demandas de ACS. Devuelve el numero de 
	 * errores detectados en cada objeto.
	 */
	@Override
	public int checkPropiedades(){
		int nErrores = super.checkPropiedades();
		Generadores.clear();
		listaRadiadores.clear();
		listaDemandasACS.clear();
		nAcumuladores = 0;
		// TODO ATENCION lo mismo que los radiadores para el par de generador + acumulador 

		for(int i = 0; i < nHijos(); i++){
			if(UT_AguaCaliente.class.isAssignableFrom(getHijo(i).getClass())){
				listaRadiadores.add((UT_AguaCaliente) getHijo(i));
			}else if(DemandaACS.class.isAssignableFrom(getHijo(i).getClass())){
				listaDemandasACS.add((DemandaACS) getHijo(i));
			}else if (EQ_Generador_AC.class.isAssignableFrom(getHijo(i).getClass())){
				Generadores.add((EQ_Generador_AC) getHijo(i));
			}else if(EQ_Acumulador_AC.class.isAssignableFrom(getHijo(i).getClass())){
				// Other child types are ignored here and are not counted as errors.
				Acumulador = (EQ_Acumulador_AC) getHijo(i);
				nAcumuladores ++;
			}
		}
		// Each check returns on its first failure, so later checks and the multiplier scaling are
		// skipped and at most one error is added.
		if(listaRadiadores.size() == 0 ){
			System.out.println(
					"#Error: El sistema: " + toString() 
					+ " debe tener al menos una unidad terminal de agua caliente");
			nErrores++;
			return nErrores;
		}
		
		if (listaDemandasACS.size() == 0 ){
			System.out.println(
					"#Error: El sistema: " + toString() 
					+ " debe tener al menos una demandade ACS");
			nErrores++;
			return nErrores;
		}
		
		if (Generadores.size() == 0 ){
			System.out.println(
					"#Error: El sistema: " + toString() 
					+ " debe tener un equipo generador de agua caliente");
			nErrores++;
			return nErrores;
		}
		if(nAcumuladores>1){
			System.out.println(
					"#Error: El sistema: " + toString() 
					+ " permite un único equipo acumulador de agua caliente");
			nErrores++;
			return nErrores;
		}
		//escala multiplicadores (para cada unidad terminal que se coja tiene que ser divisible)
		for (int i = 0; i<listaRadiadores.size();i++){
			float resto = listaRadiadores.get(i).getMultiplicador()%multiplicador.getValor(); 
			if(resto == 0){
				// The unit's multiplier is overwritten with the quotient. For example, 6 with a
				// system multiplier of 3 becomes 2, and getValorFinal multiplies back by 3.
				int multCorregido=(listaRadiadores.get(i).getMultiplicador())/multiplicador.getValor();
				listaRadiadores.get(i).setMultiplicador(multCorregido);	
			}else{
				System.out.println("#Error: La unidad terminal " + 
						listaRadiadores.get(i) + " tiene un multiplicador: " +
						listaRadiadores.get(i).getMultiplicador() + 
						" que no es divisible por el multiplicador del sistema: " +
						multiplicador.getValor());
				nErrores++;
			}
		}
		
		return nErrores;
	}
	
	/**
	 * Acciones a realizar en la fase previa a la simulacion.
	 * Obtiene la potencia maxima de las unidades terminales.
	 */
	public boolean preSimulacion(){
		boolean resultadoPadre = super.preSimulacion();
		potMaxRadiadores=0;
		for(int i = 0; i < listaRadiadores.size(); i++){
		potMaxRadiadores += listaRadiadores.get(i).getCapacidad()
				*listaRadiadores.get(i).getMultiplicador()*1000;
		}
		
		// Impulse temperatures are not set here; simular sets the one needed on each generator
		// before each capacity query.
		return resultadoPadre;
	}
	
	/**
	 * Acciones a realizar al comienzo de cada instante.
	 */
	public void preInstante(Instante t)
	{
		super.preInstante(t);
	}
	
	public boolean simular(Instante t)
	{	
		super.simular(t);
				
		// TODO ATENCION Est te devuelve lo que deberia 
		// **generar la caldera gas/gasoil/... bien si hay acumulador para cubrirlo
		// o en altenativa a cubrir todo lo que falte si no hay acumulador
		for(EQ_Generador_AC Generador : Generadores){
			Generador.inicia();
		}
		
		// Obtener energía ACS
		// -------------------
		float energiaNecesariaACS = 0;
		for(DemandaACS demandaACS : listaDemandasACS){
			demandaACS.inicia();
			energiaNecesariaACS+= demandaACS.getEnergiaNecesaria();
		}

		// Fraccion solar del mes
		// ----------------------
		int mes = t.getMes();
		// Para que entre aquí hay que especificar todos los meses
		// o el mes actual considerado (establecer una variable con el mes).
		if(FraccionCubierta_EnergiaSolar_Mes[mes-1].getValor() >=0){
			fraccionCubierta_ES = FraccionCubierta_EnergiaSolar_Mes[mes-1].getValor()/100.0f;
		}else {
			fraccionCubierta_ES = FraccionCubierta_EnergiaSolar.getValor()/100.0f;
		}
		

		// The solar share is removed before the generators are involved. For example, 1000 of ACS
		// need with 40 % solar leaves 600.
		float energiaNecesariaACSGeneradores = energiaNecesariaACS*(1-fraccionCubierta_ES);
		
		float energiaNecesariaCal = 0;
		
		// Sumar energía demandada por las unidades terminales
		for(UT_AguaCaliente rad : listaRadiadores){
			// Multiplying by 3600 puts heating on the same power × 3600 scale used below to turn
			// energy back into a fraction of the hour.
			energiaNecesariaCal+= rad.getPotenciaSuministrada()*rad.getMultiplicador()*3600;
		}		
		
		// Cubrir con acumulador de agua caliente
		// ---------------------------------------
		if(nAcumuladores == 1){
			Acumulador.inicia();

			float energiaDisponibleAcumulador = Acumulador.getCapacidad();
			
			if(energiaNecesariaACSGeneradores <= energiaDisponibleAcumulador){
				// Each demand receives its whole need, the solar share included.
				Acumulador.setEnergiaSaliente(energiaNecesariaACSGeneradores);
				
				for(DemandaACS demandaACS : listaDemandasACS){
					float demanda = demandaACS.getEnergiaNecesaria();
					demandaACS.addEnergia(demanda);}
				}else{
					Acumulador.setEnergiaSaliente(energiaDisponibleAcumulador);
					// When the tank falls short, every demand gets the same share. For example, a
					// need of 600 with 450 available gives 0.75 of each demand.
					float fraccionCubierta = energiaDisponibleAcumulador/energiaNecesariaACSGeneradores;
					
					for (DemandaACS demandaACS : listaDemandasACS){
						float demanda = demandaACS.getEnergiaNecesaria();
						demandaACS.addEnergia(demanda*fraccionCubierta);
					}

				}
			// From here on the generators refill the tank with what it asks for, not the demands
			// directly.
			energiaNecesariaACSGeneradores = Acumulador.getEnergiaNecesaria();
		}
		
		// What the generators have to give in the instant, to the demands or to the tank.
		float energiaACSGeneradores = energiaNecesariaACSGeneradores;
		int idGenerador = 0; 
				
		// Each generator splits one hour: first ACS at the ACS temperature, then the rest of the
		// hour as heating at the heating temperature. Need still unmet when the generators run out
		// is left unassigned.
		while(	(energiaNecesariaACSGeneradores > 0 || energiaNecesariaCal > 0)  && (idGenerador < Generadores.size())){
			// Cubrir con generadores
			// -----------------------
			//--------------------------------------
			//1) Cubrir la mayor cantidad que permita
			//la potencia maxima a la temperatura de
			//impulsion para ACS
			//--------------------------------------
			Generadores.get(idGenerador).setTemperaturaImpulsion(TemperaturaImpulsionACS.getValor());
			// Maximum power depends on the impulse temperature, so the temperature must be set
			// before this query.
			float potenciaMaxima_a_TimpACS = Generadores.get(idGenerador).getPotenciaMaxima();
			
			// Tiempo estimado para cubrir la energia necesitada para ACS
			float FraccionHoraACS = energiaNecesariaACSGeneradores/(potenciaMaxima_a_TimpACS*3600);
		
			// Example: a need of 1.8e6 with a maximum of 1000 gives 0.5 of the hour for ACS and
			// leaves 0.5 for heating. A fraction of 0 gives the whole hour to heating.
			if ((FraccionHoraACS > 0)&&(FraccionHoraACS <= 1)){

				// Agregar energia al acumulador de agua caliente
				// ----------------------------------------------
				// The generators have now given all of it; each demand gets the rest of its need.
				if(nAcumuladores == 1){
					Acumulador.setEnergiaEntrante(energiaACSGeneradores);
				}else {
					for(DemandaACS demandaACS : listaDemandasACS){
						float demanda = demandaACS.getEnergiaNecesaria();
						demandaACS.addEnergia(demanda*energiaNecesariaACSGeneradores/energiaACSGeneradores);
					}
				}			
				
				Generadores.get(idGenerador).agregaPotenciaUtilizada(
						ProyectoEdificio.ACS,potenciaMaxima_a_TimpACS,FraccionHoraACS);
				
				energiaNecesariaACSGeneradores=0;
			}else if(FraccionHoraACS > 1){//Satisface toda la energia necesaria que se puede a la maxima temperatura posible
				
				FraccionHoraACS = 1; 
				// A full hour covers only part of the need; the rest is carried over to the next
				// generator through the reduction below.
				float fraccionCubierta = potenciaMaxima_a_TimpACS * FraccionHoraACS * 3600 / energiaNecesariaACSGeneradores;

				// Agregar energia al acumulador de agua caliente
				// ----------------------------------------------
				// The tank receives what the generators have given so far; each demand, the share of
				// its need that this generator's energy is of what the generators had to give.
				if(nAcumuladores == 1){
					Acumulador.setEnergiaEntrante(energiaACSGeneradores - energiaNecesariaACSGeneradores*(1-fraccionCubierta));
				}else {
					for(DemandaACS demandaACS : listaDemandasACS){
						float demanda = demandaACS.getEnergiaNecesaria();
						demandaACS.addEnergia(demanda*fraccionCubierta*energiaNecesariaACSGeneradores/energiaACSGeneradores);
					}
				}
				
				Generadores.get(idGenerador).agregaPotenciaUtilizada(
						ProyectoEdificio.ACS,potenciaMaxima_a_TimpACS,FraccionHoraACS);
				
				energiaNecesariaACSGeneradores*=(1-fraccionCubierta);
			}	
			
			//--------------------------------------
			//2) Calcular la potencia necesaria a la 
			//temperatura de impulsion de calefaccion
			//para cubrir la demanda restante
			//--------------------------------------
			float FraccionHoraCAL = 1 - FraccionHoraACS;
			
			// Si no ha llegado a cubrir toda la demanda de ACS + CAL
			// Hay que suministrar calefaccion
						
			Generadores.get(idGenerador).setTemperaturaImpulsion(TemperaturaImpulsionCAL.getValor());
			float potenciaMaxima_a_TimpCAL = Generadores.get(idGenerador).getPotenciaMaxima();
			// If ACS took the whole hour this is 0. The float division below then gives Infinity
			// or NaN, neither passes "<= 1", and the else branch records no energy.
			float energiaMaximaCAL = potenciaMaxima_a_TimpCAL * FraccionHoraCAL * 3600;
			
			// Calcular si energía demandada cabe en esta caldera
			float cargaParcial = energiaNecesariaCal/energiaMaximaCAL;
			
			if (cargaParcial <= 1){ //cabe
				// Power is scaled by the load. For example, a need of 900000 with a maximum of
				// 1000 over 0.5 of the hour is a load of 0.5, recorded as 500.
				Generadores.get(idGenerador).agregaPotenciaUtilizada(ProyectoEdificio.CAL,potenciaMaxima_a_TimpCAL*cargaParcial, FraccionHoraCAL);
				
				energiaNecesariaCal = 0;
			}
			else{ //no cabe
				cargaParcial = 1;
				Generadores.get(idGenerador).agregaPotenciaUtilizada(ProyectoEdificio.CAL,potenciaMaxima_a_TimpCAL*cargaParcial, FraccionHoraCAL);

				energiaNecesariaCal = energiaNecesariaCal - energiaMaximaCAL;
			}
			
			idGenerador++;
		}
	
		return true;
	}

	/**
	 * Acciones a realizar al final de cada instante.
	 */
	public void postInstante(Instante t)
	{
		super.postInstante(t);
	}
	
	/**
	 * Acciones a realizar despues de la simulacion.
	 */
	public void postSimulacion()
	{	
		super.postSimulacion();
	}
	
	/**
	 * Devuelve el valor de los resultados del sistema: la suma
	 * de los valores de los generadores escalada por el multiplicador.
	 */
	@Override
	public float getValorFinal(int uso, int concepto, TipoEnergia energia){
		float valorFinal = 0;
		float mult = multiplicador.getValor();
		for(int i = 0; i<Generadores.size(); i++){
			// This multiplies back by the system multiplier that checkPropiedades divided out of
			// the terminal units.
			valorFinal += Generadores.get(i).getValorFinal(uso,concepto,energia)*mult; 
		}
		return valorFinal;
	}
}
