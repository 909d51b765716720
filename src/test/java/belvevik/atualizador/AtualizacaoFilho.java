package belvevik.atualizador;

import componente.Acesso;

import java.io.File;

import teste.Bancos;
import teste.Dialogos;

/** Programa que atualiza do banco e termina: o arquivo baixado é copiado ao sair. */
public class AtualizacaoFilho {

    public static void main(String[] args) throws Exception {
        Dialogos.iniciar();
        Acesso a = Bancos.conectar(args[0]);
        Atualizador at = new Atualizador(a);
        at.addAtualizacao(new AtualizacaoBd(at.getTransacao(), "BDSIS", "dados/a.txt", 4));
        at.atualizar();
        // Waits at most 20 s for the server download message, polling every 100 ms.
        long fim = System.currentTimeMillis() + 20000;
        while (!Dialogos.esperarMensagem("Uma atualização foi baixada do Servidor!", 100) && System.currentTimeMillis() < fim) {
        }
        // Removes any installed security manager before exiting. The parent launches this process
        // with java.security.manager=allow.
        System.setSecurityManager(null);
        // ao sair, o gancho do Atualizador copia o arquivo baixado sobre o local
        System.exit(new File("atualizacao_9/dados/a.txt").isFile() ? 0 : 3);
    }
}
