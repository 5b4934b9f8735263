package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

/**
 * Stand-in for the NVM-4E voice-mail device: a TCP server that speaks the protocol MilaZo reads.
 * The mailboxes live in a folder: one sub-folder per mailbox number holding "clave" (the six
 * password digits), optionally "vacaciones" (the box is on vacation) and the messages as
 * N.info (message information) and N.raw (A-law audio). Saving a message writes N.leido (read);
 * deleting it removes its files.
 *
 * Usage: java stubs.NvmDevice FOLDER [PORT]
 */
public class NvmDevice extends Thread {

	static final int HEADER = 0x9B, OK = 0x77, ERR_NOEXIST = 0x78, ERR_AUTH = 0x82;

	final File folder;
	final ServerSocket server;

	public NvmDevice(File folder, int port) throws IOException {
		this.folder = folder;
		this.server = new ServerSocket(port);
		setDaemon(true);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				new Thread(() -> serve(s)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	void serve(Socket s) {
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			out.write(new byte[] { (byte) HEADER, (byte) OK });
			File box = new File(folder, String.valueOf(readShort(in)));
			if (!new File(box, "clave").isFile()) {
				out.write(new byte[] { (byte) HEADER, (byte) ERR_NOEXIST });
				return;
			}
			out.write(new byte[] { (byte) HEADER, (byte) OK });
			byte[] pass = new byte[6];
			in.readFully(pass);
			if (!Arrays.equals(pass, digits(new String(Files.readAllBytes(new File(box, "clave").toPath())).trim()))) {
				out.write(new byte[] { (byte) HEADER, (byte) ERR_AUTH });
				return;
			}
			out.write(new byte[] { (byte) HEADER, (byte) OK });
			if (in.readUnsignedByte() != HEADER)
				return;
			int cmd = in.readUnsignedByte();
			switch (cmd) {
			case 0x01: {
				ByteArrayOutputStream list = new ByteArrayOutputStream();
				for (int n : unread(box)) {
					list.write(n & 0xFF);
					list.write((n >> 8) & 0xFF);
				}
				list.write(0xFF);
				list.write(0xFF);
				out.write(list.toByteArray());
				break;
			}
			case 0x02:
			case 0x03: {
				int n = readShort(in);
				byte[] data = Files.readAllBytes(new File(box, n + (cmd == 0x02 ? ".raw" : ".info")).toPath());
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				for (int i = 0; i < 4; i++)
					reply.write((data.length >> (8 * i)) & 0xFF);
				reply.write(data);
				out.write(reply.toByteArray());
				break;
			}
			case 0x04:
			case 0x05: {
				out.write(new byte[] { (byte) HEADER, (byte) OK });
				int n = readShort(in);
				synchronized (this) {
					if (cmd == 0x04) {
						new File(box, n + ".leido").createNewFile();
					} else {
						for (String ext : new String[] { ".info", ".raw", ".leido" })
							new File(box, n + ext).delete();
					}
				}
				out.write(new byte[] { (byte) HEADER, (byte) OK });
				System.out.println("casilla " + box.getName() + ": mensaje " + n + (cmd == 0x04 ? " guardado" : " borrado"));
				break;
			}
			case 0x06:
				out.write(new File(box, "vacaciones").exists() ? 1 : 0);
				break;
			}
		} catch (IOException e) {
			System.out.println("conexion: " + e);
		}
	}

	static int readShort(DataInputStream in) throws IOException {
		int lo = in.readUnsignedByte();
		return lo + 256 * in.readUnsignedByte();
	}

	static byte[] digits(String text) {
		byte[] b = new byte[text.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (text.charAt(i) - '0');
		return b;
	}

	synchronized int[] unread(File box) {
		return Arrays.stream(Objects.requireNonNull(box.list()))
				.filter(f -> f.endsWith(".raw"))
				.mapToInt(f -> Integer.parseInt(f.substring(0, f.length() - 4)))
				.filter(n -> !new File(box, n + ".leido").exists())
				.sorted().toArray();
	}

	public static void main(String[] args) throws IOException {
		NvmDevice device = new NvmDevice(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 9888);
		System.out.println("NVM-4E (stand-in) en el puerto " + device.getPort() + ", casillas en " + args[0]);
		device.setDaemon(false);
		device.start();
	}
}
