/*
 * Manages a per-system license record kept in a local file, validating a stored Serial against the
 * machine's network hardware addresses. The constructor checks the Java version, then opens or
 * creates the file, loads the Serial and, unless passive, validates it, either showing the
 * registration dialog or starting usage monitoring. Monitoring counts usage on a daemon thread and
 * starts a remote check whose answer can invalidate the record and set a REGISTRADO flag in the
 * VERSAO_BD table. That flag is also read at startup, where any non-null value other than "S"
 * invalidates the record. Every change to the record is persisted through salvar, which rewrites
 * the Serial from offset zero.
 */
package belvevik.registro;

import componente.Acesso;
import componente.Propriedades;
import componente.Util;

import belvevik.modelo.DlgConfigurarSistema;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Registro {
    
    /**
     * Null until a record is loaded from the file or a registration succeeds; isRegistrado checks
     * for null, but most other members dereference it directly.
     */
    private Serial serial;
    private final int codSistema;
    private final String nomeSistema;
    /**
     * Kept open for the object's lifetime so that salvar can rewrite the record in place; finalize
     * closes it.
     */
    private RandomAccessFile randomAccessFile;
    /**
     * Sent as the ids parameter of the registration web address.
     */
    private int codInternet;
    /**
     * When true, startup neither shows the registration dialog nor validates the serial; the value
     * is also handed to DlgRegistrar.
     */
    private boolean passivo;
    
    private static String msgRegistrar =
    "Registro expirado! Deseja efetuar o registro on-line agora?";
    
    static final String codificacao = 
                    "ISO-8859-1";
    
    private static final String urlVerificarRegistroServidorBelvevik = 
            "https://www.registro.example/financeiro/checked.php?verifica=";
    
    /**
     * The file lives in the working directory and is named after the lowercased system name, so
     * "Caixa" gives ./caixa.eddreg.
     */
    private File getFile() {
        return new File("./" + nomeSistema.toLowerCase() + 
                ".eddreg");
    }
    
    /**
     * Seeking to zero first makes each save overwrite the previous record instead of appending;
     * every save also stamps the current time as the last access. Called from the monitor thread,
     * the background check threads and the caller's thread.
     */
    private void salvar() throws IOException {
        randomAccessFile.seek(0);
        serial.setUltimoAcesso(new Date());
        serial.writeData(randomAccessFile);
    }
    
    /**
     * True only when the validator returns serialValido for the current hardware addresses; any
     * exception during validation counts as unregistered.
     */
    public boolean isRegistrado() {
        if ( serial == null ) return false;
        try {
            return Validar.validarSerial(serial, getChavesPc())==
                    Validar.ResultadoValidacao.serialValido;
        } catch ( Exception ex ) {
            return false;
        }
    }
    
    /**
     * The count field belongs to each returned instance, so each Interface retries with the
     * alternate cryptography at most once over its whole life, not once per call.
     */
    public Interface getInterface() {
        return new Interface() {
            
            private int count=0;
            
            @Override
            public String[] getNumeroRegistro() {
                return SerialExterno.getNumeroRegistro(getChavePc());
            }

            @Override
            public void registrar(String serialE) throws RegistroException {
                Serial s;
                try {
                    s = SerialExterno.gerarSerial(
                            serialE, codSistema);
                } catch ( RegistroException ex ) {
                    ex.printStackTrace();
                    throw new RegistroException(
                            "O serial digitado não é válido!");
                }
                Validar.ResultadoValidacao result =
                        Validar.validarSerial(s, 
                            getChavesPc());
                
                // ultimoAcessoDepoisDeHoje breaks straight to the throw below without a retry. On
                // serialValido the new serial is kept in memory even when saving it fails, because
                // the IOException is only printed.
                switch ( result ) {
                    case ultimoAcessoDepoisDeHoje:
                        break;
                    case serialValido:
                        serial = s;
                        try {
                            salvar();
                        } catch ( IOException ex ) {
                            ex.printStackTrace();
                        }
                        return;
                    default:
                        if ( count == 0 ) {
                            count++;
                            
                            // tenta uma vez mais com a criptografia alternativa
                            SerialExterno.criptografiaNormal = false;
                            // The flag is static and shared by every SerialExterno user, so the
                            // finally block restores it even when the recursive attempt throws.
                            try {
                            registrar(serialE);
                            } finally {
                            SerialExterno.criptografiaNormal = true;
                            }
                            return;
                        }
                }
                
                // Reached for ultimoAcessoDepoisDeHoje or for a failure after the retry has been
                // used; the enum ordinal serves as the code shown to the user.
                throw new RegistroException(
                        "O serial digitado não é válido! Cód.: " + 
                        result.ordinal());
            }

            // Both getters need a loaded or registered serial.
            public Date getDateExpiracao() {
               return serial.getDataExpira();
            }

            public Date getUltimoAcesso() {
                return serial.getUltimoAcesso();
            }
            
        };
    }
    
    /**
     * The dialog is shown whether or not the user agrees to open the registration site first.
     */
    public void registrar() {
        if ( Util.confirmado(msgRegistrar) )
            abrirSiteRegistro();
        
        DlgRegistrar dlg = 
                new DlgRegistrar(null, true, passivo) {
                    
            private int count=0;
            
            @Override
            public InfoRegistro registroValido(String serialExt) {
                InfoRegistro info = new InfoRegistro();
                Serial s;
                try {
                    s = SerialExterno.gerarSerial(serialExt, codSistema);
                } catch ( RegistroException ex ) {
                    info.valido=false;
                    info.mensagem = "O serial digitado não é válido!";
                    return info;
                }
                Validar.ResultadoValidacao result =
                Validar.validarSerial(s, getChavesPc());
                
                // default comes first and falls through into the ultimoAcessoDepoisDeHoje case
                // once count is nonzero. So a first failure retries with the alternate
                // cryptography, and a second failure returns valido=false with "Cód.:" followed by
                // the ordinal.
                switch ( result ) {
                    default:
                        if ( count == 0 ) {
                            count++;
                            
                            // tenta uma vez mais com a criptografia alternativa
                            SerialExterno.criptografiaNormal = false;
                            try {
                                return registroValido(serialExt);
                            } finally {
                            SerialExterno.criptografiaNormal = true;
                            }
                        }
                    case ultimoAcessoDepoisDeHoje:
                        info.valido = false;
                        info.mensagem = "O serial digitado não é válido! Cód.: " + 
                        result.ordinal();
                        break;
                    case serialValido:
                        info.valido = true;
                        info.mensagem = "Registro efetuado com sucesso!";
                        serial = s;
                        try {
                            salvar();
                        } catch ( IOException ex ) {
                            Logger.getLogger(Registro.class.getName()).log(
                                    Level.WARNING, null, ex);
                        }
                        // After a successful registration the database flag is set to "S";
                        // failures here are only logged and do not undo the registration.
                        try {
                            setInvalidarRegistroBancoDados(false);
                        } catch ( Exception ex ) {
                            Logger.getLogger(Registro.class.getName()).log(
                                    Level.WARNING, null, ex);
                        }
                        break;
                }
                return info;
            }
            
            @Override
            protected void registrarWeb() {
                abrirSiteRegistro();
            }
            
        };
        // The number shown is built from the first hardware address in the sorted order used by
        // getChavePc.
        dlg.setNumeroRegistro(
                SerialExterno.getNumeroRegistro(getChavePc()));
        dlg.setVisible(true);
    }
    
    /**
     * Returns the first network hardware address after sorting, or null when none is found or
     * enumeration throws a SocketException. It uses the same ordering as getChavesPc, so its
     * result is the first element of that list.
     */
    protected byte[] getChavePc() {
        try {
            
            NetworkInterface ni = null;
            byte[] bs=null;
            Enumeration<NetworkInterface> e =
                    NetworkInterface.getNetworkInterfaces();
            List<byte[]> l = new ArrayList<byte[]>(3);

            while ( e.hasMoreElements() ) {
                ni = e.nextElement();
                bs = ni.getHardwareAddress();
                if ( bs != null && bs.length != 0 )
                    l.add(bs);
            }
            
            // Sorting makes the chosen address independent of enumeration order; bytes are
            // compared as strings decoded with the platform default charset.
            Collections.sort(l, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    byte[] b1 = (byte[])o1;
                    byte[] b2 = (byte[])o2;
                    String str1 = new String(b1);
                    String str2 = new String(b2);
                    return str1.compareTo(str2);
                }
            });

            if ( l.isEmpty() ) return null;
            else
                return l.get(0);
            
        } catch ( SocketException ex ) {
            return null;
        }
    }
    
    /**
     * Returns all non-empty hardware addresses in the same sorted order, an empty list when there
     * are none, and null on SocketException.
     */
    private List<byte[]> getChavesPc() {
        try {
            
            NetworkInterface ni = null;
            byte[] bs=null;
            Enumeration<NetworkInterface> e =
                    NetworkInterface.getNetworkInterfaces();
            List<byte[]> l = new ArrayList<byte[]>(3);

            while ( e.hasMoreElements() ) {
                ni = e.nextElement();
                bs = ni.getHardwareAddress();
                if ( bs != null && bs.length != 0 )
                    l.add(bs);
            }
            
            Collections.sort(l, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    byte[] b1 = (byte[])o1;
                    byte[] b2 = (byte[])o2;
                    String str1 = new String(b1);
                    String str2 = new String(b2);
                    return str1.compareTo(str2);
                }
            });
            return l;
        } catch ( SocketException ex ) {
            return null;
        }
    }
    
    /**
     * Limits the expiry alert to one per Registro instance, even though the monitor keeps checking
     * every second.
     */
    private boolean exibidoUnico = false;
    
    /**
     * The record counts as expired when the current time is past the expiry date or usage exceeds
     * the limit. invalidarRegistro sets a year-1900 date and Long.MAX_VALUE usage, which makes
     * both conditions true. The record is saved before the alert is shown.
     */
    private void validarTempoUso() {
        double agora = (new Date()).getTime();
        if (( agora > serial.getDataExpira().getTime() ||
            serial.getTempoUso() > serial.getTempoLimite() ) &&
                    !exibidoUnico) {
            try {
            salvar();
            } catch ( IOException e ) {
                
            }
            Util.mensagemAlerta("O registro do sistema expirou!");
            exibidoUnico=true;
        }
    }
    
    /**
     * Uses the same encoding as the constructor: (1 << 8) | 6 = 0x106 = 262, the 1.6 named in the
     * error message.
     */
    private static final int javaMinVer = 0x106;
    
    /**
     * The thread adds one unit of usage per loop and sleeps about a second, so usage roughly
     * counts seconds. Saving when usage is a multiple of ten writes about every ten seconds. The
     * loop never exits and ignores interruptions; as a daemon thread it does not keep the JVM
     * alive.
     */
    private void monitorar() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                while ( true ) {
                    serial.incrementarTempo(1L);
                    if ( serial.getTempoUso() % 10 == 0 )
                        try {
                            salvar();
                        } catch ( IOException e ) {
                            
                        }
                    validarTempoUso();
                    try {
                        sleep(1000);
                    } catch ( InterruptedException e ) {
                        
                    }
                }
            }
        };
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.setDaemon(true);
        thread.start();
        
        // The remote check starts only from here, which means only after startup validation has
        // succeeded.
        verificarRegistroServidorBelvevik();
    }
        
    /**
     * Reads connection settings from ./acesso.ini. An sgbd of "postgresql" selects the PostgreSQL
     * driver with UTF-8, and any other value selects Firebird with ISO8859_1. The database path
     * comes from "bd", or from "caminho" when "bd" is blank. Returns null when the connection
     * fails or any exception occurs.
     */
    private Acesso getAcesso() throws IOException {
Propriedades propriedades;
		propriedades = new Propriedades("./acesso.ini");
		propriedades.carregar();
		String sgbd = propriedades.getProperty("sgbd","firebirdsql");
		Acesso acesso = new Acesso();
		String encode;
		String drv;
		if ( sgbd.equals("postgresql") ) {
			encode = "UTF-8";
			drv = "org.postgresql.Driver";
		} else {
			encode = "ISO8859_1";
			drv = "org.firebirdsql.jdbc.FBDriver";
		}
		
		String host,cam,port,sen,usr;
		host = propriedades.getProperty("host","localhost");
		cam = propriedades.getProperty("bd",null);
		if ( cam == null || cam.trim().length() == 0 )
			cam = propriedades.getProperty("caminho","./sistema.fdb");
		port = propriedades.getProperty("porta","");
		usr = "USUARIO_SISTEMA";
		// The stored password is hex-decoded and then re-encrypted with
		// DlgConfigurarSistema.chave; any failure leaves an empty password.
		try {
			sen = Util.criptografar32(
				Util.decriptografarHex(
					propriedades.getProperty("senha","")
				),DlgConfigurarSistema.chave
			);
		} catch ( Exception e ) {
			sen="";
		}
		try {
			if ( acesso.conectar(drv,host,cam,port,usr,sen,encode,sgbd,null) == false ) {
				return null;
			}
			// Opening and closing a transaction shows the connection is usable before it is
			// returned.
			acesso.novaTransacao().close();
			return acesso;
		} catch ( Exception ex ) {
			return null;
		}
    }
    
    /**
     * Runs on its own thread so startup does not wait for the database. Any non-null value other
     * than "S" invalidates the local record, and a null value leaves it untouched; errors are
     * logged as SEVERE.
     */
    private void verificarRegistroServidorBd() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Acesso acesso = getAcesso();
                    if ( acesso != null ) {
                        Connection c = acesso.getConexao();
                        try {
                            Statement s = c.createStatement();
                            String sql = "select REGISTRADO from VERSAO_BD";
                            String val =
                                    acesso.getPrimeiroValorStr(c, sql);
                            if ( val!=null && !val.equals("S") ) {
                                invalidarRegistro();
                            }
                            s.close();
                            c.commit();
                        } finally {
                            c.close();
                            acesso.desconectar();
                        }
                    }
                } catch ( Exception ex ) {
                    Logger.getLogger(Registro.class.getName()).log(
                            Level.SEVERE, null, ex);
                }
            }
        }.start();
    }
    
    /**
     * Waits three seconds and then, if an external serial exists and is not the literal text
     * "null", queries the remote service with that serial appended. A reply containing "1"
     * anywhere invalidates the local record and sets the database flag to "N"; any other reply
     * sets it to "S". All exceptions are swallowed.
     */
    private void verificarRegistroServidorBelvevik() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                    if ( serial.getSerialExterno() != null && 
                        !serial.getSerialExterno().equals("null") ) {

                        URL url = new URL(urlVerificarRegistroServidorBelvevik+
                            serial.getSerialExterno());
                        URLConnection connection = url.openConnection();
                        InputStream is = connection.getInputStream();
                        try {
                            ByteArrayOutputStream baos =
                                new ByteArrayOutputStream();
                            byte[] buffer = new byte[64];
                            int count;
                            while ( (count=is.read(buffer)) != -1 ) {
                                baos.write(buffer, 0, count);
                            }
                            buffer=null;
                            // Decoded with the platform default charset; only the presence of the
                            // character "1" matters.
                            String result = new String(baos.toByteArray());
                            baos=null;
                            if ( result.indexOf("1") != -1 ) {
                                invalidarRegistro();
                                setInvalidarRegistroBancoDados(true);
                            } else {
                                setInvalidarRegistroBancoDados(false);
                            }
                        } finally {
                           is.close();
                        }
                    } else {
                        // Math.random()*30 lies in [0, 30), and the cast truncates, so the value
                        // is 0 when the random number is below 1/30. Without an external serial
                        // the record is therefore invalidated on about one start in thirty.
                        if ( (int)(Math.random()*30) == 0 )
                            invalidarRegistro();
                    }
                } catch ( Exception e ) {
                    
                }
            }
        };
        thread.start();
    }

    /**
     * When the REGISTRADO column is missing, this call only adds it and writes no value; the flag
     * is written on a later call. The update has no WHERE clause and so applies to every row of
     * VERSAO_BD.
     */
    private void setInvalidarRegistroBancoDados(boolean invalidar) throws SQLException, IOException {
        Acesso acesso = getAcesso();
        Connection c = acesso.novaTransacao();
        try {
            Statement s = c.createStatement();
            if ( !acesso.campoExiste("VERSAO_BD","REGISTRADO") ) {
                String sql = "alter table VERSAO_BD add REGISTRADO char(1)";
                s.executeUpdate(sql);
            } else {
                String sql = "update VERSAO_BD set REGISTRADO = '"+
                    (invalidar ? "N" : "S")+"'";
                s.executeUpdate(sql);
            }
            s.close();
            c.commit();
        } finally {
            c.close();
            acesso.desconectar();
        }
    }
    
    /**
     * The registration number parts are joined with no separator, so {"AB","CD"} gives "ABCD".
     */
    public String getUrlRegistrarWeb() {
        String[] numeroRegistroArray = SerialExterno.getNumeroRegistro(getChavePc());
        String numeroRegistro = "";
        for (String s : numeroRegistroArray ) {
            numeroRegistro+=s;
        }
        return "http://www.registro.example/?link=registro&s="+numeroRegistro+"&ids="+codInternet;
    }
    
    private void abrirSiteRegistro() {
        String url = getUrlRegistrarWeb();
        Util.abrirURL(url);
    }
    
    /**
     * The record is saved whatever the result, which stamps the last access. An invalid serial
     * leads to the registration dialog and a valid one starts monitoring. Registering through that
     * dialog does not start monitoring.
     */
    private void validarSerial(Serial serial) {
        Validar.ResultadoValidacao result =
                Validar.validarSerial(serial, getChavesPc());
        try {
            salvar();
        } catch ( IOException e ) {
            
        }
        if ( result != Validar.ResultadoValidacao.serialValido ) {
            registrar();
        } else {
            monitorar();
        }
    }
    
    public String getNomeEntidade() {
        return serial.getEntidade();
    }
    
    public int getIdParceiro() {
        return serial.getIdParceiro();
    }
    
    /**
     * gc.set changes only the year, so the expiry becomes the current date and time in 1900.
     * Together with maximum usage, this makes validarTempoUso treat the record as expired; the
     * change is saved at once.
     */
    private void invalidarRegistro() {
        GregorianCalendar gc = new GregorianCalendar();
        gc.set(Calendar.YEAR, 1900);
        serial.setDataExpira(gc.getTime());
        serial.setTempoUso(Long.MAX_VALUE);
        try {
            salvar();
        } catch ( IOException ex ) {
            Logger.getLogger(Registro.class.getName()).log(Level.WARNING,
                    null, ex);
        }
    }
    
    /**
     * Content that cannot be read as a Serial is replaced by a fresh Serial for this system,
     * followed by the dialog and validation when not passive. The database check runs on every
     * path that does not throw, and an IOException is rethrown as a RegistroException carrying its
     * message.
     */
    private void iniciarRegistro() throws RegistroException {
        File f = getFile();
        try {
            randomAccessFile = new RandomAccessFile(f, "rw");
            
            if ( !f.exists() ) {
                if ( f.createNewFile() == false ) {
                    throw new RegistroException("Falha ao criar registro.");
                }
                if ( !passivo )
                    registrar();
            } else {
                try {
                    serial = new Serial(codSistema, randomAccessFile);
                } catch ( Exception ex ) {
                    ex.printStackTrace();
                    serial = new Serial(codSistema);
                    if ( !passivo )
                        registrar();
                }
                if ( !passivo )
                    validarSerial(serial);
            }
            verificarRegistroServidorBd();
        } catch ( IOException ex ) {
            throw new RegistroException("Erro de E/S. " + ex.getMessage());
        }
    }
    
    /**
     * Non-passive registration without parameters.
     */
    public Registro(int codSistema, String nomeSistema,
            int codInternet) throws RegistroException {
        this(codSistema, nomeSistema, codInternet, null, false);
    }
    
    public Registro(int codSistema, String nomeSistema,
            int codInternet, String[] param) throws RegistroException {
        this(codSistema, nomeSistema, codInternet, param, false);
    }
    
    /**
     * Versions below the minimum end the process with System.exit(0) after the user is offered the
     * download page, so the fields are assigned and the record is opened only on a supported JRE.
     */
    public Registro(int codSistema, String nomeSistema,
            int codInternet, String[] param, boolean passivo) throws RegistroException {
        
        this.passivo = passivo;
        
        // versão do Java codificada como (maior << 8) | menor
        Stack pilha = Util.desmembrarStr(".", System.getProperty("java.version"));
        // The last piece is discarded, the next becomes the minor version and the one before it
        // the major; with pieces 1, 6 and 0_45 this gives (1 << 8) | 6 = 262.
        pilha.pop();
        int javaVer = Integer.parseInt((String)pilha.pop());
        int maior = Integer.parseInt((String)pilha.pop());
        maior<<=8;
        javaVer=javaVer|maior;
        
        if ( javaVer < javaMinVer ) {
            if ( Util.confirmado("O JRE instalado não suporta o sistema. A versão deve ser no mínimo 1.6. " +
                    "Deseja efetuar o download agora?") ) {
                Util.abrirURL("http://java.com/pt_BR/download/");
            }
            System.exit(0);
        }
        
        this.codSistema = codSistema;
        this.nomeSistema = nomeSistema;
        this.codInternet = codInternet;
        
        iniciarRegistro();
    }
    
    /**
     * Saves and closes the record file when the object is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        salvar();
        randomAccessFile.close();
        serial=null;
    }
    
}
