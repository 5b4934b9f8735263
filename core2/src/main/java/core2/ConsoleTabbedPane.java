/*
 * Builds a console module whose panel centres a tabbed pane with three tabs, each titled from a
 * resource string and showing an image label. A change listener on the selection model reads the
 * selected index but takes no action, and actionPerformed is empty. Tab placement is chosen from
 * consoleTabPlacement, whose value 0 selects the top.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConsoleTabbedPane extends ConsoleModule implements ActionListener { 
    private static final long serialVersionUID = 1L;
	private int consoleTabPlacement = 0;
	JTabbedPane tabbedpane = new JTabbedPane();

	public static void main(String s[]) {
		// Runs standalone with a null manager, which is passed straight to the ConsoleModule
		// constructor.
		ConsoleTabbedPane demo = new ConsoleTabbedPane(null);
		demo.mainImpl();
	}

	public ConsoleTabbedPane(ConsoleManager consoleMgr) {
		super(consoleMgr, "ConsoleTabbedPane", "desktop/dt004.gif");

		getDemoPanel().add(tabbedpane, BorderLayout.CENTER);
		String name = getString("ConsoleTabbedPane.pane1");
		JLabel pix = new JLabel(createImageIcon("tabbedpane/a01.jpg", name));
		tabbedpane.add(name, pix);
		name = getString("ConsoleTabbedPane.pane2");
		pix = new JLabel(createImageIcon("tabbedpane/a02.jpg", name));
		tabbedpane.add(name, pix);
		name = getString("ConsoleTabbedPane.pane3");
		pix = new JLabel(createImageIcon("tabbedpane/a03.jpg", name));
		tabbedpane.add(name, pix);
		
		tabbedpane.getModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				SingleSelectionModel model = (SingleSelectionModel) e.getSource();
				int index = model.getSelectedIndex();
				if (index < tabbedpane.getTabCount()) {
					// no action on tab change
				} // end if
			} // end stateChanged
		} // end ChangeListener
		); // end addChangeListener
		// Values 0 to 3 map to top, left, bottom and right; any other value leaves the pane's
		// default top placement.
		switch (consoleTabPlacement) {
		case 0:
			tabbedpane.setTabPlacement(JTabbedPane.TOP);
			break;
		case 1:
			tabbedpane.setTabPlacement(JTabbedPane.LEFT);
			break;
		case 2:
			tabbedpane.setTabPlacement(JTabbedPane.BOTTOM);
			break;
		case 3:
			tabbedpane.setTabPlacement(JTabbedPane.RIGHT);
			break;
		} // end switch
		
	} // end constructor
	
	@Override
	public void actionPerformed(ActionEvent e) {
	} // end actionPerformed

} // end class ConsoleTabbedPane
