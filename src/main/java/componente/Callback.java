/*
 * Abstract hook whose subclasses put the work to run in acao.
 */
package componente;

public abstract class Callback {

    public abstract void acao();
}
