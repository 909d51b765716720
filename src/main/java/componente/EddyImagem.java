package componente;

import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Funcionalidades:
 * Image armazenado como byte e não em 'Image'.
 */
public class EddyImagem extends JPanel {

    //Criado a partir dos bytes com Toolkit.getDefaultToolkit().createImage(byte[]).
    private ImageIcon icone;
    /**
     * Stored as given, not copied. setImageIcon does not update it, so it may not match the icon
     * shown.
     */
    private byte[] bytes;
    private boolean esticar = true, centralizar;

    /**
     * Define a imagem como bytes.
     * @param img Imagem como bytes
     */
    public void setImageBytes(byte[] img) {
        bytes = img;

        // null clears both the bytes and the icon.
        if (img != null) {
            icone = new ImageIcon();
            icone.setImage(Toolkit.getDefaultToolkit().createImage(img));
        } else {
            icone = null;
        }
    }

    public byte[] getImageBytes() {
        return bytes;
    }

    public ImageIcon getImageIcon() {
        return icone;
    }

    public void setImageIcon(ImageIcon icone) {
        this.icone = icone;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        if (icone != null) {
            // Stretching wins over centering when both are set.
            if (esticar) {
                // Drawing on a created copy and disposing it leaves the state of g untouched.
                Graphics co = getComponentGraphics(g).create();
                co.drawImage(icone.getImage(), 0, 0, this.getWidth(), this.getHeight(), icone.getImageObserver());
                co.dispose();
            } else if (centralizar) {
                // E.g. width 200 and image 50 gives x = 100 - 25 = 75. An image larger than the
                // panel gets a negative offset and is cropped on both sides.
                int x = (getWidth() / 2) - (icone.getIconWidth() / 2),
                        y = (getHeight() / 2) - (icone.getIconHeight() / 2);
                Graphics co = getComponentGraphics(g).create();
                co.drawImage(icone.getImage(), x, y, icone.getIconWidth(), icone.getIconHeight(), icone.getImageObserver());
                co.dispose();
            } else {
                int x = 0, y = 0;
            }
        }
    }

    /**
     * @return Se true, 'esticará' a imagem para ocupar todo o componente.
     */
    public boolean isEsticar() {
        return esticar;
    }

    /**
     *
     * @param esticar Se true, 'esticará' a imagem para ocupar todo o componente.
     */
    public void setEsticar(boolean esticar) {
        this.esticar = esticar;
    }

    /**
     * @return Se esticar igual a false e centralizar igual a true,
     * centraliza a imagem no centro do componente.
     */
    public boolean isCentralizar() {
        return centralizar;
    }

    /**
     * @param centralizar Se esticar igual a false e centralizar igual a true,
     * centraliza a imagem no centro do componente.
     */
    public void setCentralizar(boolean centralizar) {
        this.centralizar = centralizar;
    }
}
