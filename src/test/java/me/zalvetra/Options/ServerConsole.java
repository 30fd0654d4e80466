package me.zalvetra.Options;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the stand-in server in a folder with the built plug-in jar in plugins/ and plays console
 * lines on it, as a person at the console does.
 */
class ServerConsole implements AutoCloseable {
	static final String VERSION = "1.0";
	/** The version that the update API on this machine answers. */
	static volatile String latest = VERSION;

	static {
		try {
			HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			api.createContext("/legacy/update.php", exchange -> {
				byte[] body = latest.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			api.start();
			System.setProperty("epicoptions.update-api", "http://127.0.0.1:" + api.getAddress().getPort());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	final File folder;
	/** The output before the line that the last expect returned. */
	String before;
	private final PipedWriter input = new PipedWriter();
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private final Thread thread;
	private int read;

	ServerConsole(File folder) throws IOException {
		this.folder = folder;
		new File(folder, "plugins").mkdirs();
		Files.copy(Paths.get("target/EpicOptions.jar"), folder.toPath().resolve("plugins/EpicOptions.jar"), StandardCopyOption.REPLACE_EXISTING);
		PipedReader reader = new PipedReader(input, 1 << 16);
		PrintStream out = new PrintStream(output, true, "UTF-8");
		thread = new Thread(() -> {
			try {
				new Server(folder, out).run(reader);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		thread.start();
	}

	File file(String name) {
		return new File(folder, "plugins/EpicOptions/" + name);
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	void send(String... lines) throws IOException {
		for (String line : lines) {
			input.write(line + "\n");
		}
		input.flush();
	}

	/** Waits for a whole line of output that holds text, and returns it. */
	String expect(String text) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			String all = new String(output.toByteArray(), StandardCharsets.UTF_8);
			int at = all.indexOf(text, read);
			int eol = at < 0 ? -1 : all.indexOf('\n', at);
			if (eol >= 0) {
				int start = all.lastIndexOf('\n', at) + 1;
				before = all.substring(read, start);
				read = eol + 1;
				return all.substring(start, eol);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no line holding '" + text + "' in:\n" + all.substring(read));
			}
			Thread.sleep(20);
		}
	}

	/** The console's show line for a player, after every line sent before it. */
	String show(String name) throws IOException, InterruptedException {
		send("show " + name);
		return expect(name + " | world ");
	}

	@Override
	public void close() throws Exception {
		send("stop");
		thread.join(15000);
		input.close();
	}
}
