package esto2.edificios.EQ;

import esto2.edificios.TipoEnergia;

/**
 * Generador de agua caliente para calefacción (uso 1) y ACS (uso 2).
 */
public interface EQ_Generador_AC extends Equipo {
	void inicia();
	void agregaPotenciaUtilizada(int uso, float potencia, float fraccionHora);
	float getPotenciaMaxima();
	void setTemperaturaImpulsion(float Timp);
	float getValorFinal(int uso, int concepto, TipoEnergia energia);
}
