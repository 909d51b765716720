/*
 * Pairs a Parceiria value with a display string picked once in the constructor; inSystem, aton and
 * connectaTecnologia get their own strings, and every other constant shares the default one.
 */
package componente;

public class Parceiro {
  public enum Parceiria {
    belvevik,
    inSystem,
    aton,
    nenhum3,
    nenhum4,
    nenhum5,
    nenhum6,
    nenhum7,
    nenhum8,
    nenhum9,
    nenhum10,
    nenhum11,
    connectaTecnologia,
    nenhum12;
  }
  private String strCache;
  private Parceiria parceiria;
  public Parceiro(Parceiria p){
    parceiria = p;
    // A null argument fails here, because switching on a null enum throws.
    switch(p){
      case inSystem:
        strCache = "Alfa Sistemas";
      break;
      case aton:
        strCache = "BETA";
      break;
      case connectaTecnologia:
        strCache = "Gama Solucoes";
      break;
      default:
        strCache = "Exemplo Software";
    }
  }
  @Override
  public String toString(){
    return strCache;
  }
  public Parceiria getParceiria(){
    return parceiria;
  }
}
