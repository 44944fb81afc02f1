package esto2.edificios.SIS;

import esto2.edificios.EQ.EQ_ED_UnidadExterior;
import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.edificios.UT.UT_ED_UnidadInterior;
import esto2.nucleo.Contenedor;
import esto2.nucleo.Instante;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.meteo.Meteo;
import esto2.nucleo.util.AireHumedo;

import java.util.ArrayList;

/**
 *
 * Sistema multizona formado por una unidad exterior y varias unidades
 * terminales interiores.
 *
 */
public class SIS_MULTIZONA_ED extends Contenedor implements Sistema {

    // Referencias a las propiedades:
    /**
     * Multiplicador del sistema
     */
    protected PropiedadInt multiplicador;

    /**
     * Unidad exterior del sistema
     */
    protected EQ_ED_UnidadExterior unidadExt;

    /**
     * Unidades terminales interiores del sistema
     */
    protected ArrayList<UT_ED_UnidadInterior> unidadesInt = new ArrayList<>();

    // Para obtener los datos del clima:
    /**
     * Datos del clima
     */
    protected Meteo met = null;

    // Como voy a usar mezcla, necesito los 3 vectores de aire, mejor crearlos aquí y usarlos:
    /**
     * Aire exterior
     */
    protected AireHumedo aireExt;

    /**
     * Aire interior. Es el que recibe la unidad exterior en el
     * post-instante
     */
    protected AireHumedo aireInt;

    /**
     * Aire auxiliar
     */
    protected AireHumedo aireAux;

    /**
     * Primera iteración
     */
    protected boolean primeraIteracion;

    /**
     * Modo
     */
    protected int modo;

    /**
     * Modo de refrigeración.
     */
    public static final int REFRIGERACION = 0;

    /**
     * Modo de calefacción
     */
    public static final int CALEFACCION = 1;

    /**
     * Constructor de la clase
     *
     * @param nombre nombre del sistema
     */
    public SIS_MULTIZONA_ED(String nombre) {
        // The system multiplier defaults to 1 and gets the range 1 upwards; checkPropiedades
        // divides each unit multiplier by it.
        super(nombre);

        addPropiedad(multiplicador = new PropiedadInt("multiplicador", "Multiplicador", 1));
        multiplicador.setRango(1, Integer.MAX_VALUE);
    }

    /**
     * Comprueba la composición del sistema.
     *
     * @return número de errores encontrados
     */
    @Override
    public int checkPropiedades() {

        int i;
        int nErrores = super.checkPropiedades();

        // The list is rebuilt on every check, so preSimulacion and every instant work with the
        // children found here.
        unidadesInt.clear();
        int multCorregido;
        float resto;

        // Comprobaciones:
        // a) Mis "hijos" pueden ser UT_ED_UnidadInterior o EQ_ED_UnidadExterior

        // Creo el array de unidades interiores y compruebo que el único equipo es uno exterior:
        int nEquipos = 0;
        for (i = 0; i < nHijos(); i++) {

            if (UT_ED_UnidadInterior.class.isAssignableFrom(getHijo(i).getClass())) {
                unidadesInt.add((UT_ED_UnidadInterior) getHijo(i));
            } else if (EQ_ED_UnidadExterior.class.isAssignableFrom(getHijo(i).getClass())) {
                // With several exterior units the last one found is kept, and the count below
                // reports the error.
                unidadExt = (EQ_ED_UnidadExterior) getHijo(i);
                nEquipos++;
            } else {
                System.out.println("El objeto: " + getHijo(i).toString() + " no puede pertenecer a un sistema SIS_MULTIZONA_ED");
                nErrores++;
            }
        }

        // b) tenemos al menos una unidad terminal:
        if (unidadesInt.size() == 0) {
            System.out.println("#Error: El sistema: " + this.toString() + " debe tener al menos una unidad terminal interior");
            nErrores++;
        }

        // c) tenemos 1 equipo:
        if (nEquipos == 0) {
            System.out.println("#Error: El sistema: " + this.toString() + " debe contener un equipo extetior");
            nErrores++;
        } else if (nEquipos > 1) {
            System.out.println("#Error: El sistema: " + this.toString() + " debe contener un sólo equipo exterior");
            nErrores++;
        }

        // d) Todos los multiplicadores son divisibles entre el multiplicador del sistema:
        for (i = 0; i < unidadesInt.size(); i++) {

            // Both operands are int, so the remainder is exact before it is widened to float.
            resto = unidadesInt.get(i).getMultiplicador() % multiplicador.getValor();

            if (resto == 0) {
                // The unit multiplier is overwritten with the quotient and is relative to the
                // system multiplier from here on: 6 with a system multiplier of 2 becomes 3.
                multCorregido = unidadesInt.get(i).getMultiplicador() / multiplicador.getValor();
                unidadesInt.get(i).setMultiplicador(multCorregido);
            } else {
                System.out.println("#Error: La unidad terminal " + unidadesInt.get(i) + " tiene un multiplicador: " + unidadesInt.get(i).getMultiplicador() + " que no es divisible por el multiplicador del sistema: " + multiplicador.getValor());
                nErrores++;
            }
        }

        // e) la capacidad calorífica de la unidad exterior es nula si y sólo si
        //      lo es en todas las unidades terminales interiores
        float sumaCapCal = 0;
        PropiedadFloat capCal;
        for (i = 0; i < unidadesInt.size(); i++) {
            capCal = (PropiedadFloat) unidadesInt.get(i).getPropiedad("capCalNom");
            sumaCapCal += capCal.getValor();
        }
        // unidadExt is read only when an exterior unit was found; otherwise this check has not set
        // it.
        if (nEquipos > 0) {
            PropiedadFloat capCalExt = (PropiedadFloat) unidadExt.getPropiedad("capCalNom");

            if (sumaCapCal == 0 && capCalExt.getValor() > 0) {
                System.out.println("#Error: La unidad exterior " + unidadExt + " tiene una capacidad calorífica mayor que 0, cuando en todas sus unidades terminales es 0");
                nErrores++;
            } else if (sumaCapCal > 0 && capCalExt.getValor() == 0) {
                System.out.println("#Error: La unidad exterior " + unidadExt + " tiene una capacidad calorífica igual a 0, cuando en alguna de sus unidades terminales es mayor que 0");
                nErrores++;
            }
        }

        return nErrores;

    }

    /**
     * Prepara los aires de trabajo, asigna la unidad exterior a las unidades
     * interiores y calcula la capacidad sensible nominal en refrigeración de
     * la unidad exterior.
     *
     * @return true
     */
    @Override
    public boolean preSimulacion() {
        // This relies on checkPropiedades having filled unidadesInt and unidadExt.
        met = ((ProyectoEdificio) getProyecto()).getMeteo();

        Instante t0 = ProyectoEdificio.getPeriodo().getInicio();
        float presion = met.getVariable("Presion Atmosferica").getFloat(t0) / 1000;
        try {
            aireExt = new AireHumedo(1, presion, 10, 22, 14, 50);
            aireInt = new AireHumedo(1, presion, 10, 22, 14, 50);
            aireAux = new AireHumedo(1, presion, 10, 22, 14, 50);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        // Cada unidad terminal conoce la unidad exterior a la que está conectada:
        for (int i = 0; i < unidadesInt.size(); i++) {
            unidadesInt.get(i).setUnidadExterior(unidadExt);
        }

        PropiedadFloat aux;
        // Total refrigeración: La que se puede obtener de cada unidad terminal:
        float sumaCapTotRef = 0;
        for (int i = 0; i < unidadesInt.size(); i++) {
            aux = (PropiedadFloat) unidadesInt.get(i).getPropiedad("capTotRefNom");
            sumaCapTotRef += aux.getValor();
        }

        // Sensible refrigeración: La misma propiedad de cada unidad terminal:
        float sumaCapSenRef = 0;
        for (int i = 0; i < unidadesInt.size(); i++) {
            aux = (PropiedadFloat) unidadesInt.get(i).getPropiedad("capSenRefNom");
            sumaCapSenRef += aux.getValor();
        }

        // A partir de las capacidades totales y sensibles, obtengo el factor medio de carga sensible:
        float fcsMedio = sumaCapSenRef / sumaCapTotRef;

        // Y con esto me tengo que obtener la capacidad sensible pedida:
        aux = (PropiedadFloat) unidadExt.getPropiedad("capTotRefNom");
        // The exterior unit takes the mean sensible factor of its terminals. Sums of 8 sensible
        // and 10 total give 0.8, so an exterior total of 12 yields 9.6. Terminals with no total
        // cooling capacity give no factor, and the exterior unit keeps its own sensible capacity.
        float capSenRefUE = fcsMedio * aux.getValor();

        aux = (PropiedadFloat) unidadExt.getPropiedad("capSenRefNom");
        if (sumaCapTotRef > 0) aux.set(capSenRefUE);

        return true;
    }

    /**
     * Cargar el aire
     *
     * @param t instante
     */
    @Override
    public void preInstante(Instante t) {
        super.preInstante(t);

        // El equipo funciona si funciona alguna de las unidades interiores:
        boolean funcionaCal = false;
        boolean funcionaRef = false;
        // One unit running in a mode is enough for that mode, and both flags can be true at once.
        for (int i = 0; i < unidadesInt.size(); i++) {
            funcionaCal = funcionaCal || unidadesInt.get(i).estaFuncionandoCal(t);
            funcionaRef = funcionaRef || unidadesInt.get(i).estaFuncionandoRef(t);
        }
        unidadExt.setFuncionaCal(funcionaCal);
        unidadExt.setFuncionaRef(funcionaRef);

        // Si no funciona, no se carga el aire:
        if (!unidadExt.estaFuncionando()) {
            // Returning here leaves the airs untouched; simular makes the same check and returns
            // at once.
            return;
        }

        float temperaturaSeca = met.getVariable("Temperatura Seca").getFloat(t);
        float humedadRelativa = met.getVariable("Humedad Relativa").getFloat(t);

        try {
            aireExt.set(10, temperaturaSeca, 14, humedadRelativa);
        } catch (Exception e) {
            System.out.println("#Error: Al cargar el aire exterior del instante: " + t + " en el sistema: " + this.toString());
        }

        unidadExt.setAireExterior(aireExt);

        // Cada unidad interior es como si recibiera el mismo aire exterior:
        for (int i = 0; i < unidadesInt.size(); i++) {
            unidadesInt.get(i).setAireExterior(aireExt);
        }

        // This is re-armed every instant, so simular picks the mode once per instant and keeps it
        // through later iterations of the same instant.
        primeraIteracion = true;
    }

    /**
     * Simular
     *
     * @param t instante
     * @return true
     */
    @Override
    public boolean simular(Instante t) {
        super.simular(t);

        if (!unidadExt.estaFuncionando()) {
            return true;
        }

        /* Para conocer el modo de funcionamiento, calefacción o refrigeración.
        Se decide en la primera iteración del instante comparando la suma de las
        cargas sensibles de refrigeración con la de calefacción.
         */
        float cargaTotalRef = 0;
        float cargaTotalCal = 0;
        float carga=0;
        if (primeraIteracion) {
            primeraIteracion = false;
            for (int i = 0; i < unidadesInt.size(); i++) {
                carga = unidadesInt.get(i).getCargaSensibleNecesaria(t);
                carga = carga * unidadesInt.get(i).getMultiplicador();
                // A negative load counts as heating demand and a positive one as cooling, each
                // scaled by the unit multiplier.
                if (carga < 0) {
                    cargaTotalCal -= carga;
                } else {
                    cargaTotalRef += carga;
                }
            }
            // Ties, including no load at all, select CALEFACCION. Loads of +3 with multiplier 2
            // and -4 with multiplier 1 give 6 against 4, so REFRIGERACION.
            if (cargaTotalRef > cargaTotalCal) {
                modo = REFRIGERACION;
            } else {
                modo = CALEFACCION;
            }

            // pongo en modo (CALEFACCION o REFRIGERACION) a todas las unidades:
            for (int i = 0; i < unidadesInt.size(); i++) {
                unidadesInt.get(i).setModo(modo);
            }
        }

        for (int i = 0; i < unidadesInt.size(); i++) {
            unidadesInt.get(i).impulsarAire(t);
        }
        return true;
    }

    /**
     * Calculo del aire
     *
     * @param t instante
     */
    @Override
    public void postInstante(Instante t) {

        // With no interior units get(0) throws and the catch only prints, so the exterior unit
        // gets no air and no guardarValores call for that instant.
        try {
            /* El aire interior se obtiene mezclando el aire de cada unidad
             interior en proporción a su potencia sensible (con multiplicador).
             */
            // cojo el aire de mi primera unidad:
            unidadesInt.get(0).getAireMezIni(aireInt);

            // contador de la potencia sensible acumulada:
            float potSenAcumulada = (unidadesInt.get(0).getPotSensible() * unidadesInt.get(0).getMultiplicador());

            // Y voy mezclando el resto:
            for (int i = 1; i < unidadesInt.size(); i++) {

                // cojo el aire de la unidad interior i-ésima:
                unidadesInt.get(i).getAireMezIni(aireAux);

                // al acumulado le sumo la de la nueva unidad:
                potSenAcumulada += (unidadesInt.get(i).getPotSensible() * unidadesInt.get(i).getMultiplicador());

                // Mezclo el aire acumulado (aireInt) con el de la nueva unidad interior (aireAux):
                if (potSenAcumulada > 0) {
                    // The fraction is the new unit's share of the power accumulated so far: with
                    // powers 2, 3 and 5 it is 3/5 and then 5/10. Powers are signed here, and while
                    // the accumulated sum is not positive the unit's air is left out of the mix.
                    aireInt.mezclar(aireAux, aireInt, ((unidadesInt.get(i).getPotSensible() * unidadesInt.get(i).getMultiplicador()) / potSenAcumulada));
                }
            }

            // Finalmente, esta mezcla se la entrego a mi unidad exterior:
            unidadExt.setAireInterior(aireInt);
            // This is the signed sum of sensible powers, with interior multipliers applied.
            unidadExt.setPotSensible(potSenAcumulada);
            unidadExt.guardarValores(t);

        } catch (Exception e) {
            System.out.println("#Error: Problemas al realizar la mezcla en el sistema: " + this.toString() + ", en el instante: " + t + ", Mensaje: " + e.getMessage());
        }
    }

    /**
     * Exterior results are scaled by the system multiplier. The interior multipliers were divided
     * by it in checkPropiedades, so a system multiplier of 2 with a unit at 3 still stands for 6.
     */
    @Override
    public float getValorFinal(int uso, int concepto, TipoEnergia energia) {
        return unidadExt.getValorFinal(uso, concepto, energia) * multiplicador.getValor();
    }
}
