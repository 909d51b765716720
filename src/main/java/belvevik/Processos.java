/*
 * Keeps a list of Processo objects that callers can add, remove, stop all at once or copy out as
 * an array.
 */
package belvevik;

import java.util.List;
import java.util.Vector;

public class Processos
{
    public void addProcesso(Processo p)
    {
        processos.add(p);
    }

    public boolean removeProcesso(Processo p)
    {
       return processos.remove(p);
    }

    /**
     * Each process is asked to stop before the list is emptied.
     */
    public void eliminarTodosProcessos()
    {
        for(Processo p:processos)
        {
            p.pararProcesso();
        }
        processos.clear();
    }

    /**
     * Returns a new array, so changing it leaves the internal list untouched.
     */
    public Processo[] getProcessos()
    {
        Processo[] ps = new Processo[processos.size()];
                int i=0;

        for(i=0;i<ps.length;i++)
        {
            ps[i]=processos.get(i);
        }

        return ps;
    }

    
    public int getNumeroProcessos()
    {
        return processos.size();
    }

    private List<Processo> processos = new Vector<Processo>();
}
