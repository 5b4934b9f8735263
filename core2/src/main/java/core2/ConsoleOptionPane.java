/*
 * Builds a scrollable settings panel for the console and applies each change straight to the
 * shared ConsoleCore and ConsoleManager state. Checkboxes, a radio pair and a combo box are tied
 * to numbered entries of ConsoleCore.paramCore. Their starting states are read once, in the
 * constructor, before any control is built. Every change goes through setParameterModifiedValues,
 * which sets the matching ui_behaviour flag, asks the manager to refresh, writes "1" or "0" back
 * and persists the parameters. Buttons open dialogs for the voicemail password and host, clearing
 * the call history, and programming this console's own extension. The extension dialog loads its
 * state from the exchange, sends a two-byte program and checks what the exchange echoes back.
 */
package core2;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A ConsoleModule page whose controls all act on static ConsoleCore state and on one
 * ConsoleManager shared with every listener.
 */
public class ConsoleOptionPane extends ConsoleModule {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept so listeners created later can reach the manager. main passes null here, so only code
	 * paths that never touch the manager work in that mode.
	 */
	ConsoleManager consoleManager;
	
	/**
	 * Indexed by parameter number. Only the indices that optionConfigParameter (or
	 * optionConfigParameter03) is called with are filled; every other slot stays null.
	 */
	JCheckBox[] cbConfigParameter = new JCheckBox[ConsoleCore.PARAMETERS_MAX];
	/**
	 * Snapshot of paramCore taken at construction: false where valueText is "0", true otherwise.
	 * Later edits to paramCore do not update it.
	 */
	boolean[] initialValue = new boolean[ConsoleCore.PARAMETERS_MAX];
	/**
	 * Separate holders used by the dedicated builders, which do not store into cbConfigParameter.
	 */
	JCheckBox cbConfigParameter05, cbConfigParameter10, cbConfigParameter16, cbConfigParameter20, cbConfigParameter21;

	JLabel lbTabPlacement;
	JComboBox cmTabPlacement;
	JPanel pnTabPlacement;
	/**
	 * The fields below carry the choices made in the extension dialog from its listeners to
	 * processOptions, and from updateControls back to the widgets.
	 */
	boolean bEnableChangeNumber = false;
	boolean bEnableDesvio = false;
	/**
	 * The flexible number picked in the destination combo, as its toString text. Stays null until
	 * the combo fires an action event.
	 */
	String vInternoDestino = null;
	boolean bDesvioEnOcupado = false, bDesvioPorNoAtendido = false, bDesvioInmediato = false;
	boolean bEnableDND = false;
	boolean bEnableTonoAviso = false;
	boolean bEnableDISA = false;
	boolean bHotelOperationMode = false;

	/**
	 * Runs the page without a manager; mainImpl comes from the superclass.
	 */
	public static void main(String[] args) {
		ConsoleOptionPane consoleOptionPane = new ConsoleOptionPane(null);
		consoleOptionPane.mainImpl();
	}
	
	public ConsoleOptionPane(ConsoleManager consoleMgr) {
		// Registers the module name and icon path with the superclass.
		super(consoleMgr, "ConsoleOptionPane", "desktop/dt003.gif");

		consoleManager = consoleMgr;
		// Must run before any option builder below, because each builder reads initialValue to set
		// its starting state.
		getParameterInitialValues();

		// Every group panel is stacked vertically into bp, with rigid gaps between groups; bp is
		// then wrapped in a scroll pane and added to the demo panel at the end.
		JPanel pane1 = getDemoPanel();

		JPanel bp = new JPanel();
		bp.setLayout(new BoxLayout(bp, BoxLayout.Y_AXIS));
		
		// Parameter Group 1-------------------------------------------------------------------
		bp.add(Box.createRigidArea(VGAP10));
		// Six grid rows, one for each of the six parameters added below. The order shown (1, 2, 7,
		// 3, 4, 5) is display order, not parameter order.
		JPanel bp1 = new JPanel(new GridLayout(6, 1));
		bp1.setBorder(BorderFactory.createTitledBorder("Entorno Gráfico Operativo"));
		bp1.add(optionConfigParameter(1));
		bp1.add(optionConfigParameter(2));
		bp1.add(optionConfigParameter(7));
		bp1.add(optionConfigParameter(3));
		bp1.add(optionConfigParameter(4));
		bp1.add(optionConfigParameter(5));	
		bp.add(bp1);
		
		bp.add(Box.createRigidArea(VGAP15));
		JPanel bp4 = new JPanel(new GridLayout(4, 1));
		bp4.setBorder(BorderFactory.createTitledBorder("Contexto Visual"));
		bp4.add(optionConfigParameter(10));
		// Parameter 8 is shown as a labelled combo instead of a checkbox, so it takes one whole
		// grid row.
		bp4.add(optionTabPlacement());
		bp4.add(optionConfigParameter(6));
		bp4.add(optionConfigParameter(16));
		bp.add(bp4);
		
		// Parameter Group 2-------------------------------------------------------------------
		bp.add(Box.createRigidArea(VGAP15));
		JPanel bp2 = new JPanel(new GridLayout(6, 1));
		bp2.setBorder(BorderFactory.createTitledBorder("Panel Consola"));
		bp2.add(optionConfigParameter(15));
		bp2.add(optionConfigParameter(17));
		bp2.add(optionConfigParameter(18));
		bp2.add(optionConfigParameter(11));
		bp2.add(optionConfigParameter(12));
		bp2.add(optionConfigParameter(19));
		bp.add(bp2);

		// Parameter Group 5-------------------------------------------------------------------
		bp.add(Box.createRigidArea(VGAP15));
		JPanel bp3 = new JPanel(new GridLayout(2, 1));
		bp3.setBorder(BorderFactory.createTitledBorder("Panel Extendido"));
		// Parameters 13 and 14 come out disabled because optionConfigParameter switches those two
		// indices off.
		bp3.add(optionConfigParameter(13));
		bp3.add(optionConfigParameter(14));
		bp.add(bp3);
		
		// Parameter Group 6-------------------------------------------------------------------
		bp.add(Box.createRigidArea(VGAP15));
		JPanel bp6 = new JPanel(new GridLayout(4, 1));
		bp6.setBorder(BorderFactory.createTitledBorder("Control y Administración de Contenidos"));
		// Parameters 20 and 21 use dedicated builders that start unchecked and write ui_behaviour
		// directly. They never go through setParameterModifiedValues, so paramCore is not updated
		// for them.
		bp6.add(optionConfigParameter20());
		bp6.add(optionConfigParameter21());
		// A rigid area fills one grid cell as a spacer between the filter options and the history
		// button.
		bp6.add(Box.createRigidArea(VGAP5));
		bp6.add(optionClearCallHistory());
		bp.add(bp6);
		
		// Parameter Group 7-------------------------------------------------------------------
		bp.add(Box.createRigidArea(VGAP15));
		JPanel bp7 = new JPanel(new GridLayout(1, 1));
		bp7.setBorder(BorderFactory.createTitledBorder("Programación"));
		bp7.add(optionConfigMiInterno());
		bp.add(bp7);
		
		// Parameter Group 8-------------------------------------------------------------------
		bp.add(Box.createRigidArea(VGAP15));
		JPanel bp8 = new JPanel(new GridLayout(1, 1));
		bp8.setBorder(BorderFactory.createTitledBorder("Modo de Operación"));
		// Parameter 22 is a pair of radio buttons rather than a checkbox.
		bp8.add(optionConfigParameter22());
		bp.add(bp8);
		
		// Parameter Group 9-------------------------------------------------------------------
		bp.add(Box.createRigidArea(VGAP15));
		JPanel bp9 = new JPanel(new GridLayout(3, 1));
		bp9.setBorder(BorderFactory.createTitledBorder("Correo de voz (VoiceMail)"));
		bp9.add(optionConfigParameter(24));
		bp9.add(optionChangeVMPassword());
		bp9.add(optionChangeVMHost());
		bp.add(bp9);

		// Parameter Group 3-------------------------------------------------------------------
		bp.add(Box.createRigidArea(VGAP15));
		JPanel bp5 = new JPanel(new GridLayout(6, 1));
		bp5.setBorder(BorderFactory.createTitledBorder("Complementos"));
		// Five dialog buttons in a six-row grid, so one row stays empty.
		bp5.add(createInputDialogButton());
		bp5.add(createWarningDialogButton());
		bp5.add(createMessageDialogButton());
		bp5.add(createComponentDialogButton());
		bp5.add(createConfirmDialogButton());
		bp.add(bp5);

		pane1.add(new JScrollPane(bp));
	}
	
	/**
	 * Fills initialValue from paramCore in index order. Only the exact text "0" gives false, so
	 * "1", "2" or any other text gives true. If an entry is null or the array is shorter than
	 * PARAMETERS_MAX, the loop stops at that index. The remaining slots keep Java's default false,
	 * and the message is printed instead of thrown.
	 */
	public void getParameterInitialValues() {
		try {
			for(int i=0; i<ConsoleCore.PARAMETERS_MAX; i++) {
				if (ConsoleCore.paramCore[i].valueText.equals("0")) {
					initialValue[i] = false;
				} else {
					initialValue[i] = true;					
				}
			}
		} catch(Exception ex) {
			System.out.println("Exception.getParameterInitialValues:" + ex.getMessage());
		}
	}

	/**
	 * Central handler for every numbered parameter. It first applies the side effect for the
	 * index, then always writes the value back and calls setConfigParameters. Example: index 2
	 * with true sets showLineBar, refreshes the line bar and the pane, stores "1" in paramCore[2]
	 * and persists. Indices with no case (0, 9, 20, 21 and any other) only get the write-back.
	 */
	public void setParameterModifiedValues(int index, boolean bValue) {
		switch (index) {
		case 0:
			break;
		case 1:
			ConsoleCore.ui_behaviour.showMenuBar = bValue;
			// The flag is set before the manager calls so that setShowMenuBar and updateMenuBar
			// read the new value. updatePane then relayouts the frame.
			consoleManager.setShowMenuBar();
			consoleManager.updateMenuBar();
			consoleManager.updatePane();
			break;
		case 2:
			ConsoleCore.ui_behaviour.showLineBar = bValue;
			consoleManager.setShowLineBar();
			consoleManager.updateLineBar();
			consoleManager.updatePane();
			break;
		case 3:
			ConsoleCore.ui_behaviour.showStatusBar = bValue;
			// Unlike the menu and line bars, the status bar and tooltip setters take the value as
			// an argument.
			consoleManager.setShowStatusBar(bValue);
			consoleManager.updateStatusBar();
			consoleManager.updatePane();
			break;
		case 4:
			ConsoleCore.ui_behaviour.showToolTips = bValue;
			consoleManager.setShowToolTipMenu(bValue);
			break;
		case 5:
			ConsoleCore.ui_behaviour.showFilterArea = bValue;
			((ConsoleTablePane) consoleManager.demo0).updateTablePane();
			break;
		case 6:
			ConsoleCore.ui_behaviour.showSplashScreen = bValue;
			break;
		case 7:
			ConsoleCore.ui_behaviour.showToolBar = bValue;
			consoleManager.setShowToolBar(bValue);
			consoleManager.updateToolBar();
			consoleManager.updatePane();
			break;
		case 8:
			ConsoleCore.ui_behaviour.showTabPlacement = bValue;
			// The boolean becomes the integer the manager expects: true gives 2, false gives 0.
			// Here 2 is passed to setTabPlacement before the tabbed pane is rebuilt.
			int flag = 0;
		    if (bValue) {	flag = 2; }
		    else {	flag = 0; }
			consoleManager.setTabPlacement(flag);
			consoleManager.updateTabbedPane();
			break;
		case 10:
			// Only the flag is stored; nothing here applies it to the frame.
			ConsoleCore.ui_behaviour.frameAlwaysOnTop = bValue;
			break;
		case 11:
			ConsoleCore.ui_behaviour.showAllRegisters = bValue;
			consoleManager.setShowAllRegisters();
			break;
		case 12:
			ConsoleCore.ui_behaviour.showUnnamedRegisters = bValue;
			consoleManager.setShowUnnamedRegisters();
			break;
		case 13:
			ConsoleCore.ui_behaviour.showControlColumn = bValue;
			consoleManager.setShowControlColumn();
			break;
		case 14:
			ConsoleCore.ui_behaviour.showAreaColumn = bValue;
			consoleManager.setShowAreaColumn();
			break;
		case 15:
			ConsoleCore.ui_behaviour.showColumnNames = bValue;
			consoleManager.updateTablePaneShowColumnNames();
			break;
		case 16:
			ConsoleCore.ui_behaviour.showMinRowHeight = bValue;
			((ConsoleTablePane) consoleManager.demo0).updateTablePane();
			break;
		case 17:
			ConsoleCore.ui_behaviour.showVerticalLines = bValue;
			consoleManager.updateTablePaneShowVerticalLines();
			break;
		case 18:
			ConsoleCore.ui_behaviour.showHorizontalLines = bValue;
			consoleManager.updateTablePaneShowHorizontalLines();
			break;
		case 19:
			ConsoleCore.ui_behaviour.showTextColorOnly = bValue;
			((ConsoleTablePane) consoleManager.demo0).createStatus();
			break;
		case 20:
			break;
		case 21:
			break;
		case 22:
			ConsoleCore.ui_behaviour.setHotelOperationMode = bValue;
			// The operation mode is switched by the manager from the flag just set.
			consoleManager.setConsoleOperationMode();
			break;
		case 23:
			ConsoleCore.ui_behaviour.setTransparentMask = bValue;
			// Unlike the other cases, this one also saves user preferences at once.
			ConsoleCore.setUserPreferences();
			break;
		case 24:
			ConsoleCore.ui_behaviour.setVoiceMailAutoDetection = bValue;
			break;
		default:
			break;
		}
		

		// Runs for every index, handled or not. An index at or beyond paramCore's length throws
		// here, after the switch has already run.
		if (bValue) {
			ConsoleCore.paramCore[index].valueText = "1";
		} else {
			ConsoleCore.paramCore[index].valueText = "0";
		}
		// Persists the whole parameter set on every single toggle, not in a batch.
		consoleManager.setConfigParameters();
		System.out.println("Parameter."+index+"="+bValue);
	}


	/**
	 * An inner class, so actionPerformed reaches the outer setParameterModifiedValues. It forwards
	 * only the index captured at construction and the checkbox's new state.
	 */
	class ChangeParameterAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		ConsoleManager consoleManager;
		int index;
		
		protected ChangeParameterAction(ConsoleManager consoleMgr, int idx) {
			super("ChangeParameter");
			consoleManager = consoleMgr;
			index = idx;
		}

		public void actionPerformed(ActionEvent e) {
			// The source is cast to JCheckBox because this action is only attached by
			// optionConfigParameter, to checkboxes.
			JCheckBox cb = (JCheckBox) e.getSource();
			boolean value = cb.isSelected();
			setParameterModifiedValues(index, value);
		}
	}
	
	/**
	 * Builds the checkbox for parameter idx and stores it in cbConfigParameter[idx]. The label key
	 * is "ConsoleConfig.Parameter." plus the decimal index, for example
	 * "ConsoleConfig.Parameter.7" for idx 7. The starting state comes from initialValue[idx].
	 * Calling it twice for one idx replaces the stored box, but the earlier box keeps its own
	 * listener.
	 */
	public JCheckBox optionConfigParameter(int idx) {
		cbConfigParameter[idx] = new JCheckBox(getString("ConsoleConfig.Parameter." + String.valueOf(idx)), initialValue[idx]);
		cbConfigParameter[idx].addActionListener(new ChangeParameterAction(consoleManager, idx));
		cbConfigParameter[idx].setEnabled(true);
		if ((idx==13) || (idx==14))
			cbConfigParameter[idx].setEnabled(false);
		return cbConfigParameter[idx];
	}
	
	/**
	 * On a click, setParameterModifiedValues(3) already sets, updates and repaints the status bar.
	 * This listener then repeats those three manager calls.
	 */
	public JCheckBox optionConfigParameter03() {
		cbConfigParameter[3] = new JCheckBox(getString("ConsoleConfig.Parameter.3"), initialValue[3]);
		cbConfigParameter[3].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				boolean value = cb.isSelected();
				setParameterModifiedValues(3, value);
				System.out.println("Parameter.03=" + value);
				consoleManager.setShowStatusBar(value);
				consoleManager.updateStatusBar();
				consoleManager.updatePane();
			}
		});
		return cbConfigParameter[3];
	}

	public JCheckBox optionConfigParameter05() {
		// The label key has a leading zero ("05"), so it is a different resource entry from the
		// "5" key used by optionConfigParameter(5).
		cbConfigParameter05 = new JCheckBox(getString("ConsoleConfig.Parameter.05"), initialValue[5]);
		cbConfigParameter05.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				boolean value = cb.isSelected();
				setParameterModifiedValues(5, value);
				System.out.println("Parameter.05=" + value);
				((ConsoleTablePane) consoleManager.demo0).updateTablePane();
			}
		});
		cbConfigParameter05.setEnabled(true);
		return cbConfigParameter05;
	}

	public JCheckBox optionConfigParameter10() {
		// Same pattern as the generic builder, but with its own field, label key "10" and an
		// anonymous listener instead of ChangeParameterAction.
		cbConfigParameter10 = new JCheckBox(getString("ConsoleConfig.Parameter.10"), initialValue[10]);
		cbConfigParameter10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				boolean value = cb.isSelected();
				setParameterModifiedValues(10, value);
				System.out.println("Parameter.10=" + value);
			}
		});
		cbConfigParameter10.setEnabled(true);
		return cbConfigParameter10;
	}

	public JCheckBox optionConfigParameter20() {
		// Always starts unchecked, whatever ui_behaviour.caretPrefixFilter currently holds. A
		// click sets the flag only; nothing is persisted.
		cbConfigParameter20 = new JCheckBox(getString("ConsoleConfig.Parameter.20"), false);
		cbConfigParameter20.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				boolean value = cb.isSelected();
				ConsoleCore.ui_behaviour.caretPrefixFilter = value;
				System.out.println("Parameter.20=" + ConsoleCore.ui_behaviour.caretPrefixFilter);
			}
		});
		cbConfigParameter20.setEnabled(true);
		return cbConfigParameter20;
	}

	public JCheckBox optionConfigParameter21() {
		// Same as the previous filter option, for case sensitivity: the box starts unchecked and a
		// click sets only the in-memory flag.
		cbConfigParameter21 = new JCheckBox(getString("ConsoleConfig.Parameter.21"), false);
		cbConfigParameter21.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JCheckBox cb = (JCheckBox) e.getSource();
				boolean value = cb.isSelected();
				ConsoleCore.ui_behaviour.caseSensitivePrefixFilter = value;
				System.out.println("Parameter.21=" + ConsoleCore.ui_behaviour.caseSensitivePrefixFilter);
			}
		});
		cbConfigParameter21.setEnabled(true);
		return cbConfigParameter21;
	}

	/**
	 * Two exclusive radios for parameter 22; index 0 in the label key is normal mode and index 1
	 * is hotel mode. The starting selection comes from initialValue[22]. Each listener acts only
	 * when its own button becomes selected, then sets the outer field and ui_behaviour and calls
	 * setParameterModifiedValues. That call sets the same flag again, switches the manager's
	 * operation mode and persists.
	 */
	public JPanel optionConfigParameter22() {
		JPanel pane = new JPanel(new GridLayout(2, 1));
		int idx = 22;
		
		JRadioButton rbNormal = new JRadioButton(getString("ConsoleConfig.Parameter." + String.valueOf(idx) + ".0"));

		JRadioButton rbHotelero = new JRadioButton(getString("ConsoleConfig.Parameter." + String.valueOf(idx) + ".1") );
		
		ButtonGroup group = new ButtonGroup();
		// The selection is set before the buttons join the group; the group then keeps whichever
		// one is already selected.
		if (initialValue[idx])
			rbHotelero.setSelected(true);
		else
			rbNormal.setSelected(true);
		
		pane.add(rbNormal);
		rbNormal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JRadioButton rb = (JRadioButton) e.getSource();
				boolean value = rb.isSelected();
				if (value) {
					bHotelOperationMode = false;
					ConsoleCore.ui_behaviour.setHotelOperationMode = bHotelOperationMode;
					setParameterModifiedValues(22, ConsoleCore.ui_behaviour.setHotelOperationMode);
				}
			}
		});
		group.add(rbNormal);
		pane.add(rbHotelero);
		rbHotelero.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JRadioButton rb = (JRadioButton) e.getSource();
				boolean value = rb.isSelected();
				if (value) {
					bHotelOperationMode = true;
					ConsoleCore.ui_behaviour.setHotelOperationMode = bHotelOperationMode;
					setParameterModifiedValues(22, ConsoleCore.ui_behaviour.setHotelOperationMode);
				}
			}
		});
		// The hotel option can be chosen only when the license allows it. The normal option is
		// always enabled, so a stored true still shows hotel selected, just greyed out.
		rbHotelero.setEnabled(ConsoleCore.License.EnableHotelOperation);
		group.add(rbHotelero);
		return pane;
	}

	/**
	 * A combo for parameter 8: item 0 means false and item 1 means true. The starting index comes
	 * from initialValue[8]. Any change is passed on as that boolean. Because the grid has a
	 * nonzero row count, GridLayout works out the columns from the component count, so the label
	 * and combo share the row in two equal halves.
	 */
	public JPanel optionTabPlacement() {
		int idx = 8;
		pnTabPlacement = new JPanel(new GridLayout(1, 3));
		lbTabPlacement = new JLabel(getString("ConsoleConfig.Parameter." + String.valueOf(idx)));
		
		cmTabPlacement = new JComboBox();
		cmTabPlacement.addItem(getString("ConsoleConfig.TabPlacement_cm1"));
		cmTabPlacement.addItem(getString("ConsoleConfig.TabPlacement_cm3"));
		int selectedIndex = 0;
		if (initialValue[idx])
			selectedIndex = 1;
		cmTabPlacement.setSelectedIndex(selectedIndex);
		cmTabPlacement.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				int flag = cb.getSelectedIndex();
				boolean value = false;
				// Any index other than 0 counts as true. With only two items, that means index 1.
				if (flag != 0)
					value = true;
				System.out.println("TabPlacement:"+value+"("+flag+")");
				setParameterModifiedValues(8, value);
			}
		});
		cmTabPlacement.setPreferredSize(new Dimension(2,10));

		pnTabPlacement.add(lbTabPlacement);
		pnTabPlacement.add(cmTabPlacement);

		return pnTabPlacement;
	}

	/**
	 * The action's fields are set when the button is built. The stored password is decrypted once
	 * at that moment and then offered as the dialog's default text. A new entry is accepted only
	 * if it is not null (Cancel), differs from the current one and is exactly 6 characters long.
	 * It is then encrypted with the same key, stored and saved to preferences.
	 */
	public JButton optionChangeVMPassword() {
		Action actionChangeVMPassword = new AbstractAction("Cambiar Password") {
			private static final long serialVersionUID = 1L;

			String miPassword = ConsoleCryptoManager.decryptUsingPass(ConsoleCore.VoiceMail.vmPass, ConsoleCore.VoiceMail.vmPrivateKey);
			String encryptedPWD = new String();
			
			public void updateMiVMPassword(String result) {
				this.miPassword = result;
				// miPassword is kept as plain text for the next dialog's default, while only the
				// encrypted form goes back to ConsoleCore.
				this.encryptedPWD = ConsoleCryptoManager.encryptUsingPass(this.miPassword, ConsoleCore.VoiceMail.vmPrivateKey);
				// Updating ...
				ConsoleCore.VoiceMail.vmPass = this.encryptedPWD;
				ConsoleCore.setUserPreferences();
				// The log line masks the value instead of printing the password.
				System.out.println("updateMiVMPassword:<***>");
			}
			
			public boolean validatePassword(String result) {
				boolean valid = false;
				// Length is the only rule: any 6 characters pass, including letters or spaces, and
				// 5 or 7 characters fail.
				if (result.length() == 6) {
					valid = true;
				}
				return valid;
			}
			
			public void actionPerformed(ActionEvent e) {
				String result = JOptionPane
						.showInputDialog(getDemoPanel(), "Ingrese el password y pulse Aceptar",
								this.miPassword);

				// Cancel (null) and an unchanged entry both end silently, with no message.
				if ((result != null) && (!result.equals(this.miPassword))) {
					if (validatePassword(result)) {
						updateMiVMPassword(result);
						JOptionPane.showMessageDialog(getDemoPanel(), 
								"Nuevo password aceptado\n");
						
					} else {
						JOptionPane.showMessageDialog(getDemoPanel(), 
								"El password no es válido", "Error", JOptionPane.ERROR_MESSAGE);							
					}
				}
			}
		};
		return createButton(actionChangeVMPassword);
	}

	/**
	 * Same flow as the password button, but for the voicemail host. The current value is captured
	 * when the button is built, and an accepted value is stored and saved to preferences as typed.
	 */
	public JButton optionChangeVMHost() {
		Action actionChangeVMHost = new AbstractAction("Cambiar Host IP") {
			private static final long serialVersionUID = 1L;

			String miIP = ConsoleCore.VoiceMail.vmIP;
			
			public void updateMiVMHost(String result) {
				this.miIP = result;
				// Updating ...
				ConsoleCore.VoiceMail.vmIP = this.miIP;
				ConsoleCore.setUserPreferences();
				System.out.println("updateMiVMHost:|" + this.miIP + "|");
			}
			
			public boolean validateHost(String result) {
				boolean valid = false;
				// Only a string of exactly 15 characters passes, whatever its content. Any shorter
				// or longer text is rejected with an error dialog.
				if (result.length() == 15) {
					valid = true;
				}
				return valid;
			}
			
			public void actionPerformed(ActionEvent e) {
				String result = JOptionPane
						.showInputDialog(getDemoPanel(), "Ingrese la dirección IP y pulse Aceptar",
								this.miIP);

				if ((result != null) && (!result.equals(this.miIP))) {
					if (validateHost(result)) {
						updateMiVMHost(result);
						JOptionPane.showMessageDialog(getDemoPanel(), 
								"Nueva configuración aceptada\n");
						
					} else {
						JOptionPane.showMessageDialog(getDemoPanel(), 
								"La configuración no es válida", "Error", JOptionPane.ERROR_MESSAGE);							
					}
				}
			}
		};
		return createButton(actionChangeVMHost);
	}

	/**
	 * Asks for confirmation, then has the manager clear the call history. showOptionDialog returns
	 * the index of the chosen option: 0 for Aceptar, 1 for Cancelar, and -1 when the window is
	 * closed.
	 */
	public JButton optionClearCallHistory() {
		Action actionClearCallHistory = new AbstractAction("Borrar Historial") {
			private static final long serialVersionUID = 1L;

			// Only logs; no menu state is changed here.
			public void updateMenuOptions() {
				System.out.println("#updateMenuOptions:");
			}
			
			public boolean validateResponse(int result) {
				boolean valid = false;
				// Only Aceptar (0) counts as confirmation. Cancelar (1) and closing the window
				// (-1) both show the cancellation message.
				if (result == 0) {
					valid = true;
				}
				return valid;
			}
			
			public void actionPerformed(ActionEvent e) {
				int controlMax = 1;
				Object[] control = new Object[controlMax];
				
				control[0] = new JLabel("Confirma el borrado del Historial?" );

				String[] options = {"Aceptar", "Cancelar"};
				int result = JOptionPane.showOptionDialog(getDemoPanel(),
						control,
						"Confirmación requerida",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						options,
						options[0]);

				if (validateResponse(result)) {
					consoleManager.clearCallHistory();
					updateMenuOptions();
					JOptionPane.showMessageDialog(getDemoPanel(), 
							"El Historial ha sido borrado\n",
							"Control de Operación",
							JOptionPane.WARNING_MESSAGE);
					
				} else {
					JOptionPane.showMessageDialog(getDemoPanel(),
							"Operación cancelada\n",
							"Control de Operación",
							JOptionPane.ERROR_MESSAGE);						
				}
			}
		};
		return createButton(actionClearCallHistory);
	}

	/**
	 * Lets the user take a new three-digit flexible number once their extension has been put into
	 * the state checked below. The current number is captured when the button is built and used as
	 * the dialog's default text. optionConfigMiInterno builds a new button each time its dialog
	 * opens, so this default follows the latest configuration.
	 */
	public JButton optionChangeNumber() {
		final int miInternoFlexible = consoleManager.getConfigMiInterno();
		Action actionChangeNumber = new AbstractAction("Cambiar Número") {
			private static final long serialVersionUID = 1L;

			String miInterno;
			{
				miInterno = String.valueOf(miInternoFlexible);
			}
			
			public void updateMiInternoFlexible() {
				miInterno = String.valueOf(consoleManager.getConfigMiInterno());
				System.out.println("updateMiInternoFlexible:" + miInterno);
			}
			
			// Scans nro_internos in order for the first row whose flexible number matches, and
			// returns that row's rootRowIndex from infoCore. For example, if row 4 holds flexible
			// 215, then 215 gives infoCore[4].rootRowIndex. A number that no row holds gives 0,
			// the same result as a match whose rootRowIndex is 0.
			public int getIndexFromFlexible(int flexible) {
				int index = 0;
				int row = 0;
				int flex = 0;
				for (row=0; row<ConsoleCore.INTERNOS_MAX; row++) {
					flex = consoleManager.nro_internos[row].getFlexible();
					if (flex == flexible) {
						index = ConsoleCore.infoCore[row].rootRowIndex;
						break;
					}
				}
				System.out.println("getIndexFromFlexible(" +flexible+ ")="+index);
				return index;
			}
			
			public int getStatusFromIndex(int index) {
				int status = 0;
				// Reads the extension state straight from the core's state array, at the index
				// found above.
				status = consoleManager.consoleCore.estado_int[index];
				return status;
			}
			
			public void actionPerformed(ActionEvent e) {
				int index = 0;
				int status = 0;
				int nFlexible = 0;
				int nBase= 0;
				String result = JOptionPane
						.showInputDialog(getDemoPanel(), 
								"Descuelgue su interno y marque 9#3\n" +
								"ingrese el número y pulse Aceptar",
								this.miInterno);

				if ((result != null) && (!result.equals(this.miInterno))) {
					// Only the length is checked. Three non-digit characters pass this test and
					// then make Integer.valueOf throw NumberFormatException.
					if (result.length() != 3) {
						JOptionPane.showMessageDialog(getDemoPanel(), 
								"Número no válido", "Error", JOptionPane.ERROR_MESSAGE);
					} else {
						nFlexible = Integer.valueOf(result);
						index = getIndexFromFlexible(nFlexible);
						status = getStatusFromIndex(index); 
						// 4: extension in programming mode
						if (status == 4) {
							// The new number is stored first because getMiInternoBase works out
							// miInternoBase from it. The base is then read back for the message.
							consoleManager.consoleCore.miInternoFlexible = nFlexible;
							consoleManager.getMiInternoBase();
							nBase = consoleManager.consoleCore.miInternoBase;
							
							JOptionPane.showMessageDialog(getDemoPanel(), 
									"Nueva configuración aceptada\n"
									+"Número flexible:"+nFlexible+"\n"
									+"Número base:"+nBase+"\n"
									+"Indice:"+index+"\n"
									+"Estado:"+status+"\n");
							// The configuration is persisted before updateMiInternoFlexible reads
							// it back, so the next dialog's default shows the new number.
							consoleManager.setConfigInternos();
							updateMiInternoFlexible();
						} else {
							JOptionPane.showMessageDialog(getDemoPanel(), 
									"El interno " + result + " (Estado:"+status+")\n" +
									"no está en modo configuración.\n" +
									"Descuelgue su interno y marque 9#3\n",
									"Estado no válido",
									JOptionPane.WARNING_MESSAGE);
						}
					}
				}

			}
		};
		return createButton(actionChangeNumber);
	}

	/**
	 * Opens the dialog for programming this console's own extension. The extension's entry in
	 * prog_internos sits at miInternoBase minus INTERNO_BASE. The widgets are created once with
	 * the action and reused at every opening, while the panels, listeners and combo items are
	 * rebuilt each time. The flow is: check the base, ask the exchange for the current
	 * programming, load it into the fields and widgets, and show the dialog. On Aceptar it
	 * validates, writes prog_internos, sends two bytes and verifies the echo.
	 */
	public JButton optionConfigMiInterno() {
		Action actionConfigMiInterno = new AbstractAction(getString("ConsoleOptionPane.configmiinterno")) {
			private static final long serialVersionUID = 1L;
			
			public JTextField fieldMiInterno = new JTextField();
			JCheckBox enableDesvio = new JCheckBox("Habilitar desvío");
			JLabel desviarALabel = new JLabel("Desviar a");
			JComboBox cbInternoDestino = new JComboBox();
			JRadioButton desvioEnOcupado = new JRadioButton("En ocupado");
			JRadioButton desvioPorNoAtendido = new JRadioButton("Por no atendido");
			JRadioButton desvioInmediato = new JRadioButton("Inmediato");
			JCheckBox enableDND = new JCheckBox("No molestar");
	        JCheckBox enableTonoAviso = new JCheckBox("Con tono de aviso");
	        JCheckBox enableDISA = new JCheckBox("Acepta DISA");
	        
			int cbSelectedIndex = 0;
			// The last two bytes sent by processDndDesvios. validateConfiguration compares them
			// with what the exchange returns.
			int[] progSNT = new int[2];
	        
	        // Parses desviado_a as a number and returns the first nro_internos row whose base
	        // minus INTERNO_BASE equals it. For example, desviado_a "5" with row 2 at base
	        // INTERNO_BASE+5 returns 2. When no row matches, it returns INTERNOS_MAX. Empty text
	        // would throw, which is why updateControls calls this only when desviado_a is not
	        // empty.
	        public int getIdxDestino() {
	        	int i = 0;
	            int desviado_a = Integer.valueOf(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a);
	            System.out.println("§§desviado_a:"+desviado_a);
	            // Busco el interno que tiene esa base
	            while (desviado_a != (consoleManager.nro_internos[i].getBase()-ConsoleCore.INTERNO_BASE)) {
	                i++;
	                if (i >= ConsoleCore.INTERNOS_MAX)
	                    break;
	            }
	            return i;
	        }
	        
	        public void updateMiInternoControl() {
				int miInternoFlexible = consoleManager.getConfigMiInterno();
				fieldMiInterno.setText(String.valueOf(miInternoFlexible));
	        }
	        
	        // Enables the destination label, combo and three type radios only while forwarding is
	        // on. When none of the three type flags is set, it selects the Inmediato radio in the
	        // interface but leaves bDesvioInmediato false.
	        public void updateDesvioControls() {
	            desviarALabel.setEnabled(bEnableDesvio);
	            cbInternoDestino.setEnabled(bEnableDesvio);
	            desvioEnOcupado.setEnabled(bEnableDesvio);
	            desvioPorNoAtendido.setEnabled(bEnableDesvio);
	            desvioInmediato.setEnabled(bEnableDesvio);
	            if ((!bDesvioEnOcupado) &&
	            	(!bDesvioPorNoAtendido) &&
	            	(!bDesvioInmediato)) {
	            	desvioInmediato.setSelected(true);
	            }
	        }

	        // Copies the stored programming of this console's extension into the shared flags and
	        // the widgets. It also builds a log string with a plus or minus letter for each flag.
	        // When miInternoBase is 0, it refreshes only the number field and returns, leaving the
	        // flags and widgets as the previous opening left them.
	        public void updateControls() {
				int i = 0;
				String Status = new String();

				updateMiInternoControl();
				
				// Check miInternoBase
				if (consoleManager.consoleCore.miInternoBase == 0)
					return;

				System.out.println("updateControls:"+consoleManager.consoleCore.miInternoBase);
				// Chequear si ya esta configurado
	            if (!consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a.isEmpty()) {
            		Status += "|" + "DA:" + consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a;
            		// Busco el interno destino
            		i = getIdxDestino();
            		// The guard tests the stored cbSelectedIndex, not the new result. Once a
            		// lookup has stored INTERNOS_MAX, later openings keep it, and the dialog
            		// builder then skips preselecting a destination. With desviado_a empty, the
            		// value starts at 0, so the first row's flexible number is preselected.
            		if (cbSelectedIndex < ConsoleCore.INTERNOS_MAX) {
            			cbSelectedIndex = i;
            			System.out.println("cbSelectedIndex("+cbSelectedIndex+")");
            		}
	            }

				if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].en_ocupado) {
					bDesvioEnOcupado = true; 
	            	Status += "|" + "+O";
				} else {
					bDesvioEnOcupado = false;
	            	Status += "|" + "-O";
				}
				if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].no_atendida) {
					bDesvioPorNoAtendido = true; 
	            	Status += "|" + "+A";
				} else {
					bDesvioPorNoAtendido = false;
	            	Status += "|" + "-A";
				}
				if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].inmediato) {
					bDesvioInmediato = true; 
	            	Status += "|" + "+I";
				} else {
					bDesvioInmediato = false;
	            	Status += "|" + "-I";
				}
				if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado) {
					Status += "|" + "+V";
					bEnableDesvio = true;
				} else {
					Status += "|" + "-V";
					bEnableDesvio = false;
				}
				
				// Runs before the radios get their stored values, so the fallback selection of
				// Inmediato can be overridden when a flag is set.
				updateDesvioControls();
				enableDesvio.setSelected(bEnableDesvio);
				desvioEnOcupado.setSelected(bDesvioEnOcupado);
				desvioPorNoAtendido.setSelected(bDesvioPorNoAtendido);
				desvioInmediato.setSelected(bDesvioInmediato);

				if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].dnd == false) {
					bEnableDND = false;
	            	Status += "|" + "-M";
				} else {
					bEnableDND = true;
	            	Status += "|" + "+M";
				}
				enableDND.setSelected(bEnableDND);

				if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].tono_aviso == false) {
					bEnableTonoAviso = false;
	            	Status += "|" + "-T";
				} else {
					bEnableTonoAviso = true;
	            	Status += "|" + "+T";
				}
				enableTonoAviso.setSelected(bEnableTonoAviso);

				if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].disa == false) {
					bEnableDISA = false;
	            	Status += "|" + "-D";
				} else {
					bEnableDISA = true;
	            	Status += "|" + "+D";
				}
				enableDISA.setSelected(bEnableDISA);

				System.out.println("updateControls:"+Status);
	        }
	        
	        // Writes the dialog's choices into this console's prog_internos entry, then builds and
	        // sends the program bytes. With forwarding on, desviado_a first receives the
	        // nro_internos row of the chosen flexible number. If no destination was ever selected
	        // the row is 0, and if the number is not found desviado_a is cleared.
	        // processDndDesvios then turns that row into a base offset.
	        public void processOptions() {
				String Status = new String();
				int i = 0;

				if (bEnableDesvio) {
					// Programo el desvio SI
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado = true;
					Status += "|" + "+V";
	                // guardo el index del interno destino
	                if (vInternoDestino != null)
	                	i = getIndexDestino();
	                // INTERNOS_MAX here means getIndexDestino found no match, so no destination is
	                // recorded.
	                if (i < ConsoleCore.INTERNOS_MAX)
	                	consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a = String.valueOf(i);
	                else
	                	consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a = "";
				} else {
					// Programo el desvio NO
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado = false;
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a = "";
					Status += "|" + "-V";
					// Reseteo y desactivo las variables de control
					bDesvioEnOcupado = false;
					bDesvioPorNoAtendido = false;
					// With forwarding off, the three type flags are cleared here so that the
					// writes below store false for all three.
					bDesvioInmediato = false;
				}

				if (bDesvioEnOcupado) {
					// Programo el desvio En Ocupado SI
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].en_ocupado = true;
					Status += "|" + "+O";
				} else {
					// Programo el desvio En Ocupado NO
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].en_ocupado = false;
					Status += "|" + "-O";
				}
				if (bDesvioPorNoAtendido) {
					// Programo el desvio por No Atendido SI
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].no_atendida = true;
					Status += "|" + "+A";
				} else {
					// Programo el desvio por No Atendido NO
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].no_atendida = false;
					Status += "|" + "-A";
				}
				if (bDesvioInmediato) {
					// Programo el desvio Inmediato SI
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].inmediato = true;
					Status += "|" + "+I";
				} else {
					// Programo el desvio imnediato NO
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].inmediato = false;
					Status += "|" + "-I";
				}
				
				if (bEnableDND)
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].dnd = true;
				else
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].dnd = false;
				
				if (bEnableTonoAviso)
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].tono_aviso = true;
				else
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].tono_aviso = false;
				
				if (bEnableDISA)
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].disa = true;
				else
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].disa = false;
				
				System.out.println("<processOptions>Status:"+Status);
				processDndDesvios();
	        }
	        
	        // Packs the stored entry into two bytes, lsb first and msb second. If forwarding is on
	        // and the destination row is in range, lsb takes the destination's base offset. Busy
	        // sets msb bit 0, clears bit 1 and sets lsb bit 7. No-answer sets msb bit 0, clears
	        // bit 1 and clears lsb bit 7. Immediate clears msb bits 0 and 1 and sets lsb bit 7.
	        // DND sets msb bit 1 and lsb bit 7. Tono sets bit 2. DISA clears bit 3, and its
	        // absence sets bit 3.
	        public void processDndDesvios() {
	        	int i = 0;
	        	int lsb = 0;
	        	int msb = 0;
	        	int[] prog = new int[2];
	            // Si estaba desviado
	        	if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado == true) {
	        		// desviado_a holds an nro_internos row at this point, as set by
	        		// processOptions. It is replaced below with that row's base offset. For
	        		// example, row "3" with base INTERNO_BASE+7 becomes "7" and puts 7 into lsb.
	        		// An empty desviado_a makes the parse in getBaseDestino throw
	        		// NumberFormatException.
	        		i = getBaseDestino();
	        		if (i < ConsoleCore.INTERNOS_MAX) {
	        			consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a = String.valueOf(consoleManager.nro_internos[i].getBase()-ConsoleCore.INTERNO_BASE);
	        			lsb |= (consoleManager.nro_internos[i].getBase()-ConsoleCore.INTERNO_BASE);
	        		}
	        	} else {
	        		lsb &= 0x7F;
	        		msb &= 0xFE;	        		
	            }

	            // Si estaba programado En Ocupado
	            if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].en_ocupado == true) {
	            	msb |= 0x01;
	            	msb &= 0xFD;
	            	lsb |= 0x80;
	            }
	            
	            // Si estaba programado No Atendida
	            if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].no_atendida == true) {
	            	msb |= 0x01;
	            	msb &= 0xFD;
	            	lsb &= 0x7F;
	            	System.out.printf("NA>msb|lsb:<%X|%X>\n",msb,lsb);
	            }
	            // Si estaba programado Inmediato
	            if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].inmediato == true) {
	            	msb &= 0xFC;
	            	lsb |= 0x80;
	            	System.out.printf("IN>msb|lsb:<%X|%X>\n",msb,lsb);
	            }
	            // Clears the forwarding bits again after the type checks, since the busy and
	            // no-answer branches can set msb bit 0 even when forwarding is off.
	            if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado == false) {
		        lsb &= 0x7F;
		        msb &= 0xFE;	        		
	            }

	            if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].dnd == true) {
            		msb |= 0x02;
            		lsb |= 0x80;
	            }
	            else {
		            msb &= 0xFD;
	            }
	            if ( consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].tono_aviso == true) {
		            msb |= 0x04;
	            }
	            else {
		            msb &= 0xFB;
	            }
	            if (consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].disa == true) {
		            msb &= 0xF7;
	            }
	            else {
		            msb |= 0x08;
	            }
	            // Keeps only msb's four low bits. For example, forwarding to offset 5 on no
	            // answer, with DND and tono off and DISA on, gives lsb 0x05 and msb 0x01.
	            msb &= 0x0F;
	            prog[0] = lsb;
	            prog[1] = msb;
	            System.out.printf("§§>msb|lsb:<%X|%X>\n",msb,lsb);
	            // Saved before sending, because validateConfiguration compares against these
	            // values after the exchange replies.
	            progSNT[0] = prog[0];
		        progSNT[1] = prog[1];

	            consoleManager.requestEnviaProgDndDesvios(prog);
	        }
	        
	        public int getBaseDestino() {
	            // Parses desviado_a, which processDndDesvios then uses as an nro_internos row
	            // index.
	            int i = Integer.valueOf(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a);
	            System.out.println("getBaseDestino:"+i+" miBase:"+(consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE));
	            return i;
	        }
	        
	        // Linear search for the first nro_internos row whose flexible number equals
	        // vInternoDestino parsed as an integer. It returns INTERNOS_MAX when none matches.
	        // vInternoDestino must be non-null numeric text, which is why both callers check for
	        // null first.
	        public int getIndexDestino() {
				int i = 0;
	            while (Integer.valueOf(vInternoDestino) != consoleManager.nro_internos[i].getFlexible()) {
	                i++;
	                if (i >= ConsoleCore.INTERNOS_MAX)
	                    break;
	            }
	            System.out.println("getIndexDestino:"+i+" vInternoDestino:"+vInternoDestino);
	            return i;
	        }
	        
			public boolean validateMiBase() {
				boolean valid = false;
				// A negative offset means the configured flexible number maps to no base below the
				// system's range, so the dialog refuses to continue. An offset of 0 is accepted.
				int miBase = consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE;
				if (miBase < 0) {
					JOptionPane.showMessageDialog(getDemoPanel(), 
							"El número de interno ("+consoleManager.consoleCore.miInternoFlexible+")\n"
							+"no es válido en este sistema.\n",
							"Configuración no válida",
							JOptionPane.WARNING_MESSAGE);
				}else {
					valid = true;
				}
				return valid;
			}
			
	        // Takes an absolute base number and subtracts INTERNO_BASE inside. It returns true if
	        // the destination has any of its three forwarding types set, and it does not look at
	        // the destination's desviado flag.
	        public boolean hasBaseDesvios(int baseDestino) {
				String Status = new String();
				boolean valid = false;
				boolean dDesvioEnOcupado = false;
				boolean dDesvioPorNoAtendido = false;
				boolean dDesvioInmediato = false;
				
				if (consoleManager.prog_internos[baseDestino-ConsoleCore.INTERNO_BASE].en_ocupado) {
					dDesvioEnOcupado = true; 
	            	Status += "|" + "+O";
				} else {
					dDesvioEnOcupado = false;
	            	Status += "|" + "-O";
				}
				if (consoleManager.prog_internos[baseDestino-ConsoleCore.INTERNO_BASE].no_atendida) {
					dDesvioPorNoAtendido = true; 
	            	Status += "|" + "+A";
				} else {
					dDesvioPorNoAtendido = false;
	            	Status += "|" + "-A";
				}
				if (consoleManager.prog_internos[baseDestino-ConsoleCore.INTERNO_BASE].inmediato) {
					dDesvioInmediato = true; 
	            	Status += "|" + "+I";
				} else {
					dDesvioInmediato = false;
	            	Status += "|" + "-I";
				}
				
				valid = dDesvioEnOcupado || dDesvioPorNoAtendido || dDesvioInmediato;				
				System.out.println("hasBaseDesvios("+String.valueOf(baseDestino)+"):"+Status+"("+valid+")");
				return valid;
	        }
	        
	        // With forwarding off there is nothing to check. Otherwise it refuses a destination
	        // that forwards calls itself, so one forward cannot lead into another. When
	        // vInternoDestino is null, row 0 is checked. A refusal shows a warning and leaves
	        // prog_internos untouched.
	        public boolean validateDesvios() {
	        	boolean valid = false;
	        	// Si no esta activo el desvío?
	            if (bEnableDesvio == false) {
	            	valid = true;
	            	return valid;
	            }
				int i = 0;

                // guardo el index del interno destino
                if (vInternoDestino != null)
                	i = getIndexDestino();
                
                int baseDestino = consoleManager.nro_internos[i].getBase();
				if (hasBaseDesvios(baseDestino) == false)
					valid = true;
				
				if (valid == false) {
					JOptionPane.showMessageDialog(getDemoPanel(), 
							"El número de interno ("+vInternoDestino+")\n"
							+"tiene desvíos programados.\n"
							+"Debe seleccionar otro interno\n"
							+"para obtener un desvío válido.\n"
							+"No se modificó la configuración\n"
							+"del interno.",
							"Configuración no válida",
							JOptionPane.WARNING_MESSAGE);
				}
				return valid;
	        }
			
			// Checks that the exchange stored what was sent. errorCode is reset so only errors
			// from this exchange count. Action events arrive on the event dispatch thread, so the
			// two 2-second waits freeze the interface for about four seconds. The comparison
			// relies on consoleManager.progRCV having been updated by the time the second wait
			// ends, and both bytes must match.
			public boolean validateConfiguration() {
				boolean valid = false;
				// Reset Error
				ConsoleCore.errorCode = 0;

				// Espero por la respuesta de la central (2 secs.)
				try {
					Thread.sleep(2000);
				} catch (Exception ex) {
					System.err.println("#ERROR:" + ex.getMessage());
				}

				consoleManager.requestDndDesvios();

				// Espero por la respuesta de la central (2 secs.)
				try {
					Thread.sleep(2000);
				} catch (Exception ex) {
					System.err.println("#ERROR:" + ex.getMessage());
				}
	            
				System.out.println("#errorCore:"+ConsoleCore.errorCode);
				// Codigo valido?
				if (ConsoleCore.errorCode != 0) {
					consoleManager.showErrorDialog(ConsoleCore.errorCode);
					return valid;
				}
				// Both bytes must be equal. For example, sent {0x05,0x01} against received
				// {0x05,0x09} fails on the second byte.
				if ((progSNT[0] == consoleManager.progRCV[0]) && (progSNT[1] == consoleManager.progRCV[1])) {
					valid = true;
				}
				System.out.printf("Compare|%02X|%02X|%02X|%02X|(%b)\n",progSNT[0],progSNT[1],consoleManager.progRCV[0],consoleManager.progRCV[1],valid);
				return valid;
			}
				
			public void actionPerformed(ActionEvent e) {
				// Cleared so that an error left from an earlier request is not reported for this
				// one.
				ConsoleCore.errorCode = 0;

				if (!validateMiBase()) return;
				
				// Asks the exchange for the current programming before the dialog is built, so
				// that updateControls reads fresh values once the wait below ends.
				consoleManager.requestDndDesvios();

				// Espero por la respuesta de la central (2 secs.)
				try {
					Thread.sleep(2000);
				} catch (Exception ex) {
					System.err.println("#ERROR:" + ex.getMessage());
				}
	            
				System.out.println("#errorCore:"+ConsoleCore.errorCode);
				// Codigo valido?
				if (ConsoleCore.errorCode != 0) {
					consoleManager.showErrorDialog(ConsoleCore.errorCode);
					return;
				}
	            
				// Runs before the listeners are attached, so setting the widgets here does not
				// feed back into the shared flags through the dialog's own handlers.
				updateControls();
				// The controls are kept from one opening to the next: drop the listeners and
				// extensions that the last one added before adding them again.
				for (AbstractButton b : new AbstractButton[] { enableDesvio, desvioEnOcupado, desvioPorNoAtendido, desvioInmediato, enableDND, enableTonoAviso, enableDISA })
					for (ActionListener l : b.getActionListeners()) b.removeActionListener(l);
				for (ActionListener l : cbInternoDestino.getActionListeners()) cbInternoDestino.removeActionListener(l);
				// Items are removed after the combo's listeners are gone, so emptying it cannot
				// change vInternoDestino.
				cbInternoDestino.removeAllItems();

				// Read-only here; the number changes only through the change-number button, whose
				// focus handler refreshes this field.
				fieldMiInterno.setEditable(false);
				JPanel pane1 = new JPanel(new GridLayout(2,1));
				pane1.setBorder(BorderFactory.createTitledBorder("Programación número flexible"));

	            JPanel subpane1 = new JPanel(new GridLayout(1, 2));
				subpane1.add(new JLabel("Actual"));
				subpane1.add(fieldMiInterno);
				pane1.add(subpane1);

	            JPanel subpane2 = new JPanel(new GridLayout(1, 1));
	            final JButton enableChangeNumber = optionChangeNumber();
	            enableChangeNumber.addFocusListener(new FocusListener() {
					@Override
					public void focusGained(FocusEvent e) {
						updateMiInternoControl();
					}
					@Override
					public void focusLost(FocusEvent e) {
					}
	            });
	            subpane2.add(enableChangeNumber);
	            pane1.add(subpane2);

				JPanel inpane2 = new JPanel(new GridLayout(5,1));
				inpane2.setBorder(BorderFactory.createTitledBorder("Programación desvío"));
	            
	            enableDesvio.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JCheckBox cb = (JCheckBox) e.getSource();
						boolean value = cb.isSelected();
						bEnableDesvio = value;
						System.out.println("bEnableDesvio=" + bEnableDesvio);
						updateDesvioControls();
					}
	            });
				inpane2.add(enableDesvio);

	            JPanel subpane4 = new JPanel(new GridLayout(1, 2));
				subpane4.add(desviarALabel);

	            // Only flexible numbers below FLEXIBLE_DISABLED become destinations. The combo
	            // items are the values getFlexible returns, and setSelectedItem below must match
	            // them with equals.
	            for (int i=0; i<ConsoleCore.INTERNOS_MAX; i++) {
	            	if (consoleManager.nro_internos[i].getFlexible() < ConsoleCore.FLEXIBLE_DISABLED)
	            		cbInternoDestino.addItem(consoleManager.nro_internos[i].getFlexible());
	            }
	            cbInternoDestino.addActionListener(new ActionListener() {
	                public void actionPerformed(ActionEvent e) {
	                	vInternoDestino = ((ItemSelectable)e.getSource()).getSelectedObjects()[0].toString();
	                	System.out.println("cbInternoDestino:"+vInternoDestino);
	                }
	            });
	            // setSelectedItem runs after the listener is attached, so the preselected
	            // destination also reaches vInternoDestino. When cbSelectedIndex is INTERNOS_MAX,
	            // nothing is preselected and vInternoDestino keeps its earlier value.
	            if (cbSelectedIndex < ConsoleCore.INTERNOS_MAX)
	            	cbInternoDestino.setSelectedItem(consoleManager.nro_internos[cbSelectedIndex].getFlexible());
				
	            subpane4.add(cbInternoDestino);
	            inpane2.add(subpane4);
	            
				// A new group is created at each opening for the same three radios, which keeps
				// them mutually exclusive in the interface.
				ButtonGroup group = new ButtonGroup();
			
				inpane2.add(desvioEnOcupado);
				desvioEnOcupado.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JRadioButton rb = (JRadioButton) e.getSource();
						boolean value = rb.isSelected();
						// Each radio also clears the other two type flags, so the shared fields
						// stay as exclusive as the buttons.
						bDesvioEnOcupado = value;
						bDesvioPorNoAtendido = false;
						bDesvioInmediato = false;
						System.out.println("bDesvioEnOcupado=" + bDesvioEnOcupado);
					}
				});
				group.add(desvioEnOcupado);
				inpane2.add(desvioPorNoAtendido);
				desvioPorNoAtendido.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JRadioButton rb = (JRadioButton) e.getSource();
						boolean value = rb.isSelected();
						bDesvioEnOcupado = false;
						bDesvioPorNoAtendido = value;
						bDesvioInmediato = false;
						System.out.println("bDesvioPorNoAtendido=" + bDesvioPorNoAtendido);
					}
				});
				group.add(desvioPorNoAtendido);
				inpane2.add(desvioInmediato);
				desvioInmediato.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JRadioButton rb = (JRadioButton) e.getSource();
						boolean value = rb.isSelected();
						bDesvioEnOcupado = false;
						bDesvioPorNoAtendido = false;
						bDesvioInmediato = value;
						System.out.println("bDesvioInmediato=" + bDesvioInmediato);
					}
				});
				group.add(desvioInmediato);

				JPanel pane3 = new JPanel(new GridLayout(3,1));
				pane3.setBorder(BorderFactory.createTitledBorder("Programación adicional"));
				
	            enableDND.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JCheckBox cb = (JCheckBox) e.getSource();
						boolean value = cb.isSelected();
						bEnableDND = value;
						System.out.println("bEnableDND="+value);
					}
	            });
				pane3.add(enableDND);

	            enableTonoAviso.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JCheckBox cb = (JCheckBox) e.getSource();
						boolean value = cb.isSelected();
						bEnableTonoAviso = value;
						System.out.println("bEnableTonoAviso="+value);
					}
	            });
				pane3.add(enableTonoAviso);

	            enableDISA.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JCheckBox cb = (JCheckBox) e.getSource();
						boolean value = cb.isSelected();
						bEnableDISA = value;
						System.out.println("bEnableDISA="+value);
					}
	            });
				pane3.add(enableDISA);

				int controlMax = 3;
				Object[] control = new Object[controlMax];
				
				control[0] = pane1;
				control[1] = inpane2;
				control[2] = pane3;
				
				String[] options = {"Aceptar", "Cancelar"};

				// Options 0 and 1 are Aceptar and Cancelar. Closing the window returns -1, which
				// matches neither case and shows nothing. Flags changed in the dialog stay in the
				// fields after a cancel, but updateControls reloads them at the next opening
				// unless miInternoBase is 0.
				int result = JOptionPane.showOptionDialog(getDemoPanel(),
						control,
						"Configuración Mi interno",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						options,
						options[0]);

				switch (result) {
				case 0:
					// Both checks run before processOptions, because processOptions overwrites
					// prog_internos and sends the bytes at once. A refusal therefore leaves the
					// stored programming as it was.
					if (validateMiBase() && validateDesvios()) {
						processOptions();
						if ( validateConfiguration()) {
							JOptionPane.showMessageDialog(getDemoPanel(), 
									"Nueva configuración aceptada");
						} else {
							JOptionPane.showMessageDialog(getDemoPanel(), "Configuración no validada\npor la central");
						}
					}
					break;
				case 1:
					JOptionPane.showMessageDialog(getDemoPanel(), 
							"Las modificaciones fueron descartadas,\n" +
							"no se modificó la configuración\n" +
							"del interno");
					break;
				}

			}
		};
		return createButton(actionConfigMiInterno);
	}
	
	/**
	 * Shows a warning dialog with the error texts from the resources; it changes no state.
	 */
	public JButton createWarningDialogButton() {
		Action action = new AbstractAction(getString("ConsoleOptionPane.warningbutton")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(getDemoPanel(),
						getString("ConsoleManager.ErrorDialog.Description"),
						getString("ConsoleManager.ErrorDialog.Title"),
						JOptionPane.WARNING_MESSAGE);
			}
		};
		return createButton(action);
	}

	
	public JButton createMessageDialogButton() {
		Action action = new AbstractAction(getString("ConsoleOptionPane.messagebutton")) {
			private static final long serialVersionUID = 1L;

			// The resource URL is resolved when the button is built. If the image is missing, the
			// URL is null and the img tag gets the text "null" as its source.
			URL img = getClass().getResource("/resources/images/about/about.jpg");
			
			String imagesrc = new String("<img src=\"" + img + "\" width=\"216\" height=\"165\">"); 
			
			// The version and build values are captured once, when the button is built.
			String versionText = new String("<html>Software actual<br>Versión: " +
					ConsoleCore.Version.ConsoleManager + 
					"<br>Build: " +
					ConsoleCore.Version.ConsoleBuild +
					"</html>" );
			
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(getDemoPanel(),
					"<html>"+
					imagesrc +"<br>"+
					"<center>"+
					versionText+
					"</center>"+
					"<br>"+
					"</html>");
			}
		};
		return createButton(action);
	}

	public JButton createConfirmDialogButton() {
		Action action = new AbstractAction(getString("ConsoleOptionPane.confirmbutton")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// showConfirmDialog returns YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION;
				// only the first two show a reply.
				int result = JOptionPane.showConfirmDialog(getDemoPanel(),
						getString("ConsoleOptionPane.confirmquestion"));

				if (result == JOptionPane.YES_OPTION) {
					JOptionPane.showMessageDialog(getDemoPanel(),
							getString("ConsoleOptionPane.confirmyes"));
				} else if (result == JOptionPane.NO_OPTION) {
					JOptionPane.showMessageDialog(getDemoPanel(),
							getString("ConsoleOptionPane.confirmno"));
				}
			}
		};
		return createButton(action);
	}

	public JButton createInputDialogButton() {
		Action action = new AbstractAction(getString("ConsoleOptionPane.inputbutton")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String result = JOptionPane
						.showInputDialog(getDemoPanel(), getString("ConsoleOptionPane.inputquestion"));

				// On Cancel, result is null and the reply shows it as "input:<null>".
				JOptionPane.showMessageDialog(getDemoPanel(), getString("ConsoleOptionPane.inputresponse")
						+ "\n"+"input:<"+result+">\n");
			}
		};
		return createButton(action);
	}

	public JButton createComponentDialogButton() {
		Action action = new AbstractAction(getString("ConsoleOptionPane.componentbutton")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {

				// JOptionPane stacks the array's entries vertically, with the text field between
				// two messages.
				Object[] message = new Object[4];
				message[0] = getString("ConsoleOptionPane.componentmessage");
				message[1] = new JTextField(getString("ConsoleOptionPane.componenttextfield"));
				message[2] = "\n";
				message[3] = getString("ConsoleOptionPane.componentmessage2");

				String[] options = {getString("ConsoleOptionPane.component_op1"),
						getString("ConsoleOptionPane.component_op2"),
						getString("ConsoleOptionPane.component_op3"),
						getString("ConsoleOptionPane.component_op4"),
						getString("ConsoleOptionPane.component_op5"),};

				// Five options, with the fourth (index 3) as the default. Choosing the fifth (4)
				// or closing the window (-1) matches no case and shows nothing.
				int result = JOptionPane.showOptionDialog(getDemoPanel(),
						message,
						getString("ConsoleOptionPane.componenttitle"),
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						options,
						options[3]);

				switch (result) {
				case 0:
					JOptionPane.showMessageDialog(getDemoPanel(),
							getString("ConsoleOptionPane.component_r1"));
					break;
				case 1:
					JOptionPane.showMessageDialog(getDemoPanel(),
							getString("ConsoleOptionPane.component_r2"));
					break;
				case 2:
					JOptionPane.showMessageDialog(getDemoPanel(),
							getString("ConsoleOptionPane.component_r3"));
					break;
				case 3:
					JOptionPane.showMessageDialog(getDemoPanel(),
							getString("ConsoleOptionPane.component_r4"));
					break;
				}
			}
		};
		return createButton(action);
	}

	/**
	 * Wraps an action in a button whose maximum height is the default but whose width is 32767, so
	 * a layout that respects maximum sizes can stretch it across the full width. The button's text
	 * and behaviour come from the action passed in.
	 */
	public JButton createButton(Action action) {
		JButton button = new JButton() {
			private static final long serialVersionUID = 1L;

			public Dimension getMaximumSize() {
				int width = 32767;
				int height = super.getMaximumSize().height;
				return new Dimension(width, height);
			}
		};
		button.putClientProperty("displayActionText", Boolean.TRUE);
		button.setAction(action);
		return button;
	}
}
