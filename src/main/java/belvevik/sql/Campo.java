package belvevik.sql;

/**
 * Describes a column by name, a numeric domain and an optional alias; equality and hash use only
 * the name.
 */
public class Campo {
    private String nomeCampo;
    private int dominio;
    private String alias;
    /**
     * An empty instance has no name, domain -1 and no alias.
     */
    public Campo() {
        nomeCampo = null;
        dominio = -1;
        alias = null;
    }
    public Campo ( String nomeCampo, int dominio, String alias) {
        this.nomeCampo = nomeCampo;
        this.dominio = dominio;
        setAlias(alias);
    }
    /**
     * Obtém o nome do campo.
     * @return O nome do campo.
     */
    public String getNomeCampo() {
        return nomeCampo;
    }
    /**
     * Define o nome do campo.
     * @param nomeCampo O novo nome do campo.
     */
    public void setNomeCampo(String nomeCampo) {
        this.nomeCampo = nomeCampo;
    }
    /**
     * Retorna o tipo de domínio do componente.
     * @return o domínio
     */
    public int getDominio()
    {
        return dominio;
    }
    /**
     * Define o domínio deste campo.
     * @param _dominio o novo domínio.
     */
    public void setDominio(int _dominio)
    {
        dominio = _dominio;
    }
    /**
     * Retorna o alias (apelido) do campo.
     * @return o apelido
     */
    public String getAlias() {
        return alias;
    }
    /**
     * Define o alias (apelido) do campo.
     * @param alias o novo apelido
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // A Campo without a name is never equal to any object, itself included, so list lookups by
        // equals never find it.
        if (nomeCampo == null)
            return false;
        final Campo other = (Campo) obj;
        return nomeCampo.equals(other.getNomeCampo());
    }
    @Override
    public int hashCode() {
        int hash = 3;
        // Only the name feeds the hash, matching equals; domain and alias are ignored.
        hash = 71 * hash + (this.nomeCampo != null ? this.nomeCampo.hashCode() : 0);
        return hash;
    }
    @Override
    public String toString() {
        // Display text prefers a non-empty alias, then a non-empty name, else Object's default
        // text.
        if (alias != null && alias.length() != 0)
            return alias;
        else
            if (nomeCampo != null && nomeCampo.length() != 0)
                return nomeCampo;
        return super.toString();
    }
}
