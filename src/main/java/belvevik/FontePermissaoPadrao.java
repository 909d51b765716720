/*
 * Looks up one permission's status for a fixed profile id by querying USUARIO_PERMISSAO through
 * the given Acesso.
 */
package belvevik;

import componente.Acesso;
import componente.Util;

import java.util.Vector;

public class FontePermissaoPadrao extends UsuarioPermissao.FontePermissao
{
    public FontePermissaoPadrao(Acesso a, int id_perfil)
    {
        acesso = a;
        this.id_perfil = id_perfil;
    }

    @Override
    public char obterPermissao(String nomePermissao)
    {
        String sql = "select STATUS from USUARIO_PERMISSAO where ID_PERFIL = "+id_perfil+" and ID_PERMISSAO = "+
                Util.quotarStr(nomePermissao);
        Vector v = acesso.getVector(sql);
        // With no matching row the status defaults to 'N'; otherwise the first character of the
        // first row's STATUS column is returned.
        return ( v.size()==0 ? 'N' : ((Object[])v.get(0))[0].toString().charAt(0));
    }

    private Acesso acesso;
    private int id_perfil;
}
