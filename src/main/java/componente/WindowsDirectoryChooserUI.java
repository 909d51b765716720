package componente;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * Interface de usuário do JDirectoryChooser: o seletor de arquivos do Swing
 * em que só se escolhem diretórios.
 */
public class WindowsDirectoryChooserUI extends MetalFileChooserUI implements DirectoryChooserUI {

    public WindowsDirectoryChooserUI(JDirectoryChooser chooser) {
        super(chooser);
    }

    /**
     * Directory-only mode is set before the Metal UI installs, so the UI is built for that mode
     * from the start.
     */
    @Override
    public void installUI(JComponent c) {
        ((JFileChooser) c).setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        super.installUI(c);
    }
}
