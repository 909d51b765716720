/*
 * Menu-style panel with a gray line border that reacts to the mouse: entering shows white text on
 * light gray with a hand cursor, and exiting or releasing restores the background captured at
 * construction. Disabling it moves every mouse listener into a holding list and enabling puts them
 * back, so a disabled panel shows no hover effect.
 */
package componente;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class EddyMenuPanel extends JPanel {

    private String url;
    private boolean focused = false;
    final Color COLOR_NORMAL = new Color(51, 51, 51);
    final Color COLOR_HOVER = Color.LIGHT_GRAY;
    final Color COLOR_ACTIVE = COLOR_NORMAL;
    final Color mouseOutDefault;

    public EddyMenuPanel() {

        addMouseListener();
        setForeground(COLOR_NORMAL);
        Border border = LineBorder.createGrayLineBorder();
        setBorder(border);
        // Read after the border is set but before any hover, so it keeps the default background
        // that exit and release return to.
        mouseOutDefault = getBackground();
        setSize((int) getPreferredSize().getWidth(), (int) getPreferredSize().getHeight());
        setOpaque(true);
    }
    private Vector mouse_evn = new Vector();

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            for (int i = 0; i < mouse_evn.size(); i++) {
                addMouseListener((MouseListener) mouse_evn.get(i));
            }
            mouse_evn.clear();
        } else {
            // Walks from the last listener down, so listeners are stored, and later re-added, in
            // reverse order; a second disable in a row finds none and stores nothing.
            for (int i = getMouseListeners().length - 1; i >= 0; i--) {
                MouseListener ml = getMouseListeners()[i];
                mouse_evn.add(ml);
                removeMouseListener(ml);
            }
        }
        super.setEnabled(enabled);
    }

    private void addMouseListener() {
        addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent me) {
                // A click sets the text back to the normal dark gray, since COLOR_ACTIVE equals
                // COLOR_NORMAL.
                setForeground(COLOR_ACTIVE);
            }

            @Override
            public void mouseReleased(MouseEvent me) {
                setBackground(mouseOutDefault);

            }

            @Override
            public void mousePressed(MouseEvent me) {
            }

            @Override
            public void mouseEntered(MouseEvent me) {
                setForeground(Color.WHITE);
                setBackground(COLOR_HOVER);
                Cursor cursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                focused = true;
            }

            @Override
            public void mouseExited(MouseEvent me) {
                setForeground(Color.DARK_GRAY);
                setBackground(mouseOutDefault);
                Cursor cursor = getCursor();
                setCursor(Cursor.getDefaultCursor());
                focused = false;
            }
        });
    }
}
