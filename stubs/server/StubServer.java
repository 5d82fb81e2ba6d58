package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small working replacement of the app's servers (content, comments, ad system), not the real
 * ones. It listens on 127.0.0.1; the JVM proxy setting sends every request here, so it routes by
 * path. Data comes from stubs/server/data (relative to the working directory). Run by itself with
 * java stubs/server/StubServer.java PORT
 */
public class StubServer {

	private static final Path DATA = Paths.get("stubs/server/data");
	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

	private final HttpServer http;
	/** Each comment: idCategory, rating, createAt (yyyy-MM-ddTHH:mm:ss), content; oldest first. */
	private final List<String[]> comments = new ArrayList<String[]>();

	private StubServer(int port) throws IOException {
		for (String line : Files.readAllLines(DATA.resolve("comments.txt"), StandardCharsets.UTF_8)) {
			comments.add(line.split("\t", 4));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		System.out.println("StubServer listening on 127.0.0.1:" + start(Integer.parseInt(args[0])).port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
		Path file = DATA.resolve(path.substring(1));
		if (path.equals("/wsk.asmx/GetComments")) {
			send(exchange, "text/xml; charset=utf-8", getComments(query).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/wsk.asmx/InsertComment")) {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(exchange, "text/xml; charset=utf-8", insertComment(params(form)).getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/WebServices/adSystem.asmx/GetApps")) {
			send(exchange, "text/xml; charset=utf-8", getApps(query).getBytes(StandardCharsets.UTF_8));
		} else if ((path.startsWith("/jokes/") || path.startsWith("/ads/")) && Files.isRegularFile(file)) {
			String type = URLConnection.guessContentTypeFromName(file.toString());
			send(exchange, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Decodes a=b&c=d (query or form body). */
	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return map;
	}

	/** The category's comments, newest first; items from..to counted from 1. */
	private synchronized String getComments(Map<String, String> query) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] c : comments) {
			if (c[0].equals(query.get("idCategory"))) {
				found.add(c);
			}
		}
		Collections.reverse(found);
		found.sort((a, b) -> b[2].compareTo(a[2]));
		StringBuilder xml = new StringBuilder(XML + "<Comments>\n");
		for (String[] c : range(found, query)) {
			xml.append("<Comment><Content>").append(escape(c[3])).append("</Content><Rating>")
					.append(escape(c[1])).append("</Rating><CreateAt>").append(c[2])
					.append("</CreateAt></Comment>\n");
		}
		return xml.append("</Comments>\n").toString();
	}

	private synchronized String insertComment(Map<String, String> form) {
		for (String name : new String[] { "idCategory", "rating", "content", "user", "pass" }) {
			if (form.get(name) == null || form.get(name).isEmpty()) {
				return XML + "<string>Error: " + name + "</string>\n";
			}
		}
		String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		comments.add(new String[] { form.get("idCategory"), form.get("rating"), now, form.get("content") });
		return XML + "<string>Insert successfully</string>\n";
	}

	/** The ad records (one MoreAppAd per line of apps.txt) whose id attributes match the query. */
	private String getApps(Map<String, String> query) throws IOException {
		List<String> found = new ArrayList<String>();
		for (String ad : Files.readAllLines(DATA.resolve("apps.txt"), StandardCharsets.UTF_8)) {
			boolean match = true;
			for (String key : new String[] { "idLanguage", "idCategory", "idMarket" }) {
				if (query.containsKey(key) && !ad.contains(" " + key + "=\"" + query.get(key) + "\"")) {
					match = false;
				}
			}
			if (match) {
				found.add(ad);
			}
		}
		StringBuilder xml = new StringBuilder(XML + "<ArrayOfMoreAppAd>\n");
		for (String ad : range(found, query)) {
			xml.append(ad).append("\n");
		}
		return xml.append("</ArrayOfMoreAppAd>\n").toString();
	}

	/** Items from..to of the list, counted from 1, both included. */
	private static <T> List<T> range(List<T> list, Map<String, String> query) {
		int from = Math.max(Integer.parseInt(query.get("from")), 1);
		int to = Math.min(Integer.parseInt(query.get("to")), list.size());
		return from > to ? new ArrayList<T>() : list.subList(from - 1, to);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
