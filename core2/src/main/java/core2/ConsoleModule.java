package core2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Base de los módulos de la consola: un panel con nombre e icono, los textos del bundle de la
 * consola y las imágenes de resources/images/. mainImpl muestra el módulo solo en un frame.
 */
public class ConsoleModule extends JPanel {
	private static final long serialVersionUID = 1L;

	public static final Dimension VGAP5  = new Dimension(1, 5);
	public static final Dimension VGAP10 = new Dimension(1, 10);
	public static final Dimension VGAP15 = new Dimension(1, 15);

	private static ResourceBundle bundle = null;

	private String moduleName = null;
	private String iconPath = null;
	private JPanel demoPanel = null;

	public ConsoleModule(ConsoleManager consoleMgr, String name, String icon) {
		moduleName = name;
		iconPath = icon;
		setLayout(new BorderLayout());
		demoPanel = new JPanel(new BorderLayout());
		add(demoPanel, BorderLayout.CENTER);
	}

	public JPanel getDemoPanel() {
		return demoPanel;
	}

	/**
	 * El título del módulo en la consola (clave <nombre>.name del bundle).
	 */
	public String getModuleName() {
		return getString(moduleName + ".name");
	}

	public ImageIcon getModuleIcon() {
		return createImageIcon(iconPath, getModuleName());
	}

	/**
	 * Texto del bundle de la consola; una clave que falta devuelve la misma clave.
	 */
	public String getString(String key) {
		return getBundleString(key);
	}

	public static String getBundleString(String key) {
		try {
			// The bundle is loaded once and shared by all modules. If it is missing, bundle stays
			// null and the lookup is tried again on the next call.
			if (bundle == null)
				bundle = ResourceBundle.getBundle(ConsoleCore.RESOURCEBUNDLE_BASENAME);
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			System.out.println("getString: falta la clave " + key);
			return key;
		}
	}

	public ImageIcon createImageIcon(String filename, String description) {
		URL imageURL = getClass().getResource("/resources/images/" + filename);
		if (imageURL == null) {
			System.err.println("No se encuentra la imagen: " + filename);
			// A missing image gives an empty icon instead of null, so callers never have to check
			// for null.
			return new ImageIcon();
		}
		return new ImageIcon(imageURL, description);
	}

	public void mainImpl() {
		JFrame frame = new JFrame(getModuleName());
		// Closing this frame ends the JVM, so mainImpl is only for running a module by itself.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(this, BorderLayout.CENTER);
		frame.setIconImage(getModuleIcon().getImage());
		frame.pack();
		frame.setVisible(true);
	}
}
