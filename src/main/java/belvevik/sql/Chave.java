/*
 * Holds an ordered list of Campo objects that make up a key. It also builds Valor objects that
 * pair a string array with the key, and the constructor checks that the array length matches the
 * number of fields.
 */
package belvevik.sql;

import java.util.ArrayList;
import java.util.List;

public class Chave
{
    /**
     * Both addCampo overloads append to this list, and positions are list indices, so removing a
     * field shifts every later field down by one.
     */
    private List chave = new ArrayList(5);
    public Chave()
    {
    }
    public Campo addCampo( String nomeCampo, int dominio, String alias )
    {
        Campo campo = new Campo(nomeCampo, dominio, alias);
        chave.add(campo);
        return campo;
    }
    public void addCampo( Campo campo )
    {
        chave.add( campo );
    }
    public Campo getCampo( int posicao )
    {
        return (Campo) chave.get(posicao);
    }
    public void removeCampo( int posicao )
    {
        chave.remove(posicao);
    }
    public void removeCampo( Campo campo )
    {
        // Removes the first field equal to campo, where Campo.equals compares only the field name.
        chave.remove( campo );
    }
    public int getCampoCount()
    {
        return chave.size();
    }
    public class Valor
    {
        private String[] valor;
        private Chave pai;
        public Valor( String [] valor, Chave pai)
        {
            // A null array skips the check: for a key with 2 fields, a 2-element array is accepted
            // and a 3-element one throws.
            if ( valor != null && valor.length != pai.getCampoCount() )
                throw new IllegalArgumentException( "Número de valores não equivale o número de campos da chave primária.");
            this.valor = valor;
            this.pai = pai;
        }
        public void setValor ( String [] valor )
        {
            this.valor = valor;
        }
        public String [] getValor()
        {
            return valor;
        }
        public Chave getChave()
        {
            return pai;
        }
    }
    public Valor novoValor(String [] valor)
    {
        return new Valor( valor, this );
    }
}
