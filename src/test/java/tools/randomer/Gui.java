package tools.randomer;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;

/**
  * Finds, captures and closes the windows that the tests open under a display.
  */
final class Gui {
	private static Robot robot;
	
	static <T extends Component> T find(Container root, Class<T> type, String text){
		for (Component c : root.getComponents()){
			if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))){
				return type.cast(c);
			}
			T found = c instanceof Container ? find((Container) c, type, text) : null;
			if (found != null){
				return found;
			}
		}
		return null;
	}
	
	/**
	  * Waits for a showing window of the given type and title (any title when null).
	  */
	static <T extends Window> T window(Class<T> type, String title) throws InterruptedException {
		for (int i = 0; i < 100; ++i){
			for (Window w : Window.getWindows()){
				String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
				if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(t))){
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " " + title + " did not show");
	}
	
	/**
	  * Captures the component, or the whole screen when it is null, once the events have settled.
	  */
	static BufferedImage capture(Component c) throws AWTException, InterruptedException {
		if (robot == null){
			robot = new Robot();
		}
		robot.waitForIdle();
		Thread.sleep(500);
		return robot.createScreenCapture(c == null ? new Rectangle(Toolkit.getDefaultToolkit().getScreenSize())
				: new Rectangle(c.getLocationOnScreen(), c.getSize()));
	}
	
	/**
	  * Number of bands of rows, one a line of text, that hold the colour.
	  */
	static int bands(BufferedImage image, int rgb){
		int count = 0;
		boolean before = false;
		for (int y = 0; y < image.getHeight(); ++y){
			boolean found = false;
			for (int x = 0; x < image.getWidth() && !found; ++x){
				found = (image.getRGB(x, y) & 0xFFFFFF) == rgb;
			}
			count += found && !before ? 1 : 0;
			before = found;
		}
		return count;
	}
	
	static void closeAll(){
		for (Window w : Window.getWindows()){
			w.dispose();
		}
	}
}
