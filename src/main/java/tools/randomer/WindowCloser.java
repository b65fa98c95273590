/*
 * Window listener that, on a close request, disposes its PreviewFrame and sets its closed flag so
 * getClosed returns true.
 */
package tools.randomer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloser extends WindowAdapter {

    private PreviewFrame frame;

    WindowCloser(PreviewFrame f) {
        frame = f;
    }

    @Override
    public final void windowClosing(WindowEvent we) {
        frame.dispose();
        frame.closed = true;
    }
}
