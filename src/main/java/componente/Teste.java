/*
 * Prints Util.truncarValor for five values at two decimal places, run by hand from main.
 */
package componente;

public class Teste {

  public static void main(String[] args){
    System.out.println(Util.truncarValor(999999999.2323232,2));
    System.out.println(Util.truncarValor(10.1,2));
    System.out.println(Util.truncarValor(10.11,2));
    System.out.println(Util.truncarValor(10.11111111111111,2));
    System.out.println(Util.truncarValor(1.999,2));
  }
}
