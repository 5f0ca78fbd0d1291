package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for every server the app calls (its back end, the community-card system, the door server,
 * the parcel-tracking site, the update files, uploaded images and the web pages). One program on one
 * port keeps its data in memory, seeded from stubs/seed.json. Requests in proxy form (absolute URI,
 * through the JVM's http.proxyHost setting) are answered here too and forwarded nowhere.
 *
 * Start alone: java -cp <test classes>:<gson> standin.StandInServer [port] [seed file]
 */
public class StandInServer {

	/** One area of the stand-in: answers the requests whose path starts with its prefix. */
	public interface Route {
		/**
		 * Returns the reply: a String or byte[] as it is, any other object as JSON, a {@link Reply}
		 * for a given content type, or null for 404.
		 */
		Object handle(Request request) throws Exception;
	}

	public static class Request {
		public String method, host, path, query;
		public int port;
		/** The port this server was reached on. */
		public int localPort;
		public byte[] body;
		/** Query and form parameters, decoded. */
		public Map<String, String> params = new HashMap<String, String>();

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}
	}

	public static class Reply {
		public final String type;
		public final byte[] data;

		public Reply(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	public static final Gson GSON = new Gson();
	public final JsonObject seed;
	private final List<String> prefixes = new ArrayList<String>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Route> methods = new HashMap<String, Route>();
	private HttpServer http;

	public StandInServer(JsonObject seed) {
		this.seed = seed;
	}

	/** Adds an area; the longest matching prefix wins. */
	public void route(String prefix, Route route) {
		prefixes.add(prefix);
		prefixes.sort((a, b) -> b.length() - a.length());
		routes.put(prefix, route);
	}

	/** A back-end call that HttpService sends: POST /v1/<name> or /debug/<name>. */
	public void method(String name, Route route) {
		methods.put(name, route);
	}

	public static StandInServer start(int port, File seedFile) throws Exception {
		JsonObject seed = JsonParser.parseString(
				new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		StandInServer s = new StandInServer(seed);
		Areas.register(s);
		s.http = HttpServer.create(new InetSocketAddress(port), 50);
		s.http.createContext("/", s::serve);
		s.http.setExecutor(Executors.newCachedThreadPool());
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) {
		try {
			Request r = new Request();
			URI uri = ex.getRequestURI();
			r.method = ex.getRequestMethod();
			r.path = uri.getRawPath();
			r.query = uri.getRawQuery();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
			r.port = uri.getPort();
			r.localPort = ex.getLocalAddress().getPort();
			r.body = readAll(ex.getRequestBody());
			parse(r.query, r.params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(r.body, StandardCharsets.UTF_8), r.params);
			}
			Object out = null;
			String[] seg = r.path.split("/");
			Route m = seg.length == 3 && (seg[1].equals("v1") || seg[1].equals("debug")) ? methods.get(seg[2]) : null;
			if (m != null) {
				out = m.handle(r);
			} else for (String p : prefixes) {
				if (r.path.startsWith(p)) {
					out = routes.get(p).handle(r);
					break;
				}
			}
			if (out == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof Reply) {
				send(ex, 200, ((Reply) out).type, ((Reply) out).data);
			} else if (out instanceof byte[]) {
				send(ex, 200, "application/octet-stream", (byte[]) out);
			} else if (out instanceof String) {
				send(ex, 200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	static void parse(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			into.put(k, v);
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File seed = new File(args.length > 1 ? args[1] : "stubs/seed.json");
		start(port, seed);
		System.out.println("stand-in server on port " + port + ", seeded from " + seed);
	}
}
