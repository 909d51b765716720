/*
 * Extends the standard file chooser so that it installs only a look-and-feel delegate that is both
 * a DirectoryChooserUI and a FileChooserUI; the constructors just pass their arguments to
 * JFileChooser.
 */
package componente;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.FileChooserUI;

public class JDirectoryChooser extends JFileChooser {

    public JDirectoryChooser() {
    }

    public JDirectoryChooser(File currentDirectory) {
        super(currentDirectory);
    }

    public JDirectoryChooser(File currentDirectory, FileSystemView fsv) {
        super(currentDirectory, fsv);
    }

    public JDirectoryChooser(FileSystemView fsv) {
        super(fsv);
    }

    public JDirectoryChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    public JDirectoryChooser(String currentDirectoryPath, FileSystemView fsv) {
        super(currentDirectoryPath, fsv);
    }

    @Override
    public void setUI(ComponentUI ui) {
        // Any other delegate, such as the one UIManager supplies when JFileChooser's constructor
        // calls updateUI, is replaced by a new WindowsDirectoryChooserUI, which passes back
        // through this same check.
        if(ui instanceof DirectoryChooserUI && ui instanceof FileChooserUI){
            super.setUI(ui);
        }else{
            setUI(new WindowsDirectoryChooserUI(this));
        }
    }    
    
    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        return super.createDialog(parent);
    }
    
    
    
}
