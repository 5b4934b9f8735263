/*
 * Builds a modal "About" dialog over the given frame that shows a fixed heading and the
 * operating-system version string from WindowsTrayIcon. The OK button and the window's close box
 * both dispose it, and pack() sizes it to its contents.
 */
package core2;

import com.velnevia.trayicon.WindowsTrayIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class ConsoleInformationBox extends JDialog {
    public static final long serialVersionUID = 1L;

	private class CloseListener implements ActionListener  {
		public void actionPerformed(ActionEvent evt) {
			// Disposing rather than hiding frees the dialog's native resources, so a new instance
			// has to be built to show it again.
			dispose();
		}
	}
	
	private class CloseWindowListener extends WindowAdapter {
		public void windowClosing(WindowEvent evt) {
			dispose();
		}
	}
	
	public ConsoleInformationBox (JFrame parent) {
		super(parent,"About TrayIcon",true);
			
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(3,3));
		
		JPanel txt = new JPanel();
		// Zero rows and one column stack each added label on its own line, however many labels are
		// added.
		txt.setLayout(new GridLayout(0,1));
		txt.add(new JLabel("ConsoleManager"));
		
		txt.add(new JLabel("OS version: "+WindowsTrayIcon.getWindowsVersionString()));
	
		panel.add(txt,BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		JButton button = new JButton("OK");
		buttons.add(button, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		button.addActionListener(new CloseListener());

		addWindowListener(new CloseWindowListener());

		panel.setBorder(new EmptyBorder(4,4,4,4));

		setContentPane(panel);
		// pack runs after setContentPane so the computed size includes the labels, the button and
		// the 4-pixel border.
		pack();
	}
	
}
