/*
 * Collects written bytes in memory as a singly linked list, one node per byte, appending at ultimo
 * and copying the list out in write order on read.
 */
package componente;

import java.io.OutputStream;

public class MemoryOutputStream extends OutputStream {
    
    private class Dados{
        public byte b;
        public Dados prox = null;
    }
    private int count = 0;
    
    private Dados raiz = null;
    private Dados ultimo = null;
    
    public void write(byte b) {
        if(count == 0){
            raiz = new Dados();
            raiz.b = b;
            ultimo = raiz;
        }else{
            ultimo.prox = new Dados();
            ultimo = ultimo.prox;
            ultimo.b = b;
        }
        ++count;
    }

    @Override
    public void write(int b) {
        // The cast keeps only the low eight bits, so write(300) stores 44.
        write((byte)b);       
    }
    
    public void clear(){
        raiz = null;
        ultimo = null;
        count = 0;
    }
    /**
     * Returns a new array of exactly count bytes; the list stays intact until clear.
     */
    public byte[] read(){
        byte[] out = new byte[count];
        int i = 0;
        for (Dados d = raiz; d != null; d = d.prox) {
            out[i++] = d.b;
        }
        return out;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }
    
    
}
