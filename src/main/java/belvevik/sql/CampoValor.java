package belvevik.sql;

/**
 * Pairs a Campo with a Valor holder that is created up front, so getValor and setValor always have
 * a target.
 */
public class CampoValor {
    private Campo campo;
    Valor valor = new Valor();

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        // A bare Valor with an equal value compares equal; any other object, another CampoValor
        // included, only matches this same instance.
        if (obj instanceof Valor) {
            final Valor v = (Valor) obj;
            return v.equals(valor);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // The hash depends only on the held value.
        hash = 13 * hash + (valor != null ? valor.hashCode() : 0);
        return hash;
    }

    public CampoValor() {
        campo = new Campo();
    }
    public CampoValor(Campo campo) {
        this.campo = campo;
    }
    public Campo getCampo() {
        return campo;
    }
    /**
     * Obtém o valor contido neste componente.
     * @return o valor
     */
    public Object getValor() {
        return valor.getValor();
    }

    /**
     * Define o valor deste campo na tabela.
     * @param valor O novo valor do campo.
     */
    public void setValor(Object valor) {
        this.valor.setValor( valor );
    }
}
