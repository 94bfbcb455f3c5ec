package com.belnelia.photoweaver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the content server of stubs/ once for the test JVM, on the port that server_url names. */
public final class ContentServer {
	public static final String BASE = "http://127.0.0.1:8765/";
	private static Process process;

	public static synchronized void start() throws IOException {
		if (process != null) return;
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StubServer.java", "8765")
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.startsWith("StubServer at")) {
			get("devices"); // one already running on the port serves as well
			return;
		}
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
	}

	/** Takes the server down (it is started again by the next start()). */
	public static synchronized void stop() throws InterruptedException {
		if (process == null) return;
		process.destroy();
		process.waitFor();
		process = null;
	}

	/** The body of a GET on the server, e.g. "devices". */
	public static String get(String path) throws IOException {
		try (InputStream in = new URL(BASE + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
