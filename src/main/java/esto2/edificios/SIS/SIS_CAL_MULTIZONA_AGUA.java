package esto2.edificios.SIS;

import esto2.edificios.EQ.EQ_Generador_AC;
import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.edificios.UT.UT_AguaCaliente;
import esto2.nucleo.Contenedor;
import esto2.nucleo.Instante;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadLista;

import java.util.ArrayList;

/**
 * Sistema de generacion de calor para calentar agua y radiadores. Se define
 * y comprueban sus propiedades y objetos hijos. Incluye las acciones a realizar
 * en la fase previa a la simulacion, durante la misma y en los resultados.
 * Implementa Sistema.
 */


public class SIS_CAL_MULTIZONA_AGUA extends Contenedor implements Sistema {

	/** Propiedades del sistema */
	
	/** Temperaturas de impulsion del agua */
	protected PropiedadFloat tImpulsion;
	/** Tipos de control con los que trabaja el sistema */
	protected PropiedadLista tipoControl;
	/** Dato para unir varias plantas en una: Mult. == 1 ? 1 solo planta : mult plantas*/
	protected PropiedadInt multiplicador;
	
	
	/**
	 * Filled by checkPropiedades from the children; the list is cleared first so that repeated
	 * checks do not add the same objects twice.
	 */
	protected ArrayList<UT_AguaCaliente> listaRadiadores = new ArrayList<UT_AguaCaliente>();
	protected ArrayList<EQ_Generador_AC> Generadores = new ArrayList<EQ_Generador_AC>();
	
	/**
	 * Total asked of the generators in the current instant: each unit's supplied power times its
	 * scaled multiplier.
	 */
	protected float potencia;
	protected float potMaxRadiadores;

	/**
	 * Constructor del sistema.
	 */
	public SIS_CAL_MULTIZONA_AGUA(String nombre){
		super(nombre);
		addPropiedad(tImpulsion = new PropiedadFloat(
				"tImpulsion","Tª de impulsión de agua",80.0f,"0.0") );
		addPropiedad(multiplicador = new PropiedadInt(
				"multiplicador","Multiplicador",1));
		// The multiplier starts at 1 because checkPropiedades divides each terminal unit's
		// multiplier by it.
		tImpulsion.setRango(20.0f,100.0f);
		multiplicador.setRango(1,Integer.MAX_VALUE);
	}
	
	/**
	 * Comprueban que las propiedades del sistema
	 * sean validas y se rellena y comprueban la lista
	 * de radiadores.Devuelve el numero de errores 
	 * detectados en objeto.
	 */
	@Override
	public int checkPropiedades(){
		
		int nErrores = super.checkPropiedades();
		// Every error is counted and checking goes on, so one call reports all problems at once.
		listaRadiadores.clear();
		Generadores.clear();
		
		for(int i =0; i<nHijos(); i++){
			if(UT_AguaCaliente.class.isAssignableFrom(getHijo(i).getClass())){
				listaRadiadores.add((UT_AguaCaliente) getHijo(i));
			}else if(EQ_Generador_AC.class.isAssignableFrom(getHijo(i).getClass()) ){
				Generadores.add((EQ_Generador_AC) getHijo(i));
			}else{
			System.out.println("El objeto: " + getHijo(i).toString()+
					" no puede pertenecer a un sistema SIS_CAL_MULTIZONA_AGUA");
			nErrores++;
			}	
		}
		if(listaRadiadores.size()==0){
			System.out.println("#Error: El sistema: " + toString() + 
					" debe tener al menos una unidad terminal de agua caliente");
			nErrores++;
		}
		if(Generadores.size()==0){
			System.out.println("#Error: El sistema: " + toString() + 
					" debe tener un equipo generador de agua caliente");
			nErrores++;
		}
		//escala multiplicadores
		for (int i = 0; i<listaRadiadores.size();i++){
			// The unit's multiplier is overwritten with the quotient, so it then counts units per
			// system copy. For example, a unit multiplier of 6 with a system multiplier of 3
			// becomes 2, and getValorFinal multiplies back by 3.
			float resto = listaRadiadores.get(i).getMultiplicador()%multiplicador.getValor(); 
			if(resto  == 0){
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
	 * Calcula la potencia maxima de las unidades terminales y fija
	 * la temperatura de impulsion de los equipos generadores.
	 */
	public boolean preSimulacion(){
		
		potMaxRadiadores=0;
		for(int i = 0; i < listaRadiadores.size(); i++){
		// Capacity is scaled by the unit multiplier and by 1000. For example, a capacity of 2.5
		// with a multiplier of 4 adds 10000.
		potMaxRadiadores += listaRadiadores.get(i).getCapacidad()
				*listaRadiadores.get(i).getMultiplicador()*1000;
		}
		
		//Inicializamos el generador que esta conectado a este sistema.
		for(int i=0; i< Generadores.size(); i++){
			// The impulse temperature is set once here; simular does not change it, so every
			// getPotenciaMaxima call during simulation uses it.
			Generadores.get(i).setTemperaturaImpulsion(tImpulsion.getValor());		
		}
		
		return true;
	}
	
	/**
	 * Acciones a realizar al comienzo de cada instante.
	 */
	public void preInstante(Instante t)
	{
		super.preInstante(t);
	}
	
	/**
	 * Acciones a realizar durante la simulacion.
	 * Inicia los equipos generadores.
	 * Suma toda la potencia de los radiadores y enciende las calderas
	 * necesarias para satisfacer la potencia necesaria.
	 */
	public boolean simular(Instante t)
	{	
		super.simular(t);
		potencia = 0;
		//La UT debe solicitar aguaCaliente segun su necesidad, lo mismo que el generador de AC
		for(int i = 0; i< listaRadiadores.size(); i++){
			potencia +=  listaRadiadores.get(i).getPotenciaSuministrada()*listaRadiadores.get(i).getMultiplicador();
		}
		
		for(int i=0; i< Generadores.size(); i++){
			// Every generator is started, including those that end up with no load this instant.
			Generadores.get(i).inicia();
		}
		
		float potenciaRestante=potencia;
		
		// Generators are filled greedily in list order. For example, a demand of 30 with two
		// generators of 20 gives 20 and 10. Demand beyond the total capacity is not assigned.
		for(int idGenerador = 0; potenciaRestante > 0 && idGenerador < Generadores.size(); idGenerador++){
			
			//potencia que puede dar la caldera segun temperatura de impulsion.
			float potenciaMaxima = Generadores.get(idGenerador).getPotenciaMaxima();
			
			if(potenciaRestante < potenciaMaxima){
				// Code 1 with a fraction of 1 records a whole instant of heating use. This is the
				// same code the mixed system passes for heating.
				Generadores.get(idGenerador).agregaPotenciaUtilizada(ProyectoEdificio.CAL,potenciaRestante, 1);
				potenciaRestante = 0;
			} else {
				Generadores.get(idGenerador).agregaPotenciaUtilizada(ProyectoEdificio.CAL,potenciaMaxima, 1);
				potenciaRestante = potenciaRestante - potenciaMaxima;
			}
		}
			
		return true;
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
