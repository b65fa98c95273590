package tools.randomer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
  *
  * Parses data file, and extract entries.
  *
  */
public final class DataParser {
	private String type;
	private String topTitle;
	private String topColor;
	private String bgColor;
	private String background;
	private String[] entries;
	private String[] warnings;
	private int rollCount;
	private Date startTime;
	private Calendar calendar;
	
	/**
	  * Constructor.
	  */
	public DataParser(){
		this.startTime = new Date();
		this.calendar = Calendar.getInstance();
		this.rollCount = 1;
	}
	
	/**
	  *
	  * Read inputStream and Extract entries.
	  *
	  * @param inputStream InputStream expected to read from.
	  * @exception IOException If it failed to read inputStream.
	  */
	public final void parse(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
		
		int lineCounter = 0;
		String line;
		long seed = 0;
		String[] command = new String[2];
		String title = null;
		String elemColorString = "000000";
		String titleColorString = "000000";
		String entryTitleColorString = "000000";
		int cycle = 0;
		boolean showCycle = false;
		
		Vector entryElements = new Vector();
		Vector entryColors = new Vector();
		Vector entries = new Vector();
		Vector errors = new Vector();
		
		this.topColor = "000000";
		
		while ((line = reader.readLine()) != null){
			++lineCounter;
			
			if (line.length() == 0){
				// Skip empty line.
				continue;
			} else if (line.charAt(0) == '#'){
				// Skip comment line.
				continue;
			}

			line = trimLeading(line);
			if (line.length() == 0){
				continue;
			}
			
			splitCommand(command, line, lineCounter, errors);
			if (command[0] == null || command[1] == null){
				continue;
			}

			if (command[0].equals("ELEM")){
				entryElements.addElement(command[1]);
				entryColors.addElement(elemColorString);
				continue;
			} else if (command[0].equals("TITLE")){
				// Add entry.
				if (title != null){
					if (entryElements.size() != 0){
						addTitleEntry(entries, title, entryTitleColorString, entryElements, entryColors, cycle, showCycle, seed);
					}
					entryElements.removeAllElements();
					entryColors.removeAllElements();
				}
				title = command[1];
				entryTitleColorString = titleColorString;
				continue;
			} else if (command[0].equals("CYCLE")){
				int i;
				for (i = 0; i < Display.unitNames.length; ++i){
					if (command[1].equalsIgnoreCase(Display.unitNames[i])){
						cycle = i;
						break;
					}
				}
				
				if (i == Display.unitNames.length){
					errors.addElement(lineMessage("CYCLE の値が無効です。",  lineCounter));
				}
				continue;
			} else if (command[0].equals("SHOWCYCLE")){
				if (command[1].equalsIgnoreCase("y")){
					showCycle = true;
				} else if (command[1].equalsIgnoreCase("n")){
					showCycle = false;
				} else {
					errors.addElement(lineMessage("SHOWCYCLE の値が無効です。",  lineCounter));
				}
				continue;
			} else if (command[0].equals("ELEMCOLOR")){
				String entryColorString = parseColor(command[1], command[0], lineCounter, errors);
				if (entryColorString != null){
					elemColorString = entryColorString;
				}
				continue;
			} else if (command[0].equals("TITLECOLOR")){
				String entryColorString = parseColor(command[1], command[0], lineCounter, errors);
				if (entryColorString != null){
					titleColorString = entryColorString;
				}
				continue;
			} else if (command[0].equals("BGCOLOR")){
				String colorString = parseColor(command[1], command[0], lineCounter, errors);
				if (colorString != null){
					bgColor = colorString;
				}
				continue;
			} else if (command[0].equals("BACKGROUND")){
				background = command[1];
				continue;
			} else if (command[0].equals("TOPTITLE")){
				topTitle = command[1];
				continue;
			} else if (command[0].equals("TOPCOLOR")){
				String colorString = parseColor(command[1], command[0], lineCounter, errors);
				if (colorString != null){
					topColor = colorString;
				}
				continue;
			} else if (command[0].equals("TYPE")){
				type = command[1];
				continue;
			} else if (command[0].equals("SEED")){
				try {
					seed = Long.parseLong(command[1]);
				} catch (Exception e){
					errors.addElement(lineMessage("SEED の値が無効です。",  lineCounter));
				}
				continue;
			} else {
				errors.addElement(lineMessage(command[0], lineCounter) + "はコマンドではありません。");
			}

		}
		
		reader.close();
		
		// Add entry.
		if (title != null && entryElements.size() != 0){
			addTitleEntry(entries, title, entryTitleColorString, entryElements, entryColors, cycle, showCycle, seed);
		}
		this.entries = new String[entries.size()];
		for (int i = 0; i < this.entries.length; ++i){
			this.entries[i] = (String) entries.elementAt(i);
		}
		
		this.warnings = new String[errors.size()];
		for (int i = 0; i < this.warnings.length; ++i){
			this.warnings[i] = (String) errors.elementAt(i);
		}
	}
	
	/**
	  * Append an entry to a vector containing group of entries.
	  */
	private final void addTitleEntry(Vector entries, String title, String entryTitleColorString, Vector entryElements, Vector entryColors, int cycle, boolean showCycle, long seed){
		if (showCycle){
			String cycleString = null;
			switch (cycle){
			case 0:
				cycleString = "毎回選択";
				break;
			case 1:
				cycleString = "年替わり";
				break;
			case 2:
				cycleString = "月替わり";
				break;
			case 3:
				cycleString = "週替わり";
				break;
			case 4:
				cycleString = "日替わり";
				break;
			case 5:
				cycleString = "時替わり";
				break;
			case 6:
				cycleString = "分替わり";
				break;
			case 7:
				cycleString = "秒替わり";
				break;
			}
			title += "（" + cycleString + "）";
		}
		
		entries.addElement(entryTitleColorString);
		entries.addElement(title);
		final int index = pickIndex(entryElements.size(), cycle, seed);
		entries.addElement(entryColors.elementAt(index));
		entries.addElement(entryElements.elementAt(index));
	}
	
	/**
	  * Remove all '\u0009' or '\u0020' characters at the beginning of line.
	  */
	private static String trimLeading(String s){
		for (int i = 0; i < s.length(); ++i){
			if (s.charAt(i) != '\u0020' && s.charAt(i) != '\u0009'){
				return s.substring(i);
			}
		}
		return "";
	}
	
	/**
	  * Split a line into command part and parameter part.
	  * If the line has no '=', both parts are set to null.
	  */
	private final void splitCommand(String[] cmd, String s, int lineCounter, Vector errors){
		for (int i = 0; i < s.length(); ++i){
			if (s.charAt(i) == '='){
				cmd[0] = s.substring(0, i).toUpperCase();
				cmd[1] = s.substring(i + 1);
				return;
			}
		}
		errors.addElement(lineMessage("コマンドが見つかりません。",  lineCounter));
		cmd[0] = null;
		cmd[1] = null;
	}

	/**
	  * Make string that indicates the line where the problem exists.
	  */
	private static String lineMessage(String message, int lineCounter){
		return "line" + lineCounter + ": " + message;
	}
	
	/**
	  * Pick an index of entry list.
	  *
	  * @param elementCount Number of entries.
  	  * @param whichCycle The oscillation cycle. Must between 0 to 7.
  	  * @return Pseudo-random number which is between 0 and <code>elementCount</code> - 1.
	  */
	private final int pickIndex(int elementCount, int whichCycle, long seed){
		if (seed == 0){
			seed = 1;
		}
		int y = this.calendar.get(Calendar.YEAR);
		int m = y * 100 + this.calendar.get(Calendar.MONTH);
		int w = y * 100 + this.calendar.get(Calendar.WEEK_OF_YEAR);
		int d = m * 100 + this.calendar.get(Calendar.DAY_OF_MONTH);
		int h = d * 100 + this.calendar.get(Calendar.HOUR_OF_DAY);
		int min = h * 100 + this.calendar.get(Calendar.MINUTE);
		int s = min * 100 + this.calendar.get(Calendar.SECOND);
		
		// Cycle 0 uses the start time, so cycle n uses cycleConsts[n - 1].
		int[] cycleConsts = new int[]{y, m, w, d, h, min, s};
		
		long currentSeed;
		if (whichCycle == 0){
			currentSeed = seed
					+ (this.startTime.getTime() + seed * this.startTime.getTime()
					+ this.startTime.getTime() % seed);
		} else {
			currentSeed = seed
					+ (cycleConsts[whichCycle - 1] + seed * cycleConsts[whichCycle - 1]
					+ cycleConsts[whichCycle - 1] % seed);
		}
		
		Random currentGenerator = new Random(currentSeed);
		++this.rollCount;
		for (int i = 0; i < this.rollCount; ++i){
			currentGenerator.nextInt();
		}
		return Math.abs(currentGenerator.nextInt()) % elementCount;
	}
	
	/**
	  * Parse a string which expresses color.
	  */
	private final String parseColor(String colorString, String command, int lineCounter, Vector errors){
		if (colorString.length() > 0 && colorString.charAt(0) == '#'){
			try {
				Integer.parseInt(colorString.substring(1), 16);
			} catch (Exception e){
				errors.addElement(lineMessage(command + " の値が無効です。", lineCounter));
				return null;
			}
			return colorString.substring(1);
		} else {
			colorString = colorString.toUpperCase();
			final String[] colors = new String[]{"BLACK", "WHITE", "RED", "GRAY", "PINK", "LIGHTBLUE", "BLUE", "GREEN", "PURPLE", "ORANGE", "YELLOW"};
			final String[] codes = new String[]{"000000", "FFFFFF", "FF0000", "808080", "FFCFCF", "00FFFF", "0000FF", "00FF00", "FF00FF", "FFCC00", "FFFF00"};
			for (int j = 0; j < colors.length; ++j){
				if (colorString.equals(colors[j])){
					return codes[j];
				}
			}
		}
		errors.addElement(lineMessage(command + " の値が無効です。", lineCounter));
		return null;
	}
	
	/**
	  * Get randomer type.
	  *
	  * @return This randomer's runnging mode. When it is <code>"FRAME"</code>, randomer component
	  *  displays itself in a JFrame window.
	  */
	public final String getType(){
		return this.type;
	}
	
	/**
	  * Get text displayed in title bar as well as within the randomer component.
	  *
	  * @return Text.
	  */
	public final String getTopTitle(){
		return this.topTitle;
	}
	
	/**
	  * Get color of text displayed at the top of randomer component.
	  *
	  * @return Color in hexadecimal expression.
	  */
	public final String getTopColor(){
		return this.topColor;
	}
	
	/**
	  * Get background color of randomer component.
	  *
	  * @return Color in hexadecimal expression.
	  */
	public final String getBgColor(){
		return this.bgColor;
	}
	
	/**
	  * Get name of background file.
	  *
	  * @return File name.
	  */
	public final String getBackground(){
		return this.background;
	}
	
	/**
	  * Get group of entries.
	  *
	  * @return Group of entries. Array's length is multiple of four. The array is like following at most of cases.<br>
	  *  <code>entries[0]</code>: Title color.<br>
	  *  <code>entries[1]</code>: Title.<br>
	  *  <code>entries[2]</code>: Color of entry.<br>
	  *  <code>entries[3]</code>: Entry.<br><br>
	  *  <code>entries[4]</code>: Title color.<br>
	  *  <code>entries[5]</code>: Title.<br>
	  *  <code>entries[6]</code>: Color of entry.<br>
	  *  <code>entries[7]</code>: Entry.<br>
	  *  <i>...</i><br>
	  */
	public final String[] getEntries(){
		return this.entries;
	}

	/**
	  * Get warnings which is found in datafile.
	  *
	  * @return Warning messages.
	  */
	public final String[] getWarnings(){
		return this.warnings;
	}
}
