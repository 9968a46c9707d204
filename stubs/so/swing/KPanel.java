/* Stand-in for the host framework: a panel with a background image, colour filter or gradient. */
package so.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class KPanel extends JPanel {
    /** Background image modes: 3 stretches the image over the panel, others draw it at the top left. */
    public static final int SCALED = 3;

    private Icon image;
    private int imageMode;
    private Color filter;
    private GradientPaint gradient;

    public void setBackgroundImage(Icon icon, int mode) {
        image = icon;
        imageMode = mode;
        repaint();
    }

    public void setBackgroundFilter(Color c, boolean enabled) {
        filter = enabled ? c : null;
        repaint();
    }

    public void setBackgroundGradientFilter(int x1, int y1, Color c1, int x2, int y2, Color c2, int mode) {
        gradient = new GradientPaint(x1, y1, c1, x2, y2, c2, mode == 1);
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image instanceof ImageIcon && imageMode == SCALED) {
            g.drawImage(((ImageIcon) image).getImage(), 0, 0, getWidth(), getHeight(), this);
        } else if (image != null) {
            image.paintIcon(this, g, 0, 0);
        }
        Graphics2D g2 = (Graphics2D) g;
        if (gradient != null) {
            g2.setPaint(gradient);
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        if (filter != null) {
            g2.setColor(filter);
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
