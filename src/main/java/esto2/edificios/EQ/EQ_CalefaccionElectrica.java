package esto2.edificios.EQ;

import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.nucleo.Comportamiento;
import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.ficheros.FicheroTXT_OUT;
import esto2.nucleo.util.AireHumedo;

public class EQ_CalefaccionElectrica extends ObjetoHijo implements EquipoUnizona {
	/* Propiedades */
	protected PropiedadFloat capNom; // La capacidad nominal de la unidad en
										// calefacción en kW
	protected PropiedadFloat conNom; // Consumo en kW

	protected PropiedadFloat dtTermostato; // Ancho banda (diferencial)
											// termostato Amb
	protected PropiedadReferencia con_FCP; // Factor de corrección del consumo
											// en función de la carga parcial
	protected Comportamiento _con_FCP;

	protected PropiedadReferencia tipoEnergia;
	protected TipoEnergia _tipoEnergia = null;

	protected VariableFloat demanda; // W
	protected VariableFloat consumo; // W

	int[] nhFunciona = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // para
																// contabilizar
																// las horas de
																// funcionamiento
	int[] nhCorta = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; // para
															// contabilizar las
															// horas a plena
															// potencia

	protected float qSensible; // W, si es >0 enfría, si es <0 calienta
	/* Parametros predefinidos */
	protected float potMax; // W, calculado por capNom
	protected boolean funcionaCal = false; // booleana que indica si debe
											// funcionar la calefaccion
	protected float tConsigna; // variable proporcionada por el ambiente
	protected float tControl; // variable proporcionada por el ambiente
	protected float anchoTermostato; // tomado de dtTermostato

	public EQ_CalefaccionElectrica(String nombre) {
		super(nombre);
		float capNomDef = 2.0f; // El valor por defecto de la capacidad
									// nominal
		addPropiedad(capNom = new PropiedadFloat("capNom", "Capacidad nominal (kW)", capNomDef, "0.00"));
		addPropiedad(conNom = new PropiedadFloat("conNom", "Consumo nominal (kW)", capNomDef, "0.00"));

		addPropiedad(dtTermostato = new PropiedadFloat("dtTermostato", 
				"Ancho de banda del termostáto (ºC)", 1.0f, "0.0"));
		addPropiedad(con_FCP = new PropiedadReferencia("con_FCP", 
				"Corrección del Consumo por carga parcial", null, Comportamiento.class));
		addPropiedad(tipoEnergia = new PropiedadReferencia("tipoEnergia", 
				"Tipo de Energía utilizada", null, TipoEnergia.class));

		capNom.setRango(0.0f, Float.MAX_VALUE);
		conNom.setRango(0.0f, Float.MAX_VALUE);
		// A lower bound above zero keeps the band width non-zero, since getCargaSensible divides
		// by it.
		dtTermostato.setRango(0.2f, 10.0f);

		Periodo P = getPeriodo();
		demanda = new VariableFloat("demanda", P, "POTENCIA", "W");
		consumo = new VariableFloat("consumo", P, "POTENCIA", "W");

		addVariable(demanda);
		addVariable(consumo);
	}

	public void actualizarPropiedades(Propiedad propCambiada) {
		super.actualizarPropiedades(propCambiada);
		if (propCambiada.equals(capNom)) {
			float capacidad = capNom.getValor();
			// Only the default of conNom follows capNom, so a consumption the user already edited
			// is kept.
			conNom.setValorDefecto(capacidad); // Por defecto lo pongo al mismo
												// valor que la capacidad
												// editada
		} else if (propCambiada.equals(con_FCP)) {
			_con_FCP = (Comportamiento) con_FCP.getValor();
		} else if (propCambiada.equals(tipoEnergia)) {
			_tipoEnergia = (TipoEnergia) tipoEnergia.getValor();
		}
		actualizarVistas();
	}

	public int checkPropiedades() {
		int nErrores = super.checkPropiedades();
		if (_con_FCP == null) {
			nErrores++;
			System.out.println("#Error: Propiedad no introducida en el equipo: " + toString()
					+ ", Propiedad: " + con_FCP);
		}

		// With no energy type given, the project's "Electricidad" object is used, and an error is
		// counted only if it is not found.
		if (_tipoEnergia == null) {
			ObjetoHijo oh = getProyecto().findDescendiente("Electricidad");
			if (oh == null) {
				nErrores++;
				System.out
						.println("#Error: No ha sido definida el tipo de energia por defecto (Electricidad) para el EQ_ED_AireAire_SF: "
								+ toString());
			} else
				tipoEnergia.set(oh);
		}

		return nErrores;
	}

	public boolean impulsaAire() {
		return false;
	}

	public void setFuncionaCal(boolean valor) {
		funcionaCal = valor;
	}

	public void setFuncionaRef(boolean valor) {

	}

	public boolean estaFuncionando() {
		return funcionaCal;
	}

	public void setConsignaAlta(float valor) {

	}

	public void setConsignaBaja(float valor) {
		tConsigna = valor;
	}

	public void setVariableControl(float valor) {
		tControl = valor;
	}

	public void setAireInteriorInicial(AireHumedo aire) {
	}

	public void setAireInterior(AireHumedo aire) {
	}

	public void setAireExterior(AireHumedo aire) {
	}

	public void getAireImpulsion(AireHumedo aire) {
	}

	/**
	 * Proportional thermostat on the heating setpoint; a negative result means heat delivered.
	 * Below the band the unit gives full power; inside it the power falls linearly to zero at the
	 * upper edge. With tConsigna 20, anchoTermostato 1 and tControl 20, the band is 19.5 to 20.5
	 * and the result is -0.5 * potMax.
	 */
	public float getCargaSensible(float cargaSensibleNecesaria) {
		if (funcionaCal == false) {
			qSensible = 0.0f;
		} else if (tControl < (tConsigna - anchoTermostato / 2.0f)) {
			qSensible = -potMax;
		} else if (tControl >= (tConsigna - anchoTermostato / 2.0f)
				&& tControl < (tConsigna + anchoTermostato / 2.0f)) {
			qSensible = -potMax * (tConsigna + anchoTermostato / 2.0f - tControl) / anchoTermostato;
		} else {
			qSensible = 0.0f;
		}
		return qSensible;
	}

	/**
	 * Only use 1 with concepts 10 to 13 give a value; any other combination, or another energy
	 * type, returns 0.
	 */
	public float getValorFinal(int uso, int concepto, TipoEnergia energia) {
		TipoEnergia miEnergia = ((TipoEnergia) tipoEnergia.getValor());
		if (miEnergia.equals(energia)) // Si es la energia con la que trabaja el
										// equipo
		{
			switch (uso) {
			case ProyectoEdificio.CAL: { // calefacción
				switch (concepto) {
				case ProyectoEdificio.ENERGIA_FINAL: // consumo
					return consumo.getTotal();
				case ProyectoEdificio.ENERGIA_PRIMARIA: // energía primaria
					return consumo.getTotal() * energia.getEnergiaPrimaria_kWh();
				case ProyectoEdificio.EMISIONES_CO2: // emisiones de CO2
					return consumo.getTotal() * energia.getEmisionesCO2_kWh();
				case ProyectoEdificio.DEMANDA: // demanda
					return demanda.getTotal();
				}
			}
			}
		}
		return 0f;
	}

	/**
	 * potMax and anchoTermostato are read from the properties only here, so this must run before
	 * any getCargaSensible call. capNom is in kW, so 2.0 gives 2000 W. The hour counts start again
	 * with each simulation.
	 */
	public boolean preSimulacion() {
		boolean resultadoPadre = super.preSimulacion();
		potMax = 1000.0f * capNom.getValor();
		anchoTermostato = dtTermostato.getValor();
		nhFunciona = new int[12];
		nhCorta = new int[12];
		return resultadoPadre;
	}

	public void preInstante(Instante t) {
		super.preInstante(t);
		// Reset so that a step with no getCargaSensible call records zero demand.
		qSensible = 0.0f;
	}

	public void postInstante(Instante t) {

		super.postInstante(t);
		if (estaFuncionando()) {
			// Months are 1 to 12, mapped to array slots 0 to 11.
			nhFunciona[t.getMes() - 1]++;
			// The 0.9999 factor lets float rounding still count an hour as full power.
			if ((-(qSensible)) > (0.9999f * potMax)) {
				nhCorta[t.getMes() - 1]++;
			}
			demanda.setFloat(t, -qSensible);
			// The part-load ratio lies between 0 and 1 because qSensible ranges from -potMax to 0.
			consumo.setFloat(t, getConCal(-qSensible / potMax)); // Potencia en
																	// W durante
																	// una hora
		} else {
			demanda.setFloat(t, 0.0f);
			consumo.setFloat(t, 0.0f);
		}
	}

	/**
	 * Consumption is conNom in W times the part-load factor, with negative factors clamped to 0.
	 * conNom 2 kW and a factor of 0.8 give 1600 W. _con_FCP must be set, which checkPropiedades
	 * reports.
	 */
	public float getConCal(float cargaParcial) {
		float fc, consu;
		consu = conNom.getValor() * 1000.0f; // W
		float[] variablesIndependientes = new float[1];
		variablesIndependientes[0] = cargaParcial;
		fc = _con_FCP.getValor(variablesIndependientes);
		if (fc < 0.0f)
			fc = 0.0f;
		consu *= fc;
		return consu; // W durante una hora
	}

	public void escribirPostCALENER(FicheroTXT_OUT archivo) throws Exception {

		PropiedadInt PropMult = ((PropiedadInt) (getPadre().getPropiedad("multiplicador")));

		// With no "multiplicador" on the parent, the factor is 1. It scales energies but not the
		// hour counts.
		int mult = 1; // Multiplicador
		if (PropMult != null) {
			mult = PropMult.getValor();
		}

		archivo.escribeLinea("CALEFACCION_ELECTRICA, " + toString());
		float[] consumoMes = consumo.getTotalMeses();
		float[] demandaMes = demanda.getTotalMeses();

		String linea1 = "demandaCAL, ";
		String linea2 = "consumoElectricidad, ";
		String linea5 = "nhFunciona, ";
		String linea6 = "nhCorta, ";

		for (int i = 0; i < 12; i++) {
			linea1 += (demandaMes[i] * mult) + " ,";
			linea2 += (consumoMes[i] * mult) + " ,";
			linea5 += nhFunciona[i] + " ,";
			linea6 += nhCorta[i] + " ,";
		}

		archivo.escribeLinea(linea1);
		archivo.escribeLinea(linea2);
		archivo.escribeLinea(linea5);
		archivo.escribeLinea(linea6);

		archivo.escribeLinea("FinCALEFACCION_ELECTRICA");
		archivo.escribeLinea("  ");
	}

}
