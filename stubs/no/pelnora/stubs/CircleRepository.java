package no.pelnora.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import no.pelnora.util.BinaryCodec;
import no.pelnora.util.StringCodec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the circle repository at Config.repoUrl (POST /circle/upload, /circle/getall,
 * /circle/remove) and for the node at Config.peerUrl (POST /mail, /shortcut, GET /l/code). It keeps
 * what it is sent and answers from it; bodies are multipart/form-data as MailMessage writes them.
 * getall packs the circles as plain Profile bytes. Start: CircleRepository.start(0), then point
 * Config.repoUrl and Config.peerUrl at url().
 */
public class CircleRepository implements HttpHandler {
	static final Charset BYTES = Charset.forName("ISO-8859-1");
	public final Map<String, byte[]> circles = new ConcurrentHashMap<String, byte[]>();
	public final List<Map<String, String>> mails = new CopyOnWriteArrayList<Map<String, String>>();
	public final Map<String, String> links = new ConcurrentHashMap<String, String>();
	private HttpServer server;

	public static CircleRepository start(int port) throws IOException {
		CircleRepository repository = new CircleRepository();
		repository.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		repository.server.createContext("/", repository);
		repository.server.start();
		return repository;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, byte[]> form = parse(exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange.getRequestBody()));
		byte[] reply = StringCodec.encode("ok");
		if (path.equals("/circle/upload")) {
			List<byte[]> blob = BinaryCodec.unpack(form.get("attachment"));
			boolean stored = StringCodec.decode(blob.get(0)).equals("store");
			circles.put(text(form, "circleid"), stored ? blob.get(1) : form.get("attachment"));
		} else if (path.equals("/circle/remove")) {
			circles.remove(text(form, "circleid"));
		} else if (path.equals("/circle/getall")) {
			reply = BinaryCodec.packList(new ArrayList<byte[]>(circles.values()));
		} else if (path.equals("/mail")) {
			Map<String, String> mail = new HashMap<String, String>();
			for (String name : form.keySet()) {
				mail.put(name, text(form, name));
			}
			mails.add(mail);
		} else if (path.equals("/shortcut")) {
			String code = "c" + links.size();
			links.put(code, text(form, "link"));
			reply = StringCodec.encode(code);
		} else if (path.startsWith("/l/") && links.containsKey(path.substring(3))) {
			reply = StringCodec.encode(links.get(path.substring(3)));
		} else {
			reply = StringCodec.encode("error unknown path " + path);
		}
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	static String text(Map<String, byte[]> form, String name) {
		return form.containsKey(name) ? StringCodec.decode(form.get(name)) : "";
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * The parts of a multipart/form-data body by field name.
	 */
	static Map<String, byte[]> parse(String contentType, byte[] body) {
		Map<String, byte[]> form = new HashMap<String, byte[]>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return form;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
		for (String part : new String(body, BYTES).split(boundary)) {
			int end = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (end > 0 && name > 0 && name < end) {
				String content = part.substring(end + 4);
				content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
				form.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(BYTES));
			}
		}
		return form;
	}
}
