/*
 * Builds a small Swing frame with an Options menu of four items and a button, printing a console
 * line for each action. Clicking an item prints its text and disables it, and the button disables
 * the fourth item. Creating OptionMenuAction runs updateMenu, which disables any item whose text
 * equals disableItemText, so the constructor sets that text and adds every item first. The int
 * constructor builds no UI and only prints its argument and the whole days since the epoch.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class ConsoleSnippet {
	/**
	 * Panel that shows the string s centred in a large label; Clear resets last, op, equals and s
	 * and puts "0" on the label.
	 */
	class Display extends Panel {
		private static final long serialVersionUID = 1L;
		double last = 0.0;
		int op = 0;
		boolean equals = false;
		int maxlen = 10;
		String s;
		Label readout = new Label("");

		public Display() {
			setLayout(new BorderLayout());
			setBackground(Color.LIGHT_GRAY);
			setFont(new Font("Verdana", Font.BOLD | Font.ITALIC, 30));
			readout.setAlignment(Label.CENTER);
			add("Center", readout);
			repaint();
			Clear();
		}

		void Clear() {
			last = 0.0;
			op = 0;
			s = "0";
			equals = false;
			showacc();
		}

		private void showacc() {
			readout.setText(s);
			repaint();
		}
	}

	class MenuItemAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			// The source is cast to JMenuItem, so this action must only be attached to menu items;
			// each item fires once and is then disabled.
			System.out.println("MenuItemAction:" + ((JMenuItem) e.getSource()).getText());
			((JMenuItem) e.getSource()).setEnabled(false);
		} // ActionPerformed 
	}
	
	class OptionMenuAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		OptionMenuAction(JMenu optionMenu) {
			System.out.println("OptionMenuAction: initialize");
			updateMenu(optionMenu);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("OptionMenuAction");
		}
	}// OptionAction
	
	public void updateMenu(JMenu optionMenu) {
		// walk components
		String itemText = new String();
		String text = disableItemText;
		JMenuItem[] menuItems = new JMenuItem[nMenuItems];
		System.out.println("updateMenu");
		// Indexes menuItems by menu position, so the menu must hold at most nMenuItems items; with
		// "Item 0" to "Item 3", only index 2 matches "Item 2" and is disabled.
		for(int i=0; i < optionMenu.getItemCount(); i++) {
			menuItems[i] = optionMenu.getItem(i);
			itemText = menuItems[i].getText();
			if(itemText.equals(text)) {
				menuItems[i].setEnabled(false);
			}
		}
	}

	public ConsoleSnippet() {
		JFrame frame = new JFrame();
		JPanel panel = new JPanel(new BorderLayout());
		disableItemText = new String("Item 2");
		JMenu optionMenu = new JMenu("Options");
		menuBar.add(optionMenu);
		String[] itemText = new String[nMenuItems];
		for (int i = 0; i < nMenuItems; i++) {
			itemText[i] = "Item " + i;
			menuItem[i] = new JMenuItem();
			menuItem[i].setText(itemText[i]);
			menuItem[i].addActionListener(new MenuItemAction());
			optionMenu.add(menuItem[i]);
		}
		// Built after the items are added, since its constructor disables "Item 2" among them.
		optionMenu.addActionListener(new OptionMenuAction(optionMenu));
		JButton button = new JButton("<control>");
		// control the menu
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the shared menuItem array, so it disables the same "Item 3" object shown in
				// the menu.
				menuItem[3].setEnabled(false);
				System.out.println("control:" + menuItem[3].getText());
			}
		}
		);
		panel.add(menuBar, BorderLayout.NORTH);
		panel.add(button, BorderLayout.SOUTH);
		panel.setVisible(true);
		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
	}// end constructor

	public ConsoleSnippet(int ref) {
		System.out.println("ref:" + ref);
		getTimeComponent();
	} // end constructor

	public static void main(String[] args) {
		new ConsoleSnippet();

	} // end main
	
	private void getTimeComponent() {
		Date date = new Date();
		// Integer division of epoch milliseconds by 86,400,000 gives whole days, so 172,800,000 ms
		// yields 2.
		long dayCount = date.getTime() / (24 * 60 * 60 * 1000);
		System.out.println("dayCount:" + dayCount);
		
	}
	/**
	 * Field initializers run in textual order before either constructor body, so nMenuItems is
	 * already 4 when menuItem is sized; if it were declared below, the array would get length 0.
	 */
	JMenuBar menuBar = new JMenuBar();
	int nMenuItems = 4;
	JMenuItem[] menuItem = new JMenuItem[nMenuItems];
	String disableItemText;
} // end class ConsoleSnippet
