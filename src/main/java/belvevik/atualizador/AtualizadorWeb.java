/*
 * Fetches update catalogs and files over HTTP from a base URL read from a system property, with a
 * fallback default. Atualizador first calls isServidorTravado, then getAtualizacoes to parse the
 * XML catalog with XStream, then baixarArquivos for each chosen Sistema, which fills each file's
 * bytes after size and CRC checks. Proxy settings are JVM-wide system properties plus the default
 * Authenticator, so they affect every HTTP connection in the process.
 */
package belvevik.atualizador;

import com.thoughtworks.xstream.XStream;

import belvevik.atualizador.xml.Arquivo;
import belvevik.atualizador.xml.Atualizacoes;
import belvevik.atualizador.xml.Sistema;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Date;
import java.util.zip.CRC32;
import java.util.zip.ZipInputStream;

public class AtualizadorWeb {

    private static final String urlBase = System.getProperty("belvevik.atualizador.url", "http://www2.updates.example/atualizacao_javase");

    /**
     * Answers every authentication request, proxy or server, with the same fixed credentials.
     */
    private static class SimpleAuthenticator extends Authenticator {

        private String username;
        private String password;

        public SimpleAuthenticator(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password.toCharArray());
        }
    }

    public static void configurarProxy(String host, String porta, String usuario, String senha) {
        System.getProperties().put("http.proxyHost", host);
        System.getProperties().put("http.proxyPort", porta);
        Authenticator.setDefault(new SimpleAuthenticator(usuario, senha));
    }

    /**
     * Clears both proxy properties and the default Authenticator, undoing configurarProxy.
     */
    public static void desabilitarProxy() {
        System.getProperties().remove("http.proxyHost");
        System.getProperties().remove("http.proxyPort");
        Authenticator.setDefault(null);
    }

    /**
     * A lock resource that can be opened means the server is locked, and a FileNotFoundException
     * means it is unlocked. Any other IOException propagates to the caller.
     */
    static boolean isServidorTravado() throws IOException {
        try {
            String urlstr = urlBase + "/.lock2";
            URLDownload url = new URLDownload(urlstr);
            url.getInputStream().close();
            return true;
        } catch (FileNotFoundException ex) {
            return false;
        }
    }

    /**
     * For each file, reads only the first zip entry into an array of the declared uncompressed
     * size. Data beyond that size throws; fewer bytes leave trailing zeros, and only the CRC check
     * remains. A failure partway through leaves earlier files with their bytes already set.
     */
    static void baixarArquivos(Sistema s) throws FileNotFoundException, IOException {
        for (Arquivo f : s.getArquivos()) {
            String urlstr = urlBase + f.getCaminhosrv();
            URLDownload url = new URLDownload(urlstr);
            InputStream is = url.getInputStream();
            ZipInputStream zip = new ZipInputStream(is);
            byte[] bytes = new byte[(int) f.getTamanhodescompactado()];
            CRC32 crc = new CRC32();
            try {
                zip.getNextEntry();

                byte[] buffer = new byte[4096];
                int count;
                int total = 0;
                while ((count = zip.read(buffer)) != -1) {
                    if (total + count > bytes.length) {
                        throw new InvalidObjectException("Tamanho do arquivo inválido");
                    }
                    System.arraycopy(buffer, 0, bytes, total, count);
                    total += count;
                    crc.update(buffer, 0, count);
                }
            } finally {
                zip.close();
                is.close();
            }

            if (f.getCrc() != crc.getValue()) {
                throw new InvalidObjectException("CRC do arquivo inválido");
            }

            f.bytes = bytes;
        }
    }

    static Atualizacoes getAtualizacoes() throws IOException {
        // The current time in milliseconds makes each request URL distinct, so a cached catalog
        // isn't returned.
        URLDownload url = new URLDownload(urlBase + "/atualizacoes.xml?nowis=" + new Date().getTime());

        XStream x = new XStream();
        Atualizacoes.prepararXStream(x);

        InputStream is = url.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int count = 0;
        byte[] buffer = new byte[4096];
        try {
            while ((count = is.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
        } finally {
            is.close();
        }

        // Bytes are decoded as ISO-8859-1, one character per byte.
        Atualizacoes a = (Atualizacoes) x.fromXML(new String(baos.toByteArray(), "ISO-8859-1"));
        for (Sistema s : a.getSistemas()) {
            for (Arquivo arq : s.getArquivos()) {
                // Each file inherits its system's version, which the web shutdown hook later uses
                // to find the staging directory.
                arq.setVersao(s.getVersao());
            }
        }
        return a;
    }
}
