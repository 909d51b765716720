/*
 * Wraps one value of type E together with a display alias. Equality compares the wrapped values
 * against another Valor or against the Valor inside a CampoValor, first with equals and then by
 * their toString text.
 */
package belvevik.sql;

/**
 * Define um valor genérico.
 */
public class Valor<E> {
    private E valor;
    private String alias;
    @Override
    @SuppressWarnings("null")
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj instanceof Valor) {
            final Valor other = (Valor) obj;
            // Two null values count as equal, while exactly one null counts as unequal.
            if (other.valor == null && valor == null)
                return true;
            else
                if (other.valor == null || valor == null)
                    return false;
           // The text fallback makes Valor(1) equal to Valor("1"), because both print as 1.
           boolean saida = valor.equals(other.valor) ||
                   valor.toString().equals(other.valor.toString());
            return saida;
        } else
           if (obj instanceof CampoValor) {
                // Reads CampoValor's package-level valor field, then that Valor's private field,
                // which is reachable because the code is inside Valor.
                final CampoValor other = (CampoValor) obj;
                if (other.valor.valor == null && valor == null)
                    return true;
                else
                if (other.valor.valor == null || valor == null)
                    return false;
                boolean saida = valor.equals(other.valor.valor) ||
                   valor.toString().equals(other.valor.valor.toString());
                return saida;
           }

        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Only the wrapped value feeds the hash; the alias plays no part, just as in equals.
        hash = 83 * hash + (valor != null ? valor.hashCode() : 0);
        return hash;
    }

    public Valor(E valor, String alias) {
        this.valor = valor;
        this.alias = alias;
    }
    public Valor() {
        valor = null;
        alias = null;
    }
    /**
     * The alias stays null here, so toString returns null.
     */
    public Valor(E valor) {
        this.valor = valor;
    }
    public E getValor() {
        return valor;
    }
    public void setValor(E valor) {
        this.valor = valor;
    }
    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    @Override
    public String toString() {
        // Returns the alias rather than the value, and null when no alias was set.
        return alias;
    }
}
