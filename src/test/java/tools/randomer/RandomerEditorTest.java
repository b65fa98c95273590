/*
 * Drives RandomerEditor as a user would. Each test starts it through main, reaches its private
 * Swing fields by reflection to type into them, clicks buttons by their text, then reads back the
 * files the editor wrote. A file chooser is answered from a second thread that the test joins
 * after the click. After each test all windows are disposed and every file in NAMES is deleted.
 */
package tools.randomer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RandomerEditorTest {
	/**
	 * These are the files a test may write, relative to the working folder: data files and the gif
	 * go under randomer, scripts beside it. Deleting an absent one does nothing.
	 */
	private static final String[] NAMES = {"randomer/editortest_a.txt", "randomer/editortest_b.txt", "editortest_a.sh",
			"editortest_a.bat", "editortest_b.sh", "editortest_b.bat", "randomer/editortest.gif"};
	private RandomerEditor editor;
	
	@Before
	public void start() throws Exception {
		RandomerEditor.main(new String[0]);
		editor = Gui.window(RandomerEditor.class, null);
	}
	
	@After
	public void cleanUp(){
		Gui.closeAll();
		for (String name : NAMES){
			new File(name).delete();
		}
	}
	
	/**
	  * The editor's own form field of that name, as the user sees it.
	  */
	@SuppressWarnings("unchecked")
	private <T> T form(String name) throws Exception {
		// getDeclaredField sees only fields declared by RandomerEditor itself, so a renamed or
		// inherited field fails with NoSuchFieldException.
		Field field = RandomerEditor.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(editor);
	}
	
	private void click(String text){
		Gui.find(editor, JButton.class, text).doClick(0);
	}
	
	private static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8);
	}
	
	/**
	  * Types the section into the form and clicks ↓登録; each element is its text and its colour.
	  */
	private void register(String title, Color color, int cycle, boolean showCycle, Object... elements) throws Exception {
		JTextField[] fields = form("elementFields");
		JButton[] colors = form("elementColorButtons");
		((JTextField) form("sectionTitleField")).setText(title);
		((JButton) form("sectionColorButton")).setBackground(color);
		((JComboBox<?>) form("cycleBox")).setSelectedIndex(cycle);
		((JCheckBox) form("showCycleBox")).setSelected(showCycle);
		// elements must hold text and colour pairs, and row i takes the pair starting at index i,
		// so two pairs fill rows 0 and 2.
		for (int i = 0; i < elements.length; i += 2){
			// Every other row is left blank.
			fields[i].setText((String) elements[i]);
			colors[i].setBackground((Color) elements[i + 1]);
		}
		click("↓登録");
	}
	
	private void save(String name) throws Exception {
		((JTextField) form("fileNameField")).setText(name);
		click("ファイル保存");
	}
	
	/**
	  * Clicks the button, and in the file chooser that it opens checks the chooser and picks the file.
	  */
	private void choose(String button, File file, Consumer<JFileChooser> check) throws Exception {
		Thread user = new Thread(() -> {
			try {
				JFileChooser chooser = Gui.find(Gui.window(JDialog.class, null), JFileChooser.class, null);
				SwingUtilities.invokeAndWait(() -> {
					check.accept(chooser);
					chooser.setSelectedFile(file);
					chooser.approveSelection();
				});
			} catch (Exception e){
				throw new RuntimeException(e);
			}
		});
		user.start();
		click(button);
		user.join();
	}
	
	private Object[] listed() throws Exception {
		return ((DefaultListModel<?>) form("sectionListModel")).toArray();
	}
	
	@Test
	public void savesDataFileScriptsAndTagsAndShowsThePreview() throws Exception {
		JTextArea html = form("htmlArea");
		JButton test = form("testButton");
		((JTextField) form("titleField")).setText("今日");
		((JButton) form("topColorButton")).setBackground(new Color(0xCC0000));
		register("果物", Color.BLUE, 0, false, "みかん", new Color(0xFF8800));
		// An empty file name must write nothing: the folder's entry count, the empty tag area and
		// the disabled test button all stay as they were.
		int files = new File("randomer").list().length;
		save("");
		assertEquals(files, new File("randomer").list().length);
		assertEquals("", html.getText());
		assertFalse(test.isEnabled());
		save("editortest_a.txt");
		String data = read("randomer/editortest_a.txt");
		// Colours are written as lower-case hex after #, and ELEM lines are indented by two
		// spaces.
		assertTrue(data, data.contains("TOPCOLOR=#cc0000\nTOPTITLE=今日\n") && data.contains("ELEMCOLOR=#ff8800\n  ELEM=みかん\n"));
		// Saving also writes a .sh and a .bat script in the working folder that open the data
		// file, plus a script tag naming it.
		assertTrue(read("editortest_a.sh").contains("java -jar randomer.jar randomer/editortest_a.txt"));
		assertTrue(read("editortest_a.bat").contains("randomer.exe randomer/editortest_a.txt"));
		assertTrue(html.getText().contains("<script type=\"text/javascript\" src=\"randomer/randomer_view.js\">editortest_a.txt</script>"));
		assertTrue(test.isEnabled());
		for (int i = 0; i < 2; ++i){
			test.doClick(0);
			PreviewFrame preview = Gui.window(PreviewFrame.class, null);
			assertTrue(Gui.bands(Gui.capture(preview), 0xCC0000) > 0);
			// The close event goes to the WindowCloser that PreviewFrame registers, and the frame
			// must stop showing at once.
			preview.dispatchEvent(new WindowEvent(preview, WindowEvent.WINDOW_CLOSING));
			assertFalse(preview.isShowing());
		}
		((JTabbedPane) Gui.find(editor, JTabbedPane.class, null)).setSelectedIndex(1);
		assertEquals("", html.getText());
		assertFalse(test.isEnabled());
	}
	
	@Test
	public void openedFileSavesAgainTheSameAndRewritesWithItsColours() throws Exception {
		register("果物", new Color(0x8000), 4, true, "みかん", new Color(0xFF8800), "メロン", new Color(0x8000));
		register("色", Color.RED, 7, false, "赤", Color.BLACK);
		save("editortest_a.txt");
		choose("前に作成したファイルを修正", new File("randomer/editortest_a.txt"), chooser -> {});
		assertArrayEquals(new Object[]{"果物", "色"}, listed());
		JList<?> list = form("sectionList");
		// Loading 色 and then 果物 shows that each ↑書き直し replaces the whole form.
		list.setSelectedIndex(1);
		click("↑書き直し");
		list.setSelectedIndex(0);
		click("↑書き直し");
		JTextField[] fields = form("elementFields");
		JButton[] colors = form("elementColorButtons");
		assertEquals("果物", ((JTextField) form("sectionTitleField")).getText());
		assertEquals(new Color(0x8000), ((JButton) form("sectionColorButton")).getBackground());
		assertEquals(4, ((JComboBox<?>) form("cycleBox")).getSelectedIndex());
		// The reloaded elements come back in rows 0 and 1, so the blank row between them was
		// dropped.
		assertEquals(Arrays.asList("みかん", "メロン"), Arrays.asList(fields[0].getText(), fields[1].getText()));
		assertEquals(Arrays.asList(new Color(0xFF8800), new Color(0x8000)), Arrays.asList(colors[0].getBackground(), colors[1].getBackground()));
		click("↓登録");
		register("色", Color.RED, 7, false, "赤", Color.BLACK);
		save("editortest_b.txt");
		// The second file must equal the first, so re-registering the loaded sections reproduces
		// the same data.
		assertEquals(read("randomer/editortest_a.txt"), read("randomer/editortest_b.txt"));
	}
	
	@Test
	public void registerSwapAndDeleteKeepTheListAndTheSectionsInStep() throws Exception {
		click("↓登録");
		assertEquals(0, listed().length);
		register("一", Color.BLACK, 0, false, "a", Color.BLACK);
		register("二", Color.BLACK, 0, false, "b", Color.BLACK);
		register("三", Color.BLACK, 0, false, "c", Color.BLACK);
		JList<?> list = form("sectionList");
		// Selecting two rows swaps them: [一, 二, 三] with rows 0 and 2 chosen becomes [三, 二, 一].
		list.setSelectedIndices(new int[]{0, 2});
		click("見出し順入れ替え");
		assertArrayEquals(new Object[]{"三", "二", "一"}, listed());
		list.setSelectedIndices(new int[]{0, 1});
		// Deleting rows 0 and 1 removes 三 and 二 along with their elements.
		click("要素ごと見出しを削除");
		assertArrayEquals(new Object[]{"一"}, listed());
		save("editortest_a.txt");
		// Combo index 0 and an unchecked box save as CYCLE=each and SHOWCYCLE=n, and black is
		// written in its shortest form #0.
		assertTrue(read("randomer/editortest_a.txt").contains("TITLE=一\nSHOWCYCLE=n\nCYCLE=each\n  ELEMCOLOR=#0\n  ELEM=a\n"));
		assertFalse(read("randomer/editortest_a.txt").contains("TITLE=三"));
	}
	
	@Test
	public void unifyGivesEveryElementTheColourOfTheChosenRow() throws Exception {
		JButton[] colors = form("elementColorButtons");
		// Row 1 is itself the source, and every row, blank ones included, takes its colour.
		colors[1].setBackground(Color.GREEN);
		((JComboBox<?>) form("unifyIndexBox")).setSelectedIndex(1);
		click("番と同じに統一");
		assertTrue(Arrays.stream(colors).allMatch(button -> button.getBackground().equals(Color.GREEN)));
	}
	
	@Test
	public void backgroundImageIsChosenFromJpgAndGifFiles() throws Exception {
		File image = new File("randomer/editortest.gif");
		image.createNewFile();
		choose("ファイル選択", image, chooser -> {
			// The filter ignores the case of the extension and rejects .gif, a name that is only
			// an extension.
			assertTrue(chooser.accept(new File("a.JPG")) && chooser.accept(new File("b.gif")));
			assertFalse(chooser.accept(new File("c.png")) || chooser.accept(new File(".gif")));
		});
		assertEquals("editortest.gif", ((JTextField) form("bgImageField")).getText());
	}
}
