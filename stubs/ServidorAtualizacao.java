/*
 * STAND-IN (substituto) do servidor web de atualizações do Belvevik, que não se alcança daqui.
 * Serve por HTTP, só no loopback, os arquivos de uma pasta (atualizacoes.xml, os .zip, .lock2
 * quando existir) e responde 404 ao que não existe nela; não inventa conteúdo algum.
 * Também atende pedidos feitos através dele como proxy HTTP (URI absoluta): serve então a
 * sua própria pasta, o que permite ver por qual servidor um download passou.
 *
 * Uso: java stubs/ServidorAtualizacao.java <pasta> <porta>
 * O AtualizadorWeb é apontado para ele com -Dbelvevik.atualizador.url=http://127.0.0.1:<porta>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ServidorAtualizacao {

    public static void main(String[] args) throws Exception {
        final File pasta = new File(args[0]).getCanonicalFile();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 10);
        servidor.createContext("/", (HttpExchange troca) -> {
            File arquivo = new File(pasta, troca.getRequestURI().getPath()).getCanonicalFile();
            boolean existe = arquivo.isFile() && arquivo.getPath().startsWith(pasta.getPath());
            byte[] corpo = existe ? Files.readAllBytes(arquivo.toPath()) : "404 Not Found".getBytes();
            troca.sendResponseHeaders(existe ? 200 : 404, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
        servidor.start();
        System.out.println("pronto " + pasta);
    }
}
