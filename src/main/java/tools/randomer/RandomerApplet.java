package tools.randomer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;

/**
  *
  * The main part of the randomer component.
  *
  */
public class RandomerApplet extends JApplet implements ActionListener {
	private String title_;
	private Color textColor_;
	private String[] entries_;
	private String[] errorLines_;
	private Image backgroundImage_;
	private Color backgroundColor_;
	private boolean frameMode_;
	/**
	 * Package-visible so FrameCloseListener can dispose it when the window closes.
	 */
	JFrame frame_;
	private JDialog copyrightDialog_;
	Image buffer_;
	private boolean standalone_;
	/**
	 * Size of buffer_ at the last paint, compared on the next paint to detect a resize.
	 */
	private int bufferWidth_;
	private int bufferHeight_;
	
	/**
	  *
	  * Constructor. The data file is loaded later by <code>init()</code>.
	  *
	  */
	public RandomerApplet(){
	}
	
	/**
	  *
	  * Constructor. Reads the given data file.
	  *
	  * @param dataFile Name of a data file.
	  *
	  */
	public RandomerApplet(String dataFile){
		this(dataFile, false);
	}
	
	/**
	  *
	  * Constructor. Reads the given data file.
	  *
	  * @param dataFile Name of a data file.
	  * @param standalone Whether this component is running as a stand-alone application.
	  *
	  */
	private RandomerApplet(String dataFile, boolean standalone){
		standalone_ = standalone;
		FileInputStream stream;
		
		try {
			stream = new FileInputStream(dataFile);
		} catch (Exception e){
			// A non-empty errorLines_ makes paint and both measure methods return before touching
			// entries_, which stays null here.
			errorLines_ = new String[1];
			errorLines_[0] = "データファイルが見つかりません。";
			e.printStackTrace();
			return;
		}
		
		loadData(stream);
	}
	
	/**
	  *
	  * Initialize this component.
	  *
	  */
	@Override
	public void init(){
		String dataFile = getParameter("DATA_FILE");
		
		URL base = null;
		try {
			base = getDocumentBase();
			URL dataURL;
			if (base == null){
				// Without a document base the file is looked up under ./randomer/.
				dataURL = new URL("file:./randomer/" + dataFile);
			} else {
				dataURL = new URL(base, "randomer/" + dataFile);
			}
			InputStream dataStream = dataURL.openStream();
			loadData(dataStream);
		} catch (Exception e){
			errorLines_ = new String[1];
			errorLines_[0] = "データファイルが見つかりません。";
			e.printStackTrace();
			return;
		}
	}
	
	/**
	  *
	  * Load contents of the entries file.
	  *
	  */
	private void loadData(InputStream dataStream){
		DataParser dataParser = new DataParser();
		try {
			dataParser.parse(dataStream);
		} catch (Exception e){
			errorLines_ = new String[1];
			errorLines_[0] = "データファイルが見つかりません。";
			e.printStackTrace();
			return;
		}
		
		try {
			// A FRAME type is ignored when running standalone, so main always draws into its own
			// window.
			frameMode_ = !standalone_ && dataParser.getType() != null
				&& dataParser.getType().equalsIgnoreCase("FRAME");
			title_ = dataParser.getTopTitle();
			entries_ = dataParser.getEntries();
			if (errorLines_ == null){
				errorLines_ = dataParser.getWarnings();
			}
			String backgroundFile = dataParser.getBackground();
			String bgColorString = dataParser.getBgColor();
			String topColorString = dataParser.getTopColor();
			
			// Without BGCOLOR backgroundColor_ stays null, and paint and the Copyright panel use
			// their own defaults.
			if (bgColorString != null){
				backgroundColor_ = new Color(Integer.parseInt(bgColorString, 16));
			}
			if (backgroundFile != null){
				try {
					// Outside a browser getDocumentBase throws NullPointerException, so the image
					// is then loaded from a path relative to the working directory.
					backgroundImage_ = getImage(getDocumentBase(), "randomer/" + backgroundFile);
				} catch (NullPointerException e){
					try {
						backgroundImage_ = Toolkit.getDefaultToolkit().getImage("randomer/" + backgroundFile);
					} catch (Exception ex){
						ex.printStackTrace();
					}
				}
				
				MediaTracker backgroundTracker = new MediaTracker(this);
				backgroundTracker.addImage(backgroundImage_, 0);
				try {
					// Waits up to 30 seconds so the image size is known before the first paint
					// tiles it.
					backgroundTracker.waitForAll(30 * 1000);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			textColor_ = new Color(Integer.parseInt(topColorString, 16));
		} catch (Exception e){
			e.printStackTrace();
		}
		
		if (!frameMode_){
			// paint draws the buffer itself, so the panes above it must not paint over it.
			((JPanel) getContentPane()).setOpaque(false);
			getRootPane().setOpaque(false);
			RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
			// Add copyright button.
			JPanel copyrightPanel = new JPanel();
			if (backgroundColor_ != null){
				copyrightPanel.setBackground(backgroundColor_);
			} else {
				copyrightPanel.setBackground(Color.gray);
			}
			
			JButton copyright = new JButton("Copyright");
			copyright.addActionListener(this);
			copyrightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			copyrightPanel.add(copyright);
			setLayout(new BorderLayout());
			add(copyrightPanel, BorderLayout.SOUTH);
		}
	}
	
	/**
	  *
	  * Called by the Copyright button and by the OK button of the copyright dialog.
	  *
	  */
	@Override
	public void actionPerformed(ActionEvent e){
		if (e.getActionCommand().equals("OK")){
			copyrightDialog_.getOwner().dispose();
			copyrightDialog_ = null;
		} else {
			if (copyrightDialog_ != null){
				// Shows again a dialog that was closed by its window's close button.
				copyrightDialog_.setVisible(true);
				return;
			}
			JFrame dialogOwner = new JFrame();
			copyrightDialog_ = new JDialog(dialogOwner, "Copyright");
			copyrightDialog_.setLayout(new GridLayout(2, 1));
			JLabel copyrightLabel = new JLabel("\"ランダマー\" Copyright (c) Sample Maker All rights reserved.");
			copyrightDialog_.add(copyrightLabel);
			JPanel okButtonPanel = new JPanel();
			JButton okButton = new JButton("OK");
			okButton.addActionListener(this);
			okButtonPanel.add(okButton);
			copyrightDialog_.add(okButtonPanel);
			copyrightDialog_.pack();
			centerWindow(copyrightDialog_);
			copyrightDialog_.setVisible(true);
		}
	}
	
	/**
	  *
	  * Calculate width of the display area, so that all of title and entries are seen.
	  *
	  */
	private final int measureWidth(Graphics g){
		// Error screen: at least the header width plus 20, widened to the longest error line.
		if (errorLines_ != null && 0 < errorLines_.length){
			g.setFont(Display.regularFont);
			FontMetrics metrics = g.getFontMetrics();
			int width = metrics.stringWidth("* データファイルエラー *") + 20;
			for (int i = 0; i < errorLines_.length; ++i){
				int currentWidth = metrics.stringWidth(errorLines_[i]);
				if (width < currentWidth){
					width = currentWidth;
				}
			}
			return width;
		}
	
		// Width of title.
		int width = 0;
		if (title_ != null){
			g.setFont(Display.largeFont);
			FontMetrics metrics = g.getFontMetrics();
			width = metrics.stringWidth(title_) + 5 * 4;
		}
		
		// Width of entries.
		for (int i = 1; i < entries_.length; i += 4){
			g.setFont(Display.boldFont);
			FontMetrics currentMetrics = g.getFontMetrics();
			// The 15 px offset matches the x = 15 used for titles in paint.
			int currentWidth = currentMetrics.stringWidth(entries_[i]) + 5 * 3;
			if (width < currentWidth){
				width = currentWidth;
			}
			
			g.setFont(Display.regularFont);
			currentMetrics = g.getFontMetrics();
			// The 52 px offset matches the x = 52 used for elements in paint.
			currentWidth = currentMetrics.stringWidth(entries_[i + 2]) + 52;
			if (width < currentWidth){
				width = currentWidth;
			}
		}
		return width;
	}
	
	/**
	  *
	  * Calculate height of the display area, so that all of title and entries are seen.
	  *
	  */
	private final int measureHeight(Graphics g){
		if (errorLines_ != null && 0 < errorLines_.length){
			FontMetrics metrics = g.getFontMetrics(Display.regularFont);
			// One extra line for the header.
			return metrics.getHeight() * (errorLines_.length + 1);
		}
	
		// Height of title.
		int height = 0;
		if (title_ != null){
			FontMetrics metrics = g.getFontMetrics(Display.largeFont);
			height += metrics.getHeight();
		}
		
		// Height of entries.
		FontMetrics currentMetrics = g.getFontMetrics(Display.boldFont);
		// Each group has one bold title line and one regular element line. With a line height of
		// 15 and 8 entries, 15 * 8 / 4 = 30. paint's own 5, 18 and 20 px gaps are not counted
		// here.
		height += currentMetrics.getHeight() * entries_.length / 4;
		
		currentMetrics = g.getFontMetrics(Display.regularFont);
		height += currentMetrics.getHeight() * entries_.length / 4;
		
		return height;
	}
	
	/**
	  *
	  * Called when this component is redrawn.
	  *
	  * @param g Graphics.
	  *
	  */
	@Override
	public void paint(Graphics g){
		final int margin = 5;
	
		int width;
		int height;
		
		int currentY = margin;
		if (frameMode_){
			// Calculate size of the drawing region.
			width = measureWidth(g);
			// Padding for frame mode: 40 px horizontally and 130 px vertically around the measured
			// content.
			width += margin * 8;
			height = measureHeight(g);
			height += margin * 26;
		} else {
			// Get size of the drawing region of this component.
			Dimension size = getSize();
			width = size.width;
			height = size.height;
		}
		
		// If window size is changed, then dispose buffer.
		if (buffer_ != null){
			// The buffer is reused across paints and rebuilt only when the size changes.
			if (width != bufferWidth_ || height != bufferHeight_){
				buffer_.flush();
				buffer_ = null;
			}
		}
		
		bufferWidth_ = width;
		bufferHeight_ = height;

		if (buffer_ == null){
			buffer_ = createImage(width, height);
		}
		Graphics bufferGraphics = buffer_.getGraphics();
		
		if (errorLines_ != null && 0 < errorLines_.length){
			bufferGraphics.setColor(Color.LIGHT_GRAY);
			bufferGraphics.fillRect(0, 0, width, height);
			
			bufferGraphics.setColor(Color.BLACK);
			bufferGraphics.setFont(Display.regularFont);
			FontMetrics metrics = bufferGraphics.getFontMetrics();
			int lineHeight = metrics.getHeight();
			currentY += lineHeight;
			bufferGraphics.drawString("* データファイルエラー *", margin, currentY);
			
			for (int i = 0; i < errorLines_.length; ++i){
				currentY += lineHeight;
				bufferGraphics.drawString(errorLines_[i], margin * 3 + 3, currentY);
			}
			
			// After the first open, frame_ stays set even once closed, because FrameCloseListener
			// only disposes it, so the frame is never opened twice.
			if (frameMode_){
				if (frame_ == null){
					openFrame(width, height);
				}
			} else {
				// Copy the whole buffer image to the graphics.
				g.drawImage(buffer_, 0, 0, this);
			}
			bufferGraphics.dispose();
			return;
		}
		
		// Background color.
		if (backgroundColor_ == null){
			bufferGraphics.setColor(Color.WHITE);
		} else {
			bufferGraphics.setColor(backgroundColor_);
		}
		bufferGraphics.fillRect(0, 0, width, height);
		
		if (backgroundImage_ != null){
			// Wait until loading background image.
			try {
				MediaTracker innerBackgroundTracker = new MediaTracker(this);
				innerBackgroundTracker.addImage(backgroundImage_, 0);
				innerBackgroundTracker.waitForAll(10 * 1000);
			} catch (Exception e){
				e.printStackTrace();
			}
			
			// Backgound image.
			int backWidth = backgroundImage_.getWidth(this);
			int backHeight = backgroundImage_.getHeight(this);
			// getWidth and getHeight return -1 until the size is known, and tiling is skipped
			// then.
			if (backWidth != -1 && backHeight != -1){
				for (int j = 0; j < width; j += backWidth){
					for (int k = 0; k < height; k += backHeight){
						bufferGraphics.drawImage(backgroundImage_, j, k, this);
					}
				}
			}
		}
		
		// Top title.
		if (title_ != null){
			bufferGraphics.setFont(Display.largeFont);
			currentY += bufferGraphics.getFontMetrics().getHeight();
			int titleWidth = bufferGraphics.getFontMetrics().stringWidth(title_);
			// Centered horizontally. A title wider than the area gets a negative x and is clipped
			// on both sides.
			int titleX = (width - titleWidth) / 2;
			bufferGraphics.setColor(textColor_);
			bufferGraphics.drawString(title_, titleX, currentY);
			currentY += 18;
		}
		
		// Entries.
		for (int i = 0; i < entries_.length; i += 4){
			// Colors are hex RGB strings, for example "FF0000" for red.
			bufferGraphics.setColor(new Color(Integer.parseInt(entries_[i], 16)));
			bufferGraphics.setFont(Display.boldFont);
			currentY += bufferGraphics.getFontMetrics().getHeight();
			bufferGraphics.drawString(entries_[i + 1], 15, currentY);
			
			currentY += 5;
			bufferGraphics.setColor(new Color(Integer.parseInt(entries_[i + 2], 16)));
			bufferGraphics.setFont(Display.regularFont);
			currentY += bufferGraphics.getFontMetrics().getHeight();
			bufferGraphics.drawString(entries_[i + 3], 52, currentY);
			currentY += 20;
		}
		
		if (frameMode_){
			if (frame_ == null){
				openFrame(width, height);
			}
		} else {
			// Copy the whole buffer image to the graphics.
			g.drawImage(buffer_, 0, 0, this);
		}
		
		// Release resources used by the graphics.
		bufferGraphics.dispose();
		// Draws the Copyright panel over the buffer.
		super.paint(g);
	}
	
	/**
	  *
	  * Open a JFrame window that contains the randomer's canvas. Used only if <code>frameMode_</code> is true.
	  *
	  * @param width Width of the window's client region.
	  * @param height Height of the window's client region.
	  *
	  */
	private final void openFrame(int width, int height){
		ImagePanel imagePanel = new ImagePanel(this, width, height);
		frame_ = new JFrame(title_);
		frame_.addWindowListener(new FrameCloseListener(this));
		frame_.getContentPane().setLayout(new BorderLayout());
		JPanel copyrightPanel = new JPanel();
		if (backgroundColor_ != null){
			copyrightPanel.setBackground(backgroundColor_);
		} else {
			copyrightPanel.setBackground(Color.GRAY);
		}
		
		JButton copyright = new JButton("Copyright");
		copyright.addActionListener(this);
		copyrightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		copyrightPanel.add(copyright);
		frame_.getContentPane().add(copyrightPanel, BorderLayout.SOUTH);
		JScrollPane scrollPane = new JScrollPane(imagePanel);
		frame_.getContentPane().add(scrollPane, BorderLayout.CENTER);
		frame_.pack();
		centerWindow(frame_);
		frame_.setVisible(true);
	}
	
	/**
	  *
	  * Place a window at the center of the screen.
	  *
	  * @param window Window to be placed.
	  *
	  */
	private static void centerWindow(Window window){
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		size.height = Math.min(size.height, screenSize.height);
		size.width = Math.min(size.width, screenSize.width);
		// The clamp affects only the position, not the window size. A 2400 px wide window on a
		// 1920 px screen is placed at x = 0.
		window.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
	}
	
	/**
	  *
	  * Entry point of the randomer component.
	  *
	  * @param args There is one command line argument at most. <code>args[0]</code> is the entries file name.
	  *
	  */
	public static void main(String[] args){
		JFrame frame = new JFrame("ランダマー");
		RandomerApplet randomer;
		if (args.length == 0){
			randomer = new RandomerApplet("", true);
		} else {
			// standalone = true disables frame mode, so the content is painted inside this frame.
			randomer = new RandomerApplet(args[0], true);
		}
		frame.addWindowListener(new ExitOnCloseListener(frame));
		
		// A 1x1 image supplies a Graphics for font metrics before anything is shown.
		BufferedImage bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics pseudoGraphics = bi.getGraphics();
		// Set reasonable window size.
		frame.setBounds(0, 0, randomer.measureWidth(pseudoGraphics) + 5 * 8, randomer.measureHeight(pseudoGraphics) + 5 * 38 + 60);
		randomer.setPreferredSize(new Dimension(randomer.measureWidth(pseudoGraphics), randomer.measureHeight(pseudoGraphics)));
		pseudoGraphics.dispose();
		bi.flush();
		JScrollPane scrollPane = new JScrollPane(randomer);
		frame.getContentPane().add(scrollPane);
		frame.setVisible(true);
	}
}
