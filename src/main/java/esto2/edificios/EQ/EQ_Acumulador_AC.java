/*
 * Models a hot-water storage tank as one well-mixed volume whose temperature is stepped forward
 * once per simulation instant. preSimulacion copies the properties into plain floats and seeds the
 * carried temperature at the upper set point. preInstante, through inicia, starts each instant
 * from the temperature that the previous postInstante left in _Tfinal_0. During the instant,
 * setEnergiaEntrante and setEnergiaSaliente store heat flows in joules, and each of them reruns
 * calcula, which derives the losses and the end temperature. postInstante then records the
 * temperatures and converts every energy from joules to Wh before writing it.
 */
package esto2.edificios.EQ;

import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Orden;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadBoolean;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.ficheros.FicheroTXT_OUT;

public class EQ_Acumulador_AC extends ObjetoHijo implements Equipo {
	
	protected PropiedadFloat Volumen;
	protected PropiedadFloat Seccion;
	protected PropiedadFloat Altura;
	protected PropiedadBoolean Vertical;
	protected PropiedadFloat UA;
	protected PropiedadFloat Tmax;
	protected PropiedadFloat Tmin;
	protected PropiedadFloat Tent;
	protected PropiedadFloat Tamb;
	protected VariableFloat Tinicial;
	protected VariableFloat Tfinal;
	protected VariableFloat energiaAlmacenadaInicial;
	protected VariableFloat energiaAlmacenadaFinal;
	protected VariableFloat energiaEntrante;
	protected VariableFloat energiaSaliente;
	protected VariableFloat energiaPerdida;
	
	protected float _Volumen;
	protected float _UA;
	protected float _Tmax;
	protected float _Tmin;
	protected float _Tamb;
	/**
	 * Temperature carried from one instant to the next. It is set to Tmax before the run and to
	 * the end temperature after each instant.
	 */
	protected float _Tfinal_0;
	
	protected float _Tent;
	protected float _Tinicial;
	protected float _Tfinal;
	protected float _energiaAlmacenadaInicial;
	protected float _energiaAlmacenadaFinal;
	protected float _energiaEntrante;
	protected float _energiaSaliente;
	protected float _energiaPerdida;
	
	/**
	 * At 1 kg per litre, the tank's heat capacity is Volumen * CP_W J/K, so 100 litres give 418600
	 * J/K.
	 */
	protected static final float RO_W = 1.0f; //kg/litros
	protected static final float CP_W = 4186.0f; // J/(kg.K)

	public EQ_Acumulador_AC(String nombre) {
		super(nombre);
		
		addPropiedad(Volumen = new PropiedadFloat("Volumen","Volumen del Depósito (litros)",100.0f,"0.00"));
		addPropiedad(Seccion = new PropiedadFloat("Seccion","Seccion transversal del depósito (m.)",1.0f,"0.00"));
		addPropiedad(Altura = new PropiedadFloat("Altura","Altura del depósito (m.)",1.0f,"0.00"));
		addPropiedad(Vertical = new PropiedadBoolean("Vertical","Posición vertical del depósito",true));
		addPropiedad(UA = new PropiedadFloat("UA","Coeficiente de Pérdidas, UA (W/ºC)",1.0f,"0.00"));
		addPropiedad(Tmax = new PropiedadFloat("tConsignaAlta","Temperatura máxima de suministro (ºC)",80.0f,"0.00"));
		addPropiedad(Tmin = new PropiedadFloat("tConsignaBaja","Temperatura mínima de suministro (ºC)",60.0f,"0.00"));
		addPropiedad(Tent = new PropiedadFloat("temperaturaEntrada","Temperatura agua entrada (ºC)",15.0f,"0.00"));
		addPropiedad(Tamb = new PropiedadFloat("temperaturaAmbiente","Temperatura ambiente (ºC)",25.0f,"0.00"));
		
		Periodo P = getPeriodo();
		addVariable(Tinicial = new VariableFloat("Temperatura Inicial Depósito",P,"Temperatura","ºC"));
		addVariable(Tfinal = new VariableFloat("Temperatura Final Depósito",P,"Temperatura","ºC"));
		addVariable(energiaAlmacenadaInicial = new VariableFloat("Energía Almacenada Inicial",P,"Energia","Wh"));
		addVariable(energiaAlmacenadaFinal = new VariableFloat("Energía Almacenada Final",P,"Energia","Wh"));
		addVariable(energiaSaliente = new VariableFloat("Energía Saliente",P,"Energia","Wh"));
		addVariable(energiaEntrante = new VariableFloat("Energía Entrada",P,"Energia","Wh"));
		addVariable(energiaPerdida = new VariableFloat("Energía Perdida",P,"Energia","Wh"));
		
	}
	
	public int procesarOrden(Orden orden)
	{
		if ( orden.getNCampos() == 0 ) return ( super.procesarOrden(orden) );
		
		return ( super.procesarOrden(orden) );

	} // fin procesarOrden
	
	public void actualizarPropiedades(Propiedad propCambiada)
	{
		super.actualizarPropiedades(propCambiada);
		
		actualizarVistas(); // Informamos a nuestro panelEdicion de que se han modificado las propiedades.
	} // Fin actualizarPropiedades

	
	public int checkPropiedades() {
		int nErrores = super.checkPropiedades();
		return nErrores;
	} // fin checkPropiedades
	
	public boolean preSimulacion() {
		
		_Volumen = Volumen.getValor();
		_UA = UA.getValor();
		_Tmax = Tmax.getValor();
		_Tmin = Tmin.getValor();
		_Tent = Tent.getValor();
		_Tamb = Tamb.getValor();
		
		_Tfinal_0 = _Tmax;

		return true;
	}
	
	public void preInstante(Instante t) {
		try { 
			inicia();
		} catch (Exception e) {}
	}
	
	/**
	 * Resets the instant so the tank starts and ends at the carried temperature with no flows.
	 * Stored energy is measured above the inlet water temperature: 100 litres at 80 ºC with a 15
	 * ºC inlet give 100*4186*65 = 27209000 J, recorded as about 7558 Wh.
	 */
	public void inicia(){
		
		_Tinicial = _Tfinal_0;
		_Tfinal = _Tinicial;
		_energiaAlmacenadaInicial = RO_W * _Volumen * CP_W * (_Tinicial - _Tent); // En Joules
		_energiaAlmacenadaFinal = RO_W * _Volumen * CP_W * (_Tfinal - _Tent);
		_energiaPerdida = 0.0f;
		_energiaEntrante = 0.0f;
		_energiaSaliente = 0.0f;
		
	}

	public boolean simular( Instante t )
	{
		
		
		
		super.simular(t);
		
		
		return true;
	} // fin simular
	

	public void postInstante(Instante t) {
		// Saving the end temperature here makes it the start temperature for the next instant's
		// inicia.
		_Tfinal_0 = _Tfinal;
		Tinicial.setFloat(t,_Tinicial);
		Tfinal.setFloat(t,_Tfinal);
		// Energies are held in joules and divided by 3600 so they are reported in Wh.
		energiaAlmacenadaInicial.setFloat(t,_energiaAlmacenadaInicial / 3600.0f);
		energiaAlmacenadaFinal.setFloat(t,_energiaAlmacenadaFinal / 3600.0f);
		energiaEntrante.setFloat(t,_energiaEntrante / 3600.0f);
		energiaSaliente.setFloat(t,_energiaSaliente / 3600.0f);
		energiaPerdida.setFloat(t,_energiaPerdida / 3600.0f);
	}

	/**
     * Limpieza final de la simulación
     */
	public void postSimulacion()
	{
	
	}
	/**
     * setEnergiaSaliente fija la energía saliente en el acumulador
     */
	public void setEnergiaSaliente(float energia){
		// Both setters recalculate from _Tinicial with the current inflow and outflow, so calling
		// them in either order gives the same final state.
		_energiaSaliente = energia;
		calcula();
	}
	/**
     * setEnergiaEntrante fija la energía entrante en el acumulador
     */
	public void setEnergiaEntrante(float energia){
		_energiaEntrante = energia;
		calcula();
	}
	
	public void calcula(){
		// Losses assume a one-hour instant: UA in W/ºC times the difference between start and
		// ambient temperature times 3600 s. With UA 1, 80 ºC in the tank and 25 ºC ambient, that
		// is 198000 J, which lowers 100 litres by 198000/418600 ≈ 0.47 ºC, to about 79.53 ºC.
		_energiaPerdida = _UA*(_Tinicial - _Tamb)*3600.0f;
		_Tfinal = _Tinicial + (_energiaEntrante - _energiaSaliente - _energiaPerdida) / (RO_W*_Volumen*CP_W);
		_energiaAlmacenadaFinal = RO_W * _Volumen * CP_W * (_Tfinal - _Tent);
	}
	
	public float getCapacidad(){
		// Returns the energy stored at the start of the instant, in joules above the inlet
		// temperature.
		return (_energiaAlmacenadaInicial);
	}
	
	public float getEnergiaNecesaria(){
		float _energiaNecesaria=0.0f;
		// A demand is returned only when the end temperature falls below Tmin. It is the outflow
		// plus the losses plus the heat needed to lift the tank from its start temperature up to
		// Tmax, all in joules; otherwise the method returns 0.
		if (_Tfinal < _Tmin) {
			_energiaNecesaria = _energiaSaliente + _energiaPerdida + CP_W * _Volumen * (_Tmax - _Tinicial);
		}
		return(_energiaNecesaria);
	}
	
	@Override
	public void escribirPostCALENER(FicheroTXT_OUT archivo) throws Exception {
		
	}

}
