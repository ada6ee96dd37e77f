/*
 * Stand-in for the cloud file storage (OSS) the app's update file comes from: an HTTP server on port 8095 that serves
 * GET /<bucket>/<key> from the file stubs/oss/<bucket>/<key> and stores PUT /<bucket>/<key> there. It accepts only
 * requests that carry a security token UpdateCalls.postMsg handed out; errors come as OSS's XML error body. It writes
 * its own HTTP (one request a connection) because the OSS client reads headers such as Content-Type by their exact case.
 */
package com.telleto.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OssStub {

	public static final int PORT = 8095;
	static boolean started;

	public static synchronized void start() throws IOException {
		if (started)
			return;
		ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getByName(WebStub.HOST));
		Thread accept = new Thread(() -> {
			while (true)
				try {
					Socket socket = server.accept();
					new Thread(() -> handle(socket)).start();
				} catch (IOException e) {
					return;
				}
		});
		accept.setDaemon(true);
		accept.start();
		started = true;
	}

	/** The file that holds an object. */
	public static File file(String bucket, String key) {
		return new File("stubs/oss/" + bucket, key);
	}

	static void handle(Socket socket) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] request = line(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = line(in); !h.isEmpty(); h = line(in))
				headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			String[] path = URI.create(request[1]).getPath().substring(1).split("/", 2);
			File file = path.length < 2 ? null : file(path[0], path[1]);
			OutputStream out = socket.getOutputStream();
			String token = headers.get("x-oss-security-token");
			// Only the presence of a handed-out security token is checked; real OSS also verifies
			// the request's Authorization signature, which this stub never reads.
			if (token == null || !UpdateCalls.tokens.contains(token)) {
				error(out, "403 Forbidden", "InvalidAccessKeyId", "The security token you provided is invalid.");
			} else if (file != null && request[0].equals("PUT")) {
				file.getParentFile().mkdirs();
				Files.write(file.toPath(), body);
				send(out, "200 OK", etag(body), "text/plain", new byte[0]);
			} else if (file != null && request[0].equals("GET") && file.isFile()) {
				byte[] content = Files.readAllBytes(file.toPath());
				// Every object comes back whole, with an APK Content-Type; real OSS returns the
				// type stored at upload and answers a Range header with 206 and part of the
				// object, which this stub does not.
				send(out, "200 OK", etag(content), "application/vnd.android.package-archive", content);
			} else {
				error(out, "404 Not Found", "NoSuchKey", "The specified key does not exist.");
			}
		} catch (IOException e) {
			// the client closed the link
		}
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				line.write(c);
		return line.toString(StandardCharsets.UTF_8);
	}

	static void error(OutputStream out, String status, String code, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>" + WebStub.HOST + "</HostId></Error>";
		send(out, status, null, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	static void send(OutputStream out, String status, String etag, String type, byte[] content) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + content.length
				+ "\r\nx-oss-request-id: " + UUID.randomUUID() + (etag == null ? "" : "\r\nETag: " + etag) + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.UTF_8));
		out.write(content);
		out.flush();
	}

	static String etag(byte[] content) {
		try {
			return "\"" + String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content))) + "\"";
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
