package esto2.edificios.UT;

/**
 * Unidad terminal de un sistema; su multiplicador es el número de unidades iguales.
 */
public interface UnidadTerminal {
	int getMultiplicador();
	void setMultiplicador(int multiplicador);
}
