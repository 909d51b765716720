/*
 * Pairs a display value with either one field id or an array of ids. Equality and hashing depend
 * only on the ids, never on the value, and toString shows the value.
 */
package componente;

@Deprecated
public class CampoValor {

    private String valor, campo;
    private String[] m_campo;

    public CampoValor(String valor, String campo) {
        this.valor = valor;
        this.campo = campo;
    }

    public CampoValor(String valor, String[] campo) {
        this.valor = valor;
        m_campo = campo;
    }

    public CampoValor() {
        // Empty campo with a null array gives the identity key "null".
        valor = campo = "";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CampoValor cv = (CampoValor) obj;
        return getUnicoId().equals(cv.getUnicoId());
    }

    private String getUnicoId() {
        // The key joins String.valueOf(campo) with each array element, or with "null" when there
        // is no array. So campo "x" alone gives "xnull", while the array constructor leaves campo
        // null and gives "null" followed by the elements.
        StringBuffer id = new StringBuffer();

        id.append(String.valueOf(campo));

        if (m_campo != null) {
            for (String s : m_campo) {
                id.append(String.valueOf(s));
            }
        } else {
            id.append(String.valueOf(m_campo));
        }
        return id.toString();
    }

    @Override
    public int hashCode() {

        int hash = 7;
        // Built from the same key as equals, so equal objects get equal hashes: 11 * 7 plus the
        // key's hash.
        hash = 11 * hash + getUnicoId().hashCode();

        return hash;
    }

    @Override
    public String toString() {
        return valor;
    }

    public String getId() {
        return campo;
    }

    public String getCampo() {
        return campo;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setCampo(String campo) {
        this.campo = campo;
    }

    public void setCampoValor(String campo, String valor) {
        this.valor = valor;
        this.campo = campo;
    }

    public String[] getMultId() {
        return m_campo;
    }

    public void setMultId(String[] id) {
        m_campo = id;
    }
}
