/*
 * Simulates one air-to-air unit that serves several zones through air supply terminals, with one
 * zone chosen as the control zone. checkPropiedades sorts the children into terminals and the
 * single unit, then checks flows and multipliers; preSimulacion fixes the outdoor-air fraction and
 * creates the reusable humid-air objects. For each instant, preInstante mixes outdoor air with the
 * flow-weighted return air of all served zones and passes it to the unit. simular then hands the
 * unit's supply air to every terminal, possibly several times per instant. postInstante records
 * the results.
 */
package esto2.edificios.SIS;

import esto2.edificios.EQ.EQ_ED_AireAire_SF;
import esto2.edificios.ProyectoEdificio;
import esto2.edificios.TipoEnergia;
import esto2.edificios.UT.UT_ImpulsionAire;
import esto2.edificios.ZonaLider;
import esto2.nucleo.Contenedor;
import esto2.nucleo.Instante;
import esto2.nucleo.Periodo;
import esto2.nucleo.Propiedad;
import esto2.nucleo.PropiedadFloat;
import esto2.nucleo.PropiedadInt;
import esto2.nucleo.PropiedadReferencia;
import esto2.nucleo.VariableFloat;
import esto2.nucleo.meteo.Meteo;
import esto2.nucleo.util.AireHumedo;

import java.util.ArrayList;

public class SIS_MULTIZONA_CD extends Contenedor implements Sistema {
   protected PropiedadReferencia zonaControl;
   protected PropiedadFloat vVentilacion;
   protected PropiedadInt multiplicador;
   protected VariableFloat mImpulsion, // kg/s
           tImpulsion, // ºC
           wImpulsion, // gr/kg aire seco
           tMezcla, // ºC
           wMezcla; // gr/kg aire seco
   /**
    * Typed copy of zonaControl, refreshed only in actualizarPropiedades; simulation reads set
    * points and zone temperature from it.
    */
   protected ZonaLider _zonaControl;
   protected EQ_ED_AireAire_SF miEquipo;
   /**
    * Rebuilt on each checkPropiedades call; index 0 seeds the return-air mix in preInstante.
    */
   protected ArrayList<UT_ImpulsionAire> listaDifusores=new ArrayList<UT_ImpulsionAire>();
   protected Meteo met=null;
   protected AireHumedo aireExt,aireInt,aireImp,aireAux,aireMezAnt;
   /**
    * vImpTotal is the total supply flow of all terminals in m³/s, including their multipliers;
    * fVent is the ventilation share of that flow.
    */
   protected float fVent,vImpTotal;
   /**
    * True once supply air has been added to the terminals in the current instant, so that a
    * repeated simular call first removes it.
    */
   protected boolean llamadaAZona=false;
   protected boolean funcionoAnt;
   /**
    * Air density used when supply air was last added, kept so the matching removal subtracts the
    * same mass.
    */
   protected float ro;
   public SIS_MULTIZONA_CD(String nombre) {
       super(nombre);
       addPropiedad(zonaControl=new PropiedadReferencia("zonaControl", "Zona de control", null, ZonaLider.class));
       addPropiedad(vVentilacion=new PropiedadFloat("vVentilacion","Caudal de ventilación (m³/h)",0f,"0"));
       addPropiedad(multiplicador=new PropiedadInt("multiplicador","Multiplicador",1));
       vVentilacion.setRango(0, Float.MAX_VALUE);
       multiplicador.setRango(1, Integer.MAX_VALUE);
       Periodo P=getPeriodo();
       addVariable(mImpulsion=new VariableFloat("mImpulsion",P,"Caudal másico","kg/s"));
       mImpulsion.setFormato("%6.5f");
       addVariable(tImpulsion=new VariableFloat("tImpulsion",P,"Temperatura","ºC"));
       addVariable(wImpulsion=new VariableFloat("wImpulsion",P,"Humedad absoluta","gr/kg a.s."));
       addVariable(tMezcla=new VariableFloat("tMezcla",P,"Temperatura","ºC"));
       addVariable(wMezcla=new VariableFloat("wMezcla",P,"Humedad absoluta","gr/kg a.s."));
   }
   @Override
   public void actualizarPropiedades(Propiedad propCambiada) {
      super.actualizarPropiedades(propCambiada);
      // The cached zone is updated only when the reference itself changed, not on other property
      // edits.
      if (propCambiada.equals(zonaControl))
         _zonaControl=(ZonaLider)zonaControl.getValor();
      actualizarVistas();
   }
   @Override
   public int checkPropiedades() {
      int nErrores=super.checkPropiedades();
      // Cleared first so repeated checks do not add the same terminals twice.
      listaDifusores.clear();
      int nEquipos=0;
      for (int i=0;i<nHijos();i++) {
          if (UT_ImpulsionAire.class.isAssignableFrom(getHijo(i).getClass()))
              listaDifusores.add((UT_ImpulsionAire)getHijo(i));
          else if (EQ_ED_AireAire_SF.class.isAssignableFrom(getHijo(i).getClass())) {
             // If several units are found, the last one is kept and the count below reports the
             // error.
             miEquipo=(EQ_ED_AireAire_SF)getHijo(i);
             nEquipos++;
          }
          else {
            System.out.println("El objeto: "+getHijo(i).toString()+" no puede pertenecer a un sistema "+SIS_MULTIZONA_CD.class.getSimpleName());
            nErrores++;
          }
      }
      if (listaDifusores.size()==0) {
          System.out.println("#Error: El sistema: "+this.toString()+" debe tener al menos una unidad terminal de impulsión de aire");
          nErrores++;
      }
      if (nEquipos==0) {
          System.out.println("#Error: El sistema: "+this.toString()+" debe contener un equipo");
          nErrores++;
      }
      else if (nEquipos>1) {
          System.out.println("#Error: El sistema: "+this.toString()+" debe contener un sólo equipo");
          nErrores++;
      }
      float caudalTotalAire=0;
      for (int i=0;i<listaDifusores.size();i++) 
         caudalTotalAire+=listaDifusores.get(i).getVImpulsionNom();
      // Compared without tolerance: terminals of 1000 and 2000 m³/h need a unit with exactly 3000
      // m³/h. The check is skipped without a unit, because miEquipo would then be unset.
      if (nEquipos>0 && caudalTotalAire!=miEquipo.getVImpulsionNom()) {
         System.out.println("#Error: El sistema: "+this.toString()+" tiene un caudal nominal de impulsión de "+miEquipo.getVImpulsionNom()+" (m³/h) distinto de la suma de sus unidades terminales: "+caudalTotalAire+" (m³/h)");
         nErrores++;
      }
      if (zonaControl.getValor()==null) {
         System.out.println("#Error: El sistema: "+toString()+" no tiene zona de control asignada");
         nErrores++;
      }
      else if (getProyecto().findDescendiente(zonaControl.getValorString())==null) {
         System.out.println("#Error: La zona de control:"+zonaControl.getValorString()+" del sistema: "+toString()+" no existe");
         nErrores++;
      }
      for (int i=0;i<listaDifusores.size();i++) {
         // Terminal multipliers must be divisible by the system multiplier and are divided in
         // place. For example, 6 with a system multiplier of 2 becomes 3.
         float resto=listaDifusores.get(i).getMultiplicador()%multiplicador.getValor();
         if (resto==0f) {
            int multCorregido=listaDifusores.get(i).getMultiplicador()/multiplicador.getValor();
            listaDifusores.get(i).setMultiplicador(multCorregido);
         }
         else {
            System.out.println("#Error: La unidad terminal "+listaDifusores.get(i)+" tiene un multiplicador: "+listaDifusores.get(i).getMultiplicador()+" que no es divisible por el multiplicador del sistema: "+multiplicador.getValor());
            nErrores++;
         }
      }
      return nErrores;
   }
   @Override 
   public boolean preSimulacion() {
      met=((ProyectoEdificio)getProyecto()).getMeteo();
      Instante t0 = ProyectoEdificio.getPeriodo().getInicio();
      // Pressure is read once, at the start of the period, divided by 1000, and used for all five
      // air objects for the whole run.
      float presion=met.getVariable("Presion Atmosferica").getFloat(t0)/1000;
      try {
         aireExt=new AireHumedo(1, presion, 10, 22, 14, 50);
         aireInt=new AireHumedo(1, presion, 10, 22, 14, 50);
         aireMezAnt=new AireHumedo(1, presion, 10, 22, 14, 50);
         aireImp=new AireHumedo(1, presion, 10, 22, 14, 50);
         aireAux=new AireHumedo(1, presion, 10, 22, 14, 50);
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
      vImpTotal=0;
      for (int i=0;i<listaDifusores.size();i++)
         vImpTotal+=listaDifusores.get(i).getVImpulsionNom()*listaDifusores.get(i).getMultiplicador()/3600f;
      // For example, 1800 m³/h of ventilation with terminals totalling 3600 m³/h gives 0.5 m³/s /
      // 1 m³/s = 0.5, the outdoor share of the mixed air.
      fVent=(vVentilacion.getValor()/3600f)/vImpTotal; // Fracción de aire que tomamos del ambiente exterior
      for (int i=0;i<listaDifusores.size();i++) {
         // The control zone gets iteration method 0 and every other served zone gets 1.
         if (listaDifusores.get(i).getZona().equals(zonaControl.getValor()))
            listaDifusores.get(i).getZona().setMetodoIteracion(0);
         else
            listaDifusores.get(i).getZona().setMetodoIteracion(1);
      }
      funcionoAnt=false;
      return true;
   }
   @Override
   public void preInstante(Instante t) {
      super.preInstante(t);
      // Notificamos al equipo si funciona, calefacción o refrigeración
      boolean funcionaCal=false, funcionaRef=false;
      // The unit heats or cools if any served zone demands it at this instant.
      for (int i=0;i<listaDifusores.size();i++) {
         funcionaCal=funcionaCal||listaDifusores.get(i).getZona().estaFuncionandoCal(t);
         funcionaRef=funcionaRef||listaDifusores.get(i).getZona().estaFuncionandoRef(t);
      }
      miEquipo.setFuncionaCal(funcionaCal);
      miEquipo.setFuncionaRef(funcionaRef);
      // When the unit is off, the outdoor and mixed air are not reloaded; simular and postInstante
      // make the same check and skip their work.
      if (!miEquipo.estaFuncionando())
         return;
      // Cargamos el aireExt desde el meteo
      float temperaturaSeca=met.getVariable("Temperatura Seca").getFloat(t);
      float humedadRelativa=met.getVariable("Humedad Relativa").getFloat(t);
      try {
         aireExt.set(10, temperaturaSeca, 14, humedadRelativa);
      } catch (Exception e) {
         System.out.println("#Error: Al cargar el aire exterior del instante: "+t+" en el sistema: "+toString());
      }
      // Comunicamos al equipo el aire exterior
      miEquipo.setAireExterior(aireExt);
      miEquipo.setConsignaAlta(_zonaControl.getTConsignaAlta(t));
      miEquipo.setConsignaBaja(_zonaControl.getTConsignaBaja(t));

      // Cargamos el aireInt desde la zona
      llamadaAZona=false;
      try {
         listaDifusores.get(0).getZona().getAireHumedoAnt(aireInt);
         float vAcumulado=listaDifusores.get(0).getVImpulsionNom()*listaDifusores.get(0).getMultiplicador()/3600f;
         for (int i=1;i<listaDifusores.size();i++) {
            listaDifusores.get(i).getZona().getAireHumedoAnt(aireAux);
            vAcumulado+=listaDifusores.get(i).getVImpulsionNom()*listaDifusores.get(i).getMultiplicador()/3600f;
            // A running flow-weighted mean, with the new zone weighted by its share of the flow so
            // far. With terminals of 1000 and 3000 m³/h, the second gets 0.833/1.111 = 0.75 of the
            // mix.
            aireInt.mezclar(aireAux, aireInt, listaDifusores.get(i).getVImpulsionNom()*listaDifusores.get(i).getMultiplicador()/3600f/vAcumulado);            
         }
         // fVent weights the outdoor air, so the remaining 1-fVent comes from the zones.
         aireMezAnt.mezclar(aireExt, aireInt, fVent);
      } catch (Exception e) {
         System.out.println("#Error: Problemas al realizar la mezcla en el sistema: "+toString()+"preinstante(), en el instante: "+t+", Mensaje: "+e.getMessage());
      }
      miEquipo.setAireInteriorInicial(aireMezAnt);
   }
   @Override
   public boolean simular(Instante t) {
      super.simular(t);
      if (!miEquipo.estaFuncionando()) return true;
      // The unit is controlled on the current temperature of the control zone only.
      miEquipo.setVariableControl(_zonaControl.getTz());
      try {
         // Notificamos al equipo el aire interior
         miEquipo.setAireInterior(aireMezAnt);
      } catch (Exception e) {
         System.out.println("#Error: Problemas al realizar la mezcla en el sistema: "+toString()+", en el instante: "+t+", Mensaje: "+e.getMessage());
      }
      // Si ha habido una llamada a las zonas, retiramos el aire de impulsión cargado en las unidades terminales
      if (llamadaAZona)
         for (int i=0;i<listaDifusores.size();i++) 
            listaDifusores.get(i).delAireImpulsion(aireImp, (listaDifusores.get(i).getVImpulsionNom()/3600)*ro);
      // Obtenemos el aire de impulsión del equipo
      miEquipo.getAireImpulsion(aireImp);
      llamadaAZona=true;
      // Index 17 of the supply air acts as density: multiplied by a flow in m³/s it gives kg/s, as
      // in mImpulsion.
      ro=aireImp.get(17);
      // Calculamos el aire de impulsión para cada difusor
      for (int i=0;i<listaDifusores.size();i++) 
         listaDifusores.get(i).addAireImpulsion(aireImp, (listaDifusores.get(i).getVImpulsionNom()/3600)*ro);
      return true;
   }
   @Override public void postInstante(Instante t) {
      if (miEquipo.estaFuncionando()) {
         // Mass flow is the total volume flow, terminal multipliers included, times the same
         // density value.
         mImpulsion.setFloat(t,vImpTotal*aireImp.get(17));
         tImpulsion.setFloat(t,aireImp.get(10));
         wImpulsion.setFloat(t,aireImp.get(11));
         tMezcla.setFloat(t,aireMezAnt.get(10));
         wMezcla.setFloat(t, aireMezAnt.get(11));
         funcionoAnt=true;
      }
      else {
         // While the unit is off, all outputs are recorded as zero rather than left unset.
         mImpulsion.setFloat(t,0);
         tImpulsion.setFloat(t,0);
         wImpulsion.setFloat(t,0);
         tMezcla.setFloat(t,0);
         wMezcla.setFloat(t,0);
         funcionoAnt=false;
      }
   }
   @Override
   public float getValorFinal(int uso, int concepto, TipoEnergia energia) {
      // The unit's result is scaled by the system multiplier, which checkPropiedades divided out
      // of the terminal multipliers.
      return miEquipo.getValorFinal(uso, concepto, energia)*multiplicador.getValor();
   }
}
