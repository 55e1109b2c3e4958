/*
 * Stand-in for the app's API server, which can't be had here. It serves the calls the app makes
 * (api/login/, api/get_projects/, api/get_schemes/, api/upload_image/, api/upload_video/) from a
 * small data file, on loopback only, and stores uploads in a folder with a record of each.
 *
 * Start: java stubs/server/apistub/ApiServer.java stubs/server/api-data.txt [uploads folder]
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
	/** The port that R.string.url_api_base names. */
	public static final int PORT = 8765;

	private String apiKey = "";
	private final Map<String, String> users = new HashMap<>();
	private final Map<Integer, String> projects = new LinkedHashMap<>();
	/** Each scheme: id, project id, upazila id, name. */
	private final List<String[]> schemes = new ArrayList<>();
	private final File uploads;

	public static void main(String[] args) throws IOException {
		new ApiServer(Paths.get(args[0]), new File(args.length > 1 ? args[1] : "uploads")).start();
		System.out.println("API stand-in listening on http://127.0.0.1:" + PORT + "/");
	}

	public ApiServer(Path data, File uploads) throws IOException {
		this.uploads = uploads;
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+", line.startsWith("scheme") ? 5 : 3);
			switch (f[0]) {
				case "apikey": apiKey = f[1]; break;
				case "user": users.put(f[1], f[2]); break;
				case "project": projects.put(Integer.valueOf(f[1]), f[2]); break;
				case "scheme": schemes.add(Arrays.copyOfRange(f, 1, 5)); break;
				default: throw new IOException("Unknown record: " + line);
			}
		}
	}

	public HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/api/", this::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().replaceAll("^/api/|/$", "");
		Map<String, String> fields = new HashMap<>();
		Map<String, Upload> files = new HashMap<>();
		parseForm(exchange.getRequestURI().getRawQuery(), fields);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields, files);
		} else {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), fields);
		}

		String answer;
		try {
			answer = answer(call, fields, files);
		} catch (RuntimeException e) {
			answer = failure(String.valueOf(e.getMessage()));
		}
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** The JSON answer to a call, or null for a call that is not served. */
	private String answer(String call, Map<String, String> fields, Map<String, Upload> files) {
		if (!apiKey.equals(fields.get("apikey"))) {
			return failure("Wrong API key");
		}
		String password = users.get(fields.get("username"));
		if (password == null || !password.equals(fields.get("password"))) {
			return failure("Wrong username or password");
		}
		switch (call) {
			case "login":
				return "{\"status\":true}";
			case "get_projects": {
				List<String> list = new ArrayList<>();
				for (Map.Entry<Integer, String> p : projects.entrySet()) {
					list.add(item(String.valueOf(p.getKey()), p.getValue()));
				}
				return "{\"status\":true,\"projects\":[" + String.join(",", list) + "]}";
			}
			case "get_schemes": {
				String project = number(fields, "project_id");
				String upazila = number(fields, "upazila_id");
				List<String> list = new ArrayList<>();
				for (String[] s : schemes) {
					if (s[1].equals(project) && (upazila.equals("-1") || s[2].equals(upazila))) {
						list.add(item(s[0], s[3]));
					}
				}
				return "{\"status\":true,\"schemes\":[" + String.join(",", list) + "]}";
			}
			case "upload_image":
				return store("image", fields, files);
			case "upload_video":
				return store("video", fields, files);
			default:
				return null;
		}
	}

	private String store(String kind, Map<String, String> fields, Map<String, Upload> files) {
		if (!projects.containsKey(Integer.valueOf(number(fields, "project_id")))) {
			return failure("Unknown project");
		}
		Upload upload = files.get(kind);
		if (upload == null || upload.data.length == 0) {
			return failure("No " + kind + " received");
		}
		String name = System.currentTimeMillis() + "-" + new File(upload.filename).getName();
		String record = "project_id=" + fields.get("project_id") + "\nscheme_id=" + fields.get("scheme_id")
				+ "\nlatitude=" + fields.get("latitude") + "\nlongitude=" + fields.get("longitude")
				+ "\ncaption=" + fields.get(kind + "_caption") + "\ncomments=" + fields.get(kind + "_comments") + "\n";
		try {
			uploads.mkdirs();
			Files.write(new File(uploads, name).toPath(), upload.data);
			Files.write(new File(uploads, name + ".txt").toPath(), record.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return failure("Could not store the " + kind);
		}
		return "{\"status\":true}";
	}

	private static String number(Map<String, String> fields, String name) {
		String value = fields.get(name);
		if (value == null || !value.trim().matches("-?\\d+")) {
			throw new IllegalArgumentException("Missing or wrong " + name);
		}
		return String.valueOf(Integer.parseInt(value.trim()));
	}

	private static String item(String id, String name) {
		return "{\"id\":" + id + ",\"name\":" + quote(name) + "}";
	}

	private static String failure(String message) {
		return "{\"status\":false,\"message\":" + quote(message) + "}";
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	private static void parseForm(String form, Map<String, String> fields) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("[;\\s]filename=\"([^\"]*)\"");

	/** Splits a multipart/form-data body into its fields and files. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Upload> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2; // past the delimiter and its CRLF (or "--" at the end)
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blank, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				return;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			byte[] data = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2); // less the CRLF before the delimiter
			Matcher name = NAME.matcher(headers);
			Matcher filename = FILENAME.matcher(headers);
			if (name.find()) {
				if (filename.find()) {
					files.put(name.group(1), new Upload(filename.group(1), data));
				} else {
					fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static class Upload {
		final String filename;
		final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}
}
