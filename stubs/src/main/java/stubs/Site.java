/**
 * Stand-in for the update site (dev.bukkit.org) and the Plugin Metrics stats service, on this
 * machine. It serves the files in <folder>/<slug>/ at /files/<slug>/<name>, answers
 * /server-mods/<slug>/files.rss with an RSS feed of those files, newest first, and prints each
 * report POSTed to /plugin/<name>, answering OK.
 * Start: java stubs.Site <port> <folder>
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Site {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String[] parts = path.split("/");
		byte[] body = null;
		if (exchange.getRequestMethod().equals("POST") && path.startsWith("/plugin/")) {
			System.out.println("Report for " + path.substring(8) + ": " + new String(exchange.getRequestBody().readAllBytes()));
			body = "OK".getBytes();
		} else if (parts.length == 4 && parts[1].equals("server-mods") && parts[3].equals("files.rss")) {
			File[] files = new File(folder, parts[2]).listFiles();
			if (files != null) {
				Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
				StringBuilder rss = new StringBuilder("<rss version=\"2.0\"><channel>");
				for (File file : files) {
					String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/" + parts[2] + "/" + file.getName().replace(" ", "%20");
					rss.append("<item><title>" + file.getName().replaceFirst("\\.[^.]*$", "") + "</title><enclosure url=\"" + url + "\" length=\"" + file.length() + "\"/></item>");
				}
				body = rss.append("</channel></rss>").toString().getBytes();
			}
		} else if (path.startsWith("/files/") && new File(folder, path.substring(7)).isFile()) {
			body = Files.readAllBytes(new File(folder, path.substring(7)).toPath());
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}
}
