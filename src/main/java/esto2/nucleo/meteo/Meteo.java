package esto2.nucleo.meteo;

import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Periodo;
import esto2.nucleo.PropiedadString;
import esto2.nucleo.VariableFloat;

/**
 * Datos meteorológicos horarios de una localidad, leídos de un fichero al crear el objeto.
 */
public abstract class Meteo extends ObjetoHijo {

  protected PropiedadString nombreFichero;

  protected VariableFloat temperaturaSeca;
  protected VariableFloat humedadRelativa;
  protected VariableFloat presionAtmosferica;

  /**
   * Crea la propiedad con el nombre del fichero y las variables horarias, que rellena cada subclase
   * @param nombre Nombre del objeto
   * @param fichero Nombre del fichero tal como se ha dado
  */
  protected Meteo(String nombre, String fichero) {
    super(nombre);
    addPropiedad(nombreFichero = new PropiedadString("nombreFichero", "Fichero de datos meteorol\u00f3gicos", fichero));

    Periodo P = getPeriodo();
    addVariable(temperaturaSeca = new VariableFloat("Temperatura Seca", P, "TEMPERATURA", "\u00baC"));
    addVariable(humedadRelativa = new VariableFloat("Humedad Relativa", P, "HUMEDAD", "%"));
    addVariable(presionAtmosferica = new VariableFloat("Presion Atmosferica", P, "PRESION", "Pa"));
  }
}
