/*
 * A JLabel styled as a hyperlink. A mouse listener added at construction turns the text blue with
 * a hand cursor on hover. On exit it restores the remembered color and default cursor, and paint
 * underlines the text while the pointer is over the label. Disabling the label detaches all of its
 * mouse listeners and keeps them so that enabling re-attaches them.
 */
package componente;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JLabel;

public class EddyLinkLabel extends JLabel {

    private String url;

    /**
     * identifica se o 'mouse' está sobre o componente.
     */
    private boolean focused = false;
    final Color COLOR_NORMAL = new Color(51, 51, 51),
            COLOR_HOVER = Color.BLUE,
            COLOR_ACTIVE = COLOR_NORMAL;
    /**
     * Foreground restored when the pointer leaves. Press and click set it to COLOR_ACTIVE, and
     * only the no-argument constructor gives it an initial value.
     */
    Color mouseOutDefault;

    public EddyLinkLabel(String text, String url) {
        super(text);
        addMouseListener();
        this.url = url;
    }

    public EddyLinkLabel() {
        addMouseListener();
        setForeground(COLOR_NORMAL);
        mouseOutDefault = COLOR_NORMAL;
        this.setSize((int) getPreferredSize().getWidth(), (int) getPreferredSize().getHeight());
        setOpaque(true);
    }

    public void setUrl(String url) {
        this.url = url;
        setText("" + this.getText() + "");
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    private Vector mouse_evn = new Vector();

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            for (int i = 0; i < mouse_evn.size(); i++) {
                this.addMouseListener((MouseListener) mouse_evn.get(i));
            }
            mouse_evn.clear();
        } else {

            // Walks from last to first, removing each listener and storing it. Enabling re-adds
            // them in that stored order and then empties the store.
            for (int i = this.getMouseListeners().length - 1; i >= 0; i--) {
                MouseListener ml = this.getMouseListeners()[i];
                mouse_evn.add(ml);
                this.removeMouseListener(ml);
            }
        }

        // The listener list is adjusted before the enabled state itself changes.
        super.setEnabled(enabled);
    }

    @Override
    public void paint(Graphics g) {

        super.paint(g);

        if (focused) {
            // Drawn one pixel above the bottom edge. It ends near the preferred width, so it
            // follows the label's content rather than the component's full width.
            g.drawLine(0, this.getHeight() - 1, (int) this.getPreferredSize().getWidth() - 2, this.getHeight() - 1);
        }
    }

    private void addMouseListener() {
        this.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent me) {
                setForeground(COLOR_ACTIVE);

                mouseOutDefault = COLOR_ACTIVE;
            }

            public void mouseReleased(MouseEvent me) {
            }

            public void mousePressed(MouseEvent me) {
                mouseOutDefault = COLOR_ACTIVE;
            }

            public void mouseEntered(MouseEvent me) {
                setForeground(COLOR_HOVER);
                getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                focused = true;
            }

            public void mouseExited(MouseEvent me) {
                setForeground(mouseOutDefault);
                getCursor();
                setCursor(Cursor.getDefaultCursor());
                focused = false;
            }
        });
    }
}
