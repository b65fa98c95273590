/*
 * Provides a Swing editor for the key=value data file that RandomerApplet and the launch scripts
 * display. The general tab holds the page title, colors and background image. The item tab
 * composes one section at a time in a fixed grid of element rows and registers it into two lists
 * that are kept in step: sections and sectionListModel. The save tab runs saveFile,
 * writeLaunchScripts and measureContentWidth in that order, then prints an HTML snippet and
 * enables the test preview. loadFile reads the same format back into the form, so a file can be
 * saved, reopened and saved again.
 */
package tools.randomer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One frame acts as the listener for every button, told apart by action command strings in
 * actionPerformed, and for tab switches through stateChanged.
 */
public class RandomerEditor extends javax.swing.JFrame implements ActionListener, ChangeListener {

	/**
	 * These shared styles are installed as UIManager defaults in main and also set directly on
	 * some labels.
	 */
	private  static Color bgColor = new Color(0xFFFFCC);
	private  static Font monoFont = new Font("Monospaced", Font.PLAIN, 14);
	private  static Font serifFont = new Font("Serif", Font.PLAIN, 12);
	
	/**
	 * Sets the look-and-feel defaults, then builds and shows the editor frame.
	 */
	public static void main(String[] argv) {
		RandomerEditor.setDefaultLookAndFeelDecorated(true);
		// The defaults are put before the frame is constructed, because components read UIManager
		// values when they are created.
		UIManager.put("Button.background", bgColor);
		UIManager.put("Button.font", serifFont);
		UIManager.put("CheckBox.background", bgColor);
		UIManager.put("CheckBox.font", serifFont);
		UIManager.put("ComboBox.background", bgColor);
		UIManager.put("ComboBox.font", serifFont);
		UIManager.put("Label.font", monoFont);
		UIManager.put("List.font", serifFont);
		UIManager.put("Panel.background", bgColor);

		RandomerEditor frame = new RandomerEditor();
		// The fixed starting size fits the tab content; each tab sits in a scroll pane, so any
		// overflow scrolls.
		frame.setSize(420, 580);
		frame.setVisible(true);
	}

	/**
	 * Holds only the file name, not its path; saving and the preview both prefix it with the
	 * relative randomer/ folder.
	 */
	private String fileName;
	/**
	 * Starts as a random value from the constructor, is replaced by a SEED line when a file is
	 * loaded, and is written back on every save, so a reopened file keeps its seed.
	 */
	private long seed;
	/**
	 * previewWidth and previewHeight are measured on save and reused by the test button to size
	 * the preview frame and applet.
	 */
	private int previewWidth;
	private int previewHeight;
	
	/**
	 * Holds Entry objects in the same order as sectionListModel, so index i means the same section
	 * in both; every add, remove or swap updates the two together.
	 */
	private ArrayList sections;
	
	private javax.swing.JTextField titleField;
	private javax.swing.JButton topColorButton;
	private javax.swing.JButton bgColorButton;
	private javax.swing.JTextField bgImageField;
	
	private javax.swing.JTextField sectionTitleField;
	private javax.swing.JButton sectionColorButton;
	private javax.swing.JComboBox cycleBox;
	private javax.swing.JCheckBox showCycleBox;
	/**
	 * elementFields and elementColorButtons are parallel arrays of maxItemNum rows; row i's text
	 * and button color together form one element.
	 */
	private javax.swing.JTextField[] elementFields;
	private javax.swing.JButton[] elementColorButtons;
	private javax.swing.JComboBox unifyIndexBox;
	private javax.swing.JList sectionList;
	/**
	 * Shows only each registered section's title, mirroring sections by index.
	 */
	private javax.swing.DefaultListModel sectionListModel;
	
	private javax.swing.JTextField fileNameField;
	private javax.swing.JButton testButton;
	private javax.swing.JTextArea htmlArea;
	
	/**
	 * Stays null until the first test display and is reused while that window remains open.
	 */
	private PreviewFrame previewFrame;
	
	/**
	 * Sets the number of element rows built in the item tab and the number of choices in the
	 * color-unify combo box.
	 */
	static final int maxItemNum = 500;
	
	public RandomerEditor() {
		super("ランダマーエディター");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// With scroll tab layout the tabs stay on a single row and scroll instead of wrapping.
		javax.swing.JTabbedPane tabbedPane = new javax.swing.JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		// Every tab switch reaches stateChanged, which clears the HTML output and disables the
		// test button.
		tabbedPane.addChangeListener(this);
	    
		// INFO: 全般設定
	    javax.swing.JPanel generalPanel = new javax.swing.JPanel();
	    generalPanel.setLayout(new java.awt.BorderLayout());
	    
	    javax.swing.JPanel panel1 = null;
	    javax.swing.JPanel generalSubPanel = null;
	    javax.swing.JLabel label1 = null;
	    
	    JButton openFileButton,colorButton;
	    
		label1 = new javax.swing.JLabel();
		label1.setText("<HTML>&nbsp;&nbsp;色を設定できるものは色ボタンを押して設定してください。<BR>&nbsp;&nbsp;色ボタンの色が現在設定されている色を表します。<BR>&nbsp;&nbsp;背景画像欄には背景に使いたい画像ファイル名を書いてください。<BR></HTML>");
		label1.setFont(serifFont);
	    generalPanel.add(label1, java.awt.BorderLayout.NORTH);

	    generalSubPanel = new javax.swing.JPanel();
	    generalSubPanel.setLayout(new GridLayout(4, 1));

	    panel1 = new javax.swing.JPanel();
	    panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
		openFileButton = new javax.swing.JButton();
		openFileButton.setText("前に作成したファイルを修正");
		openFileButton.setBackground(new Color(0xDDDDDD));
		openFileButton.setFocusPainted(false);
		openFileButton.setActionCommand("openFileButton");
		openFileButton.addActionListener(this);
		panel1.add(openFileButton);
	    generalSubPanel.add(panel1);
	    
	    panel1 = new javax.swing.JPanel();
	    panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
		label1 = new javax.swing.JLabel();
		label1.setText("タイトル　");
		panel1.add(label1);
		titleField = new javax.swing.JTextField();
		titleField.setText("ここにタイトルを書いてください。");
		titleField.setColumns(20);
		// The title field's preferred height is reused for the color and file buttons on the
		// general tab so they line up with the text fields.
		int height0 = titleField.getPreferredSize().height;
		titleField.setActionCommand("titleTf");
		panel1.add(titleField);
		topColorButton = new javax.swing.JButton();
		topColorButton.setText("色");
		java.awt.Dimension dimA = topColorButton.getPreferredSize();
		// The button keeps its natural width but takes the text field's height; dimA is reused
		// below so all general-tab buttons share one size.
		topColorButton.setPreferredSize(new java.awt.Dimension(dimA.width, height0));
		topColorButton.setForeground(Color.white);
		topColorButton.setActionCommand("topTitleColorButton");
		topColorButton.setFocusPainted(false);
		topColorButton.addActionListener(this);
		topColorButton.setBackground(Color.black);
		panel1.add(topColorButton);
	    generalSubPanel.add(panel1);

	    panel1 = new javax.swing.JPanel();
	    panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
	    label1 = new javax.swing.JLabel();
		label1.setText("背景色　　");
		panel1.add(label1);
		
		bgColorButton = new javax.swing.JButton();
		bgColorButton.setText("色");
		bgColorButton.setPreferredSize(new java.awt.Dimension(dimA.width, height0));
		bgColorButton.setBackground(Color.white);
		bgColorButton.setFocusPainted(false);
		bgColorButton.setActionCommand("bgColorButton");
		bgColorButton.addActionListener(this);
		panel1.add(bgColorButton);
	    generalSubPanel.add(panel1);

		panel1 = new javax.swing.JPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.LEFT));
		label1 = new javax.swing.JLabel();
		label1.setText("背景画像　");
		panel1.add(label1);
		// Takes only a file name, either typed or filled in by the selectBGImageButton chooser,
		// and saves it unchanged as BACKGROUND.
		bgImageField = new javax.swing.JTextField(20);
		bgImageField.setActionCommand("bgImageTf");
		panel1.add(bgImageField);
		
		colorButton = new javax.swing.JButton();
		colorButton.setText("ファイル選択");
		colorButton.setPreferredSize(new java.awt.Dimension(dimA.width, height0));
		colorButton.setFocusPainted(false);
		colorButton.setActionCommand("selectBGImageButton");
		colorButton.addActionListener(this);
		panel1.add(colorButton);
	    generalSubPanel.add(panel1);
		
		javax.swing.JPanel generalRegion = new javax.swing.JPanel();
		generalRegion.add(generalSubPanel);
	    generalPanel.add(generalRegion, java.awt.BorderLayout.CENTER);
	    
	    // The general tab is added first, the item tab second through buildItemTab, and the save
	    // tab last, which sets their order.
	    tabbedPane.add(new JScrollPane(generalPanel), "全般設定");
	    

	    this.buildItemTab(tabbedPane);
	    
	    
		// INFO: 保存タブ
	    javax.swing.JPanel savePanel = new javax.swing.JPanel();
	    savePanel.setLayout(new java.awt.BorderLayout());
	    
	    javax.swing.JPanel savePanel2 = null;
	    javax.swing.JButton saveButton = null;
	    
	    savePanel2 = new javax.swing.JPanel();
	    savePanel2.setLayout(new GridLayout(2, 1));
	    
	    panel1 = new javax.swing.JPanel();
		label1 = new javax.swing.JLabel();
	    label1.setText("データファイル名");
		panel1.add(label1);
		this.fileNameField = new javax.swing.JTextField(18);
		// The default name applies until a file is opened, which replaces it with the opened
		// file's name.
		this.fileNameField.setText("dataFile.txt");
		panel1.add(this.fileNameField);
	    javax.swing.JPanel leftRegion = new javax.swing.JPanel();
		leftRegion.setLayout(new FlowLayout(FlowLayout.LEFT));
		leftRegion.add(panel1);
	    savePanel2.add(leftRegion);

	    panel1 = new javax.swing.JPanel();
		saveButton = new javax.swing.JButton();
		saveButton.setText("ファイル保存");
		saveButton.setActionCommand("saveButton");
		saveButton.setFocusPainted(false);
		saveButton.addActionListener(this);
		panel1.add(saveButton);
		this.testButton = new javax.swing.JButton();
		this.testButton.setText("テスト表示");
		this.testButton.setActionCommand("testButton");
		this.testButton.setFocusPainted(false);
		this.testButton.addActionListener(this);
		// Starts disabled because the preview reads the saved file and the sizes measured during a
		// successful save.
		this.testButton.setEnabled(false);
		panel1.add(this.testButton);
	    javax.swing.JPanel buttonRegion = new javax.swing.JPanel();
		buttonRegion.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttonRegion.add(panel1);
	    savePanel2.add(buttonRegion);
		
		savePanel.add(savePanel2, java.awt.BorderLayout.NORTH);
		
		// INFO: HTMLタグ出力
	    panel1 = new javax.swing.JPanel();
	    panel1.setLayout(new java.awt.BorderLayout());
	    
	    javax.swing.JPanel innerNorth = new javax.swing.JPanel();
	    innerNorth.setLayout(new java.awt.GridLayout(2, 1));
	    
	    label1 = new javax.swing.JLabel();
		label1.setText("<HTML><BR>HTMLタグ</HTML>");
		innerNorth.add(label1);
		label1 = new javax.swing.JLabel();
	    label1.setText("    下欄の内容をHTMLファイルにコピー&ペーストしてください。");
	    label1.setFont(serifFont);
		innerNorth.add(label1);
	    
	    panel1.add(innerNorth, java.awt.BorderLayout.NORTH);
	    
	    // Receives the generated HTML snippet on save and is emptied whenever the tab changes.
	    this.htmlArea = new javax.swing.JTextArea(10, 24);
	    this.htmlArea.setLineWrap(true);
	    panel1.add(new JScrollPane(this.htmlArea), java.awt.BorderLayout.CENTER);
	    
	    leftRegion = new javax.swing.JPanel();
		leftRegion.setLayout(new FlowLayout(FlowLayout.LEFT));
		leftRegion.add(panel1);
	    savePanel.add(leftRegion, java.awt.BorderLayout.CENTER);
	    
	    tabbedPane.add(new JScrollPane(savePanel), "ファイル保存");
		
	    getContentPane().add(tabbedPane);
		
		// 初期化
	    this.seed = new Random().nextLong();
		this.sections = new ArrayList();
	}
	
	/**
	 * Builds the item tab in three parts: the section header inputs, a scrolling grid of
	 * maxItemNum numbered element rows with register and rewrite buttons, and the
	 * registered-section list with swap and delete buttons.
	 */
	private final void buildItemTab(JTabbedPane tabbedPane) {
		// INFO: 項目毎設定
	    final JPanel itemPanel = new javax.swing.JPanel();
	    itemPanel.setLayout(new java.awt.BorderLayout());

	    javax.swing.JPanel panel1 = null;
	    javax.swing.JLabel label1 = null;

	    int width0 = 0, width1 = 0, width2 = 0;
	    int height0 = 0;
	    
	    {	// 見出し部
		    panel1 = new javax.swing.JPanel();
		    panel1.setLayout(new java.awt.GridLayout(3, 1));
		    
		    javax.swing.JPanel panel2 = new javax.swing.JPanel();
		    panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
	    	label1 = new javax.swing.JLabel();
	    	label1.setText("見出し");
	    	panel2.add(label1);
			this.sectionTitleField = new javax.swing.JTextField(18);
			// The field's height is captured so the section color button can match it.
			final int TITLE_FIELD_HEIGHT = this.sectionTitleField.getPreferredSize().height;
			panel2.add(this.sectionTitleField);
			this.sectionColorButton = new javax.swing.JButton();
			this.sectionColorButton.setText("色");
			java.awt.Dimension dimA = sectionColorButton.getPreferredSize();
			this.sectionColorButton.setPreferredSize(new java.awt.Dimension(dimA.width, TITLE_FIELD_HEIGHT));
			this.sectionColorButton.setForeground(Color.white);
			this.sectionColorButton.setBackground(Color.black);
			this.sectionColorButton.setFocusPainted(false);
			this.sectionColorButton.setActionCommand("titleColorButton");
			this.sectionColorButton.addActionListener(this);
			panel2.add(this.sectionColorButton);
	    	panel1.add(panel2);
		    
		    panel2 = new javax.swing.JPanel();
		    panel2.setLayout(new FlowLayout(FlowLayout.LEFT));
	    	label1 = new javax.swing.JLabel();
	    	label1.setText("周期　");
	    	panel2.add(label1);
			// 周期
	    	String[] tmpStrAry = { 
	    			"毎回", "年替わり", "月替わり", "週替わり", "日替わり", "時替わり", "分替わり", "秒替わり" };
	    	// The selected index is stored as the entry's cycle and must line up with
	    	// Display.unitNames.
	    	this.cycleBox = new JComboBox(tmpStrAry);
			panel2.add(this.cycleBox);
			// 周期を表示
			this.showCycleBox = new javax.swing.JCheckBox();
			this.showCycleBox.setText("周期を表示");
			this.showCycleBox.setSelected(false);
			panel2.add(this.showCycleBox);
	    	panel1.add(panel2);
		    
		    label1 = new javax.swing.JLabel();
			label1.setText("<HTML>&nbsp;&nbsp;要素を入力してください↓</HTML>");
			label1.setFont(serifFont);
		    panel1.add(label1);
		    
			itemPanel.add(panel1, BorderLayout.NORTH);
	    }
	    
	    
	    {	// 項目
		    panel1 = new javax.swing.JPanel();
	    	panel1.setLayout(new java.awt.BorderLayout());

	    	javax.swing.JPanel panel2 = new javax.swing.JPanel();
	    	// One grid row per possible element, so all maxItemNum rows exist up front and
	    	// registering never adds components.
	    	panel2.setLayout(new java.awt.GridLayout(maxItemNum, 1, 0, 0));
	    	
	        this.elementFields = new javax.swing.JTextField[maxItemNum];
	        this.elementColorButtons = new javax.swing.JButton[maxItemNum];

	        javax.swing.JPanel panelInn;
	        
	        for (int i = 0; i < maxItemNum; i++) {
	        	this.elementFields[i] = new javax.swing.JTextField(20);

	        	this.elementColorButtons[i] = new javax.swing.JButton();
	        	this.elementColorButtons[i].setText("色");
	        	this.elementColorButtons[i].setForeground(Color.white);
	        	this.elementColorButtons[i].setBackground(Color.black);
	        	this.elementColorButtons[i].setFocusPainted(false);
	        	// The row index is appended to the command so actionPerformed can find the button;
	        	// for example, row 37 gives "elementColorButton37".
	        	this.elementColorButtons[i].setActionCommand("elementColorButton" + i);
	        	this.elementColorButtons[i].addActionListener(this);

	        	// Both widths are still zero only on the first pass, so the field and button sizes
	        	// are measured once from row 0 and applied to every row.
	        	if (width0 == 0 && width2 == 0) {
		        	java.awt.Dimension dim0 = this.elementFields[i].getPreferredSize();
		        	width0 = dim0.width;
		        	height0 = dim0.height;

		        	java.awt.Dimension dim2 = this.elementColorButtons[i].getPreferredSize();
		        	width2 = dim2.width;
				}
	        	this.elementColorButtons[i].setPreferredSize(
	        			new java.awt.Dimension(width2, height0));

	        	panelInn = new javax.swing.JPanel();
	        	// 番号を表示
	        	panelInn.setLayout(new FlowLayout(FlowLayout.RIGHT ,0 ,0));
	        	JLabel label = new javax.swing.JLabel();
	        	// Row numbers are shown from 1, while the arrays and action commands count from 0.
	        	label.setText("" + (i + 1));
	        	java.awt.Dimension dim1 = label.getPreferredSize();
	        	// Keeps the widest number label, such as the one for 500, so the scroll pane is
	        	// wide enough for every row.
	        	if (width1 < dim1.width) width1 = dim1.width;
	        	panelInn.add(label);

	        	panelInn.add(this.elementFields[i]);
	        	panelInn.add(this.elementColorButtons[i]);
	        	panel2.add(panelInn);
	        }

	        // INFO: 項目スクロールペイン
	        JScrollPane scrollPane = new JScrollPane(panel2);
	        scrollPane.setBorder(null);

	        // The width fits one row (field, button, widest number) plus 18 px of margin; the
	        // height shows six rows, and the rest scroll.
	        scrollPane.setPreferredSize(new java.awt.Dimension(width0 + width2 + width1 + 18, height0 * 6));
	        // スクロール量
	        scrollPane.getVerticalScrollBar().setUnitIncrement(height0);
	        // Unit and block scrolling both move by one row height, so the view advances a single
	        // element per step.
	        scrollPane.getVerticalScrollBar().setBlockIncrement(height0);
	        
	        javax.swing.JPanel elementRegion = new javax.swing.JPanel();
	        elementRegion.setLayout(new FlowLayout(FlowLayout.LEFT));
	        elementRegion.add(scrollPane);
	        
	        javax.swing.JPanel panel3 = new javax.swing.JPanel();
	        panel3.setLayout(new java.awt.BorderLayout());
	        panel3.add(elementRegion, BorderLayout.NORTH);
	        
	        
	        javax.swing.JPanel southPane = new javax.swing.JPanel();
	        southPane.setLayout(new FlowLayout(FlowLayout.LEFT));
	    	label1 = new javax.swing.JLabel();
	    	label1.setText("上の要素の色をすべて");
	    	southPane.add(label1);
	    	// 数列
	    	String[] tmpStrAry = new String[maxItemNum];
	    	// Entry i reads as i + 1; its selected index maps straight to
	    	// elementColorButtons[index].
	    	for (int i = 0; i < maxItemNum; i++) tmpStrAry[i] = "" + (i + 1);
			this.unifyIndexBox = new JComboBox(tmpStrAry);
			southPane.add(this.unifyIndexBox);

			JButton button = new javax.swing.JButton();
			button.setText("番と同じに統一");
			button.setFocusPainted(false);
			button.setActionCommand("elementColorUnifyButton");
			button.addActionListener(this);
			southPane.add(button);

			panel3.add(southPane, BorderLayout.CENTER);
			
			panel1.add(panel3, BorderLayout.NORTH);
			
			// 登録, 書き直しボタン
			javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

			button = new javax.swing.JButton();
			button.setText("↓登録");
			button.setFocusPainted(false);
			button.setActionCommand("elementRegisterButton");
			button.addActionListener(this);
			buttonPanel.add(button);

			button = new javax.swing.JButton();
			button.setText("↑書き直し");
			button.setFocusPainted(false);
			button.setActionCommand("elementModifyButton");
			button.addActionListener(this);
			buttonPanel.add(button);

			panel1.add(buttonPanel, BorderLayout.CENTER);
	    }
	
	    
	    {	// 登録部
	        javax.swing.JPanel panel3 = new javax.swing.JPanel();
	        panel3.setLayout(new java.awt.BorderLayout());
	        
	        this.sectionListModel = new javax.swing.DefaultListModel();
	        // A temporary "s" entry gives the list a one-row preferred height to measure; it is
	        // removed again below, once the scroll pane size is set.
	        this.sectionListModel.addElement("s");
	        
	        this.sectionList = new JList(sectionListModel);
	        
	        JScrollPane scrollPane = new JScrollPane(this.sectionList, 
	        		ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
	        		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	        java.awt.Dimension dimA = this.sectionList.getPreferredSize();
	        // The list is as wide as the element grid and about five rows tall.
	        scrollPane.setPreferredSize(new java.awt.Dimension(width0 + width2 + width1 + 18, 5 * dimA.height));
	        // The list starts empty, so sectionListModel and sections both begin with zero
	        // entries.
	        this.sectionListModel.removeAllElements();
	        // スクロール量
	        scrollPane.getVerticalScrollBar().setUnitIncrement(dimA.height);
	        scrollPane.getVerticalScrollBar().setBlockIncrement(dimA.height);
	        
	        javax.swing.JPanel innerPanel1 = new javax.swing.JPanel();
	        innerPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
	        innerPanel1.add(scrollPane);
	        panel3.add(innerPanel1, BorderLayout.NORTH);
	        
			
			// 順番入れ替えボタン
			javax.swing.JPanel innerPanel2 = new javax.swing.JPanel();
			innerPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
			JButton button = new javax.swing.JButton();
			button.setText("見出し順入れ替え");
			button.setActionCommand("exchangeTitleButton");
			button.setFocusPainted(false);
			button.addActionListener(this);
			innerPanel2.add(button);
			
			button = new javax.swing.JButton();
			button.setText("要素ごと見出しを削除");
			button.setActionCommand("deleteTitleButton");
			button.setFocusPainted(false);
			button.addActionListener(this);
			innerPanel2.add(button);
			
			innerPanel1 = new javax.swing.JPanel();
			innerPanel1.setLayout(new BorderLayout());
			innerPanel1.add(innerPanel2, BorderLayout.NORTH);
			label1 = new javax.swing.JLabel();
			label1.setText("<HTML>&nbsp;&nbsp;順番入れ替えは上の欄から2行選択してからボタンを押してください。"
					+ "<BR>&nbsp;&nbsp;削除は上の欄で選択（複数可）してからボタンを押してください。"
					+ "<BR>&nbsp;&nbsp;Ctrlキーを押しながら選択すると複数選択できます。</HTML>");
			label1.setFont(serifFont);
			innerPanel1.add(label1, BorderLayout.CENTER);
			
			panel3.add(innerPanel1, BorderLayout.CENTER);
	        
	        
	        javax.swing.JPanel panel5 = new javax.swing.JPanel();
	        panel5.setLayout(new java.awt.GridLayout(2, 1));
	        panel5.add(panel1);
	        panel5.add(panel3);
	        
	        itemPanel.add(panel5, java.awt.BorderLayout.CENTER);
	        tabbedPane.add(new JScrollPane(itemPanel), "項目設定");
	    }

	}
	
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		
		// Opening a file stores only its name, so a later save writes to randomer/ plus that name,
		// whatever folder the file was chosen from.
		if (cmd.equals("openFileButton")) {
			JFileChooser filechooser = new JFileChooser("randomer/");
			int selected = filechooser.showOpenDialog(this);
			if (selected == JFileChooser.APPROVE_OPTION){
				this.fileName = filechooser.getSelectedFile().getName();
				this.fileNameField.setText(this.fileName);
				this.loadFile(filechooser.getSelectedFile());
			}
			
		} else if (cmd.equals("topTitleColorButton")) {
			// JColorChooser.showDialog returns null on cancel; in that case the button keeps its
			// previous color. The same pattern is used for every color button below.
			Color defC = this.topColorButton.getBackground();
			Color color = JColorChooser.showDialog(this, "タイトル色指定", defC);
			this.topColorButton.setBackground(color != null ? color : defC);
		} else if (cmd.equals("bgColorButton")) {
			Color defC = this.bgColorButton.getBackground();
			Color color = JColorChooser.showDialog(this, "タイトル色指定", defC);
			this.bgColorButton.setBackground(color != null ? color : defC);
		} else if (cmd.equals("selectBGImageButton")) {
			JFileChooser filechooser = new JFileChooser("randomer/");

			// Only the jpg/gif filter is offered, and only the chosen file's name goes into the
			// background image field.
			filechooser.setAcceptAllFileFilterUsed(false);
			ExtensionFileFilter imageFileFilter = new ExtensionFileFilter();
			imageFileFilter.addExtension("jpg");
			imageFileFilter.addExtension("gif");
			imageFileFilter.setDescription("JPG & GIF");
			filechooser.setFileFilter(imageFileFilter);
			
			int selected = filechooser.showOpenDialog(this);
			if (selected == JFileChooser.APPROVE_OPTION){
				this.bgImageField.setText(filechooser.getSelectedFile().getName());
			}
			
		} else if (cmd.equals("titleColorButton")) {
			Color defC = this.sectionColorButton.getBackground();
			Color color = JColorChooser.showDialog(this, "タイトル色指定", defC);
			this.sectionColorButton.setBackground(color != null ? color : defC);
		} else if (cmd.startsWith("elementColorButton")) {
			// Skips the 18-character "elementColorButton" prefix to read the row index;
			// "elementColorButton37" gives 37.
			int index = Integer.parseInt(cmd.substring(18));
			Color defC = this.elementColorButtons[index].getBackground();
			Color color = JColorChooser.showDialog(this, "要素色指定", defC);
			this.elementColorButtons[index].setBackground(color != null ? color : defC);
		} else if (cmd.equals("elementColorUnifyButton")) {
			// The combo box index is 0-based, so choosing the label 3 copies the color of
			// elementColorButtons[2] to every row, itself included.
			int index = this.unifyIndexBox.getSelectedIndex();
			Color color = this.elementColorButtons[index].getBackground();
			
			for (int i = 0; i < this.elementColorButtons.length; i++) {
				this.elementColorButtons[i].setBackground(color);
			}
		} else if (cmd.equals("elementRegisterButton")) {
			// Collects the header inputs and every non-empty element row into a new Entry, then
			// appends it to both lists.
			Entry entry = new Entry();

			entry.text = this.sectionTitleField.getText();
			entry.color = this.sectionColorButton.getBackground();
			entry.cycle = this.cycleBox.getSelectedIndex();
			entry.showCycle = this.showCycleBox.isSelected();
			entry.items = new ArrayList();
			// Items are stored as flat pairs: even slots hold the button color as a decimal getRGB
			// string, odd slots hold the text. Rows left empty are skipped, so rows 1 and 4 filled
			// give four items at indexes 0 to 3.
			for (int i = 0; i < maxItemNum; i++) {
				String ans = this.elementFields[i].getText();
				// Each consumed row is cleared at once; an empty title with no items returns
				// before anything is added, and no row was cleared in that case.
				if (!ans.equals("")) {
					entry.items.add("" + this.elementColorButtons[i].getBackground().getRGB());
					entry.items.add(ans);
					this.elementFields[i].setText("");
				}
			}
			// 無入力チェック
			if (entry.text.equals("") && entry.items.size() == 0) return;
			// 項目追加
			this.sectionListModel.addElement(entry.text);
			// The model and the list get the entry at the same index, which keeps them parallel.
			this.sections.add(entry);
			// 項目クリア
			this.sectionTitleField.setText("");
		} else if (cmd.equals("elementModifyButton")) {
			// Returns when nothing is selected or when the index lies outside sections.
			int selectedIndex = this.sectionList.getSelectedIndex();
			if (selectedIndex < 0 || this.sections.size() <= selectedIndex) return;
			
			Entry entry = (Entry)this.sections.get(selectedIndex);
			this.sectionTitleField.setText(entry.text);
			this.sectionColorButton.setBackground(entry.color);
			this.cycleBox.setSelectedIndex(entry.cycle);
			this.showCycleBox.setSelected(entry.showCycle);
			// Pair i goes back into row i/2: items 0 and 1 fill row 0, items 2 and 3 fill row 1,
			// so the elements fill the top rows in their stored order.
			for (int i = 0; i < entry.items.size(); i+=2) {
				this.elementColorButtons[i/2].setBackground(new Color(Integer.parseInt((String)entry.items.get(i))));
				this.elementFields[(i+1)/2].setText((String)entry.items.get(i+1));
			}
			// 書き直し対象削除
			this.sectionListModel.remove(selectedIndex);
			// The entry is removed from both lists, so registering it again appends it at the end
			// instead of in its old place.
			this.sections.remove(selectedIndex);
		} else if (cmd.equals("exchangeTitleButton")) {
			// Acts only when exactly two rows are selected; any other count does nothing.
			int[] selectedAy = this.sectionList.getSelectedIndices();
			if (selectedAy.length != 2) return;

			
			String selectedStr0 = (String) this.sectionListModel.get(selectedAy[0]);
			// set returns the old value, so two set calls swap the pair: with selection [0, 2],
			// slot 2 takes slot 0's title and slot 0 takes slot 2's old title. sections is swapped
			// the same way just below.
			String selectedStr1 = (String) this.sectionListModel.set(selectedAy[1], selectedStr0);
			this.sectionListModel.set(selectedAy[0],selectedStr1);
			
			Entry entry0 = (Entry) this.sections.get(selectedAy[0]);
			Entry entry1 = (Entry) this.sections.set(selectedAy[1], entry0);
			this.sections.set(selectedAy[0], entry1);
			
		} else if (cmd.equals("deleteTitleButton")) {
			int[] selectedAy = this.sectionList.getSelectedIndices();
			// The selected indices are in ascending order and removal runs from the last one, so
			// earlier indices stay valid; for [1, 3], index 3 goes before 1, whereas removing 1
			// first would shift the old 3 to 2.
			for (int i = selectedAy.length - 1; i >= 0; i--) {
				this.sectionListModel.remove(selectedAy[i]);
				this.sections.remove(selectedAy[i]);
			}
			
		} else if (cmd.equals("saveButton")) {
			// An empty file name field makes the save do nothing.
			if (this.fileNameField.getText().length() == 0) return;
			this.htmlArea.setText("");
			// randomerフォルダに保存
			this.fileName = this.fileNameField.getText();

			// The launch scripts, measurement and HTML run only when saveFile reports no
			// IOException.
			boolean valid = this.saveFile(this.fileName);
			if (valid) {
				writeLaunchScripts(this.fileName);
				
				// The frame's own Graphics supplies FontMetrics for the Display fonts; it is
				// disposed once previewHeight is computed.
				Graphics tmpG = this.getGraphics();
				this.previewWidth = this.measureContentWidth(tmpG);
				
                // Height is one large-font line when a title is set, plus one bold and one regular
                // line per section; with a 20 px title, 3 sections, 16 px bold and 14 px regular,
                // that gives 20 + 48 + 42 = 110.
                this.previewHeight = 0;
                if (this.titleField.getText().length() > 0) {
                	tmpG.setFont(Display.largeFont);
                	this.previewHeight += tmpG.getFontMetrics().getHeight();
				}
                tmpG.setFont(Display.boldFont);
                this.previewHeight += tmpG.getFontMetrics().getHeight() * this.sections.size();
                tmpG.setFont(Display.regularFont);
                this.previewHeight += tmpG.getFontMetrics().getHeight() * this.sections.size();
                tmpG.dispose();
				
				
				// HTMLタグを出力
				StringBuilder tmpStr = new StringBuilder();
				// head部
				tmpStr.append("<!-- 下の2行をheadタグの内側にコピー -->\n");
				tmpStr.append("<link rel=\"stylesheet\" href=\"randomer/randomer.css\" type=\"text/css\">\n");
				tmpStr.append("<script type=\"text/javascript\" src=\"randomer/randomer_view.js\">")
						.append(this.fileName).append("</script>\n\n");
				// body部
				tmpStr.append("<!-- 下の3行をbodyタグの内側のお好みの場所にコピー -->\n");
				// The wrapper width is the measured content width plus 40 px; a measured width of
				// exactly 1 is written unchanged.
				tmpStr.append("<div style=\"width: ")
						.append(this.previewWidth != 1 ? this.previewWidth + 40 : this.previewWidth)
						.append("px;\">\n");
				tmpStr.append("<div id=\"randomer\" style=\"padding: 12px;\">\n");
				tmpStr.append("</div>");
				
				this.htmlArea.setText(tmpStr.toString());
				
				// テスト表示可能と見なす
				this.testButton.setEnabled(true);
			}
		} else if (cmd.equals("testButton")) {
			// プレビューが未表示か閉じられていれば開く
			if (this.previewFrame == null || this.previewFrame.getClosed()) {
				// A new preview is built only when none exists or the previous one reports it was
				// closed; an open preview is left showing what it already loaded.
				this.previewFrame = new PreviewFrame();
				this.previewFrame.setBounds(0, 0, this.previewWidth + 40, this.previewHeight + 190);
				
				
				// The applet reads the file just saved from randomer/, sized from the measurements
				// taken during that save.
				RandomerApplet app = new RandomerApplet("randomer/" + this.fileName);
				app.setSize(this.previewWidth + 40, this.previewHeight + 130);
				
				this.previewFrame.add(app);
				
				this.previewFrame.setVisible(true);
			}
			
		}
	}
	
	/**
	 * Any tab switch discards the generated HTML and disables the test button, so the preview is
	 * reachable only right after a save, on the save tab.
	 */
	@Override
	public void	stateChanged(ChangeEvent e) {
		// Both fields are null-checked because the listener is registered before they are built,
		// and adding tabs can fire change events during construction.
		Object source = e.getSource();
	    if (source instanceof JTabbedPane) {
	     	// HTMLタグをはずす
			if (this.htmlArea != null) this.htmlArea.setText("");
			if (this.testButton != null) this.testButton.setEnabled(false);
	    }
	}
	/**
	 * Returns every input to its starting state and empties both section lists, so a loaded file
	 * does not mix with earlier work; the file name field is cleared too and set again by
	 * loadFile.
	 */
	private final void resetForm() {
		this.sections.clear();
		this.titleField.setText("ここにタイトルを書いてください。");
		this.topColorButton.setBackground(Color.black);
		this.bgColorButton.setBackground(Color.white);
		this.bgImageField.setText("");
		this.sectionTitleField.setText("");
		this.sectionColorButton.setBackground(Color.black);
		this.cycleBox.setSelectedIndex(0);
		this.showCycleBox.setSelected(false);
		for (int i = 0; i < maxItemNum; i++) {
        	this.elementFields[i].setText("");
        	this.elementColorButtons[i].setBackground(Color.black);
		}
		this.sectionListModel.removeAllElements();

		this.fileNameField.setText("");
	}
	
	/**
	 * Parses a saved data file line by line, filling the general fields directly and grouping
	 * per-section keys into Entry objects through createSection.
	 */
	private final void loadFile(File file) {
		try {
	    	
	    	BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsolutePath()),"utf-8"));

	    	ArrayList elements = new ArrayList();
	    	ArrayList elementColor = new ArrayList();
			
			String title = null;
			String titleColor = null;
			String topTitleColor = null;
			String cycle = null;
			String showCycle = null;
			
			// The form is reset before any line is read, so keys missing from the file fall back
			// to the defaults in resetForm.
			this.resetForm();
	        // データ読込
			this.fileNameField.setText(file.getName());
			String line;
			// Blank lines, lines starting with # and lines without = are skipped; leading spaces
			// and tabs are removed first, so the indented ELEMCOLOR and ELEM lines from saveFile
			// parse like any other.
			while ((line = in.readLine()) != null) /* 1行ずつ読みこみ */
			{
			    // 空行を読み飛ばす
				if(line.length() == 0 ) continue;
			    // コメント行を読み飛ばす
				if(line.startsWith( "#" )) continue;
			    // 行頭空白を削除
				line = trimLeading(line);
			    // A line made only of spaces or tabs becomes empty after trimming and is skipped
			    // here.
			    if (line.length() == 0) continue; // 空行を読み飛ばす
			    // 「=」で分割
				int pos = line.indexOf('=');
				// Lines with no = are treated as unknown and skipped.
				if (pos == -1) continue;		// 「=」がなければ読み飛ばす
			    // Only the first = splits the line, so a value may itself contain =; keys are
			    // case-insensitive because they are upper-cased, while values keep their case.
			    String key = line.substring(0, pos).toUpperCase();
			    String val = line.substring(pos + 1);
			    // Strips the '#' that saveFile writes before every hex color, so color values are
			    // parsed with radix 16 afterwards; other values keep theirs.
			    if (val.startsWith("#") && key.endsWith("COLOR")) val = val.substring(1);
			    if (key.equals("ELEM")) {
			    	// 項目
					elements.add(val);
			    } else if (key.equals("TITLE")) {
			    	// タイトル
			    	if (title != null) { // 直前の見出しを確定
			    		// A TITLE line closes the previous section: the elements gathered since
			    		// then are bundled with the previous title's color, cycle and flag, and
			    		// the lists are cleared for the next section.
			    		this.sections.add(
					    		createSection(title, titleColor, cycle, showCycle, elements, elementColor));
			    		elements.clear();
			    		elementColor.clear();
					}
			    	title = val;
			    	this.sectionListModel.addElement(title);
			    	// saveFile writes TITLECOLOR before TITLE, so the color last read is held in
			    	// topTitleColor and taken over here by the title that follows it.
			    	titleColor = topTitleColor;
			    	
			    } else if (key.equals("CYCLE")) {
			    	// 周期
			    	cycle = val;
			    	
			    } else if (key.equals("SHOWCYCLE")) {
			    	// 周期表示フラグ
			    	showCycle = val;
			    	
			    } else if (key.equals("ELEMCOLOR")) {
			    	// 項目色
					elementColor.add(val);
				} else if(key.equals("TITLECOLOR")) {
					// Holds the most recent TITLECOLOR until the next TITLE line adopts it.
					topTitleColor = val;
					
				} else if(key.equals("BGCOLOR")) {
					// The leading # was stripped above, so the value is plain hex; "ff" gives
					// Color(0x0000FF).
					this.bgColorButton.setBackground(new Color(Integer.parseInt(val, 16)));
					
				} else if(key.equals("BACKGROUND")) {
					this.bgImageField.setText(val);
					
				} else if(key.equals("TOPTITLE")) {
					this.titleField.setText(val);
					
				} else if(key.equals("TOPCOLOR")) {
					this.topColorButton.setBackground(new Color(Integer.parseInt(val, 16)));
					
				} else if(key.equals("SEED")) {
					// ランダムシード
					this.seed = Long.parseLong(val);
					
				}
			}
		    // ファイル閉じ
		    in.close();

			// The last section has no following TITLE line to close it, so it is built here after
			// the loop.
			if (title != null) { // 最後の見出しを確定
	    		this.sections.add(
	    				createSection(title, titleColor, cycle, showCycle, elements, elementColor));
			}
			
		} catch (Exception ex) {
			// A malformed number or missing key throws, which ends the load at that line; sections
			// built before it stay in the form.
			ex.printStackTrace();
		}
	}
	/**
	 * Turns the text values gathered for one section into an Entry in the same layout that
	 * registration produces.
	 */
	private static Entry createSection(
			String title, String titleColor, String cycle, String showCycle, 
			ArrayList elements, ArrayList elementColor) {
		Entry section = new Entry();
    	section.text = title;
    	// Parses the title color as hex; with no TITLECOLOR before the title, titleColor is null
    	// and parseInt throws, which loadFile's catch reports.
    	section.color = new Color(Integer.parseInt(titleColor, 16));
    	// section.cycle stays 0 when cycle matches no unitNames entry; the index found
    	// here is used directly as the cycleBox selection.
    	for (int j = 0; j < Display.unitNames.length; j++) {
			if (Display.unitNames[j].equals(cycle)) {
		    	section.cycle = j;
				break;
			}
		}
    	// Only the exact value "y" turns the flag on; saveFile writes "y" or "n".
    	section.showCycle = showCycle.equals("y");
    	section.items = new ArrayList();
    	// Only as many pairs as the shorter of the two lists are kept, so extra ELEM or ELEMCOLOR
    	// lines are dropped. Colors are kept as getRGB values in decimal, as ↓登録 stores them.
    	for (int j = 0; j < elements.size() && j < elementColor.size(); j++) {
    		String color = (String)elementColor.get(j);
    		section.items.add("" + new Color(Integer.parseInt(color, 16)).getRGB());
    		section.items.add(elements.get(j));
		}
    	return section;
	}
	
	// 行頭の空白・タブを取り除く（空白のみなら空文字）
	private static String trimLeading(String line) {
		// Returns the text from the first character that is not a space or tab; "\t  A=1" gives
		// "A=1".
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) != ' ' && line.charAt(i) != '\t') return line.substring(i);
		}
		return "";
	}

	/**
	 * Writes the whole form to randomer/ plus fileName as UTF-8 key=value lines, with # comment
	 * lines between groups, and returns false if an IOException occurs.
	 */
	private final boolean saveFile(String fileName) {
		PrintWriter out = null;
		boolean valid = true;
		try {
		    // ファイルを開く
		    out = new PrintWriter(new OutputStreamWriter(new FileOutputStream("randomer/" + fileName), "utf-8"), true);
		    
		    // ランダムシード
		    out.println("# random seed");
		    // The embedded "\n" together with println leaves a blank line after each group, which
		    // loadFile skips.
		    out.println("SEED=" + this.seed + "\n");
		    
		    // 背景色
		    out.println("# background color");
		    // Colors are written as # plus hex without leading zeros, so black becomes "#0";
		    // loadFile strips the # and parseInt with radix 16 reads it back to the same value.
		    out.println("BGCOLOR=#" + colorToHex(this.bgColorButton.getBackground()) + "\n");
		    
		    // 背景画像
		    out.println("# background image");
		    out.println("BACKGROUND=" + this.bgImageField.getText() + "\n");
		    // トップタイトル
		    out.println("# top title");
		    out.println("TOPCOLOR=#" + colorToHex(this.topColorButton.getBackground()));
		    out.println("TOPTITLE=" + this.titleField.getText() + "\n");
		    // 項目
		    for (int i = 0; i < this.sections.size(); i++) {
				Entry entry = (Entry)this.sections.get(i);
				out.println("# element " + (i + 1));
				out.println("TITLECOLOR=#" + colorToHex(entry.color));
				out.println("TITLE=" + entry.text);
				out.println("SHOWCYCLE=" + (entry.showCycle ? "y" : "n"));
				// cycle is the cycleBox index, so unitNames must list the cycles in the same order
				// as the combo box. The name is written, not the index, and createSection maps it
				// back by searching.
				out.println("CYCLE=" + Display.unitNames[entry.cycle]);
				// Items alternate color and text, so each pair becomes an ELEMCOLOR line followed
				// by its ELEM line, in that order; the stored decimal RGB is turned back into a
				// Color for hex output.
				for (int j = 0; j < entry.items.size(); j+=2) {
				    out.println("  ELEMCOLOR=#" + colorToHex(new Color(Integer.parseInt((String)entry.items.get(j)))));
				    out.println("  ELEM=" + entry.items.get(j+1));
				}
				out.println("");
		    }
		    // ファイル閉じ
			out.close();
			
		} catch (IOException ex) {
			ex.printStackTrace();

			valid = false;
		    
		} finally {
			if (out != null) out.close();
		}
		// true means every line was written without an IOException.
		return valid;
	}
	/**
	 * Writes a .bat and a .sh launcher into the working directory, each passing randomer/ plus
	 * fileName to the runner; it returns false as soon as either file cannot be written.
	 */
	private static boolean writeLaunchScripts(String fileName) {
		// 拡張子を除いた名前をスクリプト名に使う
		String baseName = fileName;
		int dot = fileName.lastIndexOf('.');
		// Only the last extension is dropped, so "data.txt" gives data.bat and data.sh, and a name
		// without a dot is used as it is.
		if (dot != -1) baseName = fileName.substring(0, dot);
		PrintWriter bat = null;
		PrintWriter sh = null;
		String tmpStr;
		
		try {
			tmpStr = baseName + ".bat";
			// The .bat file is written first; if it fails, the .sh file is not attempted.
			bat = new PrintWriter(new FileOutputStream(tmpStr), true);
			bat.println("randomer.exe randomer/" + fileName);
		    
		} catch (IOException ex) {
			System.err.println("Error: output bat file");
			ex.printStackTrace();
			return false;
			
		} finally {
			if (bat != null) bat.close();
		}
		
		tmpStr = baseName + ".sh";
		try {
			sh = new PrintWriter(new FileOutputStream(tmpStr), true);
			sh.println("#!/bin/sh");
			sh.println("java -jar randomer.jar randomer/" + fileName);
			
		} catch (IOException ex) {
			System.err.println("Error: output sh file");
			ex.printStackTrace();
			return false;
			
		} finally {
			if (sh != null) {
				sh.close();
				File nf = new File(tmpStr);
				// Passing false for ownerOnly sets the execute bit for all users, so the script
				// can be run directly.
				nf.setExecutable(true, false);
			}
		}
		return true;
	}
	/**
	 * Masks off the alpha byte and formats the remaining 24 bits as lower-case hex with no
	 * padding; Color(0, 0, 255) gives "ff".
	 */
	private static String colorToHex(Color color) {
		return Integer.toHexString(0xFFFFFF & color.getRGB());
	}
	
	
	/**
	 * Returns the widest line the preview will draw, measured with Display's fonts plus a fixed
	 * margin per kind of line, or 0 when there is no title and no section.
	 */
	private final int measureContentWidth(Graphics g) {
		// 一旦全部の見だし項目を調べる
		
		// 横幅
		int width0 = 0;
		FontMetrics fm;
		// width0 is still 0 here, so this test only checks that the title is non-empty; the title
		// counts as its large-font width plus 20.
		if (width0 < this.titleField.getText().length()) {
			g.setFont(Display.largeFont);
			fm = g.getFontMetrics();
			width0 = fm.stringWidth(this.titleField.getText()) + 20;
		}
		
		for (int i = 0; i < this.sections.size(); i++) {
			int width1 = 0;
        	Entry sectionContents = (Entry) this.sections.get(i);
        	
        	g.setFont(Display.boldFont);
        	fm = g.getFontMetrics();
        	// A section title counts as its bold width plus 15 and replaces the result only if it
        	// is wider.
        	width1 = fm.stringWidth(sectionContents.text) + 15;
        	if (width0 < width1) width0 = width1;
        	
        	
        	// 登録されている要素の幅
        	
        	for (int j = 1; j < sectionContents.items.size(); j+=2) {
        		String str = (String)sectionContents.items.get(j);
        		
        		g.setFont(Display.regularFont);
        		fm = g.getFontMetrics();
	        	// Element texts sit at the odd item indexes and count as their regular-font width
	        	// plus 52; a 100 px text gives 152.
	        	width1 = fm.stringWidth(str) + 52;
	        	if (width0 < width1) width0 = width1;
			}
		}
		// The largest candidate wins; the caller adds 40 px for the page wrapper and uses it for
		// the preview width.
		return width0;
	}
	
}
