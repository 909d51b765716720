/*
 * Contract for an extra form section: supplies its component, loads, updates or inserts data for a
 * user id, and reports whether saving may proceed.
 */
package belvevik.usuario.v2;

import java.awt.Component;

public interface InterfaceDadosExtra
{
    Component getCorpoExtra();
    void preencher( int usuario );
    void alterar( int usuario );
    void inserir( int usuario );
    boolean podeSalvar();
}
