/*
 * Generates and checks license and authorization codes, keeping results in shared static fields of
 * ConsoleCore.License and ConsoleCryptoManager. When main is given a management key, it opens an
 * input box in which an operator turns a license code into an authorization code and copies it to
 * the clipboard. The Frame constructor instead generates a new license code, shows it, and accepts
 * typed text only if it equals that code's standard or "H"-prefixed encryption or the management
 * key. createAndShowGUI then stores the accepted value, the root key and the new license code in
 * ConsoleCore.License, and verifyAuthorizationKey later rebuilds the code from the stored public
 * key to check the stored authorization key.
 */
package core2;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/* ConsoleLicenseManager.java utiliza los siguientes archivos:
 *   askerInfo.png
 *   acceptedInfo.png
 */
class ConsoleLicenseManager extends JDialog implements ActionListener, PropertyChangeListener {
	public ConsoleLicenseManagerApplet getApplet() {
		return applet;
	}

	/**
	 * True only when an applet constructor received a non-null applet.
	 */
	public boolean isApplet() {
		if (applet!=null) return true;
		return false;
	}

		static final long serialVersionUID = 1L;

	/**
	 * Both icons are resolved once, when the class is initialised: askerInfo is used on the input
	 * prompts and acceptedInfo on the result message.
	 */
	static URL imgURL1 = ConsoleDesktop.class.getResource("/resources/images/desktop/askerInfo.png");
	static URL imgURL2 = ConsoleDesktop.class.getResource("/resources/images/desktop/acceptedInfo.png");

	/**
	 * createLicenseCode sets this to the hash of the generated key, and createAndShowGUI publishes
	 * it as PublicKey.
	 */
	public static int rootKey = 00000000;
	private String typedText = null;
	private JTextField licenseField;
	private JTextField textField;
	private ConsoleDialogManager dd;
	private String authWord;
	private String authWord2;

	//Variables autodefinidas
	public String licenseCode = null;
	/**
	 * Static so that the static createAndShowGUI can read the code that the dialog instance
	 * generated.
	 */
	public static String newLicenseCode=null;
	/**
	 * These two are overwritten by createLicenseCode during construction, before the constructor
	 * copies them into authWord and authWord2.
	 */
	public String authorizationCode = ConsoleCore.License.AuthorizationCode;
	public String authorizationCode2 = ConsoleCore.License.AuthorizationCode;
	/**
	 * Set to true by createAndShowGUI once the dialog returns any accepted text.
	 */
	public static boolean passValidation=false;
	public static int exitCode=0;
	
	//Setup Dialog Box
	private JOptionPane optionPane;
	private String btnString1 = "Aceptar";
	private String btnString2 = "Cancelar";
	
	/**
	 * main sets this for the hotel management key, which makes authDialog put "H" in front of the
	 * license code so its result matches the authorizationCode2 form.
	 */
	public static boolean bEnableHotelOperation=false;
	
	private ConsoleLicenseManagerApplet applet=null;
	
	public String getValidatedText() {
		return typedText;
	}

	/**
	 * setVisible(true) blocks until the modal dialog is hidden, so getValidatedText is read only
	 * after the user accepts or cancels. It returns null after a cancel or close.
	 */
	private static void createAndShowGUI() {
		JFrame frame = new JFrame("ConsoleLicenseManager");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		ConsoleLicenseManager ld = new ConsoleLicenseManager(frame,null);
		ld.pack();
		ld.setLocationRelativeTo(frame);
		ld.setVisible(true);
		String s = ld.getValidatedText();
		if (s != null) {
			passValidation=true;
			// A management key turns on management mode without replacing the stored
			// AuthorizationKey. Any other accepted text becomes the AuthorizationKey.
			if (s.equals(ConsoleCore.License.ManagementAuthorizationKey) || (s.equals(ConsoleCore.License.ManagementHotelAuthorizationKey))) {
				ConsoleCore.License.ManagementAuthorizationMode=true;
			} else {
				ConsoleCore.License.AuthorizationKey=s;
			}
			// %08X writes eight uppercase hex digits and prints a negative int in two's
			// complement, so rootKey -1 becomes "FFFFFFFF".
			ConsoleCore.License.PublicKey = String.format("%08X",rootKey);
			ConsoleCore.License.LicenseCode=newLicenseCode;
			
			//Debug
			System.out.println("PublicKey:"+ ConsoleCore.License.PublicKey);
		}
		frame.dispose();
	}
	
	/**
	 * Shows the same modal license dialog as createAndShowGUI, but nothing it returns is copied
	 * into ConsoleCore.License.
	 */
	public void createAndShowApplet(ConsoleLicenseManagerApplet applet) {
		System.out.println("createAndShowApplet");
		JFrame frame = new JFrame("ConsoleLicenseManager");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		ConsoleLicenseManager ld = new ConsoleLicenseManager(frame,null);
		ld.pack();
		ld.setLocationRelativeTo(frame);
		ld.setVisible(true);
		frame.dispose();
	}

	public static void authDialog() {
		// Crea un icon
		ImageIcon icon1 = new ImageIcon(imgURL1);
		ImageIcon icon2 = new ImageIcon(imgURL2);
		JFrame frame = new JFrame();
		String authKey = new String();
		String txtLicenseType=new String();
		
		if (bEnableHotelOperation) txtLicenseType="(genera código de autorización: hotelero)\n";
		else txtLicenseType="(genera código de autorización: standard)\n";
		String s = (String)JOptionPane.showInputDialog(frame,	"Ingrese el código de licencia:\n"+txtLicenseType, "ConsoleLicenseManager",	JOptionPane.PLAIN_MESSAGE, icon1, null, "");		
		// A cancelled prompt (null) or empty input ends here without a second message.
		if ((s != null) && (s.length() > 0)) {
			// With the "H" prefix the code is encrypted the same way createLicenseCode builds
			// authorizationCode2.
			if (bEnableHotelOperation) s="H"+s;
			System.out.println("§LicenseCode:"+s);
			authKey=getAuthorizationKeyFromLicenseCode(s);
		    setClipboardInfo(authKey);
			JOptionPane.showMessageDialog(frame,    "El código de autorización es:\n"+authKey+"\n(disponible en el clipboard)\n",    "ConsoleLicenseManager",    JOptionPane.INFORMATION_MESSAGE, icon2);			
		}
	}
	public static void setClipboardInfo(String content) {
		ConsoleTransferManager ID = new ConsoleTransferManager();
		ID.setClipboardContents(content);
		// Reads the clipboard back after writing, so the log shows what it actually holds.
		System.out.println("§ClipboardInfo:"+ID.getClipboardContents());
	}
	public static void main(String[] args) {
		try {
			// With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which the catch
			// below reports with the same message.
			if (!(args[0].equals(ConsoleCore.License.ManagementAuthorizationKey)) && !(args[0].equals(ConsoleCore.License.ManagementHotelAuthorizationKey))) {
				System.err.println("Acceso no autorizado");
				System.exit(-1);
			} else {
				if ((args[0].equals(ConsoleCore.License.ManagementHotelAuthorizationKey))) bEnableHotelOperation=true;
				//Schedule a job for the event-dispatching thread:
				javax.swing.SwingUtilities.invokeLater(new Runnable() {
					// Runs on the event-dispatch thread. Creating ConsoleNetworkInterface first
					// fills the MAC-based fields of ConsoleCore.License before preferences load
					// and the prompt opens.
					public void run() {
						new ConsoleNetworkInterface();
						ConsoleCore.getUserPreferences();
						authDialog();
					}
				});
			}		
		}
		catch (Exception e) {
			System.err.println("Acceso no autorizado");
		}
	}
	
	//Verifica tipo de Objeto
	public ConsoleLicenseManager(ConsoleLicenseManagerApplet applet) {
			this(applet, null);
	}
	/**
	 * Only records the applet and builds no components, so textField and optionPane stay null on
	 * this path.
	 */
	public ConsoleLicenseManager(ConsoleLicenseManagerApplet applet, GraphicsConfiguration gc) {	
	    System.out.println("<ConsoleLicenseManager:started>");
	    this.applet=applet;
        if (isApplet()) System.out.println(">>applet");		
	}
	
	/**
	 * createAndShowGUI builds and shows its own separate dialog instance; this object itself is
	 * never shown.
	 */
	public ConsoleLicenseManager() {
		createAndShowGUI();
	}

	/**
	 * Besides returning the result, it leaves pass2 and license2 set in the shared
	 * ConsoleCryptoManager fields.
	 */
	public static String getAuthorizationKeyFromLicenseCode (String rLicenseCode) {
		String authKey = new String();
		//Cifrado Licencia
		ConsoleCryptoManager.pass2 = ConsoleCore.License.PrivateKey;
		ConsoleCryptoManager.license2 = ConsoleCryptoManager.encryptUsingPass(rLicenseCode, ConsoleCryptoManager.pass2); // encrypted
		authKey=ConsoleCryptoManager.license2;		
		return authKey;
	}
	public static String verifyAuthorizationKey() {
		String rLicenseCode = new String();
		// Parsing as long and then casting restores a negative root key: "FFFFFFFF" parses to
		// 4294967295 and the cast gives -1, the value createLicenseCode started from.
		int ikey1 = (int)Long.parseLong(ConsoleCore.License.PublicKey,16);
		rLicenseCode = ConsoleCryptoManager.createLicenseCode(ikey1);
	
		//Cifrado Licencia
		ConsoleCryptoManager.pass2 = ConsoleCore.License.PrivateKey;
		ConsoleCryptoManager.license2 = ConsoleCryptoManager.encryptUsingPass(rLicenseCode, ConsoleCryptoManager.pass2); // encrypted
		
		//Compara con AuthorizationKey original
		if (ConsoleCryptoManager.license2.equals(ConsoleCore.License.AuthorizationKey)) {
			ConsoleCore.License.Required=false;
			ConsoleCore.License.LicenseCode=rLicenseCode;
		}else{
			ConsoleCore.License.Required=true;
		}		
		return rLicenseCode;
	}

	public String createLicenseCode() {
		String rLicenseCode = new String();
		//Creación de Licencia y Codigo asociado		
		ConsoleCryptoManager.createKey();
		// key1's hash is the root of the scheme: it seeds the license code and, published as
		// PublicKey, lets verifyAuthorizationKey rebuild the same code later.
		rootKey=ConsoleCryptoManager.key1.hashCode();
		System.out.printf("rootKey:%08X\n",rootKey);
		rLicenseCode = ConsoleCryptoManager.createLicenseCode(rootKey);
		newLicenseCode = rLicenseCode;
		//Cifrado Licencia
		ConsoleCryptoManager.pass2 = ConsoleCore.License.PrivateKey;
		ConsoleCryptoManager.license2 = ConsoleCryptoManager.encryptUsingPass(rLicenseCode, ConsoleCryptoManager.pass2); // encrypted
		authorizationCode=ConsoleCryptoManager.license2;	
		System.out.println("§§authKey1:"+authorizationCode);			
		// license2 is overwritten here, so the standard code must be copied into authorizationCode
		// before this line.
		ConsoleCryptoManager.license2 = ConsoleCryptoManager.encryptUsingPass("H"+rLicenseCode, ConsoleCryptoManager.pass2); // encrypted
		authorizationCode2=ConsoleCryptoManager.license2;	
		System.out.println("§§authKey2:"+authorizationCode2);			
		return rLicenseCode;		 
	}
	
	public ConsoleLicenseManager(Frame aFrame, ConsoleDialogManager parent) {
		super(aFrame, true);
		dd = parent;		
		setTitle("ConsoleLicenseManager");

		// Crea un icon
		ImageIcon icon1 = new ImageIcon(imgURL1);
		
		//Create Fields and text
		textField = new JTextField(24);				
		licenseField = new JTextField(24);
		licenseField.setBorder(null);		
		licenseField.setFont(new Font("Arial", Font.BOLD, 14));
		// createLicenseCode has to run before authWord and authWord2 are assigned below, because
		// it is what sets authorizationCode and authorizationCode2.
		licenseField.setText(createLicenseCode());
		licenseField.setEditable(false);		
		
		String msgString1 = new String();
		msgString1="Su código de licencia es:\n";
		authWord=authorizationCode;
		authWord2=authorizationCode2;
		String msgString2 = new String();
		msgString2="Ingrese el código de autorización:";
		Object[] array = { msgString1, licenseField, msgString2, textField};
		Object[] options = {btnString1, btnString2};

		// The two custom options replace the yes/no buttons, and options[0] ("Aceptar") is the
		// default.
		optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, icon1, options, options[0]);
		setContentPane(optionPane);

		// Handle window closing correctly.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// DO_NOTHING_ON_CLOSE plus this listener sends the close box through propertyChange as
		// CLOSED_OPTION. That value is not btnString1, so it is handled as a cancel.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				
			optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		//Ensure the text field always gets the first focus.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				textField.requestFocusInWindow();
			}
		});

		// Register an event handler that reacts to option pane state changes.
		textField.addActionListener(this);
		optionPane.addPropertyChangeListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		// Pressing Enter in the text field works the same as clicking Aceptar.
		optionPane.setValue(btnString1);
	}
  
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		// The isVisible check ignores value changes fired while the dialog is hidden.
		if (isVisible() && (e.getSource() == optionPane) && (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
			Object value = optionPane.getValue();
			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				//ignore reset
				return;
			}
			//Reset the JOptionPane's value.

			//If you don't do this, then if the user presses the same button next time, no property change event will be fired.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			if (btnString1.equals(value)) {
				typedText = textField.getText();
				String ucText = typedText;
				// If authWord is null, Aceptar does nothing and the dialog stays open.
				if (authWord != null) {
					// The standard management key is accepted here as well, but the hotel
					// management key is not.
					if (authWord.equals(ucText) || (authWord2.equals(ucText)) || (ucText.equals(ConsoleCore.License.ManagementAuthorizationKey))){
						if (authWord.equals(ucText)) System.out.println("§habilita modo standard");
						if (authWord2.equals(ucText)) {
							System.out.println("§habilita modo hotelero");
							ConsoleCore.License.EnableHotelOperation=true;			
						}
						if (ucText.equals(ConsoleCore.License.ManagementAuthorizationKey)) System.out.println("§habilita modo support");
						//we're done; clear and dismiss the dialog
						clearAndHide();
					}else {
						//text was invalid
						textField.selectAll();
						JOptionPane.showMessageDialog(this,
							"El código de autorización\ningresado no es válido.\n\n",
							"Autorización denegada",
							JOptionPane.ERROR_MESSAGE);						
						// Cleared so that a rejected entry is never returned by getValidatedText.
						typedText = null;
						textField.requestFocusInWindow();
					}
				}
			}else { 
				//user closed dialog or clicked cancel
				if (dd!=null) dd.setLabel("Autorización denegada");
				typedText = null;
				clearAndHide();
			}
		}
	}
	
	/** This method clears the dialog and hides it. */
	public void clearAndHide() {
		// Only the field is cleared: typedText keeps the accepted value for getValidatedText after
		// the dialog hides.
		textField.setText(null);
		setVisible(false);		
	}
}
