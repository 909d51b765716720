/*
 * Wraps one row of the ATUALIZACAO table, keyed by application id and path, and reads or writes
 * its version, binary content and release note through a connection the caller supplies.
 * getVersaoBd and escreverAtualizacaoStream read the row. escreverAtualizacaoBd inserts or updates
 * it, and escreverNotaBd only changes an existing row, so it must be called after it. versaoAtual
 * is the local version stored on writes, and caminhoDestino only overrides the local file path the
 * caller uses, never the table key.
 */
package belvevik.atualizador;

import componente.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AtualizacaoBd {

    private String id_aplicativo;
    private String caminho;
    /**
     * Connection shared by every query here. This class never commits, so all writes stay pending
     * until the owner commits.
     */
    private Connection transacao;
    /**
     * Local version of the file. escreverAtualizacaoBd writes it into VERSAO, and the caller
     * compares it with getVersaoBd to decide direction.
     */
    private int versaoAtual;
    /**
     * Optional local path; null means the caller uses caminho. Every query still keys on caminho.
     */
    private String caminhoDestino;

    public AtualizacaoBd(Connection transacao, String id_aplicativo, String caminho, int versaoAtual) {
        setId_aplicativo(id_aplicativo);
        setCaminho(caminho);
        this.transacao = transacao;
        setVersaoAtual(versaoAtual);
        setCaminhoDestino(null);
    }

    public String getId_aplicativo() {
        return id_aplicativo;
    }

    public void setId_aplicativo(String id_aplicativo) {
        this.id_aplicativo = id_aplicativo;
    }

    public String getCaminho() {
        return caminho;
    }

    public void setCaminho(String caminho) {
        this.caminho = caminho;
    }

    /**
     * Returns VERSAO of the matching row, or -2 when no row exists. A missing row therefore
     * compares lower than any local version of -1 or more, which leads the caller to upload.
     */
    public int getVersaoBd() throws SQLException {
        String sql = "select VERSAO from ATUALIZACAO where SISTEMA = " + Util.quotarStr(id_aplicativo) + " and CAMINHO = " + Util.quotarStr(caminho);
        Statement st = transacao.createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            int ver;
            if (rs.next()) {
                ver = rs.getInt(1);
            } else {
                ver = -2;
            }
            return ver;
        } finally {
            st.close();
        }
    }

    /**
     * Copies the BINARIO blob of the matching row into stream. When there is no row or the blob is
     * SQL NULL nothing is written, so the target is left empty.
     */
    public void escreverAtualizacaoStream(OutputStream stream) throws SQLException, IOException {
        String sql = "select BINARIO from ATUALIZACAO where SISTEMA = " + Util.quotarStr(id_aplicativo) + " and CAMINHO = " + Util.quotarStr(caminho);
        Statement st = transacao.createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            if (rs.next()) {
                byte[] bytes = rs.getBytes(1);
                if (bytes != null) {
                    stream.write(bytes);
                }
            }
        } finally {
            st.close();
        }
    }

    /**
     * Stores the stream as the row's binary together with versaoAtual; a count query picks insert
     * for a new key or update for an existing one. Exactly tamanhoStream bytes are read, so a
     * shorter stream ends in an EOFException, and a null stream stores NULL. Returns the affected
     * row count, e.g. 1 after inserting a new key.
     */
    public int escreverAtualizacaoBd(InputStream stream, long tamanhoStream) throws SQLException, IOException {
        String sql = "select count(*) from ATUALIZACAO where SISTEMA = " + Util.quotarStr(id_aplicativo) + " and CAMINHO = " + Util.quotarStr(caminho);
        Statement st = transacao.createStatement();
        boolean inserir;
        try {
            ResultSet rs = st.executeQuery(sql);
            rs.next();
            inserir = rs.getInt(1) == 0;
        } finally {
            st.close();
        }

        if (inserir) {
            sql = "insert into ATUALIZACAO (SISTEMA, CAMINHO, VERSAO, BINARIO) values (?, ?, ?, ?)";
        } else {
            // The update rewrites the key columns with the same values, so one set of four
            // parameters serves both statements.
            sql = "update ATUALIZACAO set SISTEMA = ?, CAMINHO = ?, VERSAO = ?, BINARIO = ? where SISTEMA = " + Util.quotarStr(id_aplicativo) + " and CAMINHO = " + Util.quotarStr(caminho);
        }
        PreparedStatement pstmt = transacao.prepareStatement(sql);

        pstmt.setString(1, id_aplicativo);
        pstmt.setString(2, caminho);
        pstmt.setInt(3, versaoAtual);
        byte[] bytes;
        if (stream != null) {
            bytes = new byte[(int) tamanhoStream];
            new java.io.DataInputStream(stream).readFully(bytes);
        } else {
            bytes = null;
        }
        pstmt.setBytes(4, bytes);

        try {
            return pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    public int getVersaoAtual() {
        return versaoAtual;
    }

    public void setVersaoAtual(int versaoAtual) {
        this.versaoAtual = versaoAtual;
    }

    /**
     * Only updates an existing row, so with no row it changes nothing; call it after
     * escreverAtualizacaoBd.
     */
    public void escreverNotaBd(String notaVersao) throws SQLException {
        String sql = "update ATUALIZACAO set NOTA_VERSAO = ? where SISTEMA = " + Util.quotarStr(id_aplicativo) + " and CAMINHO = " + Util.quotarStr(caminho);
        PreparedStatement pstmt = transacao.prepareStatement(sql);
        pstmt.setString(1, notaVersao);
        try {
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
    }

    public String getCaminhoDestino() {
        return caminhoDestino;
    }

    public void setCaminhoDestino(String caminhoDestino) {
        this.caminhoDestino = caminhoDestino;
    }
}
