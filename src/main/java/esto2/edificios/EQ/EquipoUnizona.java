/*
 * Contract for equipment serving one zone: setters take heating and cooling on/off, setpoints, a
 * control value and interior and outdoor air; getters report supply air, sensible load and final
 * values per use and energy.
 */
package esto2.edificios.EQ;

import esto2.edificios.TipoEnergia;
import esto2.nucleo.util.AireHumedo;

/**
 * Equipo que atiende una sola zona desde un SIS_UNIZONA.
 */
public interface EquipoUnizona extends Equipo {
	boolean impulsaAire();
	void setFuncionaCal(boolean valor);
	void setFuncionaRef(boolean valor);
	boolean estaFuncionando();
	void setConsignaAlta(float valor);
	void setConsignaBaja(float valor);
	void setVariableControl(float valor);
	void setAireInteriorInicial(AireHumedo aire);
	void setAireInterior(AireHumedo aire);
	void setAireExterior(AireHumedo aire);
	void getAireImpulsion(AireHumedo aire);
	float getCargaSensible(float cargaSensibleNecesaria);
	float getValorFinal(int uso, int concepto, TipoEnergia energia);
}
