/*
 * Feeds UTF-8 text through DataParser.parse and checks the flat entries array, the top title and
 * the warnings. Entries come in groups of four for each title that has an element: title colour,
 * title, element colour and one element.
 */
package tools.randomer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class DataParserTest {
	private static DataParser parse(String text) throws IOException {
		DataParser parser = new DataParser();
		parser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		return parser;
	}
	
	@Test
	public void readsEachTitleWithOneOfItsElements() throws IOException {
		// Keys match regardless of case and of leading spaces or tabs, so \tTitleColor=#8000 still
		// sets a colour. 空 has no ELEM and yields no entries, yet the blue set after it shows up
		// as 色's colour.
		String text = "# comment\nSEED=5\nTOPTITLE=今日\n\tTitleColor=#8000\nTITLE=果物\nSHOWCYCLE=y\nCYCLE=day\n"
				+ "  ELEMCOLOR=red\n  ELEM=りんご\n  ELEM=いちご\nTITLE=空\nTITLECOLOR=blue\nTITLE=色\nSHOWCYCLE=n\nCYCLE=Each\nELEMCOLOR=#ff8800\nELEM=赤\n";
		DataParser parser = parse(text);
		String[] entries = parser.getEntries();
		assertEquals("今日", parser.getTopTitle());
		assertEquals(8, entries.length);
		assertEquals("8000", entries[0]);
		// SHOWCYCLE=y appends the cycle's label to the title, while 色 has SHOWCYCLE=n and stays
		// bare.
		assertEquals("果物（日替わり）", entries[1]);
		// A colour name becomes upper-case hex (red gives FF0000), while a # value is kept as
		// written minus the #, so #8000 gives 8000.
		assertEquals("FF0000", entries[2]);
		assertTrue(entries[3], Arrays.asList("りんご", "いちご").contains(entries[3]));
		assertArrayEquals(new String[]{"0000FF", "色", "ff8800", "赤"}, Arrays.copyOfRange(entries, 4, 8));
		assertEquals(0, parser.getWarnings().length);
		// The day's pick is the same one for every reader with the same SEED.
		assertEquals(entries[3], parse(text).getEntries()[3]);
	}
	
	@Test
	public void warnsOfLinesItCannotRead() throws IOException {
		DataParser parser = parse("FOO=1\nno equals\nCYCLE=fortnight\nSHOWCYCLE=maybe\nELEMCOLOR=#xyz\nTOPCOLOR=brown\nSEED=abc\nTITLE=t\nELEM=e\n");
		// Each bad line gives one warning, prefixed by its line, and is otherwise skipped.
		assertArrayEquals(new String[]{"line1: FOOはコマンドではありません。", "line2: コマンドが見つかりません。",
				"line3: CYCLE の値が無効です。", "line4: SHOWCYCLE の値が無効です。", "line5: ELEMCOLOR の値が無効です。",
				"line6: TOPCOLOR の値が無効です。", "line7: SEED の値が無効です。"}, parser.getWarnings());
		// The closing TITLE and ELEM still parse, so a warning does not stop parsing, and with no
		// valid colour both default to 000000.
		assertArrayEquals(new String[]{"000000", "t", "000000", "e"}, parser.getEntries());
	}
}
