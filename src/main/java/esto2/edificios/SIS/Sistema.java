package esto2.edificios.SIS;

import esto2.edificios.TipoEnergia;

/**
 * Sistema del edificio: da sus resultados finales por uso, concepto y tipo de energía.
 */
public interface Sistema {
	float getValorFinal(int uso, int concepto, TipoEnergia energia);
}
