package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's update site: an HTTP server that serves the files of a folder
 * (update.txt with the version and build lines, update.zip) by the last part of the path. It
 * answers the absolute URLs a proxy gets, so the console reaches it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; a missing file is a 404. A .txt file that
 * starts with '<' goes out as an HTML page.
 *
 * Usage: java stubs.UpdateSite FOLDER [PORT]
 */
public class UpdateSite {

	final HttpServer server;

	public UpdateSite(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (file.isFile() ? "" : " (404)"));
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "No encontrado".getBytes();
			exchange.getResponseHeaders().set("Content-Type", !file.getName().endsWith(".txt") ? "application/octet-stream"
					: new String(body).startsWith("<") ? "text/html" : "text/plain");
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		UpdateSite site = new UpdateSite(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Sitio de actualizaciones (stand-in) en 127.0.0.1:" + site.getPort() + ", carpeta " + args[0]);
	}
}
