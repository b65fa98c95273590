/*
 * Swing panel that shows the applet's buffer_ image, with a preferred size fixed at construction.
 */
package tools.randomer;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

final class ImagePanel extends JPanel {

    private RandomerApplet applet;

    ImagePanel(RandomerApplet a, int width, int height) {
        applet = a;
        setPreferredSize(new Dimension(width, height));
    }

    @Override
    public final void paintComponent(Graphics g) {
        // Drawn unscaled at the top-left; the null observer gets no image-update callbacks.
        g.drawImage(applet.buffer_, 0, 0, null);
    }
}
