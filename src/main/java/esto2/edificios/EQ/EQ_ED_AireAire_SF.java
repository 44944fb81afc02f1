/*
 * Simulates an air-to-air unit serving one zone, with cooling and heating capacities held in watts
 * and thermostat-driven part load. Configuration properties, nominal kW, flow and correction
 * curves, are set up in the constructor, cached by actualizarPropiedades and validated by
 * checkPropiedades. A run calls preSimulacion once. Each instant then needs preInstante to compute
 * the maximum capacities from the stored air states, getAireImpulsion to choose the real capacity
 * from the control temperature and build the supply air, and postInstante to record powers,
 * consumptions and monthly hour counts. getValorFinal and escribirPostCALENER report the
 * accumulated totals afterwards.
 */
package esto2.edificios.EQ;

import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.edificios.ZonaLider;
import esto2.nucleo.Comportamiento;
import esto2.nucleo.Instante;
import esto2.nucleo.ObjetoHijo;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.ficheros.FicheroTXT_OUT;
import esto2.nucleo.util.AireHumedo;

/**
 * Shared per-instant state: preInstante writes the *Max capacities, getAireImpulsion writes the
 * *Real ones from them, and postInstante reads both, so the three must run in that order within an
 * instant.
 */
public class EQ_ED_AireAire_SF extends ObjetoHijo implements EquipoUnizona {

    protected PropiedadFloat dtTermostato;
    protected PropiedadFloat capTotRefNom;
    protected PropiedadFloat capSenRefNom;
    protected PropiedadFloat conRefNom;
    protected PropiedadFloat vImpulsionNom;
    protected PropiedadReferencia capTotRef_T;
    protected PropiedadReferencia conRef_T;
    protected PropiedadReferencia capTotRef_FCP;
    protected PropiedadReferencia capSenRef_T;
    protected PropiedadReferencia conRef_FCP;
    protected PropiedadReferencia tipoEnergia;
    /**
     * Cached values of the reference properties, refreshed by actualizarPropiedades; the
     * simulation methods read these, not the properties.
     */
    protected Comportamiento _capTotRef_T = null;
    protected Comportamiento _capTotRef_FCP = null;
    protected Comportamiento _capSenRef_T = null;
    protected Comportamiento _conRef_T = null;
    protected Comportamiento _conRef_FCP = null;
    protected TipoEnergia _tipoEnergia = null;
    protected VariableFloat potSenRef;
    protected VariableFloat potSenRefMax;
    protected VariableFloat potTotRef;
    protected VariableFloat potTotRefMax;
    protected VariableFloat potCal;
    protected VariableFloat potCalMax;
    protected VariableFloat conCal;
    protected VariableFloat conCalMax;
    protected VariableFloat conRef;
    protected VariableFloat conRefMax;
    protected ZonaLider zon;
    protected boolean funcionaRef = false;
    protected boolean funcionaCal = false;
    protected float tBaja;
    protected float tAlta;
    protected float tControl;
    /**
     * Supply flow in m³/s, set once in preSimulacion from the nominal m³/h value.
     */
    protected float vImp;
    protected float fVent;
    protected AireHumedo aireExt;
    protected AireHumedo aireInt;
    protected AireHumedo aireImp;
    protected AireHumedo aireIni;
    /**
     * Copy of dtTermostato taken in preSimulacion, so changes to the property during a run have no
     * effect.
     */
    protected float anchoTermostato;
    protected float capSenRefMax;
    protected float capSenRefReal;
    protected float capTotRefMax;
    protected float capTotRefReal;
    protected float capLatRefMax;
    protected float capLatRefReal;
    protected float capCalMax;
    protected float capCalReal;
    protected float consumoRefMax;
    protected float consumoRef;
    protected float consumoCalMax;
    protected float consumoCal;
    /**
     * Used in getAireImpulsion to turn a sensible power in W into a change of air property 10:
     * power / (vImp · property 17 · CP_A).
     */
    protected static final float CP_A = 1007F;
    /**
     * Plays the same role as CP_A for the latent power and the change of air property 11.
     */
    protected static final float DH_W = 2500F;
    /**
     * Monthly step counters, index 0 to 11 from Instante.getMes() - 1; postInstante increments
     * them and escribirPostCALENER writes them out.
     */
    int[] nhFuncionaRef = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] nhCortaRef = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] nhFuncionaCal = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] nhCortaCal = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public EQ_ED_AireAire_SF(String nombre) {
        super(nombre);
        addPropiedad(dtTermostato = new PropiedadFloat(
                "dtTermostato",
                "Ancho de banda del termost\u00e1to (\u00baC)",
                1.0f,
                "0.0"));
        // All nominal defaults derive from a 4 kW total: 2.6 kW sensible (×0.65), 1.6 kW
        // consumption (÷2.5) and 1200 m³/h flow (×300).
        float capTotDef = 4.0f;
        addPropiedad(capTotRefNom = new PropiedadFloat(
                "capTotRefNom",
                "Capacidad total de refrigeraci\u00f3n nominal (kW)",
                capTotDef,
                "0.00"));
        addPropiedad(capSenRefNom = new PropiedadFloat(
                "capSenRefNom",
                "Capacidad sensible de refrigeraci\u00f3n nominal (kW)",
                capTotDef * 0.65f,
                "0.00"));
        addPropiedad(conRefNom = new PropiedadFloat(
                "conRefNom",
                "Consumo de refrigeraci\u00f3n nominal (kW)",
                capTotDef / 2.5f,
                "0.00"));
        addPropiedad(vImpulsionNom = new PropiedadFloat(
                "vImpulsionNom",
                "Caudal de impulsi\u00f3n nominal (m\u00b3/h)",
                capTotDef * 300,
                "0"));
        // Ranges are applied after the defaults above are set, and only the thermostat band has a
        // finite upper bound.
        dtTermostato.setRango(0.2f, 10.0f);
        capTotRefNom.setRango(0.0f, Float.MAX_VALUE);
        capSenRefNom.setRango(0.0f, Float.MAX_VALUE);
        conRefNom.setRango(0.0f, Float.MAX_VALUE);
        vImpulsionNom.setRango(0.0f, Float.MAX_VALUE);
        // The five correction curves and the energy type start as null references;
        // checkPropiedades counts each missing curve as an error.
        addPropiedad(capTotRef_T = new PropiedadReferencia(
                "capTotRef_T",
                "Correcci\u00f3n Capacidad Total de Refrigeraci\u00f3n por Temperatura",
                null,
                Comportamiento.class));
        addPropiedad(capTotRef_FCP = new PropiedadReferencia(
                "capTotRef_FCP",
                "Correcci\u00f3n Capacidad Total de Refrigeraci\u00f3n por carga parcial",
                null,
                Comportamiento.class));
        addPropiedad(capSenRef_T = new PropiedadReferencia(
                "capSenRef_T",
                "Correcci\u00f3n Capacidad Sensible de Refrigeraci\u00f3n por Temperatura",
                null,
                Comportamiento.class));
        addPropiedad(conRef_T = new PropiedadReferencia(
                "conRef_T",
                "Correcci\u00f3n del Consumo de Refrigeraci\u00f3n por Temperatura",
                null,
                Comportamiento.class));
        addPropiedad(conRef_FCP = new PropiedadReferencia(
                "conRef_FCP",
                "Correcci\u00f3n del Consumo de Refrigeraci\u00f3n por carga parcial",
                null,
                Comportamiento.class));
        addPropiedad(tipoEnergia = new PropiedadReferencia("tipoEnergia",
                "Tipo de Energ\u00eda utilizada",
                null,
                TipoEnergia.class));
        // Every output variable is recorded in W on the object's own period.
        Periodo P = getPeriodo();
        addVariable(potTotRef = new VariableFloat("potTotRef",
                P,
                "POTENCIA",
                "W"));
        addVariable(potTotRefMax = new VariableFloat("potTotRefMax",
                P,
                "POTENCIA",
                "W"));
        addVariable(potSenRef = new VariableFloat("potSenRef",
                P,
                "POTENCIA",
                "W"));
        addVariable(potSenRefMax = new VariableFloat("potSenRefMax",
                P,
                "POTENCIA",
                "W"));
        addVariable(potCal = new VariableFloat("potCal",
                P,
                "POTENCIA",
                "W"));
        addVariable(potCalMax = new VariableFloat("potCalMax",
                P,
                "POTENCIA",
                "W"));
        addVariable(conRef = new VariableFloat("conRef",
                P,
                "POTENCIA",
                "W"));
        addVariable(conRefMax = new VariableFloat("conRefMax",
                P,
                "POTENCIA",
                "W"));
        addVariable(conCal = new VariableFloat("conCal",
                P,
                "POTENCIA",
                "W"));
        addVariable(conCalMax = new VariableFloat("conCalMax",
                P,
                "POTENCIA",
                "W"));
    }

    @Override
    public void actualizarPropiedades(Propiedad propCambiada) {
        super.actualizarPropiedades(propCambiada);
        // The nominal sensible power, consumption and flow only get new defaults derived from the
        // total, with the constructor's ratios: 5 kW gives 3.25 kW, 2.0 kW and 1500 m³/h.
        if (propCambiada.equals(capTotRefNom)) {
            // The setValorDefecto calls below update the defaults of the dependent nominal values.
            float capTotal = capTotRefNom.getValor();
            capSenRefNom.setValorDefecto(capTotal * 0.65f);
            conRefNom.setValorDefecto(capTotal / 2.5f);
            vImpulsionNom.setValorDefecto(capTotal * 300f);
        } else if (propCambiada.equals(capTotRef_T)) {
            _capTotRef_T = (Comportamiento) capTotRef_T.getValor();
        } else if (propCambiada.equals(capSenRef_T)) {
            _capSenRef_T = (Comportamiento) capSenRef_T.getValor();
        } else if (propCambiada.equals(conRef_T)) {
            _conRef_T = (Comportamiento) conRef_T.getValor();
        } else if (propCambiada.equals(capTotRef_FCP)) {
            _capTotRef_FCP = (Comportamiento) capTotRef_FCP.getValor();
        } else if (propCambiada.equals(conRef_FCP)) {
            _conRef_FCP = (Comportamiento) conRef_FCP.getValor();
        } else if (propCambiada.equals(tipoEnergia)) {
            _tipoEnergia = (TipoEnergia) tipoEnergia.getValor();
        }
        actualizarVistas();
    }

    @Override
    public int checkPropiedades() {
        int nErrores = super.checkPropiedades();
        if (_capTotRef_T == null) {
            nErrores++;
            System.out.println("#Error: Propiedad no introducida. EQ_ED_AireAire_SF: " + this.toString() + ", Propiedad: " + capTotRef_T);
        }
        if (_capSenRef_T == null) {
            nErrores++;
            System.out.println("#Error: Propiedad no introducida. EQ_ED_AireAire_SF: " + this.toString() + ", Propiedad: " + capSenRef_T);
        }
        if (_conRef_T == null) {
            nErrores++;
            System.out.println("#Error: Propiedad no introducida. EQ_ED_AireAire_SF: " + this.toString() + ", Propiedad: " + conRef_T);
        }
        if (_capTotRef_FCP == null) {
            nErrores++;
            System.out.println("#Error: Propiedad no introducida. EQ_ED_AireAire_SF: " + this.toString() + ", Propiedad: " + capTotRef_FCP);
        }
        if (_conRef_FCP == null) {
            nErrores++;
            System.out.println("#Error: Propiedad no introducida. EQ_ED_AireAire_SF: " + this.toString() + ", Propiedad: " + conRef_FCP);
        }
        if (_tipoEnergia == null) {
            ObjetoHijo oh = getProyecto().findDescendiente("Electricidad");
            if (oh == null) {
                nErrores++;
                System.out.println("#Error: No ha sido definida el tipo de energia por defecto (Electricidad) para el EQ_ED_AireAire_SF: " + this.toString());
            } else {
                tipoEnergia.set(oh);
            }
        }
        // Equal values are rejected too, because a sensible capacity equal to the total leaves no
        // latent part; the 2.6 kW against 4 kW default passes.
        if (capSenRefNom.getValor() >= capTotRefNom.getValor()) {
            nErrores++;
            System.out.println("#Error: El Equipo: " + this.toString() + " tiene una capacidad sensible: " + capSenRefNom.getValor() + " (kW) igual o mayor que la total: " + capTotRefNom.getValor() + " (kW)");
        }
        return nErrores;
    }

    @Override
    public boolean impulsaAire() {
        return true;
    }

    @Override
    public void setFuncionaCal(boolean valor) {
        funcionaCal = valor;
    }

    @Override
    public void setFuncionaRef(boolean valor) {
        funcionaRef = valor;
    }

    @Override
    public boolean estaFuncionando() {
        return (funcionaRef);
    }

    @Override
    public void setConsignaAlta(float valor) {
        tAlta = valor;
    }

    @Override
    public void setConsignaBaja(float valor) {
        tBaja = valor;
    }

    public float getConsignaAlta() {
        return (tAlta);
    }

    public float getAnchoTermostato() {
        return (dtTermostato.getValor());
    }

    public float getVImpulsionNom() {
        return (vImpulsionNom.getValor());
    }

    @Override
    public void setVariableControl(float valor) {
        tControl = valor;
    }

    @Override
    public void setAireInteriorInicial(AireHumedo aire) {
        // aireIni is created in preSimulacion, so a call before that throws on the null field and
        // the exception is only printed.
        try {
            aireIni.copiar(aire);
        } catch (Exception e) {
            System.out.println("#Error: setAireInterioInicial del objeto: " + this.toString() + ", Mensaje: " + e.getMessage());
        }
    }

    @Override
    public void setAireInterior(AireHumedo aire) {
        try {
            aireInt.copiar(aire);
        } catch (Exception e) {
            System.out.println("#Error: setAireInterio del objeto: " + this.toString() + ", Mensaje: " + e.getMessage());
        }
    }

    @Override
    public void setAireExterior(AireHumedo aire) {
        try {
            aireExt.copiar(aire);
        } catch (Exception e) {
            System.out.println("#Error: setAireInterio del objeto: " + this.toString() + ", Mensaje: " + e.getMessage());
        }
    }

    // -1: calefacción, 1: refrigeración, 0: fuera de las bandas del termostato
    public int getRegimen() {
        // Bands with tBaja 20, tAlta 25 and a width of 1: below 20.5 gives -1, above 24.5 gives 1,
        // otherwise 0. These tests match the branches of getAireImpulsion.
        int regimen = 0;
        if (tControl < (tBaja - anchoTermostato / 2)) {
            regimen = -1;
        } else if ((tControl > (tBaja - anchoTermostato / 2)) && (tControl < (tBaja + anchoTermostato / 2))) {
            regimen = -1;
        } else if (tControl > (tAlta + anchoTermostato / 2)) {
            regimen = 1;
        } else if ((tControl > (tAlta - anchoTermostato / 2)) && (tControl < (tAlta + anchoTermostato / 2))) {
            regimen = 1;
        } else {
            regimen = 0;
        }
        return (regimen);
    }

    @Override
    public void getAireImpulsion(AireHumedo aire) {

        // Starts from a copy of the interior air and changes only properties 10 and 11, choosing
        // one of five cases from tControl. The real capacities are reset first, so a step that
        // falls outside both bands reports zero power in postInstante.
        try {
            float tImp = 0.0f;
            float wImp = 0.0f;
            capTotRefReal = 0.0f;
            capSenRefReal = 0.0f;
            capLatRefReal = 0.0f;
            capCalReal = 0.0f;
            aireImp.copiar(aireInt);
            // Full heating below the lower band. With vImp · property 17 · CP_A equal to 400, 2000
            // W raises property 10 by 5.
            if (tControl < (tBaja - anchoTermostato / 2)) {
                capCalReal = capCalMax;
                tImp = capCalMax / (vImp * aireInt.get(17) * CP_A) + aireInt.get(10);
                wImp = aireInt.get(11);
            } else if ((tControl > (tBaja - anchoTermostato / 2)) && (tControl < (tBaja + anchoTermostato / 2))) {
                // Proportional heating inside the lower band: with tBaja 20, width 1 and tControl
                // 19.75, capCalReal = max · (20.5 - 19.75) / 1 = 0.75 · max.
                capCalReal = capCalMax * (tBaja + anchoTermostato / 2 - tControl) / anchoTermostato;
                tImp = capCalReal / (vImp * aireInt.get(17) * CP_A) + aireInt.get(10);
                wImp = aireInt.get(11);
            } else if (tControl > (tAlta + anchoTermostato / 2)) {
                capTotRefReal = capTotRefMax;
                capSenRefReal = capSenRefMax;
                capLatRefReal = capLatRefMax;
                // The minus sign lowers property 10 by the sensible power, and the latent power
                // lowers property 11 in the next line.
                tImp = -capSenRefMax / (vImp * aireInt.get(17) * CP_A) + aireInt.get(10);
                wImp = aireInt.get(11) - capLatRefMax / (vImp * aireInt.get(17) * DH_W);
            } else if ((tControl > (tAlta - anchoTermostato / 2)) && (tControl < (tAlta + anchoTermostato / 2))) {
                // Proportional cooling inside the upper band: with tAlta 25, width 1 and tControl
                // 25.2, sensible = max · (25.2 - 24.5) / 1 = 0.7 · max.
                capSenRefReal = capSenRefMax * (tControl - (tAlta - anchoTermostato / 2)) / anchoTermostato;
                // The guard avoids 0/0 when the unit has no sensible capacity, for example when
                // funcionaRef is false.
                if (capSenRefMax == 0.0f) {
                    capTotRefReal = 0.0f;
                } else {
                    // Total capacity follows the part-load curve evaluated at the sensible
                    // fraction, 0.7 in the example above.
                    capTotRefReal = capTotRefMax * getFCCapTotRef_FCP(capSenRefReal / capSenRefMax);
                }
                capLatRefReal = capTotRefReal - capSenRefReal;
                // If the part-load curve makes the total smaller than the sensible, the latent
                // part is clamped to 0 and the sensible is capped at the total, as in preInstante.
                if (capLatRefReal < 0.0f) {
                    capLatRefReal = 0.0f;
                    capSenRefReal = capTotRefReal;
                }
                tImp = -capSenRefReal / (vImp * aireInt.get(17) * CP_A) + aireInt.get(10);
                wImp = aireInt.get(11) - capLatRefReal / (vImp * aireInt.get(17) * DH_W);
            } else {
                tImp = aireInt.get(10);
                wImp = aireInt.get(11);
            }
            // The result is written into the caller's object by copying; aireImp stays owned by
            // this equipment.
            aireImp.set(10, tImp, 11, wImp);
            aire.copiar(aireImp);
        } catch (Exception e) {
            System.out.println("#Error: en el c\u00e1lculo del aire de impulsi\u00f3n, del equipo: " + this.toString());
            System.out.println(e.getMessage());
        }
    }

    @Override
    public float getCargaSensible(float cargaSensibleNecesaria) {
        return (0.0f);
    }

    @Override
    public float getValorFinal(int uso, int concepto, TipoEnergia energia) {
        TipoEnergia miEnergia = (TipoEnergia) tipoEnergia.getValor();
        if (miEnergia.equals(energia)) {
            switch (uso) {
                case ProyectoEdificio.REF:
                    switch (concepto) {
                        case ProyectoEdificio.ENERGIA_FINAL:
                            return (conRef.getTotal());
                        case ProyectoEdificio.ENERGIA_PRIMARIA:
                            return (conRef.getTotal() * energia.getEnergiaPrimaria_kWh());
                        case ProyectoEdificio.EMISIONES_CO2:
                            return (conRef.getTotal() * energia.getEmisionesCO2_kWh());
                        case ProyectoEdificio.DEMANDA:
                            return (potTotRef.getTotal());
                        default:
                            return (0.0f);
                    }
                case ProyectoEdificio.CAL:
                    switch (concepto) {
                        case ProyectoEdificio.ENERGIA_FINAL:
                            return (conCal.getTotal());
                        case ProyectoEdificio.ENERGIA_PRIMARIA:
                            return (conCal.getTotal() * energia.getEnergiaPrimaria_kWh());
                        case ProyectoEdificio.EMISIONES_CO2:
                            return (conCal.getTotal() * energia.getEmisionesCO2_kWh());
                        case ProyectoEdificio.DEMANDA:
                            return (potCal.getTotal());
                        default:
                            return (0.0f);
                    }
                // Domestic hot water is not served by this unit, and any other use also falls
                // through to 0.
                case ProyectoEdificio.ACS:
                    return (0.0f);
            }
        }
        return (0.0f);
    }

    @Override
    public boolean preSimulacion() {
        // Resets per-run state: the air objects the setters copy into, the flow conversion (1200
        // m³/h gives 0.333 m³/s) and the thermostat width.
        anchoTermostato = dtTermostato.getValor();
        aireExt = new AireHumedo();
        aireInt = new AireHumedo();
        aireImp = new AireHumedo();
        aireIni = new AireHumedo();
        vImp = vImpulsionNom.getValor() / 3600.0f;
        // Hour counts start again with each simulation.
        nhFuncionaRef = new int[12];
        nhCortaRef = new int[12];
        nhFuncionaCal = new int[12];
        nhCortaCal = new int[12];
        return (true);
    }

    @Override
    public void preInstante(Instante t) {
        // Real capacities are cleared here in case getAireImpulsion is not called this instant.
        capTotRefReal = 0.0f;
        capSenRefReal = 0.0f;
        capLatRefReal = 0.0f;
        capCalReal = 0.0f;

        if (funcionaRef) {
            // Maximum capacities are taken at full load (1.0) from the initial interior air and
            // the exterior air set before this call.
            capTotRefMax = getCapTotRef(aireIni.get(12), aireExt.get(10), 1.0f);
            capSenRefMax = getCapSenRef(aireIni.get(12), aireIni.get(10), aireExt.get(10));
            // Latent maximum = total - sensible. For example, 4000 W total against 4200 W sensible
            // gives a latent of 0 and a sensible cut to 4000 W.
            capLatRefMax = capTotRefMax - capSenRefMax;
            if (capLatRefMax < 0.0f) {
                capLatRefMax = 0.0f;
                capSenRefMax = capTotRefMax;
            }
        } else {
            capTotRefMax = 0.0f;
            capSenRefMax = 0.0f;
            capLatRefMax = 0.0f;
        }
        if (funcionaCal) {
            // Heating capacity comes from getCapCal, which returns 0 here.
            capCalMax = getCapCal(aireIni.get(10), aireExt.get(12));
        } else {
            capCalMax = 0.0f;
        }
    }

    @Override
    public boolean simular(Instante t) {
        super.simular(t);
        return (true);
    }

    @Override
    public void postInstante(Instante t) {
        potSenRef.setFloat(t, capSenRefReal);
        potSenRefMax.setFloat(t, capSenRefMax);
        potTotRef.setFloat(t, capTotRefReal);
        potTotRefMax.setFloat(t, capTotRefMax);
        potCal.setFloat(t, capCalReal);
        potCalMax.setFloat(t, capCalMax);
        // A step counts as heating whenever any heating power was delivered, and as full capacity
        // (corta) when it reaches 99.99 % of the maximum; getMes() must return 1 to 12 for the
        // array index.
        if (capCalReal > 0.0f) {
            nhFuncionaCal[t.getMes() - 1]++;
            if (capCalReal > 0.9999f * capCalMax) {
                nhCortaCal[t.getMes() - 1]++;
            }
            consumoCalMax = getConCal(aireInt.get(10), aireExt.get(12), 1.0f);
            consumoCal = getConCal(aireInt.get(10), aireExt.get(12), capCalReal / capCalMax);
        } else {
            consumoCalMax = 0.0f;
            consumoCal = 0.0f;
        }
        // capSenRefReal can only be positive when capSenRefMax is, so the ratio below never
        // divides by zero; a cooling step is counted on sensible power, not total.
        if (capSenRefReal > 0.0f) {
            nhFuncionaRef[t.getMes() - 1]++;
            if (capSenRefReal > 0.9999f * capSenRefMax) {
                nhCortaRef[t.getMes() - 1]++;
            }
            consumoRefMax = getConRef(aireInt.get(12), aireExt.get(10), 1.0f);
            // A sensible fraction of 0.7 with a nominal 1.6 kW gives 1600 W × the temperature
            // factor × the part-load consumption factor at 0.7.
            consumoRef = getConRef(aireInt.get(12), aireExt.get(10), capSenRefReal / capSenRefMax);
        } else {
            consumoRefMax = 0.0f;
            consumoRef = 0.0f;
        }
        conRef.setFloat(t, consumoRef);
        conRefMax.setFloat(t, consumoRefMax);
        conCal.setFloat(t, consumoCal);
        conCalMax.setFloat(t, consumoCalMax);
    }

    public float getCapTotRef(float ThInt, float TsExt, float cargaParcial) {
        // Nominal kW becomes W, then is scaled by the temperature and part-load factors, both
        // clamped at 0.
        float capacidad = capTotRefNom.getValor() * 1000f;
        return (capacidad * getFCCapTotRef_T(ThInt, TsExt) * getFCCapTotRef_FCP(cargaParcial));
    }

    /**
     * Needs _capTotRef_FCP to be set, which checkPropiedades reports on; negative curve values are
     * clamped to 0.
     */
    public float getFCCapTotRef_FCP(float cargaParcial) {
        float[] variablesIndependientes = new float[1];
        variablesIndependientes[0] = cargaParcial;
        float fc = _capTotRef_FCP.getValor(variablesIndependientes);
        if (fc < 0) {
            fc = 0.0f;
        }
        return (fc);
    }

    /**
     * Capacity is zeroed whenever the consumption correction is zero or negative at the same
     * conditions, which keeps capacity and consumption consistent. A missing capacity curve gives
     * a factor of 1.
     */
    public float getFCCapTotRef_T(float ThInt, float TsExt) {
        float fConsumo = getFCConRef_T(ThInt, TsExt);
        // getFCConRef_T clamps at 0, which means the unit is stopped.
        if (fConsumo <= 0) {
            return (0f);
        } else if (_capTotRef_T != null) {
            float[] variablesIndependientes = new float[2];
            variablesIndependientes[0] = ThInt;
            variablesIndependientes[1] = TsExt;
            float fc = _capTotRef_T.getValor(variablesIndependientes);
            if (fc < 0) {
                fc = 0f;
            }
            return (fc);
        } else {
            return (1.0f);
        }
    }

    /**
     * Nominal sensible kW becomes W, scaled by a three-input temperature factor that is gated by
     * the consumption curve like the total.
     */
    public float getCapSenRef(float ThInt, float TsInt, float TsExt) {
        float capacidad = capSenRefNom.getValor() * 1000f;
        return (capacidad * getFCCapSenRef_T(ThInt, TsInt, TsExt));
    }

    /**
     * The curve receives its inputs in this order: ThInt, TsInt, TsExt.
     */
    public float getFCCapSenRef_T(float ThInt, float TsInt, float TsExt) {
        float fConsumo = getFCConRef_T(ThInt, TsExt);
        if (fConsumo <= 0) {
            return (0f);
        } else if (_capSenRef_T != null) {
            float[] variablesIndependientes = new float[3];
            variablesIndependientes[0] = ThInt;
            variablesIndependientes[1] = TsInt;
            variablesIndependientes[2] = TsExt;
            float fc = _capSenRef_T.getValor(variablesIndependientes);
            if (fc < 0) {
                fc = 0f;
            }
            return (fc);
        } else {
            return (1.0f);
        }
    }

    /**
     * Consumption in W, the nominal kW × 1000 × temperature factor × part-load factor; at full
     * load with both factors 1, 1.6 kW gives 1600 W.
     */
    public float getConRef(float ThInt, float TsExt, float cargaParcial) {
        float consumo = conRefNom.getValor() * 1000f;
        return (consumo * getFCConRef_T(ThInt, TsExt) * getFCConRef_FCP(cargaParcial));
    }

    /**
     * Unlike the capacity factors, there is no null fallback here, so it relies on _conRef_T being
     * set; the capacity gates call it as well.
     */
    public float getFCConRef_T(float ThInt, float TsExt) {
        float[] vi_T = new float[2];
        vi_T[0] = ThInt;
        vi_T[1] = TsExt;
        float fc = _conRef_T.getValor(vi_T);
        if (fc < 0) {
            fc = 0.0f;
        }
        return (fc);
    }

    public float getFCConRef_FCP(float cargaParcial) {
        float[] vi_FCP = new float[1];
        vi_FCP[0] = cargaParcial;
        float fc = _conRef_FCP.getValor(vi_FCP);
        if (fc < 0) {
            fc = 0.0f;
        }
        return (fc);
    }

    /**
     * Heating capacity and all heating factors return fixed values, so capCalMax, and with it all
     * heating power and consumption, stays 0.
     */
    public float getCapCal(float TsInt, float ThExt) {
        return (0.0f);
    }

    public float getFCCapCal_T(float TsInt, float ThExt) {
        return (1.0f);
    }

    public float getConCal(float TsInt, float ThExt, float cargaParcial) {
        return (0.0f);
    }

    public float getFCConCal_T(float TsInt, float ThExt) {
        return (1.0f);
    }

    public float getFCConCal_FCP(float cargaParcial) {
        return (1.0f);
    }

    @Override
    public void escribirPostCALENER(FicheroTXT_OUT archivo) throws Exception {
        PropiedadInt PropMult = (PropiedadInt) getPadre().getPropiedad("multiplicador");
        int mult = 1;
        if (PropMult != null) {
            mult = PropMult.getValor();
        }
        archivo.escribeLinea("AUTONOMO, " + this.toString());
        float[] demandaSenRefMes = potSenRef.getTotalMeses();
        float[] demandaTotRefMes = potTotRef.getTotalMeses();
        float[] demandaCalMes = potCal.getTotalMeses();
        float[] consumoRefMes = conRef.getTotalMeses();
        float[] consumoCalMes = conCal.getTotalMeses();
        String linea1 = "demandaSenRef, ";
        String linea2 = "demandaTotRef, ";
        String linea3 = "demandaCal, ";
        String linea4 = "consumoRef, ";
        String linea5 = "consumoCal, ";
        String linea6 = "nhFuncionaRef, ";
        String linea7 = "nhFuncionaCal, ";
        String linea8 = "nhCortaRef, ";
        String linea9 = "nhCortaCal, ";
        // getTotalMeses must return at least 12 entries for each variable, one per month.
        for (int i = 0; i < 12; i++) {
            linea1 = linea1 + demandaSenRefMes[i] * mult + " ,";
            linea2 = linea2 + demandaTotRefMes[i] * mult + " ,";
            linea3 = linea3 + demandaCalMes[i] * mult + " ,";
            linea4 = linea4 + consumoRefMes[i] * mult + " ,";
            linea5 = linea5 + consumoCalMes[i] * mult + " ,";
            linea6 = linea6 + nhFuncionaRef[i] + " ,";
            linea7 = linea7 + nhFuncionaCal[i] + " ,";
            linea8 = linea8 + nhCortaRef[i] + " ,";
            linea9 = linea9 + nhCortaCal[i] + " ,";
        }
        archivo.escribeLinea(linea1);
        archivo.escribeLinea(linea2);
        archivo.escribeLinea(linea3);
        archivo.escribeLinea(linea4);
        archivo.escribeLinea(linea5);
        archivo.escribeLinea(linea6);
        archivo.escribeLinea(linea7);
        archivo.escribeLinea(linea8);
        archivo.escribeLinea(linea9);
        archivo.escribeLinea("FinAUTONOMO");
        archivo.escribeLinea("  ");
    }
}
