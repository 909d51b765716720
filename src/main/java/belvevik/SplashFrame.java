/*
 * Shows an undecorated window sized to an image loaded from the classpath and centred on the
 * screen, and gives it the look of transparency. makeGlass captures the screen area under the
 * window with Robot, and TransRootPane paints that capture first and the image over it, so
 * transparent pixels show the desktop as it was at capture time.
 */
package belvevik;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Tela de inicializacao
 */
public class SplashFrame extends JFrame
{
	
	private Robot robot;
	private ImageIcon icon;
	private BufferedImage bi = null;

	public SplashFrame(String url)
	{
		try
		{
			robot = new Robot();

			icon = new ImageIcon(getClass()
					.getResource(
					url));

			setSize(icon.getIconWidth(), icon.getIconHeight());

			setLayout(new BorderLayout());
			super.setUndecorated(true);

			setContentPane(new TransRootPane());
			setLocationRelativeTo(null);
			// Runs after sizing and centring because the capture rectangle is read from the
			// window's current bounds.
			makeGlass();
		}
		catch (AWTException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	class TransRootPane extends JComponent
	{

		/**
		 * Desenha a captura da tela por baixo e a imagem por cima.
		 */
		public void paint(Graphics g)
		{
			g.drawImage(bi, 0, 0, null);
			super.paint(g);

			g.drawImage(icon.getImage(), 0, 0, null);
		}

	} // transRootPane

	public void makeGlass()
	{
		bi = robot.createScreenCapture(new Rectangle(getLocation().x, getLocation().y,
				getSize().width, getSize().height));
		getContentPane().repaint();
		getRootPane().repaint();
	}

}
