/*
 * Runs a hot-water system container. checkPropiedades sorts the children into DemandaACS demands,
 * EQ_Generador_AC generators and at most one EQ_Acumulador_AC tank, and simular relies on those
 * lists, so checkPropiedades must run first. At each instant, the demands' total need is reduced
 * by the solar fraction chosen for the month. The remainder is met either by the generators
 * directly, in list order, or, when there is a tank, by the tank first, with the generators then
 * recharging it. Energies are power times seconds, so a generator gives at most
 * potenciaMaxima·3600 per instant. getValorFinal adds up the generators' results scaled by
 * multiplicador.
 */
package esto2.edificios.SIS;

import esto2.edificios.DemandaACS;
import esto2.edificios.EQ.EQ_Acumulador_AC;
import esto2.edificios.EQ.EQ_Generador_AC;
import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.nucleo.Contenedor;
import esto2.nucleo.Instante;
import esto2.nucleo.Orden;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.VariableFloat;

import java.util.ArrayList;

public class SIS_ACS extends Contenedor implements Sistema
{
  //--------------------------------------------------------
  
  protected ArrayList<EQ_Generador_AC> Generadores = new ArrayList<>();
  /**
   * The last tank found by checkPropiedades; it is read only when nAcumuladores is 1.
   */
  protected EQ_Acumulador_AC            Acumulador;

  protected ArrayList<DemandaACS>      listaDemandasACS = new ArrayList<>();

  protected PropiedadFloat  TemperaturaImpulsion;
  /**
   * The annual solar share in percent, divided by 100 before use.
   */
  protected PropiedadFloat  FraccionCubierta_EnergiaSolar;
  /**
   * Monthly overrides: the default of -1 means unset, and simular uses the annual value for any
   * month whose entry is negative.
   */
  protected PropiedadFloat  FraccionCubierta_EnergiaSolar_Mes [];
  protected PropiedadInt    multiplicador;

  /**
   * Per-instant record of the solar-covered energy, stored in Wh by postInstante.
   */
  protected VariableFloat   energiaCubierta_ES;
 
  //--------------------------------------------------------

  protected float fraccionCubierta_ES = 0;
  protected float Tuso, qSensible, potMax;
  protected boolean  funciona;
  protected int nAcumuladores;

  /**
   * Per-instant working totals, recomputed in simular: the total need, its solar part, and what
   * remains for the tank or the generators.
   */
  protected float _energiaTotalRequerida;
  protected float _energiaCubierta_ES;
  protected float _energiaRestanteRequerida;
   
  //--------------------------------------------------------
  public SIS_ACS( String nombre )
  {
    super( nombre );
    //-- Añadir propiedades...
    addPropiedad(TemperaturaImpulsion          = new PropiedadFloat( "tImpulsion"  ,"Tª impulsión" , 45 , "0.00" ));
    addPropiedad(FraccionCubierta_EnergiaSolar = new PropiedadFloat( "porcentajeES","%Fracción solar" , 0 , "0.0" ));
    addPropiedad(multiplicador                 = new PropiedadInt( "multiplicador","Multiplicador"  , 1 ));


    FraccionCubierta_EnergiaSolar_Mes = new PropiedadFloat[12];
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 0] = new PropiedadFloat( "porcentajeES_01","%Fracción solar mes 1" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 1] = new PropiedadFloat( "porcentajeES_02","%Fracción solar mes 2" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 2] = new PropiedadFloat( "porcentajeES_03","%Fracción solar mes 3" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 3] = new PropiedadFloat( "porcentajeES_04","%Fracción solar mes 4" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 4] = new PropiedadFloat( "porcentajeES_05","%Fracción solar mes 5" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 5] = new PropiedadFloat( "porcentajeES_06","%Fracción solar mes 6" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 6] = new PropiedadFloat( "porcentajeES_07","%Fracción solar mes 7" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 7] = new PropiedadFloat( "porcentajeES_08","%Fracción solar mes 8" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 8] = new PropiedadFloat( "porcentajeES_09","%Fracción solar mes 9" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[ 9] = new PropiedadFloat( "porcentajeES_10","%Fracción solar mes 10" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[10] = new PropiedadFloat( "porcentajeES_11","%Fracción solar mes 11" , -1.0f , "0.0" ));
    addPropiedad( FraccionCubierta_EnergiaSolar_Mes[11] = new PropiedadFloat( "porcentajeES_12","%Fracción solar mes 12" , -1.0f , "0.0" ));

    //--
    Periodo P = getPeriodo();
    addVariable( energiaCubierta_ES  = new VariableFloat( "EnergiaCubierta_EnergiaSolar"  , P , "Energia" , "WH" ) );

    // Keeps the scale factor used in getValorFinal at 1 or more.
    multiplicador.setRango(1,Integer.MAX_VALUE);
  }    
  //--------------------------------------------------------
  @Override
  public int procesarOrden( Orden orden )
  {
    if( orden.getNCampos() == 0 )
      return( super.procesarOrden(orden) );

    return( super.procesarOrden(orden) );
  }    
  //--------------------------------------------------------
  @Override
  public void actualizarPropiedades( Propiedad propCambiada )
  {
    super.actualizarPropiedades( propCambiada );

    // The value set here is replaced at each instant by simular from the month's entry, so it only
    // matters before the first instant.
    if ( propCambiada == FraccionCubierta_EnergiaSolar )
      fraccionCubierta_ES = FraccionCubierta_EnergiaSolar.getValor()/100f;

    else if( propCambiada == TemperaturaImpulsion )
      Tuso = TemperaturaImpulsion.getValor();

    actualizarVistas();
  }
  //--------------------------------------------------------
  @Override
  public int checkPropiedades()
  {
    // The lists are cleared before the scan so that calling checkPropiedades again does not
    // duplicate children.
    int nErrores = super.checkPropiedades();

    listaDemandasACS.clear();
    Generadores.clear();
    nAcumuladores = 0;

    for(int i=0;i<nHijos();i++)
    {
      // The tests run in this order, so a child matching more than one type is counted only in the
      // first list it matches; other children are ignored here.
      if( DemandaACS.class.isAssignableFrom( getHijo(i).getClass() ) )
        listaDemandasACS.add( (DemandaACS)getHijo(i) );

      else if( EQ_Generador_AC.class.isAssignableFrom( getHijo(i).getClass() ) )
        Generadores.add( ( EQ_Generador_AC)getHijo(i) );

      else if( EQ_Acumulador_AC.class.isAssignableFrom( getHijo(i).getClass() ) )
      {
        Acumulador = (EQ_Acumulador_AC)getHijo(i);
        nAcumuladores++;
      }
    }

    // Returns at the first failing rule, so at most one of these three errors is added per call.
    if( listaDemandasACS.size() == 0 )
    {
      System.out.println( "#Error: El sistema: "+this.toString()+" debe tener asignado al menos una demanda de ACS" );
      return( ++nErrores );
    }

    if( Generadores.size() == 0 )
    {
      System.out.println( "#Error: El sistema: "+this.toString()+" debe tener un equipo generador de agua caliente" );
      return( ++nErrores );
    }

    if( nAcumuladores > 1 )
    {
      System.out.println( "#Error: El sistema: "+this.toString()+" permite un único equipo acumulador de agua caliente" );
      return( ++nErrores );
    }

    return( nErrores );
  }
  //--------------------------------------------------------
  @Override
  public boolean preSimulacion()
  {
    boolean resultadoPadre = super.preSimulacion();

    // Generators get the supply temperature once before the run; a later change to tImpulsion
    // reaches them only at the next preSimulacion.
    for(int i=0;i<Generadores.size();i++)
      Generadores.get(i).setTemperaturaImpulsion( TemperaturaImpulsion.getValor() );

    return(resultadoPadre);
  }
  //--------------------------------------------------------
  @Override
  public void preInstante( Instante t )
  {
    super.preInstante(t);
  }    
  //--------------------------------------------------------
  @Override
  public boolean simular( Instante t )
  {
    // The parent's result is ignored; simular returns true in every case.
    super.simular(t);

    //--------------------------------------------------------  
    //-- INICIA LOS EQUIPOS, DE ENTRADA ES COMO SI NO TUVIERAN CARGA...
    for(int i=0;i<Generadores.size();i++)
      Generadores.get(i).inicia();

    //--------------------------------------------------------  
    //-- INICIA LA CANTIDAD DE ENERGÍA NECESARIA PARA CADA DEMANDA...
    for(int i=0;i<listaDemandasACS.size();i++)
      listaDemandasACS.get(i).inicia();

    //-- en este punto lo primero es satisfacer las demandas...
    _energiaTotalRequerida = 0;
    // getMes is taken as 1-based, so month 1 reads index 0.
    int mes = t.getMes();

    // Example: porcentajeES 60 and porcentajeES_07 -1 give 0.6 in July; porcentajeES_07 set to 25
    // gives 0.25.
    if( FraccionCubierta_EnergiaSolar_Mes[mes-1].getValor() >= 0 )
      fraccionCubierta_ES = FraccionCubierta_EnergiaSolar_Mes[mes-1].getValor()/100f;
    else
      fraccionCubierta_ES = FraccionCubierta_EnergiaSolar.getValor()/100f;

    //--------------------------------------------------------  
    for(int i=0;i<listaDemandasACS.size();i++)
      _energiaTotalRequerida += listaDemandasACS.get(i).getEnergiaNecesaria();

    // Example: a need of 10,000,000 with fraction 0.6 gives 6,000,000 solar and 4,000,000 left.
    // With 100% solar or a zero need the remainder is 0, and above 100% it is negative, so the
    // generator loop never runs and never divides by a zero remainder.
    _energiaCubierta_ES      = _energiaTotalRequerida*fraccionCubierta_ES;
    _energiaRestanteRequerida = _energiaTotalRequerida - _energiaCubierta_ES;

    //--------------------------------------------------------  
    //-- CASO DE GENERADORES SIN ACUMULADOR...
    if( nAcumuladores == 0 )
    {
      // This branch runs only when nAcumuladores is 0 and the tank branch only when it is 1; with
      // more, neither runs, and checkPropiedades reports that case. Generators are used in list
      // order until the remainder reaches 0; if all run at full power and energy remains, the
      // demands are left short by that amount.
      for( int idGenerador=0; _energiaRestanteRequerida>0 && idGenerador<Generadores.size() ;idGenerador++)
      {
        float potenciaMaxima  = Generadores.get(idGenerador).getPotenciaMaxima();
        // The share of the hour this generator must run: 3,600,000 left with a 2000 W generator
        // gives 0.5.
        float fraccionHora = _energiaRestanteRequerida/(potenciaMaxima*3600);

        if( fraccionHora <= 1 )
        {
          for(int i=0;i<listaDemandasACS.size();i++)
          {
            float demanda = listaDemandasACS.get(i).getEnergiaNecesaria();
            // This generator covers everything left, so each demand receives the rest of its need:
            // its full need when this is the first generator.
            listaDemandasACS.get(i).addEnergia( demanda*_energiaRestanteRequerida/(_energiaTotalRequerida - _energiaCubierta_ES) );
          }

          // The generator logs its full rating together with the fraction of the hour it ran.
          Generadores.get(idGenerador).agregaPotenciaUtilizada( ProyectoEdificio.ACS , potenciaMaxima , fraccionHora );
          _energiaRestanteRequerida = 0;
        }
        else
        {
          fraccionHora = 1;
          // Example: 10,800,000 left with a 2000 W generator gives fraccionCubierta 2/3, and
          // 3,600,000 passes to the next generator. Each demand gets the share of its need that
          // this generator's energy is of what the generators had to cover: 2/3 for the first one.
          float fraccionCubierta = potenciaMaxima*fraccionHora*3600/_energiaRestanteRequerida;

          for(int i=0;i<listaDemandasACS.size();i++)
          {
            float demanda = listaDemandasACS.get(i).getEnergiaNecesaria();
            listaDemandasACS.get(i).addEnergia( demanda*potenciaMaxima*fraccionHora*3600/(_energiaTotalRequerida - _energiaCubierta_ES) );
          }
          Generadores.get(idGenerador).agregaPotenciaUtilizada( ProyectoEdificio.ACS , potenciaMaxima , fraccionHora );
          _energiaRestanteRequerida = (float)(_energiaRestanteRequerida*(1.0-fraccionCubierta));
        }
      }
    }

    //--------------------------------------------------------  
    //-- CASO DE GENERADORES CON ACUMULADOR...
    if( nAcumuladores == 1 )
    {
      //-- primero suministra el acumulador...
      Acumulador.inicia();
      // The tank is reset with inicia before its capacity is read, and that capacity is what it
      // can give this instant.
      float energiaDisponibleAcumulador = Acumulador.getCapacidad();

      // When the tank covers the remainder, each demand receives its full need.
      if( _energiaRestanteRequerida <= energiaDisponibleAcumulador )
      {
        Acumulador.setEnergiaSaliente( _energiaRestanteRequerida );

        for(int i=0;i<listaDemandasACS.size();i++)
        {
          float demanda = listaDemandasACS.get(i).getEnergiaNecesaria();
          listaDemandasACS.get(i).addEnergia( demanda );
        }
      }
      else
      {
        Acumulador.setEnergiaSaliente( energiaDisponibleAcumulador );
        // Example: a capacity of 3,000,000 against 4,000,000 left gives 0.75, and a demand needing
        // 2,000,000 gets 1,500,000.
        float fraccionCubierta = energiaDisponibleAcumulador/_energiaRestanteRequerida;

        for(int i=0;i<listaDemandasACS.size();i++)
        {
          float demanda = listaDemandasACS.get(i).getEnergiaNecesaria();
          listaDemandasACS.get(i).addEnergia( demanda*fraccionCubierta  );
        }
      }

      //-- todavía puede necesitar recarga...
      float energiaNecesaria = Acumulador.getEnergiaNecesaria(); 

      // Here the generators feed only the tank, since the demands were served from the tank above.
      // The tank's need is read after its outflow was set.
      if( energiaNecesaria > 0 )
      {
        // The tank receives what every generator gives it in the instant.
        float energiaEntrante = 0;
        // Example: a need of 10,800,000 with two 2000 W generators. The first runs the full hour
        // and adds 7,200,000, the second runs 0.5 of the hour, and the tank's inflow ends at
        // 10,800,000.
        for( int idGenerador=0; energiaNecesaria>0 && idGenerador<Generadores.size() ;idGenerador++)
        {
          float potenciaMaxima  = Generadores.get(idGenerador).getPotenciaMaxima();
          float fraccionHora = energiaNecesaria/(potenciaMaxima*3600);

          if( fraccionHora <= 1 )
          {
           Generadores.get(idGenerador).agregaPotenciaUtilizada( ProyectoEdificio.ACS , potenciaMaxima , fraccionHora );
           // setEnergiaEntrante is always given the running total, not this generator's part
           // alone.
           Acumulador.setEnergiaEntrante( energiaEntrante += energiaNecesaria );
           energiaNecesaria = 0;
          }
          else
          {
            fraccionHora = 1;
            float fraccionCubierta = potenciaMaxima*fraccionHora*3600/energiaNecesaria;
            Generadores.get(idGenerador).agregaPotenciaUtilizada( ProyectoEdificio.ACS , potenciaMaxima , fraccionHora );
            Acumulador.setEnergiaEntrante( energiaEntrante += energiaNecesaria*fraccionCubierta );
            energiaNecesaria = energiaNecesaria-energiaNecesaria*fraccionCubierta;
          }
        }
      }
    }
    //--------------------------------------------------------  

    return( true );
  }
  //--------------------------------------------------------
  @Override
  public void postInstante( Instante t )
  {
    // Divides by 3600 so the variable holds Wh. The value comes from the last simular call, or is
    // 0 before any call has run.
    energiaCubierta_ES.setFloat(t,_energiaCubierta_ES/3600f);

    super.postInstante(t);
  }    
  //--------------------------------------------------------
  @Override
  public void postSimulacion()
  {
    super.postSimulacion();
  }
  //--------------------------------------------------------
  @Override
  public float getValorFinal( int uso , int concepto , TipoEnergia energia )
  {
    float valorFinal = 0;
    // Each generator's value for the given use, concept and energy type is scaled by
    // multiplicador; the demands and the tank add nothing here.
    float mult = multiplicador.getValor();

    for(int i=0;i<Generadores.size();i++)
      valorFinal += Generadores.get(i).getValorFinal( uso , concepto , energia )*mult;

    return( valorFinal );
  }
}
