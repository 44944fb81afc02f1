/*
 * Reads commands one per line from the file named by the first argument, or from standard input,
 * both as UTF-8, and passes each to a single ProyectoEdificio. Blank lines are skipped. A command
 * that throws only prints its message, and reading goes on. A read failure ends the program with
 * exit code 1.
 */
package esto2.nucleo;

import esto2.edificios.ProyectoEdificio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Arranque del programa: lee órdenes, una por línea, de un fichero o de la entrada estándar y
 * las pasa al proyecto.
 */
public class Esto2 {

  private static Esto2 esto2 = null;
  private GUIConsola gui = new GUIConsola();

  /**
   * Created on the first call and reused afterwards.
   */
  public static Esto2 getEsto2() {
    if (esto2 == null) esto2 = new Esto2();
    return esto2;
  }

  public GUIConsola getGUI() { return gui; }

  public void salir(int codigo) { System.exit(codigo); }

  public static void main(String[] args) {
    ProyectoEdificio proyecto = new ProyectoEdificio("Proyecto");
    try (BufferedReader lector = args.length > 0
        ? Files.newBufferedReader(Paths.get(args[0]), StandardCharsets.UTF_8)
        : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
      String linea;
      while ((linea = lector.readLine()) != null) {
        if (linea.trim().isEmpty()) continue;
        try {
          // A result of 0 is what this loop treats as an unrecognized command.
          if (proyecto.procesarOrden(new Orden(linea)) == 0)
            System.out.println("#Error: Orden no reconocida: " + linea);
        } catch (Exception e) {
          // Some exceptions carry no message, so toString at least gives the exception class.
          System.out.println(e.getMessage() != null ? e.getMessage() : e.toString());
        }
      }
    } catch (IOException e) {
      System.out.println("#Error: No se puede leer el fichero de \u00f3rdenes: " + e.getMessage());
      getEsto2().salir(1);
    }
  }
}
