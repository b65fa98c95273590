/*
 * On window closing, disposes only the applet's frame_ without clearing the field, so the applet's
 * paint never opens another one.
 */
package tools.randomer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class FrameCloseListener extends WindowAdapter {
	private RandomerApplet applet;
	
	FrameCloseListener(RandomerApplet applet){
		this.applet = applet;
	}
	
	@Override
	public final void windowClosing(WindowEvent e){
		this.applet.frame_.dispose();
	}
}
