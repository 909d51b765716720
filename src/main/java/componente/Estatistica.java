/*
 * Records a usage entry (system id, module, date) in USUARIO_ESTATISTICA on a minimum-priority
 * background thread, using a fresh transaction from Acesso and then committing. The row id is the
 * table's highest id plus one, or 1 when the table is empty.
 */
package componente;

import java.sql.Connection;
import java.util.Date;

public class Estatistica {

	private String id_aplicativo;
	private String modulo;
	private Date data;
	private Acesso acesso;

	public Estatistica(Acesso acesso) {
		this.setAcesso(acesso);
	}

	public String getId_aplicativo() {
		return id_aplicativo;
	}

	public void setId_aplicativo(String id_aplicativo) {
		this.id_aplicativo = id_aplicativo;
	}

	public String getModulo() {
		return modulo;
	}

	public void setModulo(String modulo) {
		this.modulo = modulo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Acesso getAcesso() {
		return acesso;
	}

	public void setAcesso(Acesso acesso) {
		this.acesso = acesso;
	}

	public void gerarEstatistica() {
		ThreadGerarEstatistica thread = new ThreadGerarEstatistica();
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	public void gerarEstatistica(String id_aplicativo, String modulo, Date data) {

		this.setId_aplicativo(id_aplicativo);
		this.setModulo(modulo);
		this.setData(data);

		gerarEstatistica();
	}

	private class ThreadGerarEstatistica extends Thread {
		/**
		 * Built when the thread object is created, from the outer fields at that moment, so setter
		 * calls after gerarEstatistica do not change an entry already started.
		 */
		private String sql = "insert into USUARIO_ESTATISTICA (ID_ESTATISTICA, SISTEMA, MODULO, DATA)" + " values ((select coalesce(max(ID_ESTATISTICA), 0) + 1 from USUARIO_ESTATISTICA), " + Util.quotarStr(id_aplicativo) + ", " + Util.quotarStr(modulo) + ", " + Util.parseSqlDate(data) + ")";
		@Override
		public void run() {
			Connection transacao = acesso.novaTransacao();
			try {
				// The class-wide lock makes each insert commit before another thread in this JVM
				// reads the max, so two threads do not pick the same id.
				synchronized (Estatistica.class) {
					transacao.createStatement().executeUpdate(sql);
					transacao.commit();
				}
			} catch (Exception e) {
				// Thrown in the background thread, so the caller of gerarEstatistica never sees
				// it.
				throw new RuntimeException(e);
			} finally {
				try {
					transacao.close();
					this.interrupt();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
