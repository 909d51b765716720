/*
 * Base dialog, modal or modeless, that binds F1 to F12 and Enter, pressed without modifiers, to
 * protected hook methods that do nothing until a subclass overrides them. Every constructor
 * installs the bindings on the dialog's root pane after the superclass has built it. Each key maps
 * through a string name to an AbstractAction field whose actionPerformed calls the matching hook
 * on this dialog. Bindings go into all three root-pane input maps, so a key fires whether focus is
 * on the root pane, on a component inside it, or elsewhere in the window.
 */
package componente;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class HotkeyDialog extends JDialog {

    /**
     * A null parent makes Swing give the dialog its shared hidden frame as owner.
     */
    public HotkeyDialog(Frame parent, boolean modal) {
        super(parent, modal);
        configurarAtalhos();
    }

    /**
     * JDialog(Window) creates a modeless dialog, so modality is applied afterwards with setModal;
     * true gives the default application-wide modal type.
     */
    public HotkeyDialog(Window parent, boolean modal) {
        super(parent);
        setModal(modal);
        configurarAtalhos();
    }

    /**
     * Takes the modal flag first and the owner dialog second, the reverse of the other
     * constructors, so callers must pass arguments in this order.
     */
    public HotkeyDialog(boolean modal, Dialog parent) {
        super(parent, modal);
        configurarAtalhos();
    }

    /**
     * Delegates with a null Frame owner and modal set to true.
     */
    public HotkeyDialog() {
        this((Frame) null, true);
    }

    /**
     * Called on the event dispatch thread when Enter is pressed in this dialog and no focused
     * component consumed it first; empty by default, so a subclass overrides it to act.
     */
    protected void eventoEnter() {

    }

    /**
     * F1 hook; like the other function-key hooks below, it runs only through the bindings
     * installed by configurarAtalhos and does nothing unless overridden.
     */
    protected void eventoF1() {

    }

    protected void eventoF2() {

    }

    protected void eventoF3() {

    }

    protected void eventoF4() {

    }

    protected void eventoF5() {

    }

    protected void eventoF6() {

    }

    protected void eventoF7() {

    }

    protected void eventoF8() {

    }

    protected void eventoF9() {

    }

    protected void eventoF10() {

    }

    protected void eventoF11() {

    }

    /**
     * Last hook; overriding any of these in a subclass changes that key's behaviour without
     * touching the bindings, because the actions call them virtually.
     */
    protected void eventoF12() {

    }

    /**
     * Passing null centres the dialog on the screen using its current size, so call it after pack
     * or setSize.
     */
    public void centralizar() {
        this.setLocationRelativeTo(null);
    }
    /**
     * Action instances come from field initialisers, which run before any constructor body, so
     * they are non-null when configurarAtalhos registers them; one instance per key serves all
     * three input maps through the action map.
     */
    private EventoF1 evF1 = new EventoF1();
    private EventoF2 evF2 = new EventoF2();
    private EventoF3 evF3 = new EventoF3();
    private EventoF4 evF4 = new EventoF4();
    private EventoF5 evF5 = new EventoF5();
    private EventoF6 evF6 = new EventoF6();
    private EventoF7 evF7 = new EventoF7();
    private EventoF8 evF8 = new EventoF8();
    private EventoF9 evF9 = new EventoF9();
    private EventoF10 evF10 = new EventoF10();
    private EventoF11 evF11 = new EventoF11();
    private EventoF12 evF12 = new EventoF12();
    private EventoENTER evENTER = new EventoENTER();

    /**
     * Non-static inner class, so actionPerformed reaches the enclosing dialog's hook; the
     * ActionEvent is not passed on, so hooks receive no event details.
     */
    private class EventoF3 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF3();
        }
    }

    private class EventoF1 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF1();
        }
    }

    private class EventoF2 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF2();
        }
    }

    private class EventoF4 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF4();
        }
    }

    private class EventoF5 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF5();
        }
    }

    private class EventoF6 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF6();
        }
    }

    private class EventoF7 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF7();
        }
    }

    private class EventoF8 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF8();
        }
    }

    private class EventoF9 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF9();
        }
    }

    private class EventoF10 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF10();
        }
    }

    private class EventoF11 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF11();
        }
    }

    private class EventoF12 extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoF12();
        }
    }

    private class EventoENTER extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            eventoEnter();
        }
    }

    /**
     * Builds each binding in two steps: the key stroke goes into an input map under a string name,
     * then the action map resolves that name to an action, so the name must match exactly in both
     * calls. KeyStroke.getKeyStroke(code, 0) describes a plain key press, so Shift, Ctrl or Alt
     * variants and key releases are not bound.
     */
    private void configurarAtalhos() {
        // WHEN_IN_FOCUSED_WINDOW is checked last, after the focused component and its ancestors;
        // the first matching map consumes the press, so the action runs once, not once per map.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
        // WHEN_FOCUSED applies only while the root pane itself holds focus.
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT serves focused descendants. Example: F1 in a text
        // field with no F1 binding of its own reaches this map, yields name "F1", then evF1, and
        // so eventoF1().
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
        this.getRootPane().getActionMap().put("F1", evF1);

        // The same three-map pattern repeats for F2 through F12; each put replaces any earlier
        // entry for that key stroke in the same map.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "F2");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "F2");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "F2");
        this.getRootPane().getActionMap().put("F2", evF2);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "F3");
        this.getRootPane().getActionMap().put("F3", evF3);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "F4");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "F4");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), "F4");
        this.getRootPane().getActionMap().put("F4", evF4);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "F5");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "F5");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "F5");
        this.getRootPane().getActionMap().put("F5", evF5);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "F6");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "F6");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "F6");
        this.getRootPane().getActionMap().put("F6", evF6);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "F7");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "F7");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "F7");
        this.getRootPane().getActionMap().put("F7", evF7);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "F8");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "F8");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "F8");
        this.getRootPane().getActionMap().put("F8", evF8);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), "F9");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), "F9");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), "F9");
        this.getRootPane().getActionMap().put("F9", evF9);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "F10");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "F10");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), "F10");
        this.getRootPane().getActionMap().put("F10", evF10);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), "F11");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), "F11");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0), "F11");
        this.getRootPane().getActionMap().put("F11", evF11);

        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "F12");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "F12");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "F12");
        this.getRootPane().getActionMap().put("F12", evF12);

        // Entries in the root pane's own maps take precedence over Enter entries the look and feel
        // keeps in their parent maps, but a focused component that binds Enter itself still
        // handles it before these maps are consulted.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
        this.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER");
        this.getRootPane().getActionMap().put("ENTER", evENTER);
    }
}
