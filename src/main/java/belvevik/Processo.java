/*
 * Contract for a task that can be started, stopped, polled for progress and shown in a window.
 */
package belvevik;

public interface Processo
{
    void pararProcesso();
    boolean isExecutando();
    int getProgresso();
    void iniciarProcesso();
    String getDescricao();
    void exibirJanelaProcesso();
}
