// Stand-in for the sync server that Tab4's testurl names (http://localhost/test.php), which can't be
// had here. A POST to /test.php with tag=syncronize is kept (its fields are printed) and answered with
// {"success":1,"track_id":...}. Any other GET is answered 200, so that it can stand as the HTTP proxy
// through which the app's network check reaches its test page. It reads HTTP off a plain socket: the
// JDK's com.sun.net.httpserver refuses a proxied request for a page with no path, such as the check's.
// Run: java -cp target/classes com.pelteren.server.SyncServer [port, 80 when none]
package com.pelteren.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncServer {
	/** The tracks posted so far, each as its form fields. */
	public static final List<Map<String, String>> tracks = new ArrayList<Map<String, String>>();

	public static void main(String[] args) throws IOException {
		ServerSocket server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("Sync server on port " + server.getLocalPort());
	}

	/** Serves on port (0 for any free one) from a thread of its own until the socket is closed. */
	public static ServerSocket start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port);
		new Thread() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try (Socket socket = server.accept()) {
						handle(socket);
					} catch (Exception e) {
						if (!server.isClosed()) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
		return server;
	}

	private static void handle(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		String[] request = line(in).split(" ");
		int length = 0;
		for (String header = line(in); !header.isEmpty(); header = line(in)) {
			if (header.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(header.substring(15).trim());
			}
		}
		byte[] body = new byte[length];
		in.readFully(body);
		String status = "200 OK", reply = "";
		if (request[0].equals("POST")) {
			Map<String, String> fields = form(new String(body, "UTF-8"));
			if (URI.create(request[1]).getPath().equals("/test.php") && "syncronize".equals(fields.get("tag"))) {
				System.out.println("Synced track: " + fields);
				synchronized (tracks) {
					tracks.add(fields);
				}
				reply = "{\"success\":1,\"track_id\":\"" + fields.get("track_id") + "\"}";
			} else {
				status = "404 Not Found";
			}
		}
		byte[] bytes = reply.getBytes("UTF-8");
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(bytes);
		out.flush();
	}

	private static String line(DataInputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}
}
