/*
 * Demonstrates AWT dialog modality from main. A parent frame is placed at the bottom right of the
 * default screen, with a menu that shows and hides a modeless dialog. That dialog has a button
 * that opens a document-modal dialog owned by it. One shared listener disposes whichever of the
 * three windows is closed.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ConsoleModalityManager {
	private static Frame f1;
	private static Dialog d11, d12;

	/**
	 * Shared by the frame and both dialogs, it disposes the window that raised the event.
	 */
	private static WindowListener closeWindow = new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			e.getWindow().dispose();
			} 

	};
	
	/**
	 * Uses the default configuration of the default screen device, so on several monitors only
	 * that screen's bounds are returned.
	 */
	public static Rectangle getGraphicBounds(){
		Rectangle screen=null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		screen = gc.getBounds();
		int sw=screen.width;
		int sh=screen.height;
		System.out.println("sw="+sw+"\n"+"sh="+sh+"\n");
		return screen;
	}


	public static void main(String [] args) {
		int sw, sh;
		Rectangle screen=null;
		screen=getGraphicBounds();
		// On a 1920x1080 screen the 200x100 frame lands at x=1720, y=948, flush with the right
		// edge and 32 pixels above the bottom.
		sw=screen.width-200;
		sh=screen.height-132;

		f1=new Frame("Parent Frame");
		f1.setBounds(sw, sh, 200, 100);
		f1.addWindowListener(closeWindow);
		
		MenuBar mb = new MenuBar();
		Menu m = new Menu("Test modality");
		MenuItem mi = new MenuItem("Show modeless");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				d11.setVisible(true);
			}
		});
		m.add(mi);
		mb.add(m);

		mi = new MenuItem("Hide modeless");
		mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				d11.setVisible(false);
			}
		});
		m.add(mi);
		mb.add(m);
		f1.setMenuBar(mb);

		f1.setLayout(new BorderLayout());
		Label l = new Label("FRAME");
		l.setAlignment(Label.CENTER);
		l.setBackground(Color.GRAY);
		f1.add(l, BorderLayout.CENTER);
		f1.setVisible(true);
		// The dialogs are built after the frame is shown, and neither is made visible until its
		// menu item or button is used.
		d11 = new Dialog(f1, "Modeless Dialog");
		d11.setBounds(132, 132, 200, 100);
		d11.addWindowListener(closeWindow);
		d11.setLayout(new BorderLayout());
		l = new Label("MODELESS");
		l.setAlignment(Label.CENTER);
		l.setBackground(Color.LIGHT_GRAY);
		d11.add(l, BorderLayout.CENTER);
		Button b = new Button("Show document-modal");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("show document-modal");
				d12.setVisible(true);
			}
		});
		d11.add(b, BorderLayout.SOUTH);
		// DOCUMENT_MODAL blocks every window that shares this dialog's top-level owner, here d11
		// and the frame f1, while it is visible.
		d12 = new Dialog(d11, "Document-modal Dialog",
		Dialog.ModalityType.DOCUMENT_MODAL);
		d12.setBounds(232, 232, 200, 100);
		d12.addWindowListener(closeWindow);
		d12.setLayout(new BorderLayout());
		l = new Label("DOCUMENT_MODAL");
		l.setAlignment(Label.CENTER);
		l.setBackground(Color.LIGHT_GRAY);
		d12.add(l, BorderLayout.CENTER);
	}

}
