package esto2.edificios.EQ;

import esto2.nucleo.ficheros.FicheroTXT_OUT;

/**
 * Equipo de un sistema: escribe sus resultados en el formato PostCALENER.
 */
public interface Equipo {
	void escribirPostCALENER(FicheroTXT_OUT archivo) throws Exception;
}
