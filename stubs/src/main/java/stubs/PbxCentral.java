package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PBX the console talks to: UDP on the console port (1919), request frames
 * [FC][REQ][n][n bytes], answers [FB][RSP][n][payload]. It keeps an extension plan (a file of
 * "base,flexible" lines, base counted from 0, or the default: bases 0 to 10 are 200 to 210), the
 * status of each extension, the four devices (P1, P2, BP, DN), the external lines and each
 * extension's DND and forwarding bytes. Typed commands change the state and are sent to the
 * console: "estado FLEXIBLE N" (0 on hook, 1 off hook, 2 ringing, 3 talking, 4 programming mode),
 * "linea N E", "salir".
 *
 * Usage: java stubs.PbxCentral [PORT [PLAN]]
 */
public class PbxCentral {

	static final int INTERNOS = 96, DEVICES = 4, EXTERNOS = 12, DISABLED = 999;
	static final int REQ_TOMA_PORTERO = 0x03, REQ_DIURNO_NOCTURNO = 0x04, REQ_ABRE_CERRADURA = 0x05,
			REQ_BASE_FLEXIBLES = 0x20, REQ_PROG_DND_DESVIOS = 0x25, REQ_DND_DESVIOS = 0x26, REQ_LLAMA_NRO_AGENDA_PC = 0x29;
	static final int RSP_ACTUALIZA_ESTADO = 0x80, RSP_BASE_FLEXIBLES = 0x81, RSP_DND_DESVIOS = 0x89;

	final int[] flexible = new int[INTERNOS];
	final int[] estado = new int[INTERNOS];
	final int[] dispositivo = new int[DEVICES];
	final int[] externo = new int[EXTERNOS];
	final int[][] prog = new int[INTERNOS][2];
	DatagramSocket socket;
	SocketAddress console;

	public PbxCentral(File plan) throws IOException {
		for (int b = 0; b < INTERNOS; b++) {
			flexible[b] = b <= 10 ? 200 + b : DISABLED;
			prog[b][1] = 0x08;
		}
		if (plan != null) {
			java.util.Arrays.fill(flexible, DISABLED);
			for (String line : Files.readAllLines(plan.toPath())) {
				String[] t = line.split(",");
				if (t.length == 2)
					flexible[Integer.parseInt(t[0].trim())] = Integer.parseInt(t[1].trim());
			}
		}
	}

	static byte[] frame(int rsp, int... payload) {
		byte[] f = new byte[3 + payload.length];
		f[0] = (byte) 0xFB;
		f[1] = (byte) rsp;
		f[2] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++)
			f[3 + i] = (byte) payload[i];
		return f;
	}

	synchronized byte[] stateFrame() {
		int[] p = new int[INTERNOS + DEVICES + EXTERNOS];
		System.arraycopy(estado, 0, p, 0, INTERNOS);
		System.arraycopy(dispositivo, 0, p, INTERNOS, DEVICES);
		System.arraycopy(externo, 0, p, INTERNOS + DEVICES, EXTERNOS);
		return frame(RSP_ACTUALIZA_ESTADO, p);
	}

	/** The frames the PBX sends back for one request. */
	public synchronized List<byte[]> answer(byte[] buf, int length) {
		List<byte[]> out = new ArrayList<byte[]>();
		if (length < 3 || (buf[0] & 0xFF) != 0xFC) return out;
		int[] a = new int[length - 3];
		for (int i = 0; i < a.length; i++)
			a[i] = buf[3 + i] & 0xFF;
		switch (buf[1] & 0xFF) {
		case REQ_BASE_FLEXIBLES: {
			int[] p = new int[2 * INTERNOS];
			for (int b = 0; b < INTERNOS; b++) {
				p[2 * b] = flexible[b] & 0xFF;
				p[2 * b + 1] = flexible[b] >> 8;
			}
			out.add(frame(RSP_BASE_FLEXIBLES, p));
			out.add(stateFrame());
			break;
		}
		case REQ_PROG_DND_DESVIOS:
			prog[a[0]][0] = a[1];
			prog[a[0]][1] = a[2];
			System.out.printf("interno %d: desvios/DND %02X %02X%n", flexible[a[0]], a[1], a[2]);
			// fall through: the answer is the stored programming
		case REQ_DND_DESVIOS:
			out.add(frame(RSP_DND_DESVIOS, a[0], prog[a[0]][0], prog[a[0]][1]));
			break;
		case REQ_LLAMA_NRO_AGENDA_PC:
			StringBuilder number = new StringBuilder();
			for (int i = 1; i < a.length; i++)
				number.append((char) a[i]);
			if (estado[a[0]] == 1) {
				estado[a[0]] = 3;
				System.out.println("interno " + flexible[a[0]] + " llama a " + number);
			} else {
				System.out.println("interno " + flexible[a[0]] + " colgado: no llama a " + number);
			}
			out.add(stateFrame());
			break;
		case REQ_TOMA_PORTERO:
			dispositivo[a[1] - 1] = dispositivo[a[1] - 1] == 0 ? 1 : 0;
			out.add(stateFrame());
			break;
		case REQ_ABRE_CERRADURA:
			dispositivo[2] = dispositivo[2] == 0 ? 3 : 0;
			out.add(stateFrame());
			break;
		case REQ_DIURNO_NOCTURNO:
			dispositivo[3] = dispositivo[3] == 0 ? 2 : 0;
			out.add(stateFrame());
			break;
		}
		return out;
	}

	/** Typed command; false ends the PBX. */
	public boolean command(String line) throws IOException {
		String[] t = line.trim().split("\\s+");
		synchronized (this) {
			if (t[0].equals("salir")) return false;
			if (t.length == 3 && t[0].equals("estado")) {
				for (int b = 0; b < INTERNOS; b++)
					if (flexible[b] == Integer.parseInt(t[1])) estado[b] = Integer.parseInt(t[2]);
			} else if (t.length == 3 && t[0].equals("linea")) {
				externo[Integer.parseInt(t[1]) - 1] = Integer.parseInt(t[2]);
			} else {
				System.out.println("comandos: estado FLEXIBLE N | linea N E | salir");
				return true;
			}
		}
		send(stateFrame());
		return true;
	}

	void send(byte[] f) throws IOException {
		if (console != null) socket.send(new DatagramPacket(f, f.length, console));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 1919;
		final PbxCentral pbx = new PbxCentral(args.length > 1 ? new File(args[1]) : null);
		pbx.socket = new DatagramSocket(new InetSocketAddress(port));
		System.out.println("Central (stand-in) en el puerto UDP " + port);
		Thread receiver = new Thread(() -> {
			byte[] buf = new byte[256];
			while (true) {
				try {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					pbx.socket.receive(packet);
					pbx.console = packet.getSocketAddress();
					for (byte[] f : pbx.answer(buf, packet.getLength()))
						pbx.send(f);
				} catch (IOException e) {
					System.out.println("central: " + e);
				}
			}
		});
		receiver.setDaemon(true);
		receiver.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
			if (!pbx.command(line)) System.exit(0);
		// no typed commands: answer the console until stopped
		try {
			receiver.join();
		} catch (InterruptedException e) {
		}
	}
}
