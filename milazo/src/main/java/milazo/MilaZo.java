/*
 * Client for a voice mail server over TCP, where every public operation opens a new socket,
 * authenticates, sends one command and closes the socket. Connect opens the socket and waits for
 * the server's greeting; doAuth then sends the flexible value and the six-byte password, each
 * acknowledged through waitForOK. A request is a header byte plus a command byte, message numbers
 * go out as two bytes low first, and lengths come back as four bytes low first. The socket and its
 * streams are shared fields, so one instance cannot run two operations at the same time. Only
 * audio downloads advance the optional progress monitor.
 */
package milazo;

import UI.CustomProgressMonitor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MilaZo {

	protected CustomProgressMonitor progressMonitor = null; //Cuando esta inicializado, tengo que incrementarlo para informar que va haciendo
	//Socket
	protected Socket socket;
	protected InputStream  is;
	protected OutputStream os;
	
	
	
	String host;
	int port;
	int flexible;
	byte [] passwd;
	
	/**
	 * Largest number of bytes readData asks for in one read; values below 1 are treated as 1.
	 */
	public static int blockSize = 512;
	public static int defaultPort = 9888; 
	/**
	 * Exact password length that setPasswd enforces.
	 */
	static final byte DIAL_PASSWD_LENGTH = 6;
	
	/**
	 * Command codes that are sent right after CMD_HEADER; every request starts with that header
	 * byte.
	 */
	static final byte CMD_GET_MSG_AUDIO_DATA = myCast.intToByte(0x02);
	static final byte CMD_GET_MSG_INFO = myCast.intToByte(0x03);
	static final byte CMD_GET_NUM_UNREAD_MSGS = myCast.intToByte(0x01);
	
	static final byte CMD_MSG_SAVE = myCast.intToByte(0x04); 
	static final byte CMD_MSG_DELETE = myCast.intToByte(0x05);
	
	static final byte CMD_MSG_ISONVACATION = myCast.intToByte(0x06);
	
	
	static final byte CMD_HEADER = myCast.intToByte(0x9B);
	
	
	/**
	 * Values for the second byte of a two-byte reply that starts with CMD_HEADER; waitForOK turns
	 * every value other than CMD_OK into an exception.
	 */
	static final byte CMD_OK = myCast.intToByte(0x77);
	static final byte CMD_ERR_NOEXIST = myCast.intToByte(0x78);
	static final byte CMD_ERR_ONADMIN = myCast.intToByte(0x79);
	static final byte CMD_ERR_OTHER = myCast.intToByte(0x80);
	static final byte CMD_ERR_NOACCESS = myCast.intToByte(0x81);
	static final byte CMD_ERR_AUTH = myCast.intToByte(0x82);
	static final byte CMD_ERR_STOPPED = myCast.intToByte(0x83);
	
	
	public void setProgressMonitor(CustomProgressMonitor mon)
	{
		this.progressMonitor = mon;
	}
	
	public void Close()
	{
		// Any failure is ignored, including a socket that was never opened, so every error path
		// can call this.
		try
		{
			socket.close();
		}
		catch(Exception e4) {}
	}
	
	private void doAuth() throws Exception
	{
		// Sends flexible as a 16-bit number, low byte first, so 300 goes out as 0x2C then 0x01;
		// higher bits are dropped.
		byte[] tx2 = new byte[2];
		
		//Entro el numero de caja
		tx2[0] = myCast.intToByte(flexible & 0xFF); //LO
		tx2[1] = myCast.intToByte((flexible>>8) & 0xFF); //HI
		os.write(tx2);
		
		// The server must accept the number before the password is sent; a rejection surfaces here
		// as an exception.
		waitForOK();
		
		//Entro la clave
		os.write(passwd);
		
		waitForOK();
	}
	
	
	private void Connect() throws Exception
	{
		try{
			// A failure to open the socket becomes a MilaZoLightException that names the host;
			// errors after this point propagate unchanged.
			socket = new Socket(host, port);
		}catch(Exception e1)
		{
			/**
			 * Si no se puede conectar al host, no se tira una Excepcion fuerte.
			 */
			throw new MilaZoLightException("No se encuentra el host \"" + host + "\"");		
		}
		is = socket.getInputStream();
		os = socket.getOutputStream();
		
		// The server speaks first, so its greeting must be read before anything is written.
		waitForOK();
		doAuth();		
	}
	
	private void setPasswd(byte [] _passwd) throws Exception
	{
		// Only the length is checked; any other size throws a MilaZoHardException, which the
		// constructors pass on.
		if(_passwd.length != DIAL_PASSWD_LENGTH)
			throw new MilaZoHardException("La contraseña debe tener 6 dígitos.");
		this.passwd = _passwd;
	}
	
	/**
	 * Stores settings only and uses the default port; no connection is made until an operation is
	 * called.
	 */
	public MilaZo(String _host, int _flexible, byte [] _passwd) throws Exception
	{
		host = _host;
		port = defaultPort; 
		flexible = _flexible;
		setPasswd(_passwd);		
	}
	
	
	public MilaZo(String _host, int _port, int _flexible, byte [] _passwd) throws Exception
	{
		host = _host;
		port = _port; 
		flexible = _flexible;
		setPasswd(_passwd);		
	}
	
	
	
	
	/**
	 * Reads a two-byte reply whose first byte must be CMD_HEADER; a short read or a wrong header
	 * gives a MilaZoLightException.
	 */
	private void waitForOK() throws Exception
	{
		//Easy socket recv 2 bytes....
		byte [] r = new byte[2];
		// Reads until both bytes are in, even when they arrive apart; fewer means the connection ended.
		if(is.readNBytes(r, 0, 2) != 2) throw new MilaZoLightException("Tam OK no válido");
		if(r[0] != CMD_HEADER) throw new MilaZoLightException("Header OK no válido");
		// A busy box or maintenance gives a MilaZoLightException; a nonexistent box, no network
		// access, a bad password or an unlisted code gives a MilaZoHardException.
		if(r[1] != CMD_OK )
		{
			//Ver de que error se trata
			if(r[1] == CMD_ERR_NOEXIST)
				throw new MilaZoHardException("No existe la casilla indicada.");
			else if(r[1] == CMD_ERR_ONADMIN)
				throw new MilaZoLightException("El dueño de la casilla se encuentra haciendo operaciones sobre la casilla.");
			else if(r[1] == CMD_ERR_NOEXIST)
				throw new MilaZoHardException("La casilla especificada no existe o no está habilitada.");
			else if(r[1] == CMD_ERR_NOACCESS)
				throw new MilaZoHardException("El acceso a través de la red no está activado para esta casilla.");
			else if(r[1] == CMD_ERR_AUTH)
				throw new MilaZoHardException("La contraseña de la casilla no es válida.");
			else if(r[1] == CMD_ERR_STOPPED)
				throw new MilaZoLightException("El Correo de Voz se encuentra en mantenimiento. Intente más tarde.");
			else
			throw new MilaZoHardException("Error desconocido: " + r[1]);
			
		}
	}
	
	/**
	 * Reads exactly long_total bytes in pieces of up to blockSize, because one read may return
	 * fewer bytes than asked. A zero length returns an empty array without reading, and an end of
	 * stream before long_total bytes throws. With reportProgress set, the monitor gets 4 plus the
	 * bytes read so far, which matches the maximum that GetMessageAudioData sets.
	 */
	private byte[] readData(int long_total, boolean reportProgress) throws Exception
	{
		if(long_total < 0) throw new Exception("Error length read");
		byte[] chunk = new byte[Math.max(blockSize, 1)];
		// Initial capacity is capped at one chunk, so a large announced length does not allocate
		// up front.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(long_total, chunk.length));
		int i = 0;
		while(i < long_total)
		{
			int n = is.read(chunk, 0, Math.min(chunk.length, long_total - i));
			if(n < 0) throw new Exception("Error data read");
			buf.write(chunk, 0, n);
			i += n;
			if(reportProgress && progressMonitor != null)
				progressMonitor.setProgress(4 + i);
		}
		return buf.toByteArray();
	}
	
	/**
	 * Each action opens its own connection and closes it, on success as on failure.
	 */
	private void MsgAction(int msgnum, byte action) throws Exception
	{
		try
		{
			Connect();
			
			byte[] tx = new byte[2];
			tx[0] = CMD_HEADER;
			tx[1] = action;
			os.write(tx);
			
			// The action code is acknowledged before the message number is sent, and the number is
			// then acknowledged again.
			waitForOK();
			
			
			// The message number goes out as 16 bits, low byte first, so 258 becomes 0x02 then
			// 0x01.
			tx[0] = myCast.intToByte(msgnum & 0xFF);
			tx[1] = myCast.intToByte((msgnum>>8) & 0xFF);
			os.write(tx);
			
			waitForOK();
			Close();
		}
		catch(Exception e3)
		{
			Close();
			throw e3;
		}
	}
	
	/**
	 * Both markers share MsgAction and differ only in the action byte.
	 */
	public void MarkMsgAsSaved(int msgnum) throws Exception
	{
		MsgAction(msgnum, CMD_MSG_SAVE);
	}
	
	public void MarkMsgAsDeleted(int msgnum) throws Exception
	{
		MsgAction(msgnum, CMD_MSG_DELETE);
	}
	
	public boolean isOnVacation() throws Exception
	{
		try
		{
			// No OK is awaited after this command: the server answers with a single byte, where
			// zero means false and any other value means true.
			Connect();
			byte[] tx = new byte[2];
			tx[0] = CMD_HEADER;
			tx[1] = CMD_MSG_ISONVACATION;
			os.write(tx);
			
			byte[] rx = new byte[1];
			if(is.read(rx) != 1) throw new Exception("Err isOnVacation numRead");
			Close();
			if(rx[0] == 0)
				return false;
			else
				return true;
		}
		catch(Exception e2)
		{
			Close();
			throw e2;
		}
	}
	
	public int[] GetUnreadMsgsIndex() throws Exception
	{
		try
		{
			// The server sends the list right after the command, with no OK in between.
			Connect();
			byte[] tx = new byte[2];
			tx[0] = CMD_HEADER;
			tx[1] = CMD_GET_NUM_UNREAD_MSGS;
			os.write(tx);
						
			int i = 0;
			int[] msgs = new int[500];
			while(true)
			{
				byte [] rx = new byte[2];
				// Each entry is two bytes low first, so 0x02 0x01 gives 2 + 256 = 258. The pair
				// 0xFF 0xFF (255 + 256*255 = 65535) ends the list and is not returned, so an empty
				// list yields a zero-length array.
				if(is.readNBytes(rx, 0, 2) != 2) throw new Exception("Err getMsgs numRead");
				// The buffer starts at 500 entries and doubles when full, so a list of any length
				// fits.
				if(i >= msgs.length)
					msgs = java.util.Arrays.copyOf(msgs, msgs.length * 2);
				msgs[i] = myCast.byteToInt(rx[0]) + (256*myCast.byteToInt(rx[1]));
				if(msgs[i] == (255 + (256*255))) break;
				i++;
			}
			
			// Copies only the i real entries, dropping the terminator and the unused slots.
			int[] ret = new int[i];
			for(int j=0; j<i; j++)
				ret[j] = msgs[j];
			
			Close();
			
			return ret;		
		}
		catch(Exception e1)
		{
			Close();
			throw e1;
		}
	}
	
	
	public byte[] GetMessageAudioData(int msg) throws Exception
	{
		// Progress goes from 1 to 4 on a scale of 100 during connect and request. The scale then
		// becomes 4 plus the audio length, so readData's final value of 4 plus bytes read lands
		// exactly on the maximum.
		if(progressMonitor != null)
		{
			progressMonitor.setMaximum(100);
			progressMonitor.setProgress(1);
		}
		try
		{
			Connect();
			if(progressMonitor != null)
				progressMonitor.setProgress(2);
		

			byte[] tx = new byte[2];
			tx[0] = CMD_HEADER;
			tx[1] = CMD_GET_MSG_AUDIO_DATA;
			os.write(tx);

			if(progressMonitor != null)
				progressMonitor.setProgress(3);
			
			tx[0] = myCast.intToByte(msg & 0xFF);
			tx[1] = myCast.intToByte((msg>>8) & 0xFF);
			os.write(tx);
			
			if(progressMonitor != null)
				progressMonitor.setProgress(4);
			
			byte[] rx = new byte[4];
			if(is.readNBytes(rx, 0, rx.length) != rx.length) throw new Exception("Error length read");
			// Four length bytes arrive low first, so 0x10 0x27 0x00 0x00 gives 0x2710 = 10000
			// bytes. A top byte of 0x80 or more makes the int negative, which the next line
			// rejects.
			int long_total = myCast.byteToInt(rx[0]) | (myCast.byteToInt(rx[1])<<8) | 
							(myCast.byteToInt(rx[2])<<16) | (myCast.byteToInt(rx[3])<<24);			
			
			if(long_total < 0) throw new Exception("Error length read");
			
			if(progressMonitor != null)
				progressMonitor.setMaximum(4 + long_total);
			
			
			byte[] ret = readData(long_total, true);
			Close();
			return ret;
		}
		catch(Exception e)
		{
			Close();
			throw e;
		}
	}
	
	
	/**
	 * Same request shape as the audio download but with CMD_GET_MSG_INFO and no progress; readData
	 * rejects a negative length.
	 */
	public byte[] GetMessageInfo(int msg) throws Exception
	{
		try
		{
			Connect();

			byte[] tx = new byte[2];
			tx[0] = CMD_HEADER;
			tx[1] = CMD_GET_MSG_INFO;
			os.write(tx);

			tx[0] = myCast.intToByte(msg & 0xFF);
			tx[1] = myCast.intToByte((msg>>8) & 0xFF);
			os.write(tx);
			
			byte[] rx = new byte[4];
			if(is.readNBytes(rx, 0, rx.length) != rx.length) throw new Exception("Error legnth read");
			int long_total = myCast.byteToInt(rx[0]) | (myCast.byteToInt(rx[1])<<8) | 
							(myCast.byteToInt(rx[2])<<16) | (myCast.byteToInt(rx[3])<<24);			
			
			
			byte[] ret = readData(long_total, false);

			Close();
			return ret;
		}
		catch(Exception e)
		{
			Close();
			throw e;
		}
	}
	
	
	
}
