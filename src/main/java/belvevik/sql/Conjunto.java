/*
 * Keeps strings in insertion order in a linked list and prints them as a parenthesized,
 * comma-separated list; main prints three sample sets built this way.
 */
package belvevik.sql;

import java.util.LinkedList;
import java.util.List;

/**
 * Uma coleção que contém elementos do tipo String.
 */
public class Conjunto {
    private List<String> conjunto = new LinkedList<String>();
    public int size() {
        return conjunto.size();
    }
    public void addElemento( String e ) {
        conjunto.add(e);
    }
    public void removerElemento( String e ) {
        // Removes only the first element equal to e, and does nothing if there is none.
        conjunto.remove(e);
    }
    public String getElementoAt(int i) {
        return conjunto.get(i);
    }
    @Override
    public String toString() {
        // The capacity guesses 16 characters per element; the buffer grows beyond that when
        // needed.
        StringBuffer s = new StringBuffer(16*conjunto.size());
        s.append("(");
        int i = 0;
        for ( String e : conjunto ) {
            // Only the first element is written without a separator, so three elements give (a, b,
            // c), one gives (a) and an empty set gives ().
            if ( i++ == 0 )
                s.append( e );
            else
                s.append( ", "+e );
        }
        s.append(")");
        return new String(s);
    }
    public static void main(String[] arg) {
        Conjunto c = new Conjunto();
        c.addElemento("elem1");
        c.addElemento("elem2");
        c.addElemento("elem3");
        c.addElemento("elem4");
        c.addElemento("elem5");
        System.out.println(c);
        c = new Conjunto();
        c.addElemento("elem1");
        System.out.println(c);
        c = new Conjunto();
        c.addElemento("elem1");
        c.addElemento("elem2");
        System.out.println(c);
    }
}
