/*
 * AWT frame whose closed flag, set by WindowCloser, getClosed reports.
 */
package tools.randomer;

import java.awt.Frame;

final class PreviewFrame extends Frame {

    boolean closed;

    PreviewFrame() {
        addWindowListener(new WindowCloser(this));
    }

    final boolean getClosed() {
        return closed;
    }
}
