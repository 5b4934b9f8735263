/*
 * Runs a UDP thread that listens on the console port and hands each received datagram, with its
 * shared buffer, to the ConsoleManager for parsing. It also sends byte messages to the license
 * server address on that same port. The constructor binds the socket and exits the process with
 * code 10 if binding fails, so run and send rely on a bound socket.
 */
package core2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ConsoleSocketClient extends Thread {
	private ConsoleManager consoleManager;
	private static int SocketPort = ConsoleCore.ConsoleSocketPort;

	public String serverAddress = ConsoleCore.License.LicenseServerAddress;
	private InetAddress address;
	private DatagramSocket socket = null;
	private static final int BUF_MAX = 256;
	private int errorCode;

	public ConsoleSocketClient(ConsoleManager consoleMgr) {
		this.consoleManager = consoleMgr;
		// SocketPort is static, so each new instance overwrites the port used by all instances.
		SocketPort = this.consoleManager.getConsoleSocketPort();
		int timeout = 60000;
		// create a socket on the console port
		try {
			socket = new DatagramSocket(SocketPort);
			// With this 60-second timeout, receive throws a SocketTimeoutException after a quiet
			// minute, which run catches before looping again.
			socket.setSoTimeout(timeout);
		}
		catch (SocketException e) {
			ConsoleCore.destroyInfoModelessDialog(0);
			errorCode = 10;
			ConsoleCore.errorCode = errorCode;
			System.err.println(ConsoleManager.getErrorText(errorCode));
			consoleManager.showErrorDialog(errorCode);
			System.exit(errorCode);
		}
	}// end constructor

	public void send(byte[] bbuf, int i) {
		// Copies only the first i bytes, so the packet length is i rather than the caller's buffer
		// size.
		byte[] buf = new byte[i];
		for (int k = 0; k < i; k++) {
			buf[k] = bbuf[k];
		}
		// send the message on datagram
		try {
			address = InetAddress.getByName(serverAddress);
			DatagramPacket packet = new DatagramPacket(buf, buf.length, address,
					SocketPort);
			socket.send(packet);
		}
		catch (UnknownHostException e) {
			errorCode = 16;
			System.err.println(ConsoleManager.getErrorText(errorCode));
		}
		catch (IOException e) {
			errorCode = 17;
			ConsoleCore.errorCode = errorCode;
			System.err.println(ConsoleManager.getErrorText(errorCode));
		}
	}// end send(byte[],int)

	@Override
	public void run() {
		byte[] buf = new byte[BUF_MAX];
		int SLEEP = 1;
		boolean SPINNER = SLEEP > 0;

		while (SPINNER) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(packet);
			}
			catch (IOException e) {
				System.out.println("ERROR_SOCKET_RUNNING");
				continue; // let in again
			}
			// parse the packet
			consoleManager.parserDatagramPacket(packet, buf);
		}
	}// end run

} // end SocketClient
