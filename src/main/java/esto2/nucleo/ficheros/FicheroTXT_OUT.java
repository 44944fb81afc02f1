package esto2.nucleo.ficheros;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Fichero de texto de salida: guarda las líneas y las escribe de una vez.
 */
public class FicheroTXT_OUT {

  private String ruta;
  private ArrayList<String> lineas = new ArrayList<String>();

  public FicheroTXT_OUT(String ruta) { this.ruta = ruta; }

  public void escribeLinea(String linea) { lineas.add(linea); }

  /** Escribe todas las líneas hasta ahora, sustituyendo el fichero y creando sus carpetas. */
  public void GuardaFichero() throws Exception {
    Path fichero = Paths.get(ruta).toAbsolutePath();
    Files.createDirectories(fichero.getParent());
    Files.write(fichero, lineas, StandardCharsets.UTF_8);
  }
}
