package tools.randomer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloser extends WindowAdapter {

    private MainFrame frame;

    WindowCloser(MainFrame f) {
        frame = f;
    }

    @Override
    public final void windowClosing(WindowEvent we) {
        // Dispose first, so anyone who sees closed as true finds the frame already released.
        frame.dispose();
        frame.closed = true;
    }
}
