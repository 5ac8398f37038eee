/*
 * Shows one or more drop-down choice lists inside a drawn item and keeps the selection in step
 * with the stored response. executeInstruction measures every combo of the instruction to fix a
 * shared height, then builds the real JComboBox on the event dispatch thread from the
 * instruction's own rows and registers this object as a response listener. Each row becomes a
 * vector of HTML strings and image icons, shown side by side by the inner Renderer. User
 * selections go out to the response handler as (combo ID, 1-based index) pairs, while incoming
 * responses set the selection under a busy flag so the listener does not send them back. In a
 * composite item the part ID picks a per-part handler and a per-part height.
 */
package org.synorel.iset.isetdisplayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.synorel.iset.common.GenericItemResponse;
import org.synorel.iset.common.IsetUtil;
import org.synorel.iset.common.ItemResponse;
import org.synorel.iset.instructionset.ComboBoxData;
import org.synorel.iset.instructionset.ComboBoxRow;
import org.synorel.iset.instructionset.DataResolver;
import org.synorel.iset.instructionset.GraphicData;
import org.synorel.iset.instructionset.InstructionBase;
import org.synorel.iset.instructionset.PlaceholderData;
import org.synorel.iset.instructionset.TextData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.swing.DefaultLookup;

/**
 * This class will draw the ComboBox
 */
public class ComboBoxDraw extends ItemDraw implements
		ResponseChangeListener {
	private JComboBox comboBox;
	private ActionListener actionListener;
	private ComboBoxData comboBoxData;
	private DefaultComboBoxModel comboBoxModel;
	/**
	 * Static, so shared by every instance: part ID to the tallest combo height measured for that
	 * part's instruction.
	 */
	private static HashMap<String, Double> compositeHeights = null;
	private String compositePartID;
	private Vector<Integer> comboIDs;
	/**
	 * Static and overwritten on each label configuration; it only holds the last font built.
	 */
	private static Font rendererFont;
	/**
	 * Static, so the tallest measured combo height is shared by all non-composite instances until
	 * resetDrawArea sets it back to zero.
	 */
	private static Double maxHeight;
	/**
	 * Set while responseChanged updates the selection, so the action listener can ignore the
	 * events that update fires.
	 */
	private boolean busyState;
	private final static Logger logger = LoggerFactory.getLogger(ComboBoxDraw.class);

	/**
	 * @param ID
	 * @throws DisplayException
	 */
	public ComboBoxDraw(int ID) throws DisplayException {
		super(ID);
		// Created once on first construction and kept for all later instances.
		if (compositeHeights == null) {
			compositeHeights = new HashMap<String, Double>();
		}
	}

	/**
	 * Resets it's own drawing area.
	 */
	public void resetDrawArea() {
		maxHeight = 0.0d;
		ItemDrawUtil.resetDrawArea(getDrawObjects());
		// Swing removal runs on the event dispatch thread; composite parts keep their combo box.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (compositePartID == null) {
					comboBox.removeAllItems();
					getParentPane().remove(comboBox);
					comboBox.removeActionListener(actionListener);
					getParentPane().repaint();
					getParentPane().revalidate();
					comboBox = null;
				}
			}
		});
	}

	/**
	 * Returns the advance width of the draw area
	 * 
	 * @return int
	 */
	public int getDrawAreaWidth() {
		return comboBox.getPreferredSize().width;
	}

	/**
	 * @see org.synorel.iset.isetdisplayer.ItemDraw#executeInstruction(org.synorel.iset.instructionset.InstructionBase)
	 */
	public void executeInstruction(InstructionBase instBase) {
		// get the instruction data
		setInstruction(instBase);

		comboBoxData = (ComboBoxData) instBase;
		// Left null until the first instruction of any instance, or after a reset it is already
		// zero.
		if (maxHeight == null) {
			maxHeight = 0.0;
		}
		Double compHeight = 0.0;
		// Each combo is built into a throwaway JComboBox only to read its preferred height; e.g.
		// combos 22 and 26 pixels high give 26 both for the shared maximum and for this part.
		for (int j = 0; j < comboBoxData.getAllCombo().size(); j++) {
			// get individual rows for combo
			Vector combo = ((Vector) comboBoxData.getAllCombo().get(j));
			Vector rowsModel = new Vector();
			Vector rows;
			// iterate through rows in combo
			for (int i = 0; i < combo.size(); i++) {
				rows = createRowItems(((ComboBoxRow) combo.get(i)).getDatalist());
				if (rows != null) {
					rowsModel.add(rows);
				}
			}
			comboBoxModel = new DefaultComboBoxModel(rowsModel);
			JComboBox tempCombo = new JComboBox();
			tempCombo.setRenderer(new Renderer(rowsModel));
			tempCombo.setModel(comboBoxModel);
			maxHeight = Math.max(maxHeight, tempCombo.getPreferredSize()
					.getHeight());
			compHeight = Math.max(compHeight, tempCombo.getPreferredSize()
					.getHeight());
		}
		// Must be stored before the combo is built, since getDrawAreaHeight reads this entry for
		// composite parts.
		if (compositePartID != null) {
			compositeHeights.put(compositePartID, compHeight);
		}
		if (comboIDs == null) {
			comboIDs = new Vector<Integer>();
		}
		comboIDs.add(comboBoxData.getComboID());
		buildComboBoxOnEdt();
		if (compositePartID != null) {
			resolveResponseHandler().addSetResponseListener(this,
					compositePartID);
		} else {
			// With a part ID the listener is tied to that part; otherwise it is tied to the
			// handler returned for the root.
			resolveResponseHandler().addSetResponseListener(this);
		}
	}

	/**
	 * Returns the largest combo ID added by executeInstruction, e.g. IDs 1, 3, 2 give 3.
	 */
	public int getNoOfRespColumns() {
		int ret = 0;
		for (int i = 0; comboIDs.size() > i; i++) {
			ret = Math.max(comboIDs.get(i), ret);
		}
		return ret;
	}

	/**
	 * Builds the combo GUI on the event dispatch thread
	 */
	private void buildComboBoxOnEdt() {
		// Builds at once when already on the event dispatch thread, otherwise queues the build, so
		// executeInstruction may return before the box exists.
		if (SwingUtilities.isEventDispatchThread()) {
			buildComboBox();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					buildComboBox();
				}
			});
		}
	}

	/**
	 * This will build the combo GUI
	 */
	private void buildComboBox() {

		// Only ComboBoxRow entries of the data list become choices; other entries are skipped.
		Vector dataList = comboBoxData.getDataList();
		Vector rowsModel = new Vector();
		// iterate through drawobjects
		for (int i = 0; i < dataList.size(); i++) {
			// verify for object to be the instance of combo
			Object row = dataList.get(i);
			if (row instanceof ComboBoxRow) {
				Vector rows = createRowItems(((ComboBoxRow) row).getDatalist());
				if (rows != null) {
					rowsModel.add(rows);
				}
			}
		}
		comboBoxModel = new DefaultComboBoxModel(rowsModel);
		comboBox = new JComboBox();
		comboBox.setRenderer(new Renderer(rowsModel));
		comboBox.setModel(comboBoxModel);
		Math.max(comboBoxData.getComboID(),
				((InlineChoiceResponseHandler) resolveResponseHandler())
						.getChoiceCount());
		// The handler must be an InlineChoiceResponseHandler; its choice count is set to the
		// number of combos in the instruction.
		InlineChoiceResponseHandler respHandler = ((InlineChoiceResponseHandler) resolveResponseHandler());
		respHandler.setChoiceCount(comboBoxData.getAllCombo().size());
		// Clearing the selection happens before the listener is attached, so building does not
		// send a response.
		comboBox.setSelectedItem(null);
		getParentPane().add(comboBox);
		comboBox.setBackground(getParentPane().getBackground());
		getParentPane().repaint();

		// create the action listener
		initActionListener();
		addActionListenerIfAbsent();
		// Composite parts are positioned here at once using the stored part height.
		if (compositePartID != null) {

			comboBox.setBounds(getPtStartPoint().x, getPtStartPoint().y,
					getDrawAreaWidth(), getDrawAreaHeight());
		}
	}

	/**
	 * Function to init ActionListener
	 */
	private void initActionListener() {
		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				logger.info("Combobox actionPerformed --- BusyState"
						+ isBusy());
				if (!isBusy()) {
					// The selected index is zero-based and -1 when nothing is chosen, so numericID
					// is 1-based and 0 means no choice, which is not reported.
					int numericID = comboBox.getSelectedIndex() + 1;
					// notify response change

					if (numericID > 0) {
						// Composite parts report through the root handler with the part ID; others
						// go to the handler from resolveResponseHandler.
						if (compositePartID != null) {
							logger.info("PartID Not Null:: userResponse = Combo ID , numericid, partid " + comboBoxData.getComboID()+":"+numericID+":"+compositePartID);
							
							getRootDrawArea().getResponseHandler()
							.userResponseChanged(
									new int[] {
											comboBoxData
													.getComboID(),
											numericID },
									compositePartID, 0,
									true);
						} else {
							logger.info("PartID Null:: userResponse = Combo ID , numericid " + comboBoxData.getComboID()+":"+numericID);
							resolveResponseHandler().userResponseChanged(
									new int[] {
											comboBoxData.getComboID(),
											numericID }, true);
						}
					}
				}
			}
		};
		// revalidate parent panel to adjust the size of the combo draw area
		// according to
		// drop down
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// not sure if we need this here
				getParentPane().revalidate();
			}
		});
	}

	/**
	 * Adds the listener only when the box has none at all, so a second call does not register it
	 * twice.
	 */
	protected void addActionListenerIfAbsent() {
		if (comboBox != null && comboBox.getActionListeners() != null
				&& comboBox.getActionListeners().length == 0) {
			comboBox.addActionListener(actionListener);
		}

	}

	/**
	 * For a composite part returns that part's handler from either composite handler type; in
	 * every other case returns the root handler.
	 */
	private BaseRespHandler resolveResponseHandler() {
		if (compositePartID != null) {
			if (getRootDrawArea().getResponseHandler() instanceof CompositeRespHandler) {
				return ((CompositeRespHandler) getRootDrawArea()
						.getResponseHandler())
						.getPartRespHandler(compositePartID);
			} else if (getRootDrawArea().getResponseHandler() instanceof CompositeCRRespHandler) {
				return ((CompositeCRRespHandler) getRootDrawArea()
						.getResponseHandler())
						.getPartRespHandler(compositePartID);
			}
		}
		return getRootDrawArea().getResponseHandler();
	}

	/**
	 * Return the drawing area drawAreaHeight of the VisualObject
	 * 
	 * @return int
	 */
	public int getDrawAreaHeight() {
		// Non-composite boxes use the shared tallest height when one has been measured, so all of
		// them line up; composite parts use the larger of their stored part height and the current
		// preferred height.
		if (compositePartID == null) {
			if (maxHeight != null) {
				return maxHeight.intValue();
			}
			return comboBox.getPreferredSize().height;
		} else {
			return (int) Math.max(
					compositeHeights.get(compositePartID).doubleValue(),
					comboBox.getPreferredSize().height);
		}
	}

	/**
	 * Return maximum accent of the object
	 * 
	 * @return int
	 */
	public int getAscent() {
		// Half the height plus 6, e.g. a height of 24 gives 18.
		return getDrawAreaHeight() / 2 + 6;
	}

	/**
	 * Return maximum decent of the object
	 * 
	 * @return int
	 */
	public int getDescent() {
		// Height minus ascent plus 4, e.g. a height of 24 gives 24 - 18 + 4 = 10.
		return getDrawAreaHeight() - getAscent() + 4;
	}

	/**
	 * draws a ComboBox at location (x,y)
	 * 
	 * @see VisualObject#Draw(Graphics)
	 */
	public void draw(Graphics g) {
		// The Graphics is not used; the Swing component paints itself, and only its bounds are set
		// to the item's start point and draw size.
		if (SwingUtilities.isEventDispatchThread()) {
			comboBox.setBounds(getPtStartPoint().x, getPtStartPoint().y,
					getDrawAreaWidth(), getDrawAreaHeight());
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					comboBox.setBounds(getPtStartPoint().x,
							getPtStartPoint().y, getDrawAreaWidth(),
							getDrawAreaHeight());
				}
			});
		}
	}

	@Override
	public String getVoiceText() {
		return null;
	}

	/**
	 * Called when user response changes
	 * 
	 * @param itemResponse
	 */
	public void responseChanged(ItemResponse itemResponse) {
		try {
			// Set first so the action events fired by setSelectedIndex below are ignored by the
			// listener.
			setBusy(true);
			logger.info(this.getClass().getName() + "responseChanged --- BusyState started"
					+isBusy());
			GenericItemResponse genericItemResponse = (GenericItemResponse) itemResponse;
	
			logger.info("New Response: " + itemResponse);
			if (genericItemResponse != null) {
				int responseCount = genericItemResponse.getResponseCount();
				logger.info(this.getClass().getName() + "processingResponseChanged-------->"
							+ responseCount);
				String currentResponse;
				Object obj;
				// Only the response slot whose index equals this combo's ID is applied.
				for (int i = 0; i < responseCount; i++) {
					logger.info(this.getClass().getName() + "Responsechanged-------->"
								+ responseCount+ "Count for combo Id\t"+ i);
					if (comboBoxData.getComboID() == i) {
						currentResponse = genericItemResponse
								.getResponse(i);
						// An empty response is read as 0, meaning no choice, so the selection is
						// left alone.
						if (currentResponse.equals("")) {
							currentResponse = "0";
						}
						// A stored value n selects index n - 1, e.g. combo ID 2 with response "3"
						// selects the third row.
						int itemNum = Integer.parseInt(currentResponse);
						if (itemNum > 0) {
							obj = comboBoxModel.getElementAt(itemNum - 1);
							if(comboBox!=null){
								comboBox.setSelectedIndex(itemNum - 1 );
								logger.info(this.getClass().getName() + "Responsechanged-------->"
										+(itemNum-1) + "Combo Id \t"+ i);
							}
							
						}
					}
				}
	
			}else {
				logger.info(this.getClass().getName() + "Responsechanged--------> genericItemResponse is null ");
			}
			setBusy(false);	
			logger.info(this.getClass().getName() + "responseChanged --- BusyState Ended"
					+ isBusy());
		} catch (Exception e) {
					setBusy(false);
					logger.info(this.getClass().getName() + "responseChanged() --- BusyState Ended "+isBusy()+ "Exception thrown ",e);
		}
		
	}

	public void setCompositePartID(String compositePartID) {
		this.compositePartID = compositePartID;
	}

	/**
	 * Divides the size by 96/72, e.g. 12 gives 9.0.
	 */
	public float getFontSize(int fontSize) {
		float a = 96f / 72f;
		float b = Math.round(a * 10);
		return fontSize / a;
	}

	
	/**
	 * Renders a row as a horizontal run of labels, one per column; this panel is placed inside
	 * boxPanel and boxPanel is what the list shows.
	 */
	class Renderer extends JPanel implements ListCellRenderer {
		private final Border safeFocusBorder = new EmptyBorder(1, 1, 1, 1);
		private final Border defaultNoFocusBorder = new EmptyBorder(1, 1, 1, 1);
		/**
		 * Final and set to defaultNoFocusBorder, so it always equals that border.
		 */
		protected final Border noFocusBorder = defaultNoFocusBorder;
		public static final long serialVersionUID = 72L;
		private JLabel[] labels;
		private JPanel boxPanel = new JPanel();

		public Renderer(Vector<Object> rows) {
			boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.X_AXIS));
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			boxPanel.add(this);
			int maxNumberOfColumns = 0;
			for (int i = 0; i < rows.size(); i++) {
				// One label is made per column of the widest row, e.g. rows of 2 and 3 entries
				// give 3 labels; shorter rows leave trailing labels empty.
				maxNumberOfColumns = Math.max(maxNumberOfColumns, ((Vector) rows.get(i)).size());
			}
			labels = new JLabel[maxNumberOfColumns];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = new JLabel();
				add(labels[i]);
			}
			setAlignmentY(0.5f);
		}

		/**
		 * Lays out one label per column entry of the row value.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// Clearing also removes this panel from boxPanel, which is why it is added back before
			// returning.
			clearLabels();
			Vector vect = (Vector) value;
			int maxHeight = 0;
			// A null value is what the combo shows when nothing is selected; only the colors are
			// set then.
			if (vect != null) {
				for (int i = 0; i < vect.size(); i++) {
					Object entry = vect.get(i);
					configureLabel(labels[i], entry, list, index, isSelected,
							cellHasFocus);
					maxHeight = Math.max(maxHeight,
							labels[i].getPreferredSize().height);
				}
			} else {
				Color lbg = null, lfg = null;
				JList.DropLocation dropLocation = list.getDropLocation();
				if (dropLocation != null && !dropLocation.isInsert()
						&& dropLocation.getIndex() == index) {
					lbg = DefaultLookup.getColor(this, ui,
							"List.dropCellBackground");
					lfg = DefaultLookup.getColor(this, ui,
							"List.dropCellForeground");
					isSelected = true;
				}
				if (isSelected) {
					setBackground(lbg == null ? list.getSelectionBackground()
							: lbg);
					boxPanel.setBackground(lbg == null ? list
							.getSelectionBackground() : lbg);
					setForeground(lfg == null ? list.getSelectionForeground()
							: lfg);
					boxPanel.setForeground(lfg == null ? list
							.getSelectionForeground() : lfg);
				} else {
					setBackground(list.getBackground());
					boxPanel.setBackground(list.getBackground());
					setForeground(list.getForeground());
					boxPanel.setForeground(list.getForeground());
				}
			}
			// Caps the panel height at the tallest label of this row so rows of text and images
			// line up.
			if (maxHeight > 0) {
				setMaximumSize(new Dimension(getMaximumSize().width, maxHeight));
			}
			boxPanel.setOpaque(true);
			boxPanel.add(this);
			// A selected row keeps boxPanel's background equal to this panel's.
			if (isSelected) {
				boxPanel.setBackground(this.getBackground());
			}
			return boxPanel;
		}

		private void clearLabels() {
			for (int i = 0; i < labels.length; i++) {
				labels[i].setText("");
				labels[i].setIcon(null);
			}
			boxPanel.removeAll();
		}

		private void configureLabel(JLabel label, Object entry, JList list,
				int index, boolean isSelected, boolean cellHasFocus) {
			label.setComponentOrientation(list.getComponentOrientation());
			Color lbg = null, lfg = null;
			JList.DropLocation dropLocation = list.getDropLocation();
			// A non-insert drop on this row is drawn as selected, with the drop colors from the
			// look and feel when it defines them.
			if (dropLocation != null && !dropLocation.isInsert()
					&& dropLocation.getIndex() == index) {
				lbg = DefaultLookup.getColor(this, ui,
						"List.dropCellBackground");
				lfg = DefaultLookup.getColor(this, ui,
						"List.dropCellForeground");
				isSelected = true;
			}
			if (isSelected) {
				setBackground(lbg == null ? list.getSelectionBackground() : lbg);
				boxPanel.setBackground(lbg == null ? list
						.getSelectionBackground() : lbg);
				setForeground(lfg == null ? list.getSelectionForeground() : lfg);
				boxPanel.setForeground(lfg == null ? list
						.getSelectionForeground() : lfg);
			} else {
				setBackground(list.getBackground());
				boxPanel.setBackground(list.getBackground());
				setForeground(list.getForeground());
				boxPanel.setForeground(list.getForeground());
			}
			label.setEnabled(list.isEnabled());
			Border border = null;
			// Focused cells prefer the selected focus border when selected, falling back to the
			// plain focus border.
			if (cellHasFocus) {
				if (isSelected) {
					border = DefaultLookup.getBorder(this, ui,
							"List.focusSelectedCellHighlightBorder");
				}
				if (border == null) {
					border = DefaultLookup.getBorder(this, ui,
							"List.focusCellHighlightBorder");
				}
			} else {
				border = resolveNoFocusBorder();
			}
			label.setBorder(border);
			label.setEnabled(list.isEnabled());
			// Each label uses a plain font with the list's font name and size; styling of text
			// comes from the HTML markup instead.
			rendererFont = new Font(list.getFont().getFontName(), Font.PLAIN,
					list.getFont().getSize());
			label.setFont(rendererFont);
			// Icons are shown without text and all other entries as their string form, so an HTML
			// string renders as HTML.
			if (entry instanceof Icon) {
				label.setIcon((Icon) entry);
				label.setText("");
			} else {
				label.setIcon(null);
				label.setText((entry == null) ? "" : entry.toString());
			}
			// Text is always drawn black, overriding the foreground set for selection.
			label.setForeground(Color.black);
		}

		private Border resolveNoFocusBorder() {
			Border border = DefaultLookup.getBorder(this, ui,
					"List.cellNoFocusBorder");
			// With a security manager the looked-up border is used when present, else the empty
			// safe border; without one the looked-up border wins whenever it exists, because
			// noFocusBorder always equals the default.
			if (System.getSecurityManager() != null) {
				if (border != null)
					return border;
				return safeFocusBorder;
			} else if (border != null
					&& (noFocusBorder == null || noFocusBorder == defaultNoFocusBorder)) {
				return border;
			}
			return noFocusBorder;
		}
	}

	/**
	 * Builds one row: text entries become HTML strings and every other entry is cast to
	 * GraphicData and loaded as an image icon. Graphics without an image name or with no data from
	 * the resolver add nothing, so the row can be shorter than its data list.
	 */
	private Vector<Object> createRowItems(Vector<InstructionBase> rowsDataList) {
		Vector rows = new Vector();
		for (int index = 0; index < rowsDataList.size(); index++) {
			if (rowsDataList.get(index) instanceof TextData) {
				rows.add(buildHtmlText((TextData) rowsDataList.get(index)));
			} else {
				GraphicData graphicData = (GraphicData) rowsDataList.get(index);
				DataResolver dataResolver = getRootDrawArea().getDataResolver();
				InputStream inputStream = null;
				// read the bitmap name
				String keyName = graphicData.getImageName();

				if (keyName != null) {
					// get the input stream
					inputStream = dataResolver.getData(keyName);
					Image image = null;
					// now get image from stream
					if (inputStream != null) {
						try {
							byte[] data = IsetUtil.readAllData(inputStream);
							// graphic type 1 is a bitmap, anything else is read as GIF
							if (graphicData.getGraphicType() == 1) {
								image = IsetUtil.readBmp(data);
							} else {
								image = IsetUtil.readGif(data);
							}
						} catch (Exception excpt) {
							// Image read failures are reported to the root draw area as fatal.
							getRootDrawArea().fatalError(
									"Unable to create Image", excpt);
						}
						ImageIcon imageIcon = new ImageIcon(image);

						rows.add(imageIcon);
					}
				}
			}
		}
		return rows;
	}

	/**
	 * Wraps the text in html tags so a JLabel renders it as HTML, even when nothing else was
	 * added.
	 */
	private String buildHtmlText(TextData takeInput) {
		String rst = new String();
		// No font tag is opened when the input has no font.
		if (takeInput.getFont() != null) {
			if (takeInput instanceof PlaceholderData) {
				PlaceholderData textData = (PlaceholderData) takeInput;
				// Placeholder spacers are sized at 1.5 times their width in pixels, e.g. width 20
				// gives 30.0px.
				double fontTTWeg = 1.5;
				if (!textData.isNonBreakingSpace()) {
					if (textData.isUnderline()) {
						String spacerHtml = "<font style=\"font-family:Arial;font-size:"
								+ (textData.getWidth() * fontTTWeg)
								+ "px;font-style:plain\">";
						spacerHtml = spacerHtml + "&nbsp;&nbsp;";
						rst = rst + "<b><u>" + spacerHtml + "</u></b></font>";
					} else {
						String spacerHtml = "<font style=\"font-family:Arial;font-size:"
								+ (textData.getWidth() * fontTTWeg)
								+ "px;font-style:plain\">";
						spacerHtml = spacerHtml + "&nbsp;&nbsp;</font>";
						rst = rst + spacerHtml;
					}
				} else {
					// A non-breaking placeholder with positive width gives one plain non-breaking
					// space.
					if (textData.getWidth() > 0) {
						rst = rst + "&nbsp;";
					} else {
						String spacerHtml = "<font style=\"font-family:Arial;font-size:"
								+ (textData.getWidth() * fontTTWeg)
								+ "px;font-style:plain\">";
						spacerHtml = spacerHtml + "&nbsp;&nbsp;</font>";
						rst = rst + spacerHtml;

					}
				}
			} else {
				// Only plain painted text opens a font tag here; superscript and subscript are
				// built by getScriptData.
				if (PAINT_TEXT == takeInput.getInstructionTask()) {
					String colorStyle = getBackgroundStyle(takeInput
							.getBackColor());
					if (colorStyle != null) {
						rst = rst
								+ "<font style=\""
								+ "font-family:"
								+ takeInput.getFont().getFontName()
								+ ";"
								+ colorStyle
								+ "font-size:"
								+ ((takeInput.getString().equalsIgnoreCase(".")) ? 13
										: getFontSize(takeInput.getFont()
												.getSize()))
								+ "px;font-style:"
								+ ((takeInput.getString().equalsIgnoreCase(".")) ? "plain"
										: getFontStyleType(takeInput.getFont()
												.getStyle())) + "\">";
					} else {
						rst = rst
								+ "<font style=\""
								+ "font-family:"
								+ takeInput.getFont().getFontName()
								+ ";font-size:"
								+ ((takeInput.getString().equalsIgnoreCase(".")) ? 13
										: getFontSize(takeInput.getFont().getSize()))
								+ "px;font-style:"
								+ ((takeInput.getString().equalsIgnoreCase(".")) ? "plain"
										: getFontStyleType(takeInput.getFont()
												.getStyle())) + "\">";
					}
				}
			}
		}
		// Placeholders are already complete; other text is wrapped in bold and underline tags as
		// its font and flags require and closes the font tag opened above.
		if (!(takeInput instanceof PlaceholderData)) {
			if (takeInput.getFont() != null && takeInput.getFont().isBold()) {
				if (takeInput.isUnderline()) {
					if (PAINT_TEXT == takeInput.getInstructionTask()) {
						rst = rst + "<b><u>";
						rst = rst + takeInput.getHtmlString();
						rst = rst + "</u></b></font>";
					} else {
						rst = getScriptData(rst, takeInput);
					}
				} else {
					if (PAINT_TEXT == takeInput.getInstructionTask()) {
						rst = rst + "<b>";
						rst = rst + takeInput.getHtmlString();
						rst = rst + "</b></font>";
					} else {
						rst = getScriptData(rst, takeInput);
					}
				}
			} else {
				if (takeInput.isUnderline()) {
					if (PAINT_TEXT == takeInput.getInstructionTask()) {
						rst = rst + "<u>";
						rst = rst + takeInput.getHtmlString();
						rst = rst + "</u></font>";
					}
				} else {
					if (PAINT_TEXT == takeInput.getInstructionTask()) {
						rst = rst + takeInput.getHtmlString();
						rst = rst + "</font>";
					} else {
						rst = getScriptData(rst, takeInput);
					}
				}
			}
		}
		rst = "<html>" + rst + "</html>";
		return rst;
	}


	/**
	 * Returns null for unmatched styles; Font.ITALIC + 1 equals Font.BOLD | Font.ITALIC, the
	 * combined style.
	 */
	public String getFontStyleType(int style) {
		String fontStyletype = null;
		if (style == Font.PLAIN) {
			fontStyletype = "plain";
		} else if (style == Font.BOLD) {
			fontStyletype = "bold";
		} else if (style == Font.ITALIC) {
			fontStyletype = "italic";
		} else if (style == Font.ITALIC+1) {
			fontStyletype = "italic-bold";
		}
		return fontStyletype;
	}

	/**
	 * Superscript text goes in a sup tag one size smaller; subscript goes in a div pushed down by
	 * a quarter of the font size, e.g. size 16 gives 4px. Any other task returns the input
	 * unchanged.
	 */
	public String getScriptData(String data, TextData takeInput) {
		TextData textData = null;
		Font font = null;
		switch (takeInput.getInstructionTask()) {
		case PAINT_SUPERSCRIPT:
			// superscript
			textData = takeInput;
			font = takeInput.getFont();
			data = data
					+ "<sup><font size=-1 face=\""
					+ font.getFontName()
					+ "\">"
					+ textData.getString()
					+ "</font></sup>";
			break;
		case PAINT_SUBSCRIPT:
			// subscript
			textData = takeInput;
			font = takeInput.getFont();
			data = data
					+ "<div style=\"margin-top: "
					+ ((font.getSize() * 25) / 100)
					+ "px\"><font size=-2 face=\""
					+ font.getFontName()
					+ "\">"
					+ textData.getString()
					+ "</font></div>";
			break;
		}
		return data;
	}
	
    /**
     * Only three exact Color constants map to a CSS background; any other color gives null and no
     * background style.
     */
    private String getBackgroundStyle(Color color){
        String colorStyle=null;
        if(Color.lightGray.equals(color)){
            colorStyle="background-color:  #C0C0C0;";
        }else if(Color.blue.equals(color)){
            colorStyle="background-color:  #0000FF;";
        }else if(Color.cyan.equals(color)){
            colorStyle="background-color:  #00FFFF;";
        }
        return colorStyle;
    }
    /**
     * Synchronized because the flag is written in responseChanged and read by the listener on the
     * event dispatch thread.
     */
    private synchronized void setBusy(boolean var){
		this.busyState=var;
	}
	private synchronized boolean isBusy(){
		return busyState;
		
	}
}
