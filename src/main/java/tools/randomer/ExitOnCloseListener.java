/*
 * On window closing, disposes the frame passed to the constructor and then ends the whole process
 * with exit status zero.
 */
package tools.randomer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class ExitOnCloseListener extends WindowAdapter {
	private JFrame frame;
	
	ExitOnCloseListener(JFrame frame){
		this.frame = frame;
	}
	
	@Override
	public final void windowClosing(WindowEvent e){
		this.frame.dispose();
		System.exit(0);
	}
}
