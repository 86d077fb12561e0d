// Stand-in for the camera sites web service: answers the sites of a name,lat,lng file inside the
// asked bounds (microdegrees), on call_back_url's port.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class SitesServer {
	public static void main(String[] args) throws Exception {
		List<String> sites = Files.readAllLines(Path.of(args[0]));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8642), 0);
		server.createContext("/sites", exchange -> {
			Map<String, Double> asked = new HashMap<>();
			for (String pair : exchange.getRequestURI().getQuery().split("&"))
				asked.put(pair.split("=")[0], Double.parseDouble(pair.split("=")[1]) / 1E6);
			StringJoiner answer = new StringJoiner(",", "[", "]");
			for (String site : sites) {
				String[] f = site.split(",");
				double lat = Double.parseDouble(f[1]), lng = Double.parseDouble(f[2]);
				if (lat >= asked.get("minlat") && lat <= asked.get("maxlat") && lng >= asked.get("minlng")
						&& lng <= asked.get("maxlng"))
					answer.add("{\"name\":\"" + f[0] + "\",\"lat\":" + f[1] + ",\"lng\":" + f[2] + "}");
			}
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(answer.toString().getBytes());
			exchange.close();
		});
		server.start();
	}
}
