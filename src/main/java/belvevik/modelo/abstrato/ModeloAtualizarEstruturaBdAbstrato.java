package belvevik.modelo.abstrato;

import componente.Acesso;

/**
 * Atualiza a estrutura do banco de dados do sistema.
 * O programa entrega uma implementação às janelas de login, que chamam
 * atualizar(acesso) logo após conectar.
 */
public abstract class ModeloAtualizarEstruturaBdAbstrato {

    public abstract void atualizar(Acesso acesso);
}
