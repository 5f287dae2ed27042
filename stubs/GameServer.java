/*
 * Stand-in for the game's score server, which is not served. It keeps the submitted scores in
 * memory, best first, and listens on localhost only. A POST of "name\nscore\ncountry\n" is
 * answered with the entry's rank; a GET with the entries, one a line.
 * Start: java stubs/GameServer.java [port]   (the port of Score-URL in MagicFingers.jad)
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

public class GameServer {

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	public static HttpServer start(int port) throws IOException {
		List<String[]> entries = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			StringBuilder answer = new StringBuilder();
			synchronized (entries) {
				if ("POST".equals(exchange.getRequestMethod())) {
					String[] entry = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n");
					int rank = 1;
					while (rank <= entries.size() && Integer.parseInt(entries.get(rank - 1)[1]) >= Integer.parseInt(entry[1]))
						rank++;
					entries.add(rank - 1, entry);
					answer.append("Your rank: ").append(rank).append(" of ").append(entries.size());
				} else {
					for (int i = 0; i < entries.size(); i++) {
						String[] entry = entries.get(i);
						answer.append(i + 1).append(". ").append(entry[0]).append(' ').append(entry[1]).append(' ').append(entry[2]).append('\n');
					}
				}
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
