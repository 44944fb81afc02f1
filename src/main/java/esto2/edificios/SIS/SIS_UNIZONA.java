package esto2.edificios.SIS;

import esto2.edificios.EQ.EquipoUnizona;
import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.edificios.ZonaLider;
import esto2.nucleo.Contenedor;
import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Periodo;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.meteo.Meteo;
import esto2.nucleo.util.AireHumedo;

/**
 *
 * Clase que implementa el "Sistema de tratamiento de aire para una zona" <BR>
 * En la ventilación mezcla el aire de la zona con el aire exterior. A la salida de la mezcla vuelve a entrar en la
 * zona como aire impulsado.<BR>
 * <BR>
 * Una SIS_UNIZONA sólo admite que tenga un hijo equipo<BR>
 *
 *
 * @see ObjetoHijo
 *
 */
public class SIS_UNIZONA extends Contenedor implements Sistema {

	// Propiedades
	/**
	 * Asociación la zona que controla el sistema
	 * 
	 */
	protected PropiedadReferencia zona;

	/**
	 * Impulsión de ventilación [m³/h]
	 * 
	 */
	protected PropiedadFloat vVentilacion;

	/**
	 * Multiplicador
	 * 
	 */
	protected PropiedadInt multiplicador;

	// Valores variantes
	/**
	 * Caudal másico soplado al aire interior de la zona [kg/s]
	 * 
	 */
	protected VariableFloat mImpulsion;

	/**
	 * Temperatura del aire soplado al aire interior de la zona [ºC]
	 * 
	 */
	protected VariableFloat tImpulsion;

	/**
	 * Humedad absoluta del aire soplado al aire interior de la zona [gr/Kg a.s.]
	 * 
	 */
	protected VariableFloat wImpulsion;

	/**
	 * Temperatura del aire que entra al equipo del SISTEMA UNIZONA [ºC]
	 * 
	 */
	protected VariableFloat tMezcla;

	/**
	 * Humedad absoluta del aire que entra al equipo del SISTEMA UNIZONA [gr/Kg a.s.]
	 * 
	 */
	protected VariableFloat wMezcla;

	/**
	 * Carga sensible (sólo se dispone de esta) del sistema puesta a disposición de la zona [W]
	 * 
	 */
	protected VariableFloat qSenZona;

	/**
	 * Calor específico del aire
	 * 
	 */
	protected final static float CP_A = 1007;

	protected ZonaLider zon;
	protected EquipoUnizona miEquipo;
	/**
	 * Stays null until preSimulacion loads it from the project.
	 */
	protected Meteo met = null;

	protected AireHumedo aireExt;
	protected AireHumedo aireInt;
	protected AireHumedo aireMez;
	protected AireHumedo aireImp;

	/**
	 * Factor de ventilación del equipo
	 * 
	 */
	protected float fVent;

	/**
	 * Caudal de impulsión del equipo [m³/s]
	 * 
	 */
	protected float vImp;
	/**
	 * Reset in every preInstante and set after the first simular call of the instant.
	 */
	protected boolean llamadaAZona = false;
	protected float qSenZ;

	/**
	 * Constructor base sin comprobación de nombre
	 * 
	 * @param nombre String = nombre del objeto hijo
	 */
	public SIS_UNIZONA(String nombre) {
		super(nombre);

		// pedimos memoria para las propiedades

		addPropiedad(zona = new PropiedadReferencia("zona", "Zona", null, ZonaLider.class));

		addPropiedad(vVentilacion = new PropiedadFloat("vVentilacion", "Caudal de ventilación (m³/h)", 0, "0"));

		addPropiedad(multiplicador = new PropiedadInt("multiplicador", "Multiplicador", 1));

		vVentilacion.setRango(0f, Float.MAX_VALUE);
		multiplicador.setRango(1, Integer.MAX_VALUE);

		Periodo periodo = getPeriodo();

		addVariable(mImpulsion = new VariableFloat("mImpulsion", periodo, "Caudal másico", "kg/s"));
		mImpulsion.setFormato("%6.5f");
		addVariable(tImpulsion = new VariableFloat("tImpulsion", periodo, "Temperatura", "ºC"));
		addVariable(wImpulsion = new VariableFloat("wImpulsion", periodo, "Humedad absoluta", "gr/kg a.s."));
		addVariable(tMezcla = new VariableFloat("tMezcla", periodo, "Temperatura", "ºC"));
		addVariable(wMezcla = new VariableFloat("wMezcla", periodo, "Humedad absoluta", "gr/kg a.s."));
		addVariable(qSenZona = new VariableFloat("qSenZona", periodo, "POTENCIA", "W"));
	}

	/**
	 * Comprobamos integridad
	 * 
	 * @return int
	 */
	public int checkPropiedades() {

		int nErrores = super.checkPropiedades();

		// Checks stop at the first error, so at most one error of this method is counted.
		// preSimulacion and later steps depend on miEquipo and zon being set here.
		if (nHijos() != 1) {
			// Error
			System.out.println("#Error: El sistema: " + this.toString() + " debe tener un sólo equipo hijo");
			nErrores++;

			return (nErrores);
		}

		if (!EquipoUnizona.class.isAssignableFrom(getHijo(0).getClass())) {
			// Error
			System.out.println("#Error: El objeto: " + getHijo(0).toString() + " no es un equipo");
			nErrores++;

			return (nErrores);
		}

		miEquipo = (EquipoUnizona) getHijo(0);

		// Comprobamos que la zona exista
		if (zona.getValor() == null) {
			System.out.println("#Error: El sistema: " + this.toString() + " no tiene zona asignada");
			nErrores++;

			return (nErrores);
		}

		if (getProyecto().findDescendiente(zona.getValorString()) == null) {
			System.out.println("#Error: La zona:" + zona.getValorString() + " del sistema: " + this.toString()
					+ " no existe");
			nErrores++;

			return (nErrores);
		}

		// Asignamos valor
		zon = (ZonaLider) zona.getValor();

		if (miEquipo.impulsaAire()) {
			// The equipment must declare "vImpulsionNom" as a PropiedadFloat, or the cast fails.
			float vImpulsionNom = ((PropiedadFloat) ((ObjetoHijo) miEquipo).getPropiedad("vImpulsionNom")).getValor();

			if (vImpulsionNom < vVentilacion.getValor()) {
				nErrores++;

				System.out
						.println("#Error: El SIS_UNIZONA: " + this.toString() + "tiene un vVentilacion: " + vVentilacion.getValorString()
								+ " > vImpulsionNom de su equipo: " + vImpulsionNom);

				return (nErrores);
			}
		}

		return (nErrores);
	}

	public ZonaLider getZona() {
		// This is null until checkPropiedades has passed the zone checks.
		return zon;
	}

	/**
	 * Devolvemos si se realiza la simulación, en este caso si con parámetros
	 * 
	 * @return boolean
	 */
	public boolean preSimulacion() {
		met = ((ProyectoEdificio) getProyecto()).getMeteo();

		Instante t0 = ProyectoEdificio.getPeriodo().getInicio();
		// The pressure is read only once, at the start of the period. It stays fixed for every air
		// state during the whole simulation.
		float presion = met.getVariable("Presion Atmosferica").getFloat(t0) / 1000;

		try {
			aireExt = new AireHumedo(1, presion, 10, 22, 14, 50);
			aireInt = new AireHumedo(1, presion, 10, 22, 14, 50);
			aireMez = new AireHumedo(1, presion, 10, 22, 14, 50);
			aireImp = new AireHumedo(1, presion, 10, 22, 14, 50);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		// Le mandamos a la zona que cuente las entradas por infiltración
		zon.meterInfiltracion(true);

		// fVent is the outdoor-air fraction of the equipment flow, and vImp is that flow in m³/s.
		// For example, 500 m³/h of ventilation with a 2000 m³/h nominal flow gives fVent = 0.25
		// and vImp ≈ 0.556. checkPropiedades keeps fVent at or below 1.
		if (miEquipo.impulsaAire()) {
			// Caudal de impulsión del equipo
			float vImpulsionNom = ((PropiedadFloat) ((ObjetoHijo) miEquipo).getPropiedad("vImpulsionNom")).getValor();

			// Caudal de aire exterior/imlulsión
			fVent = vVentilacion.getValor() / vImpulsionNom;

			// Caudal de impulsión del equipo
			vImp = vImpulsionNom / 3600;
		}

		return (true);
	}

	/**
	 * Precalculamos los parámetros del inicio de paso de cálculo
	 * 
	 * @param t Instante
	 */
	public void preInstante(Instante t) {
		super.preInstante(t);

		// Rellenamos la consigna de funcionamiento del sistema
		miEquipo.setFuncionaCal(zon.estaFuncionandoCal(t));
		miEquipo.setFuncionaRef(zon.estaFuncionandoRef(t));

		// When the equipment is off, aireExt keeps the last loaded values and nothing is sent to
		// the zone.
		if (!miEquipo.estaFuncionando())
			return;

		// Sacamos la información de los datos meteorológicos del instante
		// Temperatura seca
		float temperaturaSeca = met.getVariable("Temperatura Seca").getFloat(t);

		// Humedad relativa
		float humedadRelativa = met.getVariable("Humedad Relativa").getFloat(t);

		try {
			aireExt.set(10, temperaturaSeca, 14, humedadRelativa);
		} catch (Exception e) {
			System.out.println("#Error: Al cargar el aire exterior del instante: " + t + " en el SIS_UNIZONA: "
					+ this.toString());
		}

		miEquipo.setAireExterior(aireExt);

		// Set de consignas de temperaturas
		miEquipo.setConsignaAlta(zon.getTConsignaAlta(t));
		miEquipo.setConsignaBaja(zon.getTConsignaBaja(t));

		// Each instant starts with no contribution in the zone. This lets simular's first call
		// skip the subtraction, and lets the non-impulsion branch add outdoor air only once.
		qSenZ = 0;
		llamadaAZona = false;

		// The first mix uses the zone's previous state, because the current state is not solved
		// yet. simular later remixes with the current interior air.
		if (miEquipo.impulsaAire()) {
			// Arrancamos el aire inicial como la del estado anterior de las zonas
			zon.getAireHumedoAnt(aireInt);

			// Mezcla del aire exterior con el interior
			try {
				aireMez.mezclar(aireExt, aireInt, fVent);
			} catch (Exception e) {
				System.out.println("#Error: Problemas al realizar la mezcla en el SIS_UNIZONA: " + this.toString()
						+ ", en el instante: " + t + ", Mensaje: " + e.getMessage());
			}

			miEquipo.setAireInteriorInicial(aireMez);
		}

		// Si no impulsa aire lo tenemos que hacer en el simular porque depende de
		// cuanta carga que solicite la zona
	}

	/**
	 * Simulamos el sistema en el instante
	 * 
	 * @param t Instante
	 * 
	 * @return boolean : Resultado del proceso de simulación del objeto hijo en el instante t
	 */
	public boolean simular(Instante t) {

		super.simular(t);

		// Comprobamos el funcionamiento
		if (!miEquipo.estaFuncionando())
			return (true);

		// Cargamos el aire interior de la zona independientemente
		zon.getAireHumedo(aireInt);

		// The equipment is controlled by the current zone air, read before any mixing.
		miEquipo.setVariableControl(aireInt.get(10));

		// simular can run several times in one instant. The flag says this system has already put
		// air or load into the zone in this instant, so that earlier contribution is taken back
		// before the new one is added and the zone never counts it twice.
		if (miEquipo.impulsaAire()) {
			// Descontamos la entrada anterior
			if (llamadaAZona) {
				// Actualizamos el aire de entrada a la zona con la del estado anterior
				zon.delAireImpulsion(aireImp, vImp * aireMez.get(17));
			}

			try {
				// Calculamos el aire de mezcla entre el del sistema y el de la zona
				aireMez.mezclar(aireExt, aireInt, fVent);
			} catch (Exception e) {
				System.out.println("#Error: Problemas al realizar la mezcla en el SIS_UNIZONA: " + this.toString()
						+ ", en el instante: " + t + ", Mensaje: " + e.getMessage());
			}

			// Ponemos el aire interior al que le llega al equipo
			miEquipo.setAireInterior(aireMez);

			// Pido el aire resultante del equipo
			miEquipo.getAireImpulsion(aireImp);

			llamadaAZona = true;

			// Añado el aire impulsado a la zona
			zon.addAireImpulsion(aireImp, vImp * aireMez.get(17));
		} else {
			// Descontamos la carga suministrada antes
			if (llamadaAZona)
				zon.delCargaSensibleEquipos(qSenZ);
			else
				// Introducimos el aire exterior que nos entra directamente
				zon.addAireImpulsion(aireExt, vVentilacion.getValor() / 3600 * aireExt.get(17));

			// Resuelvo la variables
			float qSenZonaNecesaria = zon.getCargaSensibleNecesaria(t);

			// The load is kept in qSenZ so the next call in this instant can remove exactly what
			// was added here, and postInstante can report it.
			qSenZ = miEquipo.getCargaSensible(qSenZonaNecesaria);

			llamadaAZona = true;

			// Notificamos a la zona el nuevo aporte de calor
			zon.addCargaSensibleEquipos(qSenZ);
		}

		return (true);
	}

	/**
	 * Postprocesado del paso de cálculo
	 * 
	 * @param t Instante
	 */
	public void postInstante(Instante t) {

		// Actualizamos el estado de las variables resumen
		if (miEquipo.estaFuncionando()) {

			if (miEquipo.impulsaAire()) {
				// Si funciona el equipo cogemos el caudal impulsado por el sistemas
				mImpulsion.setFloat(t, vImp * aireMez.get(17));

				tImpulsion.setFloat(t, aireImp.get(10));

				wImpulsion.setFloat(t, aireImp.get(11));

				// Mezcla
				tMezcla.setFloat(t, aireMez.get(10));

				wMezcla.setFloat(t, aireMez.get(11));

				// Potencia térmica que enviamos a la zona
				float potSen = vImp * aireMez.get(17) * CP_A
						* (aireInt.get(10) - aireImp.get(10));

				// Positive when the supplied air is colder than the interior. Example: vImp 0.556
				// and a mixed-air factor of 1.2 give 0.667 kg/s; with 1007 and a 10 ºC drop that
				// is about 6713 W.
				qSenZona.setFloat(t, potSen);
			} else {
				mImpulsion.setFloat(t, 0);

				tImpulsion.setFloat(t, 0);

				wImpulsion.setFloat(t, 0);

				// Mezcla
				tMezcla.setFloat(t, 0);

				wMezcla.setFloat(t, 0);

				// Potencia térmica que enviamos a la zona
				qSenZona.setFloat(t, qSenZ);
			}
		} else {
			// cargamos a 0
			mImpulsion.setFloat(t, 0);

			tImpulsion.setFloat(t, 0);

			wImpulsion.setFloat(t, 0);

			// Mezcla
			tMezcla.setFloat(t, 0);

			wMezcla.setFloat(t, 0);

			// Potencia térmica que enviamos a la zona
			qSenZona.setFloat(t, 0);
		}
	}

	/**
	 * Devuelve info para el presupuesto
	 * 
	 * @param uso int uso
	 * @param concepto int concepto
	 * @param energia TipoEnergia, tipo de energía
	 */
	public float getValorFinal(int uso, int concepto, TipoEnergia energia) {

		// A multiplier of 3, for example, triples the equipment's value. The range keeps it at 1
		// or more.
		return (miEquipo.getValorFinal(uso, concepto, energia) * multiplicador.getValor());
	}
}
