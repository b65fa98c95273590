/*
 * Runs RandomerApplet the way its main does on data files written under randomer, then judges what
 * it drew from screen captures, counting horizontal bands of a colour as lines of text. Two tests
 * instead launch examples/AppletHost in a separate JVM and search the whole screen for a colour.
 * After each test every window is disposed and every written file deleted.
 */
package tools.randomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

public class RandomerAppletTest {
	private static final int GRAY = 0xC0C0C0, BLACK = 0;
	private final List<File> written = new ArrayList<>();
	
	/**
	 * The randomer folder must already exist in the working folder. The returned relative path is
	 * what main receives as its argument.
	 */
	private String write(String name, String text) throws Exception {
		File file = new File("randomer", name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		written.add(file);
		return file.getPath();
	}
	
	@After
	public void cleanUp(){
		Gui.closeAll();
		written.forEach(File::delete);
	}
	
	/**
	  * Starts the viewer as its main does, and returns its window.
	  */
	private static JFrame main(String... args) throws Exception {
		RandomerApplet.main(args);
		return Gui.window(JFrame.class, "ランダマー");
	}
	
	private static boolean has(BufferedImage image, int rgb){
		return Gui.bands(image, rgb) > 0;
	}
	
	@Test
	public void windowShowsTheDrawingAndTheCopyrightButton() throws Exception {
		JFrame frame = main(write("view.txt", "BGCOLOR=#ffffcc\nTOPCOLOR=#cc0000\nTOPTITLE=今日\nTITLECOLOR=#8000\nTITLE=果物\nELEMCOLOR=#ff8800\nELEM=みかん\n"));
		// The drawing is checked at the frame's opening width and again at 500 wide. #8000 reads
		// as 0x008000, the green the title is expected in.
		for (int width : new int[]{frame.getWidth(), 500}){
			frame.setSize(width, 400);
			BufferedImage image = Gui.capture(Gui.find(frame, RandomerApplet.class, null));
			assertTrue(has(image, 0xCC0000) && has(image, 0x008000) && has(image, 0xFF8800) && has(image, 0xFFFFCC));
			JButton copyright = Gui.find(frame, JButton.class, "Copyright");
			// Alpha is masked off because bands compares only the low 24 bits.
			assertTrue(has(Gui.capture(copyright), copyright.getForeground().getRGB() & 0xFFFFFF));
		}
	}
	
	@Test
	public void copyrightButtonOpensTheDialogAndOkClosesIt() throws Exception {
		JFrame frame = main(write("view.txt", "TOPTITLE=今日\n"));
		Gui.find(frame, JButton.class, "Copyright").doClick(0);
		JDialog dialog = Gui.window(JDialog.class, "Copyright");
		Gui.find(dialog, JButton.class, "OK").doClick(0);
		assertFalse(dialog.isShowing());
	}
	
	@Test
	public void errorScreenListsTheWarnings() throws Exception {
		// Three of these five lines are malformed, and the gray error screen is expected to show
		// four black bands of text.
		BufferedImage image = Gui.capture(Gui.find(main(write("bad.txt", "FOO=1\nno equals\nCYCLE=x\nTITLE=t\nELEM=e\n")), RandomerApplet.class, null));
		assertTrue(has(image, GRAY));
		assertEquals(4, Gui.bands(image, BLACK));
	}
	
	@Test
	public void noArgumentShowsTheDataFileNotFound() throws Exception {
		BufferedImage image = Gui.capture(Gui.find(main(), RandomerApplet.class, null));
		assertTrue(has(image, GRAY));
		assertEquals(2, Gui.bands(image, BLACK));
	}
	
	@Test
	public void fileWithoutBgColorShowsTopTitleOnTheBackgroundImage() throws Exception {
		// Only pixel (0,0) is 0x336699 and the rest stays black, so finding that colour proves the
		// tile was drawn.
		BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		tile.setRGB(0, 0, 0x336699);
		// Writing an empty tile.png first records it for deletion and yields its path, and ImageIO
		// then overwrites it with the tile.
		ImageIO.write(tile, "png", new File(write("tile.png", "")));
		BufferedImage image = Gui.capture(Gui.find(main(write("nobg.txt", "BACKGROUND=tile.png\nTOPCOLOR=red\nTOPTITLE=今日\n")), RandomerApplet.class, null));
		assertTrue(has(image, 0x336699) && has(image, 0xFF0000));
	}
	
	/**
	  * Runs examples/AppletHost on the data file, and returns where on the screen the colour shows.
	  */
	private Rectangle hostShows(String text, int rgb) throws Exception {
		write("host.txt", text);
		String java = System.getProperty("java.home") + "/bin/java";
		// Java's single-file source mode runs AppletHost.java against target/classes, and the data
		// file is passed by its name host.txt alone.
		Process host = new ProcessBuilder(java, "-cp", "target/classes", "examples/AppletHost.java", "host.txt").inheritIO().start();
		try {
			// Up to 40 full-screen captures are taken, each preceded by waitForIdle and a 500 ms
			// pause. The first matching pixel in row order is returned.
			for (int i = 0; i < 40; ++i){
				BufferedImage image = Gui.capture(null);
				for (int y = 0; y < image.getHeight(); ++y){
					for (int x = 0; x < image.getWidth(); ++x){
						if ((image.getRGB(x, y) & 0xFFFFFF) == rgb){
							return new Rectangle(x, y, 1, 1);
						}
					}
				}
			}
			throw new AssertionError("AppletHost did not show the colour");
		} finally {
			// The host is destroyed and awaited whether or not the colour was found, so no window
			// of it outlives the test.
			host.destroy();
			host.waitFor();
		}
	}
	
	@Test
	public void appletHostShowsTheDataFile() throws Exception {
		Rectangle at = hostShows("TOPCOLOR=#cc0011\nTOPTITLE=今日\n", 0xCC0011);
		// AppletHost's 400 by 400 frame sits at the screen's top left, so the colour must land
		// inside it.
		assertTrue(at.x < 400 && at.y < 400);
	}
	
	@Test
	public void typeFrameOpensItsOwnWindow() throws Exception {
		Rectangle at = hostShows("TYPE=FRAME\nTOPCOLOR=#cc0022\nTOPTITLE=今日\n", 0xCC0022);
		// The host's window lies at the top left; the applet's own window is centred.
		assertTrue(at.x >= 400 || at.y >= 400);
	}
}
