package esto2.nucleo;

/**
 * Propiedad que apunta a otro objeto del proyecto de un tipo dado.
 */
public class PropiedadReferencia extends Propiedad {

  protected ObjetoHijo valor;
  protected Class<?> tipo;

  public PropiedadReferencia(String nombre, String etiqueta, ObjetoHijo valor, Class<?> tipo) {
    super(nombre, etiqueta);
    this.valor = valor;
    this.tipo = tipo;
  }

  public ObjetoHijo getValor() { return valor; }

  public void set(ObjetoHijo valor) { this.valor = valor; }

  public String getValorString() { return valor == null ? "" : valor.toString(); }

  /**
   * Busca el objeto por su nombre en el proyecto; debe ser del tipo de la referencia.
   */
  protected void setValorString(String texto, ObjetoHijo objeto) throws Exception {
    Proyecto proyecto = objeto.getProyecto();
    ObjetoHijo buscado = proyecto == null ? null : proyecto.findDescendiente(texto);
    if (buscado == null)
      throw new Exception("#Error: El objeto: " + texto + " no existe en el proyecto actual");
    if (!tipo.isInstance(buscado))
      throw new Exception("#Error: El objeto: " + texto + " no es del tipo " + tipo.getSimpleName()
          + " que pide la propiedad " + nombre);
    valor = buscado;
  }
}
