/*
 * Lets GUI tests run code that opens JOptionPane dialogs or calls System.exit. iniciar clears the
 * recorded messages, exits and queued answers. On its first call only, it also installs a
 * SecurityManager that turns exits into Saida and starts a daemon thread that calls responder
 * every 150 ms. responder answers option panes with answers queued by proximaResposta, records
 * their text in mensagens and sets the value on the EDT. The other helpers poll the open windows
 * or search component trees, so a test can wait for a dialog and press its buttons.
 */
package teste;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Responde as caixas de mensagem (JOptionPane) que o código abre, guardando o
 * texto de cada uma, e impede que System.exit encerre a JVM dos testes.
 */
public class Dialogos {

    /**
     * The watcher thread adds to this list while tests read it, so iterate it inside synchronized
     * (mensagens), as esperarMensagem does.
     */
    public static final List<String> mensagens = Collections.synchronizedList(new ArrayList<String>());
    /**
     * This list is not synchronized itself, so every access locks on it; answers are consumed
     * first in, first out by poll.
     */
    private static final LinkedList<Object> respostas = new LinkedList<Object>();
    /**
     * Holds the status of each exit blocked by checkExit, in call order.
     */
    public static final List<Integer> saidas = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Becomes non-null on the first iniciar; later calls only reset state and install nothing
     * again.
     */
    private static Thread vigia;
    /** Caixas de mensagem já vistas abertas: só são respondidas na volta seguinte do vigia. */
    private static final Set<Window> vistos = new HashSet<Window>();

    /** Exceção que substitui o encerramento do programa. */
    public static class Saida extends SecurityException {
        public final int status;

        Saida(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    public static synchronized void iniciar() {
        mensagens.clear();
        saidas.clear();
        synchronized (respostas) {
            respostas.clear();
        }
        if (vigia != null) {
            return;
        }
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            // Because checkPermission is empty, every other operation is allowed and only exits
            // are intercepted.
            @Override
            public void checkExit(int status) {
                // An exit requested through Maven Surefire classes is let through so the runner
                // can still end the JVM; any other caller gets Saida.
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().startsWith("org.apache.maven.surefire")) {
                        return;
                    }
                }
                saidas.add(status);
                // Saida is a SecurityException, so it propagates out of System.exit in the calling
                // thread.
                throw new Saida(status);
            }
        });
        vigia = new Thread() {
            @Override
            public void run() {
                while (true) {
                    // Any Throwable, including an interrupt, is swallowed, and the loop runs for
                    // the life of the JVM.
                    try {
                        sleep(150);
                        responder();
                    } catch (Throwable t) {
                    }
                }
            }
        };
        // As a daemon, the endless loop does not keep the JVM alive after the tests end.
        vigia.setDaemon(true);
        vigia.start();
    }

    /** A próxima caixa de opção recebe esta resposta (por padrão a primeira opção / Sim / Ok). */
    public static void proximaResposta(Object resposta) {
        synchronized (respostas) {
            respostas.add(resposta);
        }
    }

    /**
     * This runs on the watcher thread. A pane is answered only when found open on two consecutive
     * passes: the first pass adds it to vistos, and the next finds it there, removes it and
     * answers it.
     */
    private static void responder() throws Exception {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                final JOptionPane pane = buscar((Container) w, JOptionPane.class);
                // fechado logo que aparece, o show() modal pode não voltar mais
                if (pane != null && !vistos.add(w)) {
                    vistos.remove(w);
                    Object r;
                    synchronized (respostas) {
                        r = respostas.poll();
                    }
                    if (r == null) {
                        // With no queued answer, a pane with custom options gets its first option
                        // and one with standard buttons gets YES_OPTION (0).
                        r = pane.getOptions() != null ? pane.getOptions()[0] : Integer.valueOf(JOptionPane.YES_OPTION);
                    }
                    mensagens.add(String.valueOf(pane.getMessage()));
                    final Object resposta = r;
                    // The watcher blocks until the EDT has set the value before it looks at the
                    // next window.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            pane.setValue(resposta);
                        }
                    });
                }
            }
        }
    }

    /** Espera até que alguma mensagem contenha o texto. */
    public static boolean esperarMensagem(String texto, long ms) throws InterruptedException {
        // This polls every 100 ms until the deadline. A message recorded before the call also
        // counts, since the list is cleared only by iniciar.
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            synchronized (mensagens) {
                for (String m : mensagens) {
                    if (m.contains(texto)) {
                        return true;
                    }
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Primeiro componente da classe dentro do container (busca em profundidade). */
    public static <T> T buscar(Container c, Class<T> classe) {
        List<T> l = buscarTodos(c, classe);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * The search is depth-first, with each parent before its children, so buscar returns the first
     * match in tree order; the container itself is never tested.
     */
    public static <T> List<T> buscarTodos(Container c, Class<T> classe) {
        List<T> saida = new ArrayList<T>();
        for (Component filho : c.getComponents()) {
            if (classe.isInstance(filho)) {
                saida.add(classe.cast(filho));
            }
            if (filho instanceof Container) {
                saida.addAll(buscarTodos((Container) filho, classe));
            }
        }
        return saida;
    }

    /** Botão pelo texto. */
    public static AbstractButton botao(Container c, String texto) {
        for (AbstractButton b : buscarTodos(c, AbstractButton.class)) {
            // Because the comparison calls texto.equals, a button with null text never matches,
            // and the first match in tree order wins.
            if (texto.equals(b.getText())) {
                return b;
            }
        }
        throw new IllegalArgumentException("Botão não encontrado: " + texto);
    }

    /** Janela visível cuja classe é (ou estende) a classe dada. */
    public static <T extends Window> T janela(Class<T> classe, long ms) throws InterruptedException {
        // Returns null when no matching window shows before ms elapses; with ms of zero or less
        // the loop never runs.
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            for (Window w : Window.getWindows()) {
                if (classe.isInstance(w) && w.isShowing()) {
                    return classe.cast(w);
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Diálogo visível que contém um componente da classe. */
    public static JDialog dialogoCom(Class<?> classe, long ms) throws InterruptedException {
        long fim = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fim) {
            for (Window w : Window.getWindows()) {
                // Only the content pane is searched, so components placed in the dialog's other
                // layers are not found.
                if (w instanceof JDialog && w.isShowing() && buscar(((JDialog) w).getContentPane(), classe) != null) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Roda no EDT e espera. */
    public static void noEdt(final Runnable r) throws Exception {
        // Exceptions thrown by r come back wrapped in InvocationTargetException, and calling this
        // from the EDT itself throws an Error.
        SwingUtilities.invokeAndWait(r);
    }
}
