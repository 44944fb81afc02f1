package esto2.edificios.SIS;

import esto2.edificios.EQ.EQ_ED_AireAire_SF;
import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.edificios.UT.UT_ImpulsionAire;
import esto2.edificios.ZonaLider;
import esto2.nucleo.Contenedor;
import esto2.nucleo.Instante;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadLista;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.VariableInt;
import esto2.nucleo.meteo.Meteo;
import esto2.nucleo.util.AireHumedo;

import java.util.ArrayList;

/**
 * Esta clase modela un sistema de aire constituido por los equipos necesarios para 
 * conducir aire a varios difusres y recoger el aire de retorno de una zona
 * de control 
 * Su base son los elementos hijos y la clase cabecera
 * Pueden integrar free cooling y recuperador de calor
 * Sólo pueden tener:
 * <ul>
 * <li> Un equipo tipo EQ_ED_AireAire_SF. Habrá que ver las capacidades
 * <li> Un máximo de una zona conectada de control, con tAlta y tBaja
 * <li> Difusores de tipo UT_ImpulsionAire. La potencia de los mismos tiene que coincidir con 
 * la del equipo
 * </ul>
 */

public class SIS_MULTIZONA_CD2 extends Contenedor implements Sistema {

	// ************** PROPIEDADES **************

	protected PropiedadReferencia zonaControl;
	protected PropiedadFloat vVentilacion;
	protected PropiedadFloat vRetorno;
	protected PropiedadLista freeCooling;
	protected PropiedadLista recuperacionCalor;
	protected PropiedadFloat eficienciaRecuperador;
	protected PropiedadInt multiplicador;

	// ************** VARIABLES **************

	protected VariableInt _modoFC;
	protected VariableFloat _VAI;
	protected VariableFloat _TAI;
	protected VariableFloat _WAI;
	protected VariableFloat _TAM;
	protected VariableFloat _WAM;
	protected VariableFloat _FraccionAE;

	// ************** ATRIBUTOS **************
	// Permite el uso de free cooling si se cumplen las condiciones
	protected boolean existeFreeCooling = false;
	// Si el free-cooling es por temperatura
	protected boolean controlTemperatura = false;
	// Establece si funciona el recuperador de calor
	protected boolean existeRecuperador = false;
	// Eficiencia del recuperador (0,1)
	protected float eficienciaRC = 0;
	// Tolerancia RC
	protected float ToleranciaRC = 0;
	// Temperatura de tolerancia a activación FC
	protected float ToleranciaFC = 0;
	float FraccionAE, FraccionAE_min;		// Fracción de aire exterior en la mezcla.
	float VAE; 							// Caudal de aire exterior [m³/seg].
	float VEM;							// Caudal de aire exterior mezclado con aire reutilizado [m³/seg].
	float VAR;							// Caudal de aire retornado [m³/seg].
	float VARC; 						// Caudal de aire retornado desechado o recuperado [m³/seg].
	float VAM; 							// Caudal de aire mezclado en CM [m³/seg].
	float VAI;							// Caudal de aire impulsado [m³/seg].
	float VAEX; 						// Caudal de aire extraido de la instalación [m³/seg].
	float VASP;							// Caudal de aire suministrado al punto P [m³/seg].
	// Densidad del aire impulsado
	protected float ro;
	
	AireHumedo AE= new AireHumedo();
	AireHumedo AEM= new AireHumedo();
	AireHumedo AR= new AireHumedo();
	AireHumedo ARC= new AireHumedo();
	AireHumedo AM= new AireHumedo();
	AireHumedo AI= new AireHumedo();
	AireHumedo AEX= new AireHumedo();
	AireHumedo ASP= new AireHumedo();
	AireHumedo AZC= new AireHumedo();
	protected AireHumedo aireMezAnt;
	protected AireHumedo aireAux;
	
	protected int modoFC;
	// Si el equipo funcionó en el instante anterior
	protected boolean funcionoAnt;

	// Zona que controla el sistema, también la zona del termostato
	protected ZonaLider _zonaControl;

	// Equipo de ventilación envía aire acondicionado a todos los difusores
	protected EQ_ED_AireAire_SF miEquipo;

	
	// Lista de difusores de este sistema
	protected ArrayList<UT_ImpulsionAire> listaDifusores;
	protected Meteo met;	//Hay que hacerlo en preSimulacion, cuando ya se ha asignado un valor al Proyecto
	
	protected boolean llamadaAZona;

	// ************** CONSTRUCTOR **************

	/**
	 * Constructor de un sistema de ventilación
	 * @param nombre
	 */
	public SIS_MULTIZONA_CD2(String nombre) {

		super(nombre);						// ********* Propiedades del sistema

		llamadaAZona=false;
		listaDifusores= new ArrayList<UT_ImpulsionAire>();

		met=null;

		addPropiedad(zonaControl = new PropiedadReferencia("zonaControl",
				"Zona de control", null, ZonaLider.class));
		addPropiedad(freeCooling = new PropiedadLista( "enfriamientoGratuito", "FC",
				0, new String[] { "No tiene", "Control por temperatura",
						"Control por entalpía" }));
		addPropiedad(recuperacionCalor = new PropiedadLista(
				"recuperacionCalor", "RC", 0, new String[] { "No tiene",
						"Sí tiene" }));
		addPropiedad(vVentilacion = new PropiedadFloat("vVentilacion",
				"Caudal de ventilación (m³/h)", 0.0F, "0"));
		addPropiedad(vRetorno = new PropiedadFloat("vRetorno",
				"Caudal de retorno (m³/h)", 0.0F, "0"));
		addPropiedad(eficienciaRecuperador = new PropiedadFloat(
				"eficienciaRecuperador", "e(fraccion)", 0.0F, "0"));
		addPropiedad(multiplicador = new PropiedadInt("multiplicador",
				"Multiplicador", 1));
		vVentilacion.setRango(0.0F, Float.MAX_VALUE);
		vRetorno.setRango(0.0F, Float.MAX_VALUE);
		eficienciaRecuperador.setRango(0.0F, 1.0F);
		// A multiplier of at least 1 keeps the modulo in checkPropiedades away from zero.
		multiplicador.setRango(1, Integer.MAX_VALUE);
		
		Periodo P = this.getPeriodo();
		// ********* Salvar en el sistema el caudal total impulsado
		addVariable(_VAI = new VariableFloat("V_AI", P,
				"Caudal másico Aire Impulsión", "kg/s"));
		_VAI.setFormato("%6.5f");
		
		addVariable(_FraccionAE = new VariableFloat("%AE", P, "Fracción Aire Exterior", "gr/kg a.s."));
		
		addVariable(_TAM = new VariableFloat("T_AM", P, "Temperatura Aire Mezcla", "ºC"));
		addVariable(_WAM = new VariableFloat("W_AM", P, "Humedad absoluta Aire Mezcla", "gr/kg a.s."));
		
		addVariable(_TAI = new VariableFloat("T_AI", P, "Temperatura Aire Impulsión", "ºC"));
		addVariable(_WAI = new VariableFloat("W_AI", P, "Humedad absoluta Aire Impulsión", "gr/kg a.s."));
		
		addVariable(_modoFC = new VariableInt("FC", P));
		

	}

	// ************** MÉTODOS **************

	/**
	 * Metodo disparado por un cambio de una propiedad del objeto. Se puede
	 * interceptar incluso el cambio de las propiedades de los componentes de la
	 * agrupación, y asi hacer un programa "reactivo"
	 * 
	 * @param propCambiada
	 *            Propiedad cambiada
	 */
	@Override
	public void actualizarPropiedades(Propiedad propCambiada) {
		super.actualizarPropiedades(propCambiada);

		if (propCambiada.equals(this.zonaControl))
			_zonaControl = (ZonaLider) this.zonaControl.getValor();
		else if (propCambiada.equals(this.freeCooling)) {
			int estadoFreeCooling = freeCooling.getValor();
			// La propiedad tipo lista devuelve un entero
			if (estadoFreeCooling == 0) {
				existeFreeCooling = false;
				controlTemperatura = false;
			} else if (estadoFreeCooling == 1) {
				existeFreeCooling = true;
				controlTemperatura = true;
			} else if (estadoFreeCooling == 2) {
				existeFreeCooling = true;
				controlTemperatura = false;
			}
		} else if (propCambiada.equals(this.recuperacionCalor)) {
			// Any list value other than 1 means no heat recovery.
			if (this.recuperacionCalor.getValor() == 1)
				existeRecuperador = true;
			else
				existeRecuperador = false;
		} else if (propCambiada.equals(this.eficienciaRecuperador))
			eficienciaRC = eficienciaRecuperador.getValor();

		actualizarVistas();
	}

	// ************** INICIALIZACIÓN **************

	@Override
	public int checkPropiedades() {
		int nErrores = super.checkPropiedades();

		// Cleared so that a repeated check does not add the terminals twice.
		listaDifusores.clear();

		//************Comprueba los componentes y los añade a sus listas************
		int nEquipos = 0;
		// Children that are neither terminals nor equipment count as errors. With several
		// equipments, miEquipo ends up as the last one found.
		for (int i = 0; i < nHijos(); i++) {
			if (UT_ImpulsionAire.class.isAssignableFrom(getHijo(i).getClass())) {
				listaDifusores.add((UT_ImpulsionAire) getHijo(i));
			} else if (EQ_ED_AireAire_SF.class.isAssignableFrom(getHijo(i).getClass())) {
				miEquipo = (EQ_ED_AireAire_SF) getHijo(i);
				nEquipos++;
			} else {
				System.out.println("El objeto: " + getHijo(i)
						+ " no puede pertenecer a un sistema SIS_MULTIZONA_CD");
				nErrores++;
			}
		}
		
		if (listaDifusores.size() == 0) {
			System.out
					.println("#Error: El sistema: "+ this.toString() + " debe tener al menos una unidad terminal de impulsión de aire");
			nErrores++;
		}

		
		if (nEquipos == 0) {
			System.out
					.println("#Error: El sistema: " + this.toString()
							+ " debe contener un equipo");
			nErrores++;
		} else if (nEquipos > 1) {
			System.out
					.println("#Error: El sistema: " + this.toString()
							+ " debe contener un sólo equipo");
			nErrores++;
		}
		
		float caudalTotalAire = 0;
		for (int i = 0; i < listaDifusores.size(); i++) {
			caudalTotalAire += listaDifusores.get(i).getVImpulsionNom();
		}
		
		// Exact float comparison of nominal flows in m³/h. Terminal multipliers are not included
		// in this sum.
		if (nEquipos > 0 && caudalTotalAire != miEquipo.getVImpulsionNom()) {
			System.out
					.println("#Error: El sistema: " + this.toString()
							+ " tiene un caudal nominal de impulsión de "
							+ miEquipo.getVImpulsionNom()
							+ " (m³/h) distinto de la suma de sus unidades terminales: "
							+ caudalTotalAire + " (m³/h)");
			nErrores++;
		}

		
		
		// comprueba que tenga zona de control, y que ésta exista
		if (this.zonaControl.getValor() == null) {
			System.out.println("#Error: El sistema: " + this.toString()
					+ " no tiene zona de control asignada");
			nErrores++;
		} else {
			if (this.getProyecto().findDescendiente(
					this.zonaControl.getValorString()) == null) {
				System.out.println("#Error: La zona de control:"
						+ this.zonaControl.getValorString()
						+ " del sistema: " + this.toString()
						+ " no existe");
				nErrores++;

			}
		}
		
		// Los multiplicadores de los difusores se dividen por el multiplicador
		// del sistema, que debe ser divisor de todos ellos.
		for (int i = 0; i < listaDifusores.size(); i++) {
			// The system multiplier must divide every terminal's multiplier, and the terminal
			// keeps the quotient. A system multiplier of 2 turns a terminal multiplier of 6 into
			// 3. getValorFinal multiplies the equipment results back by the system multiplier.
			float resto = listaDifusores.get(i).getMultiplicador()
					% this.multiplicador.getValor();
			if (resto == 0) {
				int multCorregido = listaDifusores.get(i).getMultiplicador()
						/ this.multiplicador.getValor();
				listaDifusores.get(i).setMultiplicador(multCorregido);
			} else {
				System.out.println("#Error: La unidad terminal "
						+ listaDifusores.get(i)
						+ " tiene un multiplicador: "
						+ listaDifusores.get(i).getMultiplicador()
						+ " que no es divisible por el multiplicador del sistema: "
						+ this.multiplicador.getValor());
				nErrores++;
			}
		}
		return nErrores;
	}

	// ************** PREPARANDO LA SIMULACIÓN **************

	@Override
	public boolean preSimulacion() {
		
		VAE = vVentilacion.getValor() / 3600;			// Caudal de aire exterior [m³/seg].
		VAI = 0;
		// Flow in m³/s including each terminal's multiplier, already divided in checkPropiedades.
		for(int i=0; i<listaDifusores.size();i++){
			VAI+=listaDifusores.get(i).getVImpulsionNom()*listaDifusores.get(i).getMultiplicador()/3600;
		}
		VAR = vRetorno.getValor() / 3600;			// Caudal de aire retornado [m³/seg].

		VARC = VAI - VAE;				// Caudal de aire retornado desechado o recuperado [m³/seg].
										// VARC = 0 -> Si VAI = VAE		Sin instalación de FC o RC.
										// VARC > 0 -> Si VAI > VAE		Instalación de RC.
										// VARC < 0 -> Si VAI < VAE		Instalación de FC.

		VAEX = VAR - VARC;
		VASP = VAE - VAEX; 				// Caudal de aire suministrado al punto P [m³/seg].

		VAM = VAI;

		// The minimum fraction is the outdoor flow over the total supply flow. For 1800 m³/h of
		// ventilation and two 3600 m³/h terminals with multiplier 1: 0.5 / 2 = 0.25. An empty
		// terminal list makes this a division by zero, which checkPropiedades reports beforehand.
		FraccionAE_min = VAE / VAI; 		// Fracción de aire exterior mínima.
		
		// Conecta con el simulador meteo
		met = ((ProyectoEdificio)getProyecto()).getMeteo();
		Instante t0 = ProyectoEdificio.getPeriodo().getInicio();
	
		// Pressure is read once, at the start of the period, and used for every air state of the
		// whole simulation.
		float presion= met.getVariable("Presion Atmosferica").getFloat(t0);
		presion /=1000.0f;	// Está en Pa y se pasa a kPa
	
		try {
			// On failure, only the message is printed, and the fields keep the instances they held
			// before.
			AE=new AireHumedo(1, presion, 10, 22, 14, 50);
			AEM=new AireHumedo(1, presion, 10, 22, 14, 50);
			AR=new AireHumedo(1, presion, 10, 22, 14, 50);
			ARC=new AireHumedo(1, presion, 10, 22, 14, 50);
			AM=new AireHumedo(1, presion, 10, 22, 14, 50);
			AI=new AireHumedo(1, presion, 10, 22, 14, 50);
			AEX=new AireHumedo(1, presion, 10, 22, 14, 50);
			ASP=new AireHumedo(1, presion, 10, 22, 14, 50);
			AZC=new AireHumedo(1, presion, 10, 22, 14, 50);
			aireMezAnt=new AireHumedo(1, presion, 10, 22, 14, 50);
			aireAux=new AireHumedo(1, presion, 10, 22, 14, 50);
		}catch (Exception e) {
			System.out.println(e.getMessage());
		}
			
		// Selecciona la zona que realice la refrigeración en función de la
		// consigna para que lo lleve el nivel todo el sistema.
		// Se comprueba la zona apara hacer la refrigeración virtual con el equipo.
		for (int i = 0; i < listaDifusores.size(); i++) {
			if (listaDifusores.get(i).getZona()
					.equals(this.zonaControl.getValor())) {
				// The control zone gets iteration method 0 and every other zone gets 1.
				listaDifusores.get(i).getZona().setMetodoIteracion(0);
				} else
						listaDifusores.get(i).getZona().setMetodoIteracion(1);
		}
		funcionoAnt = false;
		return true;
	}

	// ************** SIMULACIÓN **************

	@Override
	public void preInstante(Instante t) {
		super.preInstante(t);
		boolean funcionaCal = false;
		boolean funcionaRef = false;
		for (int i = 0; i < listaDifusores.size(); i++) {
			funcionaCal = funcionaCal || listaDifusores.get(i).getZona()
					.estaFuncionandoCal(t);
			funcionaRef = funcionaRef || listaDifusores.get(i).getZona()
					.estaFuncionandoRef(t);
		}
		// The equipment heats or cools if any zone reached by any terminal asks for it.
		miEquipo.setFuncionaCal(funcionaCal);
		miEquipo.setFuncionaRef(funcionaRef);

		// Si el equipo no funciona no hay nada más que preparar
		if (!miEquipo.estaFuncionando()) 
			return;
		float temperaturaSeca = met.getVariable("Temperatura Seca").getFloat(t);
		float humedadRelativa = met.getVariable("Humedad Relativa").getFloat(t);
		try {
			AE.set(10,temperaturaSeca,14,humedadRelativa);
		} catch (Exception e) {
			System.out.println("#Error: Al cargar el aire exterior del instante: "+t+" en el sistema: "+toString());
		}
		
		
		_zonaControl.getAireHumedo(AZC);
		miEquipo.setConsignaAlta(_zonaControl.getTConsignaAlta(t));
		miEquipo.setConsignaBaja(_zonaControl.getTConsignaBaja(t));
		miEquipo.setAireExterior(AE);
		llamadaAZona=false;
		// Esto para que cada equipo quite el consumo virtual del anterior
		

		// Mezcla el aire anterior de las zonas de los difusores, ponderado por caudal
		try {
			// With no terminals, this throws, and the catch below only prints it.
			listaDifusores
					.get(0)
					.getZona()
					.getAireHumedoAnt(AI);
			float vAcumulado=listaDifusores.get(0).getVImpulsionNom()*listaDifusores.get(0).getMultiplicador()/3600;
			for (int i = 1; i < listaDifusores.size(); i++) {
				listaDifusores.get(i).getZona() 
						.getAireHumedoAnt(aireAux);
				vAcumulado+=listaDifusores.get(i).getVImpulsionNom()*listaDifusores.get(i).getMultiplicador()/3600;
				// This is a running flow-weighted mean: the new zone gets its flow over the flow
				// summed so far. With 1 and 3 m³/s, the second zone's weight is 3/4 = 0.75.
				AI.mezclar(aireAux,AI,listaDifusores.get(i).getVImpulsionNom()*listaDifusores.get(i).getMultiplicador()/3600/vAcumulado);
			}
		} catch (Exception e) {
			System.out.println("#Error: Problemas al realizar la mezcla en el sistema: "+this.toString()+"preinstante(), en el instante: "+t+", Mensaje: "+e.getMessage());
		}
		aireMezAnt.copiar(AI);
		miEquipo.setAireInteriorInicial(aireMezAnt);

	}

	@Override
	public boolean simular(Instante t) {
		super.simular(t);
		// Si el sistema no funciona
	
		if (!miEquipo.estaFuncionando()) 
			return true;
		try{
		float tAlta		= _zonaControl.getTConsignaAlta(t);
		float tBaja		= _zonaControl.getTConsignaBaja(t);
		float tZonaControl = _zonaControl.getTz();
		float anchoTermostato = miEquipo.getAnchoTermostato();
		// Free-cooling band. With tAlta 25, tBaja 21 and a thermostat width of 1, tBajaFC is 23
		// and tAltaFC is 24.5.
		float tBajaFC = (tAlta + tBaja) / 2;
		float tAltaFC = tAlta - anchoTermostato/2;
		
		// Temperatura exterior
		float Tae		= AE.get(10);
		// Temperatura del aire exterior tras el recuperador
		float Taem;
		AireHumedo _AI= new AireHumedo();
		_AI.copiar(AI);
		
		// Both the return air and the exhaust air start from aireMezAnt.
		ARC.copiar(aireMezAnt);
		
		AEX.copiar(aireMezAnt);
		// Temperatura de la fracción del aire retornado
		float Tarc;
		Tarc = ARC.get(10);

		// Si existe recuperador, el aire exterior se acerca a la temperatura del retorno
		if (existeRecuperador ) {
			// The recovered outdoor air moves toward the return temperature by the efficiency
			// while keeping its absolute humidity. With an efficiency of 0.6, Tae of 5 and Tarc of
			// 21: 5 + 0.6·16 = 14.6 ºC.
			Taem = Tae + eficienciaRC * (Tarc - Tae);
			AEM.set(10, Taem,		11,	AE.get(11));
		} else {
			AEM.copiar(AE);
		}

		// Comprueba si hay temperatura para hacer free cooling
		modoFC = 0;							// Sistema con valores por defecto.
		if (existeFreeCooling == true) {
			// Free cooling needs outdoor air colder than the return air minus ToleranciaFC. Above
			// tAltaFC it takes all outdoor air; inside the band it takes a partial mix; below
			// tBajaFC it uses the minimum fraction.
			if (Tae < Tarc - ToleranciaFC) {
					if (tZonaControl > tAltaFC) {
						modoFC = 1;
					} else if (tZonaControl >= tBajaFC
							&& tZonaControl <= tAltaFC) {
						modoFC = 2;
					} else {
						modoFC = 0;
					}
			} else {
				modoFC = 0;
			}
		}

		switch (modoFC) {
		case 0: // Sistema normal.
			FraccionAE = FraccionAE_min;		// Fracción de aire exterior mínima.
			// Fraction FraccionAE of the first argument and the rest of the second.
			AM.mezclar(AEM,ARC,FraccionAE);
		
			break;

		case 1: // Mucho calor: todo el aire impulsado se toma del exterior.
			FraccionAE = 1;
			
			AM.copiar(AE);
			
			break;

		case 2: // Poco calor: Hay que bajar algo la temperatura
			// The fraction runs linearly from the minimum at tBajaFC to 1 at tAltaFC, driven by
			// the control zone's temperature. With a minimum of 0.25, limits of 23 and 24.5, and
			// the zone at 23.75, the fraction is 0.25 + 0.75·0.75/1.5 = 0.625. The clamps below
			// keep it within [minimum, 1].
			FraccionAE = FraccionAE_min + (1 - FraccionAE_min)
					* (tZonaControl - tBajaFC) / (tAltaFC - tBajaFC);

			// Control de tolerancias
			if (FraccionAE < FraccionAE_min) {
				FraccionAE = FraccionAE_min;
			}
			if (FraccionAE > 1) {
				FraccionAE = 1;
			}
			AM.mezclar(AE,ARC,FraccionAE);

			break;
		}
		miEquipo.setVariableControl(_zonaControl.getTz());
		miEquipo.setAireInterior(AM);
		miEquipo.getAireImpulsion(_AI);
		// Se quita de cada difusor el aire impulsado en la llamada anterior
		if(llamadaAZona){
			for (int i = 0; i < listaDifusores.size(); i++)
				listaDifusores.get(i).delAireImpulsion(AI, listaDifusores.get(i).getVImpulsionNom()/3600*ro);
			
		}
		AI.copiar(_AI);
		//Se añade el aire impulsado
		llamadaAZona=true;

		// Density is refreshed only after the removal above, so the removal used the density of
		// the air it took away.
		ro=AI.get(17);
		for (int i = 0; i < listaDifusores.size(); i++)
			listaDifusores.get(i).addAireImpulsion(
					AI,
					listaDifusores.get(i).getVImpulsionNom()/3600*ro );							

		}catch(Exception e){
			System.out.println("#Error: Problemas al realizar la mezcla en el sistema: "+this.toString()+", en el instante: "+t+", Mensaje: "+e.getMessage());
		}
		
		return true;
	}

	@Override
	public void postInstante(Instante t) {					
		if (miEquipo.estaFuncionando()) {
			_FraccionAE.setFloat(t, FraccionAE);
			// Flow in m³/s times density in kg/m³ gives kg/s, the unit of V_AI.
			_VAI.setFloat(t, VAI*AI.get(17));
			_TAI.setFloat(t, AI.get(10));	//Temperatura de impulsion  en Tª seca
			_WAI.setFloat(t, AI.get(11));	//Humedad absoluta gr/k s.a.
			_TAM.setFloat(t, AM.get(10));	//Temperatura de mezcla  en Tª seca
			_WAM.setFloat(t, AM.get(11));	//Humedad absoluta gr/k s.a.
			_modoFC.setInt(t, modoFC);
			funcionoAnt = true;
			
		} else {
			_VAI.setFloat(t, 0);
			_TAI.setFloat(t, 0);
			_WAI.setFloat(t, 0);
			_TAM.setFloat(t,0);
			_WAM.setFloat(t, 0);
			// -1 marks instants with the equipment off, as distinct from mode 0.
			_modoFC.setInt(t, -1);
			funcionoAnt = false;
		}
	}

	@Override
	public float getValorFinal(int uso, int concepto, TipoEnergia energia) {
		// Equipment results are scaled by the system multiplier.
		return miEquipo.getValorFinal(uso, concepto, energia)
				* multiplicador.getValor();
	}

}
