/*
 * Models a generator whose deliverable power and power draw start from nominal kW values and are
 * scaled by correction curves: two read the supply temperature and a value taken from the outdoor
 * air, and a third reads part load. preSimulacion loads the weather and resets the monthly
 * counters, and preInstante builds the outdoor air and clears per-instant state. Each
 * agregaPotenciaUtilizada call records one delivered power and its hour fraction in index-aligned
 * lists, which keep growing until inicia clears them. postInstante folds those lists into hourly
 * Wh variables, a time-weighted efficiency and monthly hour counts, which getValorFinal and
 * escribirPostCALENER then report.
 */
package esto2.edificios.EQ;

import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.nucleo.Comportamiento;
import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Orden;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.ficheros.FicheroTXT_OUT;
import esto2.nucleo.meteo.Meteo;
import esto2.nucleo.util.AireHumedo;

import java.util.ArrayList;

public class EQ_ED_AireAgua_BDC extends ObjetoHijo
        implements EQ_Generador_AC
{

        // PROPIEDADES
    protected PropiedadFloat capNom;
    /**
     * Nominal draw in kW. Its default follows capNom / 2.8, and actualizarPropiedades keeps that
     * default in step when capNom changes.
     */
    protected PropiedadFloat conNom;
    protected PropiedadFloat tImpulsionNom; //Temperatura del agua nominal capacidad y consumo nominales

    /**
     * The calculation never reads these references directly. It uses the underscored copies, which
     * are refreshed only in actualizarPropiedades.
     */
    protected PropiedadReferencia cap_T;
    protected PropiedadReferencia con_T;
    protected PropiedadReferencia con_FCP;
    /**
     * When left unset, checkPropiedades fills it with the project descendant named Electricidad.
     */
    protected PropiedadReferencia miEnergia;

    // Comportamientos
    protected Comportamiento _cap_T;
    protected Comportamiento _con_T;
    protected Comportamiento _con_FCP;

    // Valores de Comportamientos
    protected TipoEnergia _miEnergia = null;

    // VARIABLES
    protected VariableFloat consumo;
    /**
     * Delivered energy per instant in Wh. The other energy variables below use the same unit.
     */
    protected VariableFloat energiaSuministrada_Total;
    protected VariableFloat rendimientoMedio;
    protected VariableFloat consumoACS;
    protected VariableFloat consumoCAL;
    protected VariableFloat consumoREF;

    // variables temporales
    protected AireHumedo aireExt;


    // OTROS
    protected Meteo met = null;
    /**
     * Supply temperature, 45 by default. It is the first input to the cap_T and con_T curves.
     */
    protected float _Timp;
    protected float _cargaParcial;
    /**
     * True when the last recorded interval ran at full load for the whole hour. postInstante
     * counts such instants in nhCorta.
     */
    protected boolean seQuedoCorta = false;
    /**
     * Parallel per-interval records. Entry i of each list belongs to the same
     * agregaPotenciaUtilizada call, and postInstante reads them by shared index.
     */
    protected ArrayList<Float> potenciaUtilizada_Intervalo = new ArrayList<Float>();
    protected ArrayList<Float> fraccionHora_Intervalo = new ArrayList<Float>();
    protected ArrayList<Float> potenciaMaxima_Intervalo = new ArrayList<Float>();
    protected ArrayList<Float> cargaParcial_Intervalo = new ArrayList<Float>();
    protected ArrayList<Float> potenciaConsumida_Intervalo = new ArrayList<Float>();
    protected ArrayList<Float> rendimiento_Intervalo = new ArrayList<Float>();
    protected ArrayList<Float> energiaConsumida_Intervalo = new ArrayList<Float>();
    protected ArrayList<Float> energiaUtilizada_Intervalo = new ArrayList<Float>();
    protected ArrayList<Integer> usoEnergiaConsumida_Intervalo = new ArrayList<Integer>();
    /**
     * Monthly hour counters, one slot per month. preSimulacion resets them for each simulation.
     */
    int[] nhFunciona =
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Counts the instants whose last interval ended at full load over a full hour.
     */
    int[] nhCorta =
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public EQ_ED_AireAgua_BDC(String nombre)
    {
        super(nombre);

        // Creando las PROPIEDADES
        float capTotDef = 11f;

        addPropiedad(capNom = new PropiedadFloat("capNom", "Capacidad nominal (kW)", capTotDef, "0.00"));
        // With the 11 kW default, this gives 11 / 2.8 ≈ 3.93 kW.
        addPropiedad(conNom = new PropiedadFloat("conNom", "Consumo nominal (kW)", capTotDef / 2.8f, "0.00"));

        // Negative nominal values are outside the accepted range. Zero is allowed and makes
        // getPotenciaMaxima return 0.
        capNom.setRango(0, Float.MAX_VALUE);
        conNom.setRango(0, Float.MAX_VALUE);

        // Inicializando los COMPORTAMIENTOS
        _cap_T = null;
        _con_T = null;
        _con_FCP = null;

        // The curve references start out null. checkPropiedades counts each one as an error until
        // it is set.
        addPropiedad(cap_T = new PropiedadReferencia("cap_T", "Correcci\u00f3n Capacidad Total por Temperatura", null, Comportamiento.class));
        addPropiedad(con_T = new PropiedadReferencia("con_T", "Correcci\u00f3n Consumo por Temperatura", null, Comportamiento.class));
        addPropiedad(con_FCP = new PropiedadReferencia("con_FCP", "Correcci\u00f3n Consumo por Carga Parcial", null, Comportamiento.class));
        addPropiedad(miEnergia = new PropiedadReferencia("tipoEnergia", "Tipo de Energ\u00eda utilizada", null, TipoEnergia.class));

        // Every variable shares this object's period. postInstante writes one value per instant
        // into each.
        Periodo P = getPeriodo();
        // Creando las VARIABLES
        addVariable(consumo = new VariableFloat("Consumo", P, "Energ\u00eda", "Wh"));
        addVariable(consumoACS = new VariableFloat("ConsumoACS", P, "Energia", "Wh"));
        addVariable(consumoCAL = new VariableFloat("ConsumoCAL", P, "Energia", "Wh"));
        addVariable(consumoREF = new VariableFloat("ConsumoREF", P, "Energia", "Wh"));
        addVariable(energiaSuministrada_Total = new VariableFloat("Energ\u00eda Suministrada", P, "Energ\u00eda", "Wh"));
        // A ratio of delivered to consumed power, so it has no unit.
        addVariable(rendimientoMedio = new VariableFloat("Rendimiento medio", P, "", ""));

        // Inicializando PROPS
        this._Timp = 45f;
    }


    
    /**
     * Both branches hand the order to the parent unchanged, so the field count makes no difference
     * here.
     */
    public int procesarOrden(Orden orden)
    {
        if (orden.getNCampos() == 0)
        {
            return super.procesarOrden(orden);

        } else
        {
            return super.procesarOrden(orden);
        }
    }

    
    public void actualizarPropiedades(Propiedad propCambiada)
    {
        super.actualizarPropiedades(propCambiada);
        // A capNom change only moves conNom's default. conNom itself has no cached copy, so it is
        // skipped.
        if (propCambiada.equals(capNom))
        {
            float capN = capNom.getValor();
            conNom.setValorDefecto(capN / 2.8f);
        } else if (!propCambiada.equals(conNom))
        {
            if (propCambiada.equals(cap_T))
            {
                _cap_T = (Comportamiento) cap_T.getValor();
            } else if (propCambiada.equals(con_T))
            {
                _con_T = (Comportamiento) con_T.getValor();
            } else if (propCambiada.equals(con_FCP))
            {
                _con_FCP = (Comportamiento) con_FCP.getValor();
            } //Comprueba miEnergia
            else if (propCambiada.equals(miEnergia))
            {
                _miEnergia = (TipoEnergia) miEnergia.getValor();
            }
        }
        // The views are refreshed after every property change, including ones that touch no cached
        // field.
        actualizarVistas();
    }

    
    /**
     * Adds one error for each missing curve to the parent's count and prints which curve is
     * missing.
     */
    public int checkPropiedades()
    {
        int nErrores = super.checkPropiedades();

        if (_con_T == null)
        {
            nErrores++;
            System.out.println("#ERROR: Propiedad no cargada.\n\tEQ_ED_AireAguaBDC: "
                    + nombre + "\n\tPropiedad: "
                    + "con_T");
        }
        if (_con_FCP == null)
        {
            nErrores++;
            System.out.println("#ERROR: Propiedad no cargada.\n\tEQ_ED_AireAguaBDC: "
                    + nombre + "\n\tPropiedad: "
                    + "con_FCP");
        }
        if (_cap_T == null)
        {
            nErrores++;
            System.out.println("#ERROR: Propiedad no cargada.\n\tEQ_ED_AireAguaBDC: "
                    + nombre + "\n\tPropiedad: "
                    + "cap_T");
        } //La propiedades miEnergia: mira si esta vacia, y si lo esta la buscase Electricidad
        // The fallback writes into the property itself, so later reads of miEnergia see
        // Electricidad as well.
        if (_miEnergia == null)
        {
            ObjetoHijo oh = getProyecto().findDescendiente("Electricidad");
            if (oh == null)
            {
                nErrores++;
                System.out.println("#Error: No ha sido definida el tipo de energia por defecto (Electricidad) para el equipo: " + toString());
            } else
            {
                miEnergia.set(oh);
                _miEnergia = (TipoEnergia) miEnergia.getValor();
            }
        }

        return nErrores;
    }

    
    public void setTemperaturaImpulsion(float Timp)
    {
        this._Timp = Timp;
    }

    
    public void setAireExterior(AireHumedo aireExt)
    {
        this.aireExt = aireExt;
    }

    
    /**
     * Returns capacity in W: capNom × 1000, times the cap_T factor clamped at 0. For example, 11
     * kW with a factor of 0.9 gives 9900 W.
     */
    public float getPotenciaMaxima()
    {
        float capacidad = capNom.getValor() * 1000f;
        float fConsumo = getConsumo(this._Timp, 1f);
        // The full-load draw gates the capacity. A zero conNom, or a curve clamped to 0, means the
        // unit delivers nothing.
        if (fConsumo <= 0f)
        {
            return 0f;
        }
        if (_cap_T != null)
        {
            // aireExt must already be set by preInstante or setAireExterior, because its element
            // 12 is read here.
            float[] variablesIndependientes =
            { _Timp, aireExt.get(12) };
            float fc = _cap_T.getValor(variablesIndependientes);
            if (fc < 0f)
            {
                fc = 0f;
            }
            capacidad *= fc;
        }
        
        return capacidad;
    }

    /**
     * Returns draw in W. For example, 3930 W times a con_T factor of 1.1 gives 4323 W, and times a
     * part-load factor of 0.6 gives 2593.8 W. A zero load returns 0 before any curve is read.
     */
    public float getConsumo(float Timp, float cargaParcial)
    {
        if (cargaParcial == 0f){ return 0f; }
        float con = conNom.getValor() * 1000f;
        if (_con_T != null)
        {
            float[] variablesIndependientes =
            { Timp, aireExt.get(12) };
            float fc = _con_T.getValor(variablesIndependientes);
            if (fc < 0f)
            {
                fc = 0f;
            }
            con *= fc;
        }

        // Unlike the other two curves, this one is used without a null check. checkPropiedades is
        // what reports it missing.
        float[] variablesIndependientes =
        { cargaParcial };
        float fc = _con_FCP.getValor(variablesIndependientes);
        if (fc < 0f)
        {
            fc = 0f;
        }
        con *= fc;

        return con;
    }

    
    /**
     * Drops all recorded intervals. Any intervals still present when postInstante runs are summed
     * into its totals.
     */
    public void inicia()
    {
        potenciaUtilizada_Intervalo.clear();
        fraccionHora_Intervalo.clear();
        potenciaMaxima_Intervalo.clear();
        cargaParcial_Intervalo.clear();
        potenciaConsumida_Intervalo.clear();
        rendimiento_Intervalo.clear();
        energiaConsumida_Intervalo.clear();
        energiaUtilizada_Intervalo.clear();
        usoEnergiaConsumida_Intervalo.clear();

    }

    
    /**
     * Records one delivered power in W with its fraction of the hour. It derives the load ratio,
     * the draw and the efficiency from the current _Timp and aireExt.
     */
    public void agregaPotenciaUtilizada(int uso, float potenciaUtilizada, float fraccionHora)
    {
        potenciaUtilizada_Intervalo.add(new Float(potenciaUtilizada));
        fraccionHora_Intervalo.add(new Float(fraccionHora));

        float potenciaMaxima = getPotenciaMaxima();
        // For example, 4950 W requested of 9900 W available gives a load of 0.5.
        float cargaParcial = potenciaUtilizada / potenciaMaxima;
        float potenciaConsumida = getConsumo(this._Timp, cargaParcial);
        float rendimiento = 0f;

        if (potenciaConsumida > 0f)
        {
            rendimiento = potenciaUtilizada / potenciaConsumida;
        }


        // W × hours × 3600 gives J. For example, 2000 W for 0.5 h gives 3.6e6 J, which
        // postInstante turns back into 1000 Wh.
        float energiaUtilizada = potenciaUtilizada * fraccionHora * 3.6e3f;
        float energiaConsumida = potenciaConsumida * fraccionHora * 3.6e3f;

        potenciaMaxima_Intervalo.add(new Float(potenciaMaxima));
        cargaParcial_Intervalo.add(new Float(cargaParcial));
        potenciaConsumida_Intervalo.add(new Float(potenciaConsumida));
        rendimiento_Intervalo.add(new Float(rendimiento));
        energiaUtilizada_Intervalo.add(new Float(energiaUtilizada));
        energiaConsumida_Intervalo.add(new Float(energiaConsumida));


        // Usos admitidos: 1 (calefaccion) y 2 (ACS)
        if ((uso == ProyectoEdificio.CAL) || (uso == ProyectoEdificio.ACS)){
            usoEnergiaConsumida_Intervalo.add(new Integer(uso));
        } else{
            System.out.println("#ERROR: Uso de la energía no válido."
                            + "\n\tEQ_Caldera: " + nombre
                            + "\n\tPropiedad:" + miEnergia);
        }



        // Both thresholds sit just under 1 to absorb float rounding. Only the last call of the
        // instant decides the flag.
        if ((cargaParcial > 0.99999f) && (fraccionHora > 0.99999f))
        {
            this.seQuedoCorta = true;
        } else
        {
            this.seQuedoCorta = false;
        }
    }

    
    /**
     * Must run before preInstante, which reads met. Replacing the arrays restarts the monthly
     * counts.
     */
    public boolean preSimulacion()
    {
        met = ((ProyectoEdificio) getProyecto()).getMeteo();
        // Hour counts start again with each simulation.
        nhFunciona = new int[12];
        nhCorta = new int[12];
        return true;
    }

    
    public void preInstante(Instante t)
    {
        try
        {
            // If reading the weather fails, the error is printed and aireExt keeps its previous
            // value.
            aireExt =  new AireHumedo(1, 101.325f, 10, met.getVariable("Temperatura Seca").getFloat(t), 14, met.getVariable("Humedad Relativa").getFloat(t));
        } catch ( Exception E)
        {
            System.out.println("ERROR: cargando aire exterior");
        }
        // Heating and hot-water consumption start the instant at 0. postInstante writes all four
        // consumption variables again.
        consumoCAL.setFloat(t, 0);
        consumoACS.setFloat(t, 0);
        seQuedoCorta = false;
    }

    
    /**
     * Does no work; results are built in agregaPotenciaUtilizada and postInstante.
     */
    public boolean simular(Instante t)
    {
        return true;
    }

    
    public void postInstante(Instante t)
    {
        // Calculando la enería suministrada total
        float _energiaSuministrada_Total = 0f;
        // The loop bound is taken from potenciaUtilizada_Intervalo, which grows in step with
        // energiaUtilizada_Intervalo.
        for (int i = 0; i < potenciaUtilizada_Intervalo.size(); i++)
        {
            _energiaSuministrada_Total += energiaUtilizada_Intervalo.get(i).floatValue();
        }

        // Converts J to Wh.
        energiaSuministrada_Total.setFloat(t, _energiaSuministrada_Total / 3.6e3f); //Wh

        // getMes is taken as 1-based, so month 1 maps to slot 0. Any delivered energy counts the
        // instant as one running hour.
        if (_energiaSuministrada_Total > 0)
        {
            nhFunciona[t.getMes() - 1] = nhFunciona[t.getMes() - 1] + 1;
        }

        // Calculando la energía consumida total
        float _energiaConsumida_Total = 0f;
        float _energiaConsumida_REF = 0f;
        float _energiaConsumida_CAL = 0f;
        float _energiaConsumida_ACS = 0f;
        float consumoIntervalo = 0f;
        // Each interval's energy goes to the bucket of its recorded use, and also into the total
        // whatever its use.
        for (int i = 0; i < energiaConsumida_Intervalo.size(); i++)
        {
            consumoIntervalo = energiaConsumida_Intervalo.get(i).floatValue();
            if (usoEnergiaConsumida_Intervalo.get(i).intValue() == ProyectoEdificio.REF)
            {
                _energiaConsumida_REF += consumoIntervalo;
            } else if (usoEnergiaConsumida_Intervalo.get(i).intValue() == ProyectoEdificio.CAL)
            {
                _energiaConsumida_CAL += consumoIntervalo;
            } else if (usoEnergiaConsumida_Intervalo.get(i).intValue() == ProyectoEdificio.ACS)
            {
                _energiaConsumida_ACS += consumoIntervalo;
            }
            _energiaConsumida_Total += consumoIntervalo;
        }

        consumoREF.setFloat(t, _energiaConsumida_REF / 3.6e3f);
        consumoCAL.setFloat(t, _energiaConsumida_CAL / 3.6e3f);
        consumoACS.setFloat(t, _energiaConsumida_ACS / 3.6e3f);
        consumo.setFloat(t, _energiaConsumida_Total / 3.6e3f);

        float _rendimientoMedio = 0f;
        float _fraccionHora_Total = 0f;

        // Only intervals with positive efficiency count, weighted by their hour fraction. For
        // example, 3.0 for 0.5 h and 4.0 for 0.25 h gives 2.5 / 0.75 ≈ 3.33.
        for (int i = 0; i < rendimiento_Intervalo.size(); i++)
        {
            if (rendimiento_Intervalo.get(i).floatValue() > 0)
            {
                _rendimientoMedio += rendimiento_Intervalo.get(i).floatValue() * fraccionHora_Intervalo.get(i).floatValue();
                _fraccionHora_Total += fraccionHora_Intervalo.get(i).floatValue();
            }
        }

        // With no qualifying interval, the mean stays 0 instead of dividing by zero.
        if (_fraccionHora_Total > 0f)
        {
            _rendimientoMedio = _rendimientoMedio / _fraccionHora_Total;
        }

        rendimientoMedio.setFloat(t, _rendimientoMedio);

        if (this.seQuedoCorta)
        {
            nhCorta[t.getMes() - 1] = nhCorta[t.getMes() - 1] + 1;
        }
    }

    
    /**
     * Reports season totals for one use and concept. Heating and hot water give nonzero results
     * only when energia equals the configured energy type; refrigeration always gives 0.
     */
    public float getValorFinal(int uso, int concepto, TipoEnergia energia)
    {
        TipoEnergia laEnergia = (TipoEnergia) miEnergia.getValor();
        switch (uso)
        {
            case ProyectoEdificio.REF:

                return 0f;
            case ProyectoEdificio.CAL:

                if (laEnergia.equals(energia))
                {
                    switch (concepto)
                    {
                        case ProyectoEdificio.ENERGIA_FINAL:

                            return consumoCAL.getTotal();
                        case ProyectoEdificio.ENERGIA_PRIMARIA:

                            // Primary energy and CO2 scale the Wh consumption total by the energy
                            // type's per-kWh factors.
                            return consumoCAL.getTotal() * energia.getEnergiaPrimaria_kWh();
                        case ProyectoEdificio.EMISIONES_CO2:

                            return consumoCAL.getTotal() * energia.getEmisionesCO2_kWh();
                        case ProyectoEdificio.DEMANDA:

                            // Delivered energy is split by this use's share of total consumption.
                            // For example, 9000 Wh delivered with 1000 of 3000 Wh consumed for
                            // heating gives 3000.
                            return (consumo.getTotal() > 0) ? energiaSuministrada_Total.getTotal() * consumoCAL.getTotal() / consumo.getTotal() : 0f;
                        default:
                            return 0f;
                    }
                }
                break;
            case ProyectoEdificio.ACS:

                if (laEnergia.equals(energia))
                {
                    switch (concepto)
                    {
                        case ProyectoEdificio.ENERGIA_FINAL:

                            return consumoACS.getTotal();
                        case ProyectoEdificio.ENERGIA_PRIMARIA:

                            return consumoACS.getTotal() * energia.getEnergiaPrimaria_kWh();
                        case ProyectoEdificio.EMISIONES_CO2:

                            return consumoACS.getTotal() * energia.getEmisionesCO2_kWh();
                        case ProyectoEdificio.DEMANDA:

                            return (consumo.getTotal() > 0) ? energiaSuministrada_Total.getTotal() * consumoACS.getTotal() / consumo.getTotal() : 0f;
                        default:
                            return 0f;
                    }
                }
                break;
            default:
                return 0f;

        }
        // Reached when the energy type does not match, via the break statements.
        return 0f;
    }

    
    /**
     * Writes a block of five monthly lines between a BDC_AIREAGUA header and the FinBDC_AIREAGUA
     * marker. Each value is followed by " ,".
     */
    public void escribirPostCALENER(FicheroTXT_OUT archivo) throws Exception
    {
        // The multiplier comes from the parent's integer property. It stays 1 when the parent has
        // none.
        Propiedad PropMult = getPadre().getPropiedad("multiplicador");
        int mult = 1;
        if (PropMult != null)
        {
            mult = ((PropiedadInt) PropMult).getValor();
        }

        archivo.escribeLinea("BDC_AIREAGUA, " + this.toString());
        float[] consumoACSMes = consumoACS.getTotalMeses();
        float[] consumoCALMes = consumoCAL.getTotalMeses();
        float[] consumoMes = consumo.getTotalMeses();
        float[] demandaMes = energiaSuministrada_Total.getTotalMeses();
        String linea1 = "demandaACS, ";
        String linea2 = "demandaCAL, ";
        String linea3 = "consumoElectricidad, ";
        String linea5 = "nhFunciona, ";
        String linea6 = "nhCorta, ";

        for (int i = 0; i < 12; i++)
        {
            // Same share rule per month, scaled by the parent's multiplier. With demand 9000, mult
            // 2, ACS 1500 and total 3000, the line gets 9000.0. Months with no consumption are
            // written as 0.0.
            if (consumoMes[i] > 0)
            {
                linea1 = linea1 + demandaMes[i] * mult * consumoACSMes[i] / consumoMes[i] + " ,";
                linea2 = linea2 + demandaMes[i] * mult * consumoCALMes[i] / consumoMes[i] + " ,";
            } else
            {
                linea1 = linea1 + "0.0 ,";
                linea2 = linea2 + "0.0 ,";
            }
            // Consumption is scaled by the multiplier, but the hour counters are written unscaled.
            linea3 = linea3 + consumoMes[i] * mult + " ,";
            linea5 = linea5 + nhFunciona[i] + " ,";
            linea6 = linea6 + nhCorta[i] + " ,";
        }

        archivo.escribeLinea(linea1);
        archivo.escribeLinea(linea2);
        archivo.escribeLinea(linea3);
        archivo.escribeLinea(linea5);
        archivo.escribeLinea(linea6);

        archivo.escribeLinea("FinBDC_AIREAGUA");
        archivo.escribeLinea("  ");
    }
}
