/*
 * Paints a vertical gradient from blue to white, then three translucent white wave shapes whose
 * control points follow the system clock, so each repaint draws them at a new point of a
 * ten-second cycle. The panel starts no timer itself; the waves only move when something repaints
 * it periodically.
 */
package componente;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

/**
 * Painel de fundo com curvas animadas: cada repaint desenha as curvas na
 * posição do instante atual, de modo que repaints periódicos as movimentam.
 */
public class CurvesPanel extends JPanel {

    private Color corInicio = new Color(0x3C, 0x6E, 0xB4);
    private Color corFim = new Color(0xFF, 0xFF, 0xFF);

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy of the Graphics so the antialiasing hint and paint do not leak to other
        // painting; the copy is released at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        int w = getWidth();
        int h = getHeight();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setPaint(new GradientPaint(0, 0, corInicio, 0, h, corFim));
        g2.fillRect(0, 0, w, h);

        // Maps the time within a ten-second cycle onto 0 to 2π; for example, 2500 ms into the
        // cycle gives 0.25 × 2π = π/2.
        double fase = (System.currentTimeMillis() % 10000) / 10000.0 * 2 * Math.PI;
        for (int i = 0; i < 3; i++) {
            // Each curve is offset by 2.1 radians, which keeps the three waves out of step with
            // one another.
            double f = fase + i * 2.1;
            GeneralPath curva = new GeneralPath();
            curva.moveTo(0, h * (0.55 + 0.15 * Math.sin(f)));
            curva.curveTo(w / 3f, (float) (h * (0.35 + 0.2 * Math.cos(f))),
                    2 * w / 3f, (float) (h * (0.75 + 0.2 * Math.sin(f * 1.3))),
                    w, (float) (h * (0.5 + 0.15 * Math.cos(f))));
            // Closing the path along the right, bottom and left edges makes the fill cover the
            // whole area below the curve.
            curva.lineTo(w, h);
            curva.lineTo(0, h);
            curva.closePath();
            // Alpha 40 out of 255 lets overlapping shapes build up, so the areas under more curves
            // are lighter.
            g2.setColor(new Color(255, 255, 255, 40));
            g2.fill(curva);
        }
        g2.dispose();
    }
}
