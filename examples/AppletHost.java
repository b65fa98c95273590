import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;

import tools.randomer.RandomerApplet;

/**
  *
  * Does a web browser's part for RandomerApplet: hands it an AppletStub whose DATA_FILE is the
  * first argument and whose document base is the current folder, then calls init() and start().
  * Run from the repo root: java -cp randomer.jar examples/AppletHost.java sample.txt
  *
  */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub {
	private final String dataFile;
	
	AppletHost(String dataFile){
		this.dataFile = dataFile;
	}
	
	public static void main(String[] args){
		RandomerApplet applet = new RandomerApplet();
		applet.setStub(new AppletHost(args[0]));
		applet.init();
		applet.start();
		JFrame frame = new JFrame("AppletHost");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(400, 400);
		frame.setVisible(true);
	}
	
	@Override
	public boolean isActive(){
		return true;
	}
	
	@Override
	public URL getDocumentBase(){
		try {
			return new File("").getAbsoluteFile().toURI().toURL();
		} catch (Exception e){
			return null;
		}
	}
	
	@Override
	public URL getCodeBase(){
		return getDocumentBase();
	}
	
	@Override
	public String getParameter(String name){
		return name.equals("DATA_FILE") ? dataFile : null;
	}
	
	@Override
	public AppletContext getAppletContext(){
		return null;
	}
	
	@Override
	public void appletResize(int width, int height){
	}
}
