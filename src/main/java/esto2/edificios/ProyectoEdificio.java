package esto2.edificios;

import esto2.edificios.EQ.Equipo;
import esto2.edificios.SIS.Sistema;
import esto2.edificios.UT.UnidadTerminal;
import esto2.nucleo.Contenedor;
import esto2.nucleo.Esto2;
import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Orden;
import esto2.nucleo.PropiedadBoolean;
import esto2.nucleo.PropiedadString;
import esto2.nucleo.Proyecto;
import esto2.nucleo.Variable;
import esto2.nucleo.cpp.InterfaceCPP;
import esto2.nucleo.ficheros.FicheroTXT_OUT;
import esto2.nucleo.meteo.Meteo;
import esto2.nucleo.meteo.Meteo_Climed;
import esto2.nucleo.meteo.Meteo_DOE2;

import jEner.core.xml.JeXmlObjeto;
import jEner.core.xml.JeXmlReader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase representa un proyecto de simulación para un edificio
 * <br> Así mismo da soporte a la elaboración de informes finales
*/
public class ProyectoEdificio extends Proyecto {

protected PropiedadString pathMeteo;
protected PropiedadString pathLider;
protected PropiedadString pathSalida;
protected PropiedadBoolean escribirHora;
private ArrayList<ObjetoHijo> objetosDinamicos = new ArrayList<ObjetoHijo>();
    

   public ProyectoEdificio(String nombre) {
       super(nombre);
            
       ayudaOrdenes.add("Proyecto>nuevoObjeto(tipo,nombre,...): Crea un objeto nuevo con el tipo, nombre especificado y las propiedades requeridas");
       ayudaOrdenes.add("Proyecto>simular(localidad): Simula el comportamiento horario usando los datos meteorol\u00f3gicos de la localidad");
       ayudaOrdenes.add("Proyecto>comprobar: Comprueba en busca de errores todos los objetos del proyecto");
       ayudaOrdenes.add("Proyecto>generarResultados: Crea objetos con todos los resultados");

       // pathMeteo is handed to the Meteo objects and pathLider to ZonaLider. Defaults are the
       // directories "meteo", "lider" and "salida".
       pathMeteo = new PropiedadString("pathMeteo", "Directorio de ficheros meteorol\u00f3gicos", "meteo");
       pathLider = new PropiedadString("pathLider", "Directorio de ficheros Lider", "lider");
       pathSalida = new PropiedadString("pathSalida", "Directorio de ficheros de salida", "salida");       
       escribirHora = new PropiedadBoolean("escribirHora", "Escribir el comienzo de cada hora", false);
       
       addPropiedad(pathMeteo);
       addPropiedad(pathLider);
       addPropiedad(pathSalida);
       addPropiedad(escribirHora);
   }

   
/**
 * Devuelve el numero de clases disponibles para crear objetos
 * @return Entero con el numero de clases disponibles
*/
public int getNClases() { return(CLASES_OBJETO.length); }

/**
 * Devuelve el nombre de una de las clases disponibles para crear objetos
 * @param indice Índice de la clase (0..N-1)
 * @return Cadena con el nombre de la clase
*/
public String getClase( int indice) { return( CLASES_OBJETO[indice].substring(CLASES_OBJETO[indice].lastIndexOf(".")+1) ); }

/**
 * Devuelve el numero de atributos del constructor para una de las clases disponibles para crear objetos
 * <br> Las primeras clases de la lista necesitan ademas un fichero
 * @param indice Índice de la clase (0..N-1)
 * @return Entero con el numero de atributos del constructor
*/
public int getNAtributosConstructorClase(int indice) {
      // Indices below N_CLASES_CON_FICHERO (currently 0..2) also need a file name, so their
      // constructor takes two attributes. Every other class takes only the name.
      if (indice < N_CLASES_CON_FICHERO) return( 2);
      return(1);
}

/**
 * Actua sobre el proyecto respondiendo a una llamada de orden. En caso de que el objeto no sea capaz de 
 * procesar la orden se encarga de encaminarla a uno de los objetos del que dependa.
 * @return Entero con el resultado de la ejecucion de la orden.
*/
public int procesarOrden(Orden orden) {
  // An empty order just shows the project and counts as handled.
  if (orden.getNCampos() == 0) { mostrar(); return(1); }
      
  if (orden.igualCampo(0,"nuevoObjeto")) {
      // Four fields pick the reflective creator and five pick the file-based one. Exceptions are
      // printed and reported as -1.
      if (orden.getNCampos() == 4) try { nuevoObjeto(orden.getCampo(1), orden.getCampo(2), orden.getCampo(3)); return(1); }  
                              catch(Exception e) { System.out.println(e.getMessage()); return(-1); }
      if (orden.getNCampos() == 5) try { nuevoObjeto(orden.getCampo(1), orden.getCampo(2), orden.getCampo(3), orden.getCampo(4)); return(1); }  
                              catch(Exception e) { System.out.println(e.getMessage()); return(-1); }
      
      System.out.println("# Error en el n\u00famero de argumentos");
      return(-1);
  }
     
  if (orden.igualCampo(0,"simular")) 
     if (orden.testNCampos(2)) { simular(orden.getCampo(1)); return(1); } else return(-1);    
      
  if (orden.igualCampo(0,"comprobar")) 
     if (orden.testNCampos(1)) { comprobar(); return(1); } else return(-1);    
          
  if (orden.igualCampo(0,"cargarZonasLider")) 
     if (orden.testNCampos(2)) { cargarZonasLider(orden.getCampo(1)); return(1); } else return(-1);    
      
  if (orden.igualCampo(0,"escribirPostCALENER")) 
     if (orden.testNCampos(2)) { escribirPostCALENER(orden.getCampo(1)); return(1); } else return(-1);    

  if (orden.igualCampo(0,"escribirPostCALENERDH")) 
     if (orden.testNCampos(2)) { escribirPostCALENERDH(orden.getCampo(1)); return(1); } else return(-1);    

  if (orden.igualCampo(0,"escribirInforme")) 
     if (orden.testNCampos(2)) { escribirInforme(orden.getCampo(1)); return(1); } else return(-1);    
      
  // The parent class handles the remaining orders. A nonzero result means it handled the order.
  // Zero means nobody recognised it, so the order is routed to the descendant named in field 0.
  int resultado = super.procesarOrden(orden);
  if (resultado != 0) return(resultado);
  
  String nombreObjeto = orden.getCampo(0);
  ObjetoHijo buscado = findDescendiente(nombreObjeto);
  
  if (buscado == null) return(0);
  // Field 0 (the object's name) is removed before forwarding, so the child sees its own command at
  // index 0.
  orden.borrarCampo(0); 
  return(buscado.procesarOrden(orden));
}

/**
 * Crea un nuevo objeto : Los objetos tienen un nombre único en el proyecto.
 * @param tipoObjeto Tipo del nuevo objeto a crear
 * @param nombrePadre Nombre del objeto al que se añadirá el nuevo objeto creado
 * @param nombreHijo Nombre del nuevo objeto que sera creado
*/
public void nuevoObjeto(String tipoObjeto, String nombrePadre, String nombreHijo) 
                  throws Exception {
  ObjetoHijo objetoPadre = findDescendiente(nombrePadre);
  if (objetoPadre == null) {
      throw new Exception("#Error: El objeto: " + nombrePadre + " no existe en el proyecto actual");
  }

  // The parent must be a Contenedor or a subclass of it; any other object cannot hold children.
  if (Contenedor.class.isAssignableFrom(objetoPadre.getClass()) == false) {
    throw new Exception("#Error: El objeto: " + nombrePadre + " no puede contener objetos hijo");
  }

  // Names are unique across the whole project, not just under the parent. This is checked before
  // anything is created.
  if (findDescendiente(nombreHijo) != null) {
      throw new Exception("#Error: El nombre: " + nombreHijo + " ya pertenece a otro objeto de este proyecto");
  }
  
  boolean encontrado = false;
  // The value 1000 is only read when encontrado is true. The loop does not break, so if two
  // entries shared a simple name the last one would win. getClase strips the package, e.g.
  // "esto2.edificios.FC.TablaComportamiento" gives "TablaComportamiento".
  int indiceClase = 1000;
  for ( int i = 0; i < getNClases(); i++)
      if (tipoObjeto.equals( getClase(i) )) { indiceClase = i; encontrado = true; }

  if (encontrado == false) {
      throw new Exception("#Error: El tipo de objeto: " + tipoObjeto  + " no existe en los proyectos de edificios");
  }
  
  try {
    // Reflection looks up a public constructor taking a single String (the new name). Errors from
    // here on are printed, not thrown, so procesarOrden still returns 1 for them.
    Class[] clasesArgumentos = new Class[] { String.class };
    Class laClase = Class.forName( CLASES_OBJETO[ indiceClase ] );
    Constructor elConstructor = laClase.getConstructor( clasesArgumentos );

    Object[] argumentosConstructor = new Object[] { nombreHijo };
    ObjetoHijo elObjeto = (ObjetoHijo) elConstructor.newInstance(argumentosConstructor);
    objetoPadre.addObjeto(elObjeto);
    actualizarVistas(); 
  }
  catch ( Exception e) { System.out.println("#Error: En la creaci\u00f3n del objeto: " + nombreHijo + " -> " + e.getMessage() ); }
}

/**
 * Crea un nuevo objeto : Los objetos tienen un nombre único en el proyecto.
 * @param tipoObjeto Tipo del nuevo objeto a crear
 * @param nombrePadre Nombre del objeto al que se añadirá el nuevo objeto creado
 * @param nombreHijo Nombre del nuevo objeto a crear
 * @param propiedad Cadena con la ruta y nombre de un fichero
*/
public void nuevoObjeto(String tipoObjeto, String nombrePadre, String nombreHijo, String propiedad) 
                   throws Exception {
  ObjetoHijo objetoPadre = findDescendiente(nombrePadre);
  if (objetoPadre == null) {
    throw new Exception("#Error: El objeto: " + nombrePadre + " no existe en el proyecto actual");
  }

  if (Contenedor.class.isAssignableFrom(objetoPadre.getClass()) == false) {
    throw new Exception("#Error: El objeto: " + nombrePadre + " no puede contener objetos hijo");
  }

  if (findDescendiente(nombreHijo) != null) {
    throw new Exception("#Error: El nombre: " + nombreHijo + " ya pertenece a otro objeto de este proyecto");
  }

  // The file-based types take their arguments in different orders: Meteo classes take (name,
  // directory, file) and ZonaLider takes (name, file, directory).
  if (tipoObjeto.equals("Meteo_Climed")) {  
     Meteo_Climed localidad = new Meteo_Climed(nombreHijo, pathMeteo, propiedad);
     objetoPadre.addObjeto(localidad);
     actualizarVistas(); 
  }
  else
  if (tipoObjeto.equals("Meteo_DOE2")) {  
     Meteo_DOE2 localidad = new Meteo_DOE2(nombreHijo, pathMeteo, propiedad);
     objetoPadre.addObjeto(localidad);
     actualizarVistas(); 
  }
  else
  if (tipoObjeto.equals("ZonaLider")) {  
     ZonaLider zona = new ZonaLider(nombreHijo, propiedad, pathLider);
     objetoPadre.addObjeto(zona);
     actualizarVistas(); 
  }
  else {
     throw new Exception("#Error: El tipo de objeto: " + tipoObjeto  + " no existe en este tipo de proyectos");
  }
}
 
/**
 * Comprueba todos los objetos dependientes del proyecto para determinar si tienen errores de comprobacion
 * @return Entero con el numero total de errores encontrados
*/ 
public int comprobar() {
 System.out.println("Comprobando objetos ...");
 int nErrores = 0;

 nErrores += checkPropiedades();
 
 if (nErrores == 0) System.out.println("Comprobaci\u00f3n terminada sin errores");
          else System.out.println("Comprobaci\u00f3n terminada con " + nErrores + " error(es)");
 return(nErrores);
}

private Meteo met = null;

/**
 * Devuelve los datos meteorol\u00f3gicos de la simulaci\u00f3n en curso
*/
public Meteo getMeteo() { return met; }

/**
 * Realiza la ejecucion horaria del motor de simulacion durante todo el periodo
 * @param localidad Nombre del objeto que define los datos para la simulacion meteorologica
*/
public void simular(String localidad) {
  // The name must belong to a Meteo descendant; any other object type makes this cast throw. met
  // is kept after the run because escribirPostCALENER reads its file name.
  met = (Meteo) findDescendiente(localidad);
  if (met == null) {
    System.out.println("#Error: la localidad " + localidad + " no se encuentra en el proyecto");
    return;
  }

  // Object checking runs before any GUI state change or loading of dynamic objects.
  if (comprobar() > 0) {
     System.out.println("Simulaci\u00f3n abortada por error(es) en la comprobaci\u00f3n de objetos");
     Esto2.getEsto2().salir(-1);
  }

  Esto2.getEsto2().getGUI().setEstado( 2 );
  Esto2.getEsto2().getGUI().setEstado( 3 );
      
  System.out.println("Simulando ... ");
  // Every phase visits objects in the order they were loaded. Meteo objects therefore act first,
  // before systems, equipment, terminal units, DHW demand and zones, in each hour.
  cargarObjetosDinamicos();

  int i;

  // Fase de PreSimulacion
  for ( i = 0; i < objetosDinamicos.size(); i++) {
        // preSimulacion returns false on failure. The first failure stops the simulation before
        // any hour is run, and empties the list as the end of a run does.
        boolean preSimulacionCorrecta = objetosDinamicos.get(i).preSimulacion();
        if (preSimulacionCorrecta == false) {
          System.out.println("#Error: objeto: " + objetosDinamicos.get(i).toString() + " en fase de preSimulacion");
          objetosDinamicos.clear();
          return;
        }
  }
    
  // Bucle temporal horario
  Instante instante = new Instante();
  // The number of hourly steps comes from the project period, while the disconfort and hourly
  // exports always walk 8760 hours.
  for ( i = 0; i < getPeriodo().getNumeroRegistros(); i++) {
      Esto2.getEsto2().getGUI().nuevaHora();
      if (escribirHora.getValor()) System.out.println( instante );
      
      // Fase de PreInstante para todos los objetos dinamicos
      int j;
      for ( j = 0; j < objetosDinamicos.size(); j++) 
              objetosDinamicos.get(j).preInstante(instante);
  
      // Fase de Simulación (tantas iteraciones como sea necesario)
      if (simular(instante) == false) {
             System.out.println("#Error: El instante: " + instante.toString() + " no converge");
             assert false;
      }

      // Fase de PostInstante
      for ( j = 0; j < objetosDinamicos.size(); j++) 
             objetosDinamicos.get(j).postInstante(instante);

   // Paso al siguiente instante
   instante.incrementa();
  }

  // Fase de PostSimulacion
  for ( i = 0; i < objetosDinamicos.size(); i++)
        objetosDinamicos.get(i).postSimulacion();

  // The list is emptied so the next call to cargarObjetosDinamicos starts from nothing instead of
  // appending to the previous run's objects.
  objetosDinamicos.clear();
  // Disconfort hours are derived after the run from the hourly values stored in the zones.
  calcularHorasDisconfort();
  System.out.println("__SIMULACION FINALIZADA__");

  Esto2.getEsto2().getGUI().setEstado( 4 );
}


protected int[] nhFunRefriMes;
protected int[] nhFunCalefMes;
protected int[] nhFunClimaMes;
protected int[] nhFaltoRefriMes;
protected int[] nhFaltoCalefMes;
protected int[] nhFaltoClimaMes;
protected int nhFunRefriAnu;
protected int nhFunCalefAnu;
protected int nhFunClimaAnu;
protected int nhFaltoRefriAnu;
protected int nhFaltoCalefAnu;
protected int nhFaltoClimaAnu;

/**
 * Counts hours per month, not zone-hours. An hour counts once if any LIDER zone has cooling or
 * heating on. It counts as unmet if any such zone is more than 1 degree outside its setpoint.
 * Example: with a maximum setpoint of 25, a zone at 26.5 counts as unmet cooling, but 26.0 does
 * not, because the test is strict. The "Clima" counters count an hour when either mode applies, so
 * they never exceed the sum of the cooling and heating counts.
 */
protected void calcularHorasDisconfort() {
  nhFunRefriMes  = new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
  nhFunCalefMes  = new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
  nhFunClimaMes  = new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
  nhFaltoRefriMes = new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
  nhFaltoCalefMes = new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
  nhFaltoClimaMes = new int[] {0,0,0,0,0,0,0,0,0,0,0,0};
  
  nhFunRefriAnu = 0;
  nhFunCalefAnu = 0;
  nhFunClimaAnu = 0;
  nhFaltoRefriAnu = 0;
  nhFaltoCalefAnu = 0;
  nhFaltoClimaAnu = 0;
  
  Instante t = new Instante();
  
  ArrayList<ObjetoHijo> listaZonas = new ArrayList<ObjetoHijo>();
  addListaDescendientes(ZonaLider.class, listaZonas);

  // 8760 hours is 365 days of 24 hours, fixed regardless of the project period.
  for (int i=0; i < 8760; i++) {
    boolean funRef = false;
    boolean funCal = false;    
    boolean falCal = false;    
    boolean falRef = false;    

    for (int j=0; j < listaZonas.size(); j++) {
      ZonaLider zona = (ZonaLider) listaZonas.get(j);
      if (zona.getVariable("ON_OFF_Ref_LIDER").getBoolean(t)) {
          funRef = true;
          if (zona.getVariable("Temperatura_Zona").getFloat(t) > zona.getVariable("Temperatura_Consigna_Maxima_LIDER").getFloat(t)+1.0f) falRef = true;
      }

      if (zona.getVariable("ON_OFF_Cal_LIDER").getBoolean(t)) {
          funCal = true;
          if (zona.getVariable("Temperatura_Zona").getFloat(t) < zona.getVariable("Temperatura_Consigna_Minima_LIDER").getFloat(t)-1.0f) falCal = true;
      }
    }
    
     // getMes() is 1-based, so month m is stored at index m-1.
     if (funRef) nhFunRefriMes[t.getMes()-1]++;
     if (funCal) nhFunCalefMes[t.getMes()-1]++;
     if (funRef || funCal) nhFunClimaMes[t.getMes()-1]++;
     
     if (falRef) nhFaltoRefriMes[t.getMes()-1]++;
     if (falCal) nhFaltoCalefMes[t.getMes()-1]++;
     if (falRef || falCal) nhFaltoClimaMes[t.getMes()-1]++;
     
     t.incrementa();
  }  
  
  // Annual totals are the sums of the twelve monthly counts.
  for (int i=0; i < 12; i++) {
      nhFunRefriAnu += nhFunRefriMes[i];
      nhFunCalefAnu += nhFunCalefMes[i];
      nhFunClimaAnu += nhFunClimaMes[i];
      nhFaltoRefriAnu += nhFaltoRefriMes[i];
      nhFaltoCalefAnu += nhFaltoCalefMes[i];
      nhFaltoClimaAnu += nhFaltoClimaMes[i];
  }
  
}

/**
 * Carga las zonas de LIDER a partir de un fichero binario de cálculo de carga
*/
public void cargarZonasLider(String nombreFicheroBin) {
  try {
    // A missing file throws before the "Zonas" container is added.
    File ficheroBinario = new File(pathLider.getValorString() + File.separator + nombreFicheroBin);
    if ( ficheroBinario.exists() == false ) throw new Exception("El fichero no existe");

    System.out.print("Leyendo fichero binario ... ");
    
    // Each call adds a new "Zonas" container. Zones are created by index 0..nZonas-1 from the same
    // binary file.
    Contenedor listaZonas = new Contenedor("Zonas");
    addObjeto(listaZonas);
    
    int nZonas = InterfaceCPP.leeNumeroZonasLIDER( pathLider.getValorString() + File.separator + nombreFicheroBin );
    for (int z = 0; z < nZonas; z++)
    {
      ZonaLider zona = new ZonaLider(z, nombreFicheroBin, pathLider);
      listaZonas.addObjeto(zona);
    }

    actualizarVistas();
    System.out.println(" Hecho");
  }
  catch (Exception E) 
  {
    System.out.println("#ERROR: Leyendo el fichero de c\u00e1lculo de carga binario de LIDER: " + nombreFicheroBin );
    System.out.println(E.getMessage());
  }
}

/**
 * Carga todos los objetos dinamicos del proyecto
*/
protected void cargarObjetosDinamicos() {
  addListaDescendientes(Meteo.class, objetosDinamicos);
  addListaDescendientes(Sistema.class, objetosDinamicos);  
  addListaDescendientes(Equipo.class, objetosDinamicos);  
  addListaDescendientes(UnidadTerminal.class, objetosDinamicos);  
  addListaDescendientes(DemandaACS.class, objetosDinamicos);  
  addListaDescendientes(Zona.class, objetosDinamicos);  
}

/**
 * Constante que identifica al tipo de traza Refrigeración
*/
public static final int REF = 0;

/**
 * Constante que identifica al tipo de traza calefacción
*/
public static final int CAL = 1;

/**
 * Constante que identifica al tipo de traza Agua Caliente sanitaria
*/
public static final int ACS = 2;

/**
 * Constante que identifica al tipo de tipo energía final
*/
public static final int ENERGIA_FINAL = 10;

/**
 * Constante que identifica al tipo de tipo energía primaria
*/
public static final int ENERGIA_PRIMARIA = 11;

/**
 * Constante que identifica al tipo de tipo emisiones de CO2
*/
public static final int EMISIONES_CO2 = 12;

/**
 * Constante que identifica al tipo de tipo demanda
*/
public static final int DEMANDA = 13;


/**
 * The first N_CLASES_CON_FICHERO entries of CLASES_OBJETO are the types built from a file. They
 * must stay first, and they must match the branches of the four-argument nuevoObjeto, because
 * getNAtributosConstructorClase decides by index alone.
 */
protected static final int N_CLASES_CON_FICHERO = 3;
protected static final String[] CLASES_OBJETO = { 
   "esto2.nucleo.meteo.Meteo_Climed",
   "esto2.nucleo.meteo.Meteo_DOE2",
   "esto2.edificios.ZonaLider",
    
   "esto2.nucleo.Contenedor",
   "esto2.edificios.FC.TablaComportamiento",
   "esto2.edificios.FC.CurvaComportamiento",   
   "esto2.edificios.TipoEnergia",      
   "esto2.edificios.DemandaACS",
   "esto2.edificios.Perfil_Diario",
   "esto2.edificios.EQ.EQ_RendimientoCte",
   "esto2.edificios.EQ.EQ_CalefaccionElectrica",   
   "esto2.edificios.EQ.EQ_ED_AireAire_SF",
   "esto2.edificios.EQ.EQ_ED_AireAire_BDC",
   "esto2.edificios.EQ.EQ_Caldera",
   "esto2.edificios.EQ.EQ_ED_AireAgua_BDC",
   "esto2.edificios.EQ.EQ_Acumulador_AC",
   "esto2.edificios.EQ.EQ_ED_UnidadExterior",
   "esto2.edificios.UT.UT_AguaCaliente",
   "esto2.edificios.UT.UT_ImpulsionAire",
   "esto2.edificios.UT.UT_ED_UnidadInterior",
   "esto2.edificios.SIS.SIS_UNIZONA",
   "esto2.edificios.SIS.SIS_CAL_MULTIZONA_AGUA",
   "esto2.edificios.SIS.SIS_MULTIZONA_CD",
   "esto2.edificios.SIS.SIS_MULTIZONA_CD2",
   "esto2.edificios.SIS.SIS_MULTIZONA_ED",    
   "esto2.edificios.SIS.SIS_MULTIZONA_ED2",   
   "esto2.edificios.SIS.SIS_ACS",
   "esto2.edificios.SIS.SIS_MIXTO",
   "esto2.cargas.Material",
   "esto2.cargas.Capa",
   "esto2.cargas.TipoMuro",
   "esto2.cargas.Muro"};


/**
 * Escribe el informe final del proyecto en el directorio de salida
 * @param nombreFichero Cadena con el nombre del fichero a generar
*/
public void escribirInforme(String nombreFichero) 
{
 Esto2.getEsto2().getGUI().setEstado( 5 );

 try
 { 
   // This local variable hides the pathSalida field; the directory is read through the project's
   // "pathSalida" property.
   String pathSalida = getProyecto().getPropiedad("pathSalida").getValorString();
   FicheroTXT_OUT F = new FicheroTXT_OUT(pathSalida + File.separator + nombreFichero);
   escribirSeccionInforme( F, DEMANDA,  "Demanda");  
   escribirSeccionInforme( F, ENERGIA_FINAL,  "Energ\u00eda Final");
   escribirSeccionInforme( F, ENERGIA_PRIMARIA,  "Energ\u00eda Primaria");  
   escribirSeccionInforme( F, EMISIONES_CO2,  "Emisiones CO2");    
   escribirSeccionConfortInforme( F );
   F.GuardaFichero();
 }
 catch (Exception E) 
 {
   System.out.println("#ERROR: Generando Informe final:" + nombre);
   System.out.println(E.getMessage());   
 }
  
 Esto2.getEsto2().getGUI().setEstado( 6 );
}

/**
 * For each energy type, it sums every system's final value for cooling, heating and DHW under the
 * given concept. It writes one block per energy, then a global block.
 */
protected void escribirSeccionInforme(FicheroTXT_OUT F, int concepto, String stringConcepto) throws Exception
{
try {
   ArrayList<ObjetoHijo> listaSistemas = new ArrayList<ObjetoHijo>();
   ArrayList<ObjetoHijo> listaEnergias = new ArrayList<ObjetoHijo>();
   addListaDescendientes(Sistema.class, listaSistemas);
   addListaDescendientes(TipoEnergia.class, listaEnergias);
   
   float valorRef = 0.0f;
   float valorRefG = 0.0f;
   float valorCal = 0.0f;
   float valorCalG = 0.0f;   
   float valorACS = 0.0f;
   float valorACSG = 0.0f;
   float valorTotal = 0.0f;
   float valorTotalG = 0.0f;   
  
   for (int i=0; i < listaEnergias.size(); i++)
   {
     TipoEnergia energia = (TipoEnergia) listaEnergias.get(i);
     valorACS = 0.0f;      
     valorCal = 0.0f;            
     valorRef = 0.0f;   
          
      for (int j=0; j < listaSistemas.size(); j++)
      {
         Sistema sis = (Sistema) listaSistemas.get(j);
         valorRef += sis.getValorFinal(REF, concepto, energia);
         valorCal += sis.getValorFinal(CAL, concepto, energia);         
         valorACS += sis.getValorFinal(ACS, concepto, energia);
      }
      valorTotal = valorRef + valorCal + valorACS;
      
      // Energies whose total is zero or negative are left out of both their own block and the
      // global sums.
      if (valorTotal > 0.0f) {
           valorRefG += valorRef;
           valorCalG += valorCal;
           valorACSG += valorACS;
           valorTotalG += valorTotal;
           F.escribeLinea("\"" + energia  + " " + stringConcepto + "\" = INFORME");
           F.escribeLinea("   ENERGIA = " + energia );
           F.escribeLinea("   TIPO = " + stringConcepto ); 
           // Values are written divided by 1000, e.g. 2500 is written as 2.5.
           F.escribeLinea("   REF = " + valorRef/1000.0f); 
           F.escribeLinea("   CAL = " + valorCal/1000.0f); 
           F.escribeLinea("   ACS = " + valorACS/1000.0f); 
           F.escribeLinea("   TOT = " + valorTotal/1000.0f); 
           F.escribeLinea("   ..");              
     }
  }  

   F.escribeLinea("\"Global " + stringConcepto + "\" = INFORME");
   F.escribeLinea("   ENERGIA = TODAS" );
   F.escribeLinea("   TIPO = " + stringConcepto ); 
   F.escribeLinea("   REF = " + valorRefG/1000.0f); 
   F.escribeLinea("   CAL = " + valorCalG/1000.0f); 
   F.escribeLinea("   ACS = " + valorACSG/1000.0f); 
   F.escribeLinea("   TOT = " + valorTotalG/1000.0f); 
   F.escribeLinea("   ..");              
   
   F.GuardaFichero();     
  }
 catch (Exception E) { throw(E); }
}

protected void escribirSeccionConfortInforme(FicheroTXT_OUT F) throws Exception
{
           F.escribeLinea("\"Disconfort\" = INFORME"); 
           // These values come from the last calcularHorasDisconfort run, which runs at the end of
           // simular.
           F.escribeLinea("   NHFUNCALEF = " + nhFunCalefAnu);
           F.escribeLinea("   NHFUNREFRI = " + nhFunRefriAnu);               
           F.escribeLinea("   NHFUNCLIMA= " + nhFunClimaAnu);                           
           F.escribeLinea("   NHFALTOCALEF = " + nhFaltoCalefAnu);
           F.escribeLinea("   NHFALTOREFRI = " + nhFaltoRefriAnu);               
           F.escribeLinea("   NHFALTOCLIMA = " + nhFaltoClimaAnu);                          
           F.escribeLinea("   ..");              
}

/**
 * Generar salida en formato PostCALENER
 * @param nombreFichero Nombre del fichero de salida a generar
*/
public void escribirPostCALENER(String nombreFichero)
{
try {   
   FicheroTXT_OUT F = new FicheroTXT_OUT(nombreFichero);
   
   // met is only set by simular. Before a simulation this line throws, and the catch prints the
   // generic error and the exception's message.
   F.escribeLinea("ProyectoEdificio, " + toString() + ", " + met.getPropiedad("nombreFichero").getValorString());
   F.escribeLinea(""); 

   ArrayList<ObjetoHijo> listaEquipos = new ArrayList<ObjetoHijo>();
   addListaDescendientes(Equipo.class, listaEquipos);  
   for (int i=0; i < listaEquipos.size(); i++) { Equipo eq = (Equipo) listaEquipos.get(i); eq.escribirPostCALENER(F); }    

   ArrayList<ObjetoHijo> listaZonas = new ArrayList<ObjetoHijo>();
   addListaDescendientes(ZonaLider.class, listaZonas);  
   for (int i=0; i < listaZonas.size(); i++) { ZonaLider zona = (ZonaLider) listaZonas.get(i); zona.escribirPostCALENER(F); }      
   
   F.GuardaFichero();
 }
 catch (Exception E) { System.out.println("#ERROR: Generando Informe para PostCALENER del proyecto: " + nombre); System.out.println(E.getMessage()); }    
}

/**
 * Generar fichero de salida con datos horarios PostCALENER
 * @param nombreFichero Nombre del fichero de salida a generar
*/
public void escribirPostCALENERDH(String nombreFichero) 
{
 try {
  File fileFichero = new File(nombreFichero);
  // If the input file does not exist, nothing is written and no message is printed.
  if (fileFichero.exists() == false) return;
  
  JeXmlObjeto raiz = JeXmlReader.read(fileFichero);
  JeXmlObjeto proyectoXml = raiz.getKid("proyecto");
  List<JeXmlObjeto> entidades = proyectoXml.getKids("entidad");

  ArrayList<Variable> variablesHora = new ArrayList<Variable>();  
    
  for (int i = 0; i < entidades.size(); i++)
  {
     JeXmlObjeto entidadXml = entidades.get(i);
     String clase = entidadXml.getClase();
     
     if (clase.equals("DatoHorario"))
     {
           String nombreObjeto = entidadXml.getKid("propString", "id", "nombreComponente").getValor();
           String nombreVariable = entidadXml.getKid("propString", "id", "nombreVariable").getValor();
           
           // The variable names read from the file are mapped to the names the objects expose. Any
           // other name is used unchanged.
           if (nombreVariable.equals("Energ\u00eda suministrada"))
               nombreVariable = "Energ\u00eda Suministrada";      
           else
           if (nombreVariable.equals("Energ\u00eda frigor\u00edfica suministrada"))
               nombreVariable = "demandaRef";      
           else
           if (nombreVariable.equals("Energ\u00eda calor\u00edfica suministrada"))
               nombreVariable = "demandaCal";      

           ObjetoHijo objetoHora = findDescendiente(nombreObjeto);
           // Components not found in the project are skipped, so the CSV may have fewer columns
           // than the file lists.
           if (objetoHora != null) variablesHora.add( objetoHora.getVariable( nombreVariable ) );
      }
  }
  
  // The CSV is written only if at least one variable was found, which also keeps the last-column
  // index below valid.
  if (variablesHora.size() > 0)
  {
      // The last six characters of the input name are dropped and "_DH.csv" is appended, e.g.
      // "casoA_datos" becomes "casoA_DH.csv".
      String nombreFicheroHora = nombreFichero.substring(0, nombreFichero.length() - 6) + "_DH.csv";

      FicheroTXT_OUT F = new FicheroTXT_OUT(nombreFicheroHora);          
        
      Instante t = new Instante();
      for (int i = 0; i < 8760; i++)
      {
          String linea = "";
          // Each row holds one hour, with values in the order the entities appear, separated by ",
          // " and with no trailing separator.
          for (int j=0; j < variablesHora.size()-1; j++) linea += variablesHora.get(j).getValorString(t) + ", ";
          linea += variablesHora.get(variablesHora.size()-1).getValorString(t);
          F.escribeLinea(linea);
          t.incrementa();
       }      

      F.GuardaFichero();
  }  
 }
 catch (Exception ex) {  System.out.println("#ERROR: Generando Datos Horarios para PostCALENER del proyecto: " + nombre); }    
}
}
