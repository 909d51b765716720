/*
 * Synchronises locally installed files with copies stored in the database and, failing that, with
 * a web catalog, staging newer files under ./atualizacao_<version>/ and copying them over the
 * originals in a JVM shutdown hook. atualizar works on a background thread: each registered
 * AtualizacaoBd whose database version is lower gets the local file uploaded, and one whose
 * version is higher is downloaded and queued. If anything was downloaded the database hook is
 * installed; otherwise atualizarWeb checks the server lock, fetches the catalog and stages newer
 * systems, or starts a daemon that calls atualizar again 10 to 60 minutes later. The static
 * jaFoiAtualizado flag stops further runs once a hook is installed, and the release note reaches
 * the next start through ./.notaversao.
 */
package belvevik.atualizador;

import componente.Acesso;
import componente.Util;
import componente.Versao;

import belvevik.atualizador.xml.Arquivo;
import belvevik.atualizador.xml.Atualizacoes;
import belvevik.atualizador.xml.Sistema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Atualizador {

    /**
     * Entries checked on every run; both the upload and the download decisions come from this
     * list.
     */
    private List<AtualizacaoBd> atualizacoes;
    /**
     * Entries downloaded in the current run; the database shutdown hook iterates this list at
     * exit.
     */
    private List<AtualizacaoBd> atualizarBd = new ArrayList<AtualizacaoBd>();
    /**
     * Systems staged from the web; its first element supplies the release note.
     */
    private List<Sistema> atualizarWeb = new ArrayList<Sistema>();
    private Connection transacao;
    /**
     * Static, so once any instance installs a shutdown hook, every later atualizar call in the JVM
     * returns at once.
     */
    private static boolean jaFoiAtualizado = false;
    /**
     * When true, only web versions with an odd number are accepted.
     */
    private boolean atualizarSomenteVersaoImpar = false;
    @Deprecated
    private String notaVersao;

    @Deprecated
    public Atualizador(Acesso acesso, Versao versao) {
        atualizacoes = new ArrayList<AtualizacaoBd>(5);
        transacao = acesso.novaTransacao();
    }

    public Atualizador(Acesso acesso) {
        atualizacoes = new LinkedList<AtualizacaoBd>();
        // This connection is committed after the database pass and is used to read release notes.
        transacao = acesso.novaTransacao();
    }

    public void addAtualizacao(AtualizacaoBd atualizacao) {
        atualizacoes.add(atualizacao);
    }

    public void removeAtualizacao(int indice) {
        atualizacoes.remove(indice);
    }

    public void removeAtualizacao(AtualizacaoBd atualizacao) {
        atualizacoes.remove(atualizacao);
    }

    public AtualizacaoBd getAtualizacaoAt(int indice) {
        return atualizacoes.get(indice);
    }

    public int getNumAtualizacao() {
        return atualizacoes.size();
    }

    /**
     * Staging directory for a version, relative to the working directory, e.g. 7 gives
     * ./atualizacao_7/.
     */
    private String getBase(int versaoBd) {
        return "./atualizacao_" + versaoBd + "/";
    }

    public boolean isAtualizarSomenteVersaoImpar() {
        return atualizarSomenteVersaoImpar;
    }

    public void setAtualizarSomenteVersaoImpar(boolean atualizarSomenteVersaoImpar) {
        this.atualizarSomenteVersaoImpar = atualizarSomenteVersaoImpar;
    }

    /**
     * Runs as a daemon thread, so a pending retry never keeps the JVM alive.
     */
    private class AtualizarDaemon extends Thread {

        public AtualizarDaemon() {
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                // The cast truncates 1 plus a random value below 6, giving 1 to 6, which is then
                // multiplied by 10. For example 0.45 gives 3.7, then 3, so 30 minutes.
                int mins = ((int) ((Math.random() * 6.0) + 1) * 10);
                System.out.println(">> Nenhuma atualização encontrada. Buscar novamente em " + mins + " minutos.");
                sleep(60000 * mins);
                try {
                    // Exceptions here are discarded; atualizar itself only starts a worker thread
                    // and returns.
                    atualizar();
                } catch (SQLException | FileNotFoundException e) {
                } catch (IOException e) {
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Marks the run as done, saves the first system's release note, and installs a hook that
     * copies each staged file of each system over its local path when the JVM exits.
     */
    private void atualizarAoSairWeb(final List<Sistema> sistemas) {
        jaFoiAtualizado = true;

        String notaVersaoGlobal = sistemas.get(0).getNotaversao();
        escreverNotaVersao(notaVersaoGlobal);

        // Files are copied only at JVM exit, and the user is told to restart for them to take
        // effect.
        Runtime.getRuntime().addShutdownHook(new Thread() {

            @Override
            public void run() {
                for (Sistema s : sistemas) {
                    for (Arquivo upd : s.getArquivos()) {
                        FileInputStream in = null;
                        FileOutputStream out = null;
                        try {
                            try {
                                int ver = upd.getVersao();
                                // A version of -1 means the file is skipped.
                                if (ver == -1) {
                                    continue;
                                }
                                String base = getBase(ver);
                                String caminho = upd.getCaminholocal();
                                // Source is the staged copy under the version directory;
                                // destination is the same relative path under the working
                                // directory.
                                File origem = new File(base + "/" + caminho);
                                File destino = new File(caminho);
                                File pai = destino.getParentFile();
                                if (pai != null) {
                                    pai.mkdirs();
                                }

                                System.out.println(">> Substitindo arquivo:");
                                System.out.println("   > Origem  : " + origem.getAbsolutePath());
                                System.out.println("   > Destino : " + destino.getAbsolutePath());

                                // A missing or empty staged file is skipped, so an empty download
                                // never truncates the installed file.
                                if (!origem.exists() || origem.length() == 0) {
                                    System.out.println("   > Origem inexistente ou com tamanho nulo. (ignorado)");
                                    continue;
                                }

                                in = new FileInputStream(origem);
                                out = new FileOutputStream(destino);

                                byte[] buffer = new byte[4096];
                                int nRead;
                                while ((nRead = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, nRead);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } finally {
                            // Streams are closed for every file, including skipped ones, where
                            // both are still null.
                            try {
                                if (in != null) {
                                    in.close();
                                }
                                if (out != null) {
                                    out.close();
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        Util.mensagemInformacao("Uma atualização foi baixada da Web! Reinicie o aplicativo para que entre em vigor.");
    }

    /**
     * Works like the web variant but for database downloads. The release note comes from the first
     * queued row, and each version is queried again at exit.
     */
    private void atualizarAoSairBd() throws SQLException {
        jaFoiAtualizado = true;

        String notaVersaoGlobal = getNotaVersao(atualizarBd.get(0));
        escreverNotaVersao(notaVersaoGlobal);

        Runtime.getRuntime().addShutdownHook(new Thread() {

            @Override
            public void run() {
                for (AtualizacaoBd upd : atualizarBd) {
                    FileInputStream in = null;
                    FileOutputStream out = null;
                    try {
                        try {
                            // The database version is read again at shutdown, so the connection
                            // must still be usable then. If the row changed after staging, the
                            // source path differs and the file is skipped as missing.
                            int ver = upd.getVersaoBd();
                            if (ver == -1) {
                                continue;
                            }
                            String base = getBase(ver);
                            String caminho;
                            // caminhoDestino, when set, is the local path; caminho stays the
                            // database key.
                            if (upd.getCaminhoDestino() != null) {
                                caminho = upd.getCaminhoDestino();
                            } else {
                                caminho = upd.getCaminho();
                            }
                            File origem = new File(base + "/" + caminho);
                            File destino = new File(caminho);
                            File pai = destino.getParentFile();
                            if (pai != null) {
                                pai.mkdirs();
                            }

                            System.out.println(">> Substitindo arquivo:");
                            System.out.println("   > Origem  : " + origem.getAbsolutePath());
                            System.out.println("   > Destino : " + destino.getAbsolutePath());

                            if (!origem.exists() || origem.length() == 0) {
                                System.out.println("   > Origem inexistente ou com tamanho nulo. (ignorado)");
                                continue;
                            }

                            in = new FileInputStream(origem);
                            out = new FileOutputStream(destino);

                            byte[] buffer = new byte[4096];
                            int nRead;
                            while ((nRead = in.read(buffer)) != -1) {
                                out.write(buffer, 0, nRead);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        Util.mensagemInformacao("Uma atualização foi baixada do Servidor! Reinicie o aplicativo para que entre em vigor.");
    }

    @Deprecated
    public boolean possuiAtualizacaoWeb() throws IOException {
        return false;
    }

    @Deprecated
    public void atualizarViaWeb() throws IOException, SQLException {
    }

    /**
     * Runs only when the lock resource is absent, and does its work on a separate thread. A locked
     * server ends the check with no retry scheduled.
     */
    private void atualizarWeb() throws IOException, SQLException {
        if (!AtualizadorWeb.isServidorTravado()) {
            Thread thr = new Thread() {

                @Override
                public void run() {
                    try {
                        Atualizacoes atualizacoesweb = AtualizadorWeb.getAtualizacoes();
                        Map<String, Sistema> mapaSistema = new HashMap<String, Sistema>();
                        // Catalog systems indexed by id; null entries are dropped, and a later
                        // duplicate id replaces an earlier one.
                        for (Sistema s : atualizacoesweb.getSistemas()) {
                            if (s == null) {
                                continue;
                            }
                            mapaSistema.put(s.getId(), s);
                        }

                        Set<String> atualizados = new HashSet<String>();
                        List<Sistema> sistemas = new LinkedList<Sistema>();

                        for (AtualizacaoBd upd : atualizacoes) {
                            // Each registered entry is matched to a web system through its
                            // application id.
                            Sistema s = mapaSistema.get(upd.getId_aplicativo());
                            if (s == null) {
                                continue;
                            }
                            // Once a system has been staged, further entries with the same id are
                            // ignored.
                            if (atualizados.contains(s.getId())) {
                                continue;
                            }
                            // With the flag off any version qualifies; with it on only odd ones
                            // do. For example, remote 8 is rejected, while remote 9 is accepted if
                            // it is above the local version.
                            boolean atualizarBeta = (atualizarSomenteVersaoImpar && (s.getVersao() % 2 != 0)) || (!atualizarSomenteVersaoImpar);
                            if (atualizarBeta && s.getVersao() > upd.getVersaoAtual()) {
                                atualizarWeb.add(s);
                                System.out.println(">> Atualização encontrada na Web: " + s.getId());
                                System.out.println("   > Versão local  : " + upd.getVersaoAtual());
                                System.out.println("   > Versão remota : " + s.getVersao());

                                atualizados.add(s.getId());
                                // Downloads and verifies every file of the system into memory
                                // before anything is written to disk.
                                AtualizadorWeb.baixarArquivos(s);
                                String base = getBase(s.getVersao());
                                sistemas.add(s);
                                for (Arquivo arq : s.getArquivos()) {
                                    String destino = arq.getCaminholocal();
                                    String caminho = base + destino;
                                    System.out.println("   > Salvando arquivo: " + new File(caminho).getAbsolutePath() + " (" + arq.getTamanhodescompactado() + " bytes)");

                                    // Creates the parent directories of the staging file, e.g.
                                    // ./atualizacao_9/lib/ for lib/x.jar.
                                    new File(new File(caminho).getParent()).mkdirs();
                                    FileOutputStream f = new FileOutputStream(caminho);
                                    try {
                                        f.write(arq.bytes);
                                        // Drops the reference to the downloaded content once it is
                                        // on disk.
                                        arq.bytes = null;
                                    } finally {
                                        f.close();
                                    }
                                }
                                System.out.println("   > Arquivos salvos com sucesso.");
                            }
                        }

                        // Installs the exit hook if any system was staged; otherwise schedules a
                        // retry.
                        if (!atualizados.isEmpty()) {
                            atualizarAoSairWeb(atualizarWeb);
                        } else {
                            new AtualizarDaemon().start();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new AtualizarDaemon().start();
                    }
                }
            };
            thr.start();
        }
    }

    /**
     * Returns at once if a hook was already installed. Otherwise it shows the note left by the
     * previous update, then, if entries exist, compares each one with the database on a new thread
     * and returns without waiting.
     */
    public void atualizar() throws SQLException, FileNotFoundException, IOException {
        if (jaFoiAtualizado) {
            return;
        }
        String nv = lerRemoverNotaVersao();
        if (nv != null) {
            try {
                // Showing the message is best effort; a failure to show it is ignored.
                Util.mensagemInformacao("O sistema foi atualizado com sucesso!\n\nNotas de versão:\n" + nv);
            } catch (Exception e) {
            }
        }
        // With no registered entries nothing runs, not even the web check.
        if (atualizacoes.size() > 0) {
            Thread thr = new Thread() {

                @Override
                public void run() {
                    try {
                        boolean atualizado = false;
                        for (AtualizacaoBd upd : atualizacoes) {
                            // getVersaoBd is queried again for each comparison below, so each
                            // entry costs up to three queries.
                            String base = getBase(upd.getVersaoBd());
                            // The database is behind, so the local file is uploaded with the
                            // deprecated note. For example, local 5 against a missing row (-2)
                            // inserts the row.
                            if (upd.getVersaoBd() < upd.getVersaoAtual()) {
                                String caminho = upd.getCaminhoDestino() == null ? upd.getCaminho() : upd.getCaminhoDestino();
                                System.out.println(">> Enviando arquivo para o BD: " + new File(caminho).getAbsolutePath());
                                System.out.println("   > Versão local  : " + upd.getVersaoAtual());
                                System.out.println("   > Versão remota : " + upd.getVersaoBd());

                                File f_ = new File(caminho);
                                // A missing local file is skipped without any message.
                                if (f_.exists()) {
                                    FileInputStream f = new FileInputStream(f_.getPath());
                                    try {
                                        long tamanho = f_.length();
                                        upd.escreverAtualizacaoBd(f, tamanho);
                                        upd.escreverNotaBd(getNotaVersao());
                                    } finally {
                                        f.close();
                                    }
                                }
                            } else if (upd.getVersaoBd() > upd.getVersaoAtual()) {
                                atualizarBd.add(upd);
                                String destino = upd.getCaminhoDestino() == null ? upd.getCaminho() : upd.getCaminhoDestino();
                                String caminho = base + destino;
                                System.out.println(">> Salvando arquivo do BD: " + new File(caminho).getAbsolutePath());
                                System.out.println("   > Versão local  : " + upd.getVersaoAtual());
                                System.out.println("   > Versão remota : " + upd.getVersaoBd());

                                new File(new File(caminho).getParent()).mkdirs();
                                FileOutputStream f = new FileOutputStream(caminho);
                                try {
                                    upd.escreverAtualizacaoStream(f);
                                } finally {
                                    f.close();
                                }


                                atualizado = true;
                            }
                        }
                        // Commits uploads and notes; an exception earlier in the loop skips the
                        // commit.
                        getTransacao().commit();

                        // The web check runs only when the database pass downloaded nothing.
                        if (atualizado) {
                            System.out.println(">> Arquivos salvos com sucesso.");
                            atualizarAoSairBd();
                        } else {
                            atualizarWeb();
                        }
                    } catch (FileNotFoundException ex) {
                        System.out.println("Arquivo não encontrado: " + ex.getMessage() + "\nAtualização ignorada.");
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            };
            thr.start();
        }
    }

    public Connection getTransacao() {
        return transacao;
    }

    @Deprecated
    public String getNotaVersao() {
        return notaVersao;
    }

    @Deprecated
    public void setNotaVersao(String notaVersao) {
        this.notaVersao = notaVersao;
    }

    /**
     * Reads the release note of the entry's row, or null when there is no row.
     */
    private String getNotaVersao(AtualizacaoBd atualizacao) throws SQLException {
        String sql = "select NOTA_VERSAO from ATUALIZACAO where SISTEMA = ? and CAMINHO = ?";
        PreparedStatement ps = this.transacao.prepareStatement(sql);
        ps.setString(1, atualizacao.getId_aplicativo());
        ps.setString(2, atualizacao.getCaminho());

        ResultSet rs = ps.executeQuery();
        try {
            if (!rs.next()) {
                return null;
            } else {
                return rs.getString(1);
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Writes the note for the next start. A null note becomes an empty file, which
     * lerRemoverNotaVersao then reports as no note.
     */
    private void escreverNotaVersao(String notaVersaoGlobal) {
        try {
            Util.criarArquivoTexto("./.notaversao", notaVersaoGlobal == null ? "" : notaVersaoGlobal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mesmo que não haja notas de versão anteriores, ele irá apagar o arquivo,
     * caso exista
     */
    private String lerRemoverNotaVersao() {
        ArrayList<String> linhas = new ArrayList<String>();
        try {
            File f = new File("./.notaversao");
            if (!f.exists()) {
                return null;
            }
            Util.lerTxt("./.notaversao", linhas);
            // Deleted right after reading, so the note is shown only once.
            f.delete();

            StringBuilder sb = new StringBuilder();
            for (String s : linhas) {
                sb.append(s).append("\n");
            }
            String out = sb.toString();
            // Blank content yields null, as does any exception.
            if (!out.trim().isEmpty()) {
                return out;
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
