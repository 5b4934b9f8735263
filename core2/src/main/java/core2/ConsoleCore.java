/*
 * Holds the console's shared configuration and runtime state: static limits, layout sizes,
 * license, version, voicemail and UI settings, the request and reply byte codes of the PBX
 * protocol, and startup status values. Most holder classes are static, but the per-console record
 * types are inner classes, so each record needs an enclosing ConsoleCore instance. The preference
 * methods move a 16-slot String array between a properties file and the static settings:
 * getUserPreferences loads the file and calls setParametersFromPreferences, and setUserPreferences
 * runs the reverse path through getPreferencesFromParameters and then writes the file. The
 * remaining helpers split strings, convert between signed bytes and 0–255 ints, show error dialogs
 * and manage four indexed modeless info dialogs.
 */
package core2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;



public class ConsoleCore{
	public static boolean DEBUG_CONFIG = false;
	public static final int debugLevel=1;

	
	public static boolean					validLicenseInfo=false;
	
	
	public static boolean 					enableWarnings              = false;
	public static boolean 					enableSocketLayer           = true;
	public static boolean 					enableSkinLayer             = true;
	public static boolean 					enableOnOffLineWarnings     = true;

	public static int ConsoleGUI_PREFERRED_WIDTH       = 258;
	public static int ConsoleGUI_PREFERRED_HEIGHT      = 435;
	public static int ConsoleTracePane_WIDTH           = 295;
	public static int ConsoleTracePane_HEIGHT          = 405;
	public static int ConsoleDevicePane_WIDTH          = 258;
	public static int ConsoleDevicePane_HEIGHT         = 70;
	public static int ConsoleModelessDialog_WIDTH      = 258;
	public static int ConsoleModelessDialog_HEIGHT     = 140;

	public static final int TEKNA_PBX         = 0;
	public static final int SELENIA_PBX       = 1;

	public static int EXTERNOS_MAX      =  12;
	public static final int DEVICES_MAX = 4;
	/**
	 * EXTERNOS_MAX and INTERNOS_MAX are not final, but infoCore is sized from INTERNOS_MAX when
	 * the class loads and estado_int when an instance is built, so a later change to INTERNOS_MAX
	 * does not resize arrays that already exist.
	 */
	public static  int INTERNOS_MAX  = 96;
	public static final int FLEXIBLES_MAX  = 999;
	public static final int TOOLS_MAX    = 4;
	public static final int PREFERENCES_MAX = 16;
	public static final int FLEXIBLE_DISABLED = 999;
	public static final int CALLREGISTERS_MAX = 1000;
	public static final int MESSAGE_TEXT_MAX = 249;
    public static final int AGENDA_MAX = 500;
    public static final int AGENDA_INDIVIDUAL = 500;
	/**
	 * Sets the length of each instance's BufSalida buffer to 256 bytes.
	 */
	private static final int BUFSALIDA_MAX = 256;
	public static final int INTERNO_BASE = 100;
	/**
	 * Copies INTERNOS_MAX once, at class initialisation, so it stays 96 even if INTERNOS_MAX is
	 * changed afterwards.
	 */
	public static int guiInternosEnabled = INTERNOS_MAX;
	
	public static class Skin		{
		public static int 	topOffset1     = 54;
		public static int 	topOffset2     = 16;
		public static int 	leftOffset1    = 18;
	}

	public static class Platform		{
		public static final int UNSUPPORTED  =  0; 
		public static final int WINDOWS_XP   =  1;
		public static final int LINUX        =  2;
		
		public static int Detected           =  UNSUPPORTED;

		/**
		 * Detected is static, so building any Platform instance resets the one shared value for
		 * every caller back to UNSUPPORTED.
		 */
		public Platform() {
			Detected = UNSUPPORTED;
		}
	}

	public static class OperationMode		{
		public static final int Normal       =  0; 
		public static final int Hotel        =  1; 
		
		public static int Actual             =  Normal;

		/**
		 * Actual is static, so building an instance resets the shared mode to Normal for every
		 * caller.
		 */
		public OperationMode() {
			Actual = Normal;
		}
	}

	public static class License		{
		public static String 	PublicKey              = null;
		public static String 	PrivateKey             = null;
		public static String 	LicenseKey             = null;
		public static String 	EncryptionKey          = null;
		public static String 	AuthorizationKey       = null;
		public static String	HardwareKey            = null;
		public static String 	LicenseCode            = null;
		public static String 	AuthorizationCode      = null;
		public static String 	LicenseInfo            = null;
		/**
		 * The system property is read once, when the class loads; setting core2.pbx after that has
		 * no effect, and without it the fixed default address is used.
		 */
		public static String   LicenseServerAddress   = System.getProperty("core2.pbx", "192.168.255.10");
		/**
		 * Six bytes, all zero until something writes into the array.
		 */
		public static byte []  MAC                    = new byte [6];
		public static String   LicenseMACaddress      = null;
		public static String   LicenseTimeout         = null;
		public static String   LicenseCoreBuilding    = "20090123133028";
		public static String   ManagementAuthorizationKey = "<management-authorization-key>";
		public static String   ManagementHotelAuthorizationKey = "<management-hotel-authorization-key>";
		public static boolean  Required               = false;
		public static boolean  ManagementAuthorizationMode = false;
		public static boolean  EnableHotelOperation   = false;
		
		public static void updateLicenseInformation() {
		}
		
		/**
		 * Returns PublicKey unchanged, so after setParametersFromPreferences sets slot 1,
		 * LicenseCode holds the same string as PublicKey.
		 */
		public static String getLicenseCodeFromPublicKey () {
			String licenseCode = PublicKey;
			
			return licenseCode;
		}
		
		/**
		 * Returns LicenseCode unchanged, so AuthorizationCode also ends up equal to PublicKey when
		 * called in the order setParametersFromPreferences uses.
		 */
		public static String getAuthorizationCodeFromLicenseCode () {
			String authorizationCode = LicenseCode;
			
			return authorizationCode;
		}
	}

	public static class Version       {
		public static String ConsoleCore      = "1.3.1";
		public static String ConsoleManager   = "2.1.0";
		public static String ConsoleBuild     = "20081001";
		public static String RemoteVersion    = null;
		public static String RemoteBuild      = null;
		
		/**
		 * Overwrites the local values even when RemoteVersion or RemoteBuild is still null; a null
		 * ConsoleManager or ConsoleBuild then makes getPreferencesFromParameters leave slots 4 and
		 * 5 untouched.
		 */
		public static void updateVersionInformation() {
			ConsoleManager = RemoteVersion;
			ConsoleBuild = RemoteBuild;
		}
	}


	public static class debugger     {
		public static boolean debugReadParam = false;
		public static boolean debugReadingDataPhoneBook = false;
		
		/**
		 * showMessageDialog is modal with no parent frame, so the calling thread waits here until
		 * the user closes the message.
		 */
		public static void debuggerMessage (String message) {
	        JOptionPane.showMessageDialog(null, message);	
		}
	}


	/**
	 * gui_core and the other non-static classes below are inner classes, so creating one needs an
	 * existing ConsoleCore instance, for example core.new gui_core().
	 */
	public class gui_core            {
		public boolean enableMissedCalls      = false;
		public boolean enableRecentCalls      = true;
		public boolean enableVoiceMail        = true;
		public boolean enableAlwaysOnTop      = true;
	}
	/**
	 * Each string stays null until preference slots 6 to 11 are loaded, and a null value is
	 * skipped when preferences are saved.
	 */
	public static class ui_preferences      {
		public static String tablePaneColumnOrder ;
		public static String widthTablePane ;
		public static String heightTablePane ;
		public static String xTablePane ;
		public static String yTablePane ;
		public static String pLookAndFeel ;
	}

	/**
	 * Of these flags, only setTransparentMask is persisted by the preference methods in this
	 * class, as slot 0.
	 */
	public static class ui_behaviour      {
		public static boolean showMenuBar   = true;
		public static boolean showLineBar   = true;
		public static boolean showStatusBar = true;
		public static boolean showToolTips  = true;
		public static boolean showFilterArea = true;
		public static boolean showSplashScreen = true;
		public static boolean showToolBar   = false;
		public static boolean showTabPlacement = false;
		public static boolean frameAlwaysOnTop = true;
		public static boolean showAllRegisters = false;
		public static boolean showUnnamedRegisters = false;
		public static boolean showControlColumn = false;
		public static boolean showAreaColumn  = false;
		public static boolean showColumnNames = true;
		public static boolean showMinRowHeight = false;
		public static boolean showVerticalLines = true;
		public static boolean showHorizontalLines = true;
		public static boolean showTextColorOnly = false;
		public static boolean caretPrefixFilter = false;
		public static boolean caseSensitivePrefixFilter = false;
		public static boolean setHotelOperationMode = false;
		public static boolean setTransparentMask = false;
		public static boolean setVoiceMailAutoDetection = false;
	}
	
	/**
	 * vmPass and vmIP are persisted as preference slots 12 and 13; the other fields keep their
	 * initial values unless assigned elsewhere.
	 */
	public static class VoiceMail {
		public static String vmHost = "vm.acme-pbx.example";
		public static String vmIP   = "192.168.255.210";
		
		public static String vmPort    = "9888";
		public static String vmBox     = "100";
		public static String vmPass    = "<voicemail-password>";
		public static String vmVersion = null;
		public static String vmBuild   = null;
        public static String vmPrivateKey = "<voicemail-private-key>";
		
        public static void updateVoiceMailInformation () {
		}
	}

	public class base_flexibles {
		public int flexible = 0;
		public int base = 0;
		public void setFlexible(int value) {flexible = value;};
		public void setBase(int value) {base = value;};
		public int getFlexible() {return flexible;};
		public int getBase() {return base;};
	}

	public class address_book {
		public String posicion;
		public String nombre;
		public String numero;
	}

	public class estados {
		public boolean desviado;
		public boolean dnd;
		public boolean en_ocupado;
		public boolean tono_aviso;
		public String  desviado_a;
		public boolean disa;
		public boolean no_atendida;
		public boolean inmediato;
		public int     infoInterno;
		/**
		 * Starts every flag false, the forwarding target as an empty string rather than null, and
		 * infoInterno at 0.
		 */
		public estados() {
			this.desviado   = false;
			this.dnd        = false;
			this.en_ocupado = false;
			this.tono_aviso = false;
			this.desviado_a = new String();
			this.disa       = false;
			this.no_atendida= false;
			this.inmediato  = false;
			this.infoInterno= 0;
		}
		
	}

	
	public class call_register {
		public String  register = "";
		public boolean missed = false;
		public String [] token = null;

		public void   setRegister (String value) {this.register = value;}
		public void   setMissed   (boolean value) {this.missed   = value;}
		public String getRegister () {return this.register;}
		public boolean getMissed  () {return this.missed;}

		/**
		 * Splits the register on commas, keeps the pieces in token and returns the third piece:
		 * "a,b,5551234,c" gives "5551234". Because tokenize drops empty fields, "a,,5551234"
		 * yields only two pieces, so the register must hold at least three non-empty fields.
		 */
		public String getNumber () {
			token = tokenize(this.register, ",");
			return this.token[2];
		}
	}
	
	public class parameters {
		public String keyText = new String();
		public String valueText = new String();
	}
	public String parametersUpdated = new String();
	/**
	 * Thirty-two slots that start null; because parameters is an inner class, each entry must be
	 * created through a ConsoleCore instance.
	 */
	public static parameters[] paramCore = new parameters [ConsoleCore.PARAMETERS_MAX];

	public class elements {
		public String toolTipText = new String();
		public String labelText   = new String();
		public String areaText    = new String();
		public int realRowIndex  = -1;
		public int tableRowIndex = -1;
		public int rootRowIndex  = -1;
		/**
		 * All three texts start empty and all three row indexes start at -1.
		 */
		public elements() {
			this.toolTipText = "";
			this.labelText   = "";
			this.areaText    = "";
			this.realRowIndex  = -1;
			this.tableRowIndex = -1;
			this.rootRowIndex  = -1;
		}
	}

	/**
	 * Sized from INTERNOS_MAX (96) when the class loads; entries are null until filled, and each
	 * one needs an enclosing ConsoleCore instance.
	 */
	public static elements[] infoCore = new elements[INTERNOS_MAX];
	/**
	 * Both address book arrays hold AGENDA_MAX (500) entries, which start null.
	 */
	public address_book[] agenda_completa= new address_book[AGENDA_MAX];
	public address_book[] Agenda = new address_book[AGENDA_MAX];
	public int libre_agenda;
	public String nro_callerid;
	public String quien_callerid;
	public int Operadora;	
	public int total_agenda;
	
	/**
	 * One int per extension, sized from INTERNOS_MAX when each instance is built.
	 */
	public int []estado_int = new int [INTERNOS_MAX];
	
	
	public byte[] BufSalida = new byte[BUFSALIDA_MAX];

	public static int TRACEVIEW_COLUMN_MAX     = 6;
	public static final int TRACEVIEW_NUMBER_COLUMN_INDEX      = 2;
	
	/**
	 * Table columns run from index 0 to 5, matching TABLEVIEW_COLUMN_MAX of 6; if more columns are
	 * added, the max has to grow with them.
	 */
	public static int TABLEVIEW_COLUMN_MAX     = 6;
	public static final int TABLEVIEW_ELEMENT_COLUMN_INDEX     = 0;
	public static final int TABLEVIEW_STATUS_COLUMN_INDEX      = 1;
	public static final int TABLEVIEW_NUMBER_COLUMN_INDEX      = 2;
	public static final int TABLEVIEW_NAME_COLUMN_INDEX        = 3;
	public static final int TABLEVIEW_AREA_COLUMN_INDEX        = 4;
	public static final int TABLEVIEW_CONTROL_COLUMN_INDEX     = 5;

	public int tableViewLeadSelectionRowIndex;
	public int tableViewLeadSelectionColumnIndex;
	public int[] tableViewSelectedRows;
	public int[] tableViewSelectedColumns;

	public int sortedInternos;
	
	public int miInternoFlexible;
	public int miInternoBase;
	public int miInternoPosicion;
	public int miInternoAtendidos;
	public int miInternoUpdated;
    public int myParking;

	public boolean flagCallerID;
	public boolean unknownCallerID;
	public boolean autoGetUp;
	public boolean bCalling;
	public boolean bClosed;
	public boolean bGap;
	public int nPendientes;
	public int nRegistroLLamadas;
	public String sPendientes;
	public boolean bAgendaGeneralNotFound;
	public boolean bAgendaIndividualNotFound;
	public boolean bToggleVisiblePane;
	public boolean bAgendaGeneralUpdated;
	
	/**
	 * These values are the states for processLicenseInfoStatus and processBaseFlexiblesStatus, and
	 * both start at PROCESS_IDLE.
	 */
	public static final int PROCESS_IDLE = 0;
	public static final int PROCESS_STARTED = 1;
	public static final int PROCESS_IN_PROGRESS = 2;
	public static final int PROCESS_STOPPED = 3;
	public static final int PROCESS_COMPLETED = 4;
	
	public static class HotelParameters {
		public static final int ROOMSTATUS_FREE_CLEAN      = 11;
		public static final int ROOMSTATUS_FREE_DIRTY      = 12;
		public static final int ROOMSTATUS_OCCUPIED_DIRTY  = 13;
		public static final int ROOMSTATUS_OCCUPIED_CLEAN  = 14;
		public static final int ROOMSTATUS_REVISED_CLEAN   = 15;
		public static final int ROOMSTATUS_OUT_OF_SERVICE  = 16;
		public static final int ROOMSTATUS_H017            = 17;
		public static final int ROOMSTATUS_H018            = 18;
		public static final int ROOMSTATUS_H019            = 19;
		public static final int ROOMSTATUS_H020            = 20;
	}
	
	/**
	 * StringTokenizer treats each character of delimiter as a separator and merges runs of
	 * separators, so "1,,2" with "," gives {"1","2"}. When there are no tokens at all, as with ""
	 * or ",,", the result is null, not an empty array, so callers must check for null before
	 * indexing.
	 */
	public static String[] tokenize(String input,String delimiter){
		Vector v = new Vector();
		StringTokenizer t = new StringTokenizer(input,delimiter);
		String cmd[] = null;
		
		while(t.hasMoreTokens()) 
			v.addElement(t.nextToken());
			
		int cnt = v.size();
		
		if(cnt > 0){
			cmd = new String[cnt];
			v.copyInto(cmd);
		}
		
		return(cmd);
	}	    

	/**
	 * Maps 0 to 255 onto a signed byte with the same bit pattern: 200 becomes 200 - 256 = -56,
	 * which is 0xC8. Values below 128 are cast directly.
	 */
	public byte toByte(int value) {

		byte rValue = 0;
		if (value < 128) {
			rValue = (byte) value;
		} else {
			rValue = (byte) (value - 256);
		}
		return rValue;
	}
	
	/**
	 * Reverses toByte: -56 becomes 256 + (-56) = 200, so the result always lies in 0 to 255.
	 */
	public int toUbyte(byte value) {

		int iValue = 0;
		if (value < 0) {
			iValue = 256 + value;
		} else {
			iValue = value;
		}
		return iValue;
	 }
	 

	/**
	 * The casts are needed because 0xfc and 0xfe are above 127 and do not fit a Java byte literal
	 * without one.
	 */
	public static final byte REQUEST_HEADER				= (byte) 0xfc;
	public static final byte REQUEST_HEADER_EXT	        = (byte) 0xfe;

	public static final byte REQ_LLAMA_INTERNO           = 0x01;
	public static final byte REQ_TOMA_LINEA              = 0x02;
	public static final byte REQ_TOMA_PORTERO            = 0x03;
	public static final byte REQ_DIURNO_NOCTURNO	        = 0x04;
	public static final byte REQ_ABRE_CERRADURA	        = 0x05;
	public static final byte REQ_ESTACIONAR              = 0x06;
	public static final byte REQ_DESESTACIONAR           = 0x07;
	public static final byte REQ_LLAMA_GRUPO             = 0x08;
	public static final byte REQ_BASE_FLEXIBLES          = 0x20;
	public static final byte REQ_AGENDA_GENERAL          = 0x21;
	public static final byte REQ_AGENDA_INDIVIDUAL       = 0x22;
	public static final byte REQ_PROG_DND_DESVIOS        = 0x25;
	public static final byte REQ_DND_DESVIOS             = 0x26;
	public static final byte REQ_LLAMA_NRO_AGENDA        = 0x27;
	public static final byte REQ_CAPTURAR_INTERNO        = 0x28;
	public static final byte REQ_LLAMA_NRO_AGENDA_PC     = 0x29;
	public static final byte REQ_LICENSE_INFO            = (byte) 0x99;
	public static final byte REQ_ENVIA_MENSAJE           = (byte) 0xa1;

	public static final int RESPONSE_PAYLOAD_START		= 0x03;
	
	/**
	 * The reply codes are ints from 0 to 255, not bytes, so a received byte must go through
	 * toUbyte before it is compared: the raw byte 0xfb is -5 and never equals 251.
	 */
	public static final int RESPONSE_HEADER				= 0xfb;
	public static final int RESPONSE_HEADER_EXT			= 0xfe;
							
	public static final int RSP_ACTUALIZA_ESTADO		= 0x80;
	public static final int RSP_BASE_FLEXIBLES			= 0x81;
	public static final int RSP_CALLERID_INTERNO		= 0x82;
	public static final int RSP_AGENDA_GRAL1            = 0x83;
	public static final int RSP_AGENDA_GRAL2            = 0x84;
	public static final int RSP_MODIFICA_AGENDA1        = 0x85;
	public static final int RSP_AGENDA_GENERAL1         = 0x86;
	public static final int RSP_AGENDA_GENERAL2         = 0x87;
	public static final int RSP_MODIFICA_AGENDA2        = 0x88;
	public static final int RSP_DND_DESVIOS             = 0x89;
	public static final int RSP_CALLERID_EXTERNO        = 0x90;
	public static final int RSP_LINEA_ESTACIONADA       = 0x91;
	public static final int RSP_HOTEL_ROOM_STATUS       = 0x94;
	public static final int RSP_LICENSE_INFO            = 0x99;
	public static final int RSP_TEXTO_AGENDA            = 0xa0;
	public static final int RSP_RECIBE_MENSAJE          = 0xa1;

	public static final int    TIMESLOTS_MAX           = 150;
	public static final int    TIMESLOTS_LICENSEINFO   = 600;
	public static final int    PARAMETERS_MAX          = 32;
	public static final int    TIMEOUT_ONREPLY         = 5000;
	public static final int    TIMEOUT_LICENSEINFO     = 60000;

	public int processLicenseInfoStatus = PROCESS_IDLE;
	public int processBaseFlexiblesStatus = PROCESS_IDLE;

	public static boolean      replyFromLAN              = false;
	public static boolean      lastReplyFromLAN          = false;
	/**
	 * Computed once at class load from os.name: a name starting with Windows gives WINDOWS_XP, one
	 * starting with Linux gives LINUX, and any other gives UNSUPPORTED. The preference methods use
	 * it to rebuild an absolute path; Platform.Detected is separate and is not set here.
	 */
	public static int ConsolePlatform = System.getProperty("os.name").startsWith("Windows") ? Platform.WINDOWS_XP
			: System.getProperty("os.name").startsWith("Linux") ? Platform.LINUX : Platform.UNSUPPORTED;

	public final static String RESOURCEBUNDLE_BASENAME      = new String("resources.bundle.console");
	public final static String MISSEDCALLS_PATHNAME         = new String("/user/missedcalls.txt");
	public final static String CALLHISTORY_PATHNAME         = new String("/user/callhistory.txt");
	public final static String PHONEBOOK_PATHNAME           = new String("/user/phonebook.txt");
	public final static String VOICEMAIL_PATH               = new String("vmail/");
	
	public static final String UPDATE_LOCALADDRESS    = new String("file:\\\\fileserver.example\\Publico\\soft\\CNX\\update\\update.zip");
	public static final String UPDATE_REMOTEADDRESS   = new String("http://www.acme-pbx.example/soporte/cnx/update/update.zip");
	public static final String UPDATE_LOCALPATHNAME   = new String("update.zip");
	
	public static boolean bTomaPortero               = false;
	public static boolean bIsSelenia                 = false;
	
	/**
	 * Starts at 1; getUserPreferences sets it to 27 on failure and setUserPreferences sets it to
	 * 28.
	 */
	public static int errorCode                      = 1;
	public static boolean bScreenVisible             = false;
	public static boolean bPlatformDialogVisible     = false;
	public static boolean bParametersDialogVisible   = false;

	public static int ConsoleSocketPort = 1919;
	
	public static boolean      bErrorPbxConfiguration    = false;
	public static int          errorPbxCode              = 0;
	
	public static boolean             bStartup                  = false;
	
	public static final int STATUS_IDLE              = 0;
	public static final int STATUS_READINGPARAMETERS = 1;
	public static final int STATUS_NATIVESPLASHSCREEN= 4;
	public static final int STATUS_TABLEPANEADDED    = 16;
	public static final int STATUS_GETPBXCONFIGURED  = 18;
	public static final int STATUS_LINEBARUPDATED    = 20;
	public static final int STATUS_SYSTEMTRAYADDED   = 40;
	public static final int STATUS_CREATINGTRAYICON  = 44;
	public static final int STATUS_READINGPROPERTIES = 50;
	public static final int STATUS_PROPERTIESADDED   = 60;
	public static final int STATUS_UPDATETABLEPANEVIEWDONE = 80;
	public static final int STATUS_PROPERTIESSAVED   = 160;
	public static final int STATUS_PROPERTIESCREATED = 180;
	public static int STATUS_PARSERTHRESHOLD       = 60;
	public static int STATUS_SYSTEMTHRESHOLD       = 255;
	/**
	 * Startup progress starts at STATUS_IDLE; the STATUS_ values are spaced integers rather than
	 * consecutive ones.
	 */
	public static int consoleStatus = STATUS_IDLE;

	
	/**
	 * Shows the same dialog with no extra detail line.
	 */
	public static void showErrorDialog (int code) {
        showErrorDialog (code, null);
	}

	/**
	 * The message is ConsoleManager's text for the code plus the code itself, with explicitMsg
	 * added in parentheses when it is given. The dialog is modal, so the switch runs only after
	 * the user closes it; code 22 ends the JVM with exit status 22, and every other code just logs
	 * and returns.
	 */
	public static void showErrorDialog (int code, String explicitMsg) {
		String sDescription = new String(ConsoleManager.getErrorText(code)+"\n[ErrorCode:"+code+"]");
		if (explicitMsg!=null) sDescription = sDescription + "\n("+explicitMsg+")\n";
		JOptionPane.showMessageDialog(null, sDescription, "ConsoleManager Error", JOptionPane.ERROR_MESSAGE);
		
		switch (code) {
		case 22:
			System.exit (code);
			break;
		default:
			System.out.println ("#recoverable error");
			break;
		}
	}

	public static String[] groupNames;
	
	/**
	 * All fields are static, so the constructor and setUpdated change state shared by every
	 * caller, not by one object.
	 */
	public static class RemoteUpdateInformation {
		public static final String remoteURL = new String("http://www.acme-pbx.example/soporte/cnx/update/update.txt");
		public static String remoteContent;
		public static boolean updated;
		public static String[] token;
		public RemoteUpdateInformation () {
			this.remoteContent = new String();
			this.updated = false;
			this.token = null;
		}
		
		public final static String localPath       = new String("/resources/html/index.htm");
		public final static int REMOTEVERSION_INDEX = 0;
		public final static int REMOTEBUILD_INDEX = 1;
		
		/**
		 * Splits the content into lines with blank lines dropped: "2.2.0\nB7\n" makes
		 * getRemoteVersion return "2.2.0" and getRemoteBuild return "B7". This must be called
		 * before either getter, and the content needs at least two non-blank lines.
		 */
		public static void setRemoteContent(String value) {
			remoteContent = value;
			token = tokenize(remoteContent, "\n");
			updated = true;
		}
		public void   setUpdated        (boolean value) { this.updated = value; }
		public static String getLocalPath     () { return  localPath; }
		public static String getRemoteURL       () { return  remoteURL; }
		public static String getRemoteContent   () { return  remoteContent; }
		public boolean getUpdated       () { return updated; }
		public static String getRemoteVersion      () { return  token[REMOTEVERSION_INDEX]; }
		public static String getRemoteBuild           () { return  token[REMOTEBUILD_INDEX]; }
	}


	/**
	 * Slot 0 must not be null: "0" turns the transparent mask off and any other value turns it on.
	 * Slot 1 also re-derives LicenseCode and AuthorizationCode, which end up equal to the key.
	 * Slots 2 to 13 overwrite a setting only when non-null, so a missing key keeps the current
	 * value, and slots 14 and 15 are ignored.
	 */
	public static void setParametersFromPreferences (String []preference) {
		if (preference[0].equals ("0")) {
			ui_behaviour.setTransparentMask = false;
		}
		else {
			ui_behaviour.setTransparentMask = true;
		}
		
		if (preference [1] != null) {
			License.PublicKey = preference[1];
			License.LicenseCode = License.getLicenseCodeFromPublicKey();
			License.AuthorizationCode = License.getAuthorizationCodeFromLicenseCode();
		}
		if (preference [2] != null) License.PrivateKey = preference[2];
		if (preference [3] != null) License.AuthorizationKey = preference[3];
		if (preference [4] != null) Version.ConsoleManager = preference[4];
		if (preference [5] != null) Version.ConsoleBuild = preference[5];
		if (preference [6] != null) ui_preferences.tablePaneColumnOrder = preference[6];
		if (preference [7] != null) ui_preferences.widthTablePane = preference[7];
		if (preference [8] != null) ui_preferences.heightTablePane = preference[8];
		if (preference [9] != null) ui_preferences.xTablePane = preference[9];
		if (preference [10] != null) ui_preferences.yTablePane = preference[10];
		if (preference [11] != null) ui_preferences.pLookAndFeel = preference[11];
		if (preference [12] != null) VoiceMail.vmPass = preference[12];
		if (preference [13] != null) VoiceMail.vmIP = preference[13];
	}
	
	/**
	 * The array must hold at least PREFERENCES_MAX (16) entries. Slot 0 always becomes "0" or "1",
	 * slots 1 to 13 are written only when the setting is non-null, so a fresh array leaves them
	 * null, and slots 14 and 15 are filled with empty strings.
	 */
	public static void getPreferencesFromParameters (String []preference) {
		if (!ui_behaviour.setTransparentMask) {
			preference[0] = "0";
		}
		else {
			preference[0] = "1";
		}
		
		
		if (License.PublicKey != null) preference[1] = License.PublicKey;
		if (License.PrivateKey != null) preference [2] = License.PrivateKey;
		if (License.AuthorizationKey != null) preference [3] = License.AuthorizationKey;
		if (Version.ConsoleManager != null) preference [4] = Version.ConsoleManager;
		if (Version.ConsoleBuild != null) preference [5] = Version.ConsoleBuild;
		if (ui_preferences.tablePaneColumnOrder != null) preference [6] = ui_preferences.tablePaneColumnOrder;
		if (ui_preferences.widthTablePane != null) preference [7] = ui_preferences.widthTablePane;
		if (ui_preferences.heightTablePane != null) preference [8] = ui_preferences.heightTablePane;
		if (ui_preferences.xTablePane != null) preference [9] = ui_preferences.xTablePane;
		if (ui_preferences.yTablePane != null) preference [10] = ui_preferences.yTablePane;
		if (ui_preferences.pLookAndFeel != null) preference [11] = ui_preferences.pLookAndFeel;
		if (VoiceMail.vmPass != null) preference [12] = VoiceMail.vmPass;
		if (VoiceMail.vmIP != null) preference [13] = VoiceMail.vmIP;
		// The loop has no body; the assignment runs in the update step, so it fills slots 14 and
		// 15 with "".
		for (int i=14; i<PREFERENCES_MAX; preference[i++] = "");
	}
	
	/**
	 * Wraps the text in double quotes without escaping any quotes inside it: a b becomes "a b",
	 * and a null input becomes the quoted word null.
	 */
	public static String setQuotes (String inStr) {
		String outStr = new String();
		outStr = "\""+inStr+"\"";
		return outStr;
	}
	
	/**
	 * Both preference methods are static synchronized on the same class monitor, so a load and a
	 * save never overlap.
	 */
	public static synchronized void getUserPreferences () {
		String [] preference = new String [PREFERENCES_MAX];
		String resURL = new String (ConsoleCore.class.getResource("/resources/").toString());
		// strip the "file:/" URL prefix and decode the rest (%20 is a space) to get a filesystem path
		resURL = URI.create(resURL).getSchemeSpecificPart().substring(1);
		// The substring(1) above drops the first character, which fits a Windows path
		// ("/C:/app/resources/" becomes "C:/app/resources/") but removes the root slash of a Linux
		// path, so it is put back here.
		if (ConsolePlatform==Platform.LINUX) resURL = "/" + resURL;
		String preferencesFilename = resURL + "user/preferences.props";
		System.out.println("§>"+preferencesFilename);
		
		FileInputStream inStream = null;
		try {
			int i=0;
			String keyName = new String();
			Properties p = new Properties();
			inStream = new FileInputStream (preferencesFilename);
			p.load(inStream);
			// Reads the keys ConsoleConfig.Preference.0.Value through
			// ConsoleConfig.Preference.15.Value; a key that is absent gives null in its slot,
			// which setParametersFromPreferences then skips, except for slot 0.
			for (i=0; i<PREFERENCES_MAX; i++) {
				keyName = "ConsoleConfig.Preference." + String.valueOf(i) + ".Value";
				preference[i]=p.getProperty(keyName);
			}
			setParametersFromPreferences (preference);
			inStream.close();
		}
		catch (Exception e) {
			errorCode = 27;
			System.err.println (ConsoleManager.getErrorText(errorCode));
			ConsoleCore.showErrorDialog (errorCode, "getUserPreferences");
		}
		finally {
			// Runs after the close in the try as well; calling close again on an already closed
			// FileInputStream has no effect.
			try { if (inStream != null) inStream.close(); } catch (Exception e) { }
		}
	}
	
	/**
	 * Rebuilds the whole preferences file from the current settings; a setting still null (such as
	 * a key not given yet) is left out, as it reads back null. Any failure sets errorCode 28 and
	 * shows a recoverable error dialog.
	 */
	public static synchronized void setUserPreferences () {
		String [] preference = new String [PREFERENCES_MAX];
		String resURL = new String (ConsoleCore.class.getResource("/resources/").toString());
		resURL = URI.create(resURL).getSchemeSpecificPart().substring(1);
		if (ConsolePlatform==Platform.LINUX) resURL = "/" + resURL;
		String preferencesFilename = resURL + "user/preferences.props";
		try {
			int i=0;
			String keyName = new String();
			Properties p = new ConsoleManager.SortedProperties();
			getPreferencesFromParameters (preference);
			for (i=0; i<PREFERENCES_MAX; i++) {
				keyName = "ConsoleConfig.Preference." + String.valueOf(i) + ".Value";
				// A null slot is skipped because Properties, being a Hashtable, throws
				// NullPointerException on a null value.
				if (preference[i] != null) p.put(keyName, preference[i]);
			}
			// Opening the stream truncates the old file, so keys left out in this pass are gone
			// after the store.
			FileOutputStream outStream = new FileOutputStream (preferencesFilename);
			p.store(outStream, "ConsoleManager.Preferences");
			outStream.close();
		}
		catch (Exception e) {
			errorCode = 28;
			System.err.println (ConsoleManager.getErrorText(errorCode));
			showErrorDialog (errorCode, "setUserPreferences");
		}
	}

	/**
	 * The text field array and the dialog array share one index, 0 to 3, which pairs each dialog
	 * with its text field.
	 */
	public static JTextField [] modelessTextField = new JTextField [4];
	public static JDialog[] modelessDialog = new JDialog [4];
	
	/**
	 * A JDialog built with an owner and a title is modeless, so this returns at once with the
	 * dialog shown at 200,200, sized 250 by 100. The text field for textFieldIndex must already
	 * exist, because adding a null component throws.
	 */
	public static JDialog createModelessDialog (JFrame parent, String title, final int textFieldIndex) {
		JDialog dialog = new JDialog (parent, title);
		dialog.setBounds (200, 200, 250, 100);
		dialog.add (modelessTextField[textFieldIndex]);
		dialog.setVisible (true);
		return dialog;
	}
	
	public static void updateModelessDialog (JDialog dialog, String text) {
	}
	
	/**
	 * The field is created first because createModelessDialog adds it to the dialog; the dialog
	 * has no owner frame.
	 */
	public static void createInfoModelessDialog (int dialogIndex, String text) {
		modelessTextField [dialogIndex] = new JTextField (text);
		modelessTextField [dialogIndex].setEditable (false);
		modelessDialog [dialogIndex] = createModelessDialog (null, "Acme ConsolaVirtual", dialogIndex);
	}
	
	/**
	 * Changes the text in place only after the slot's dialog has been created; before that the
	 * call does nothing.
	 */
	public static void updateInfoModelessDialog (int dialogIndex, String text) {
		if (modelessDialog [dialogIndex] != null) {
			modelessTextField [dialogIndex].setText (text);
		}
	}
	
	/**
	 * The dialog is only hidden, not disposed, and both references stay in place, so
	 * updateInfoModelessDialog on the same index still changes its text.
	 */
	public static void destroyInfoModelessDialog (int dialogIndex) {
		if (modelessDialog [dialogIndex] != null) {
			modelessDialog [dialogIndex].setVisible (false);
		}
	}
}
