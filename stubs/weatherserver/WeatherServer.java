package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the outside current-weather service that WidgetPrefs.WeatherFetchTask asks
 * ("GET <base>lat=..&lon=..&APPID=.."). Runs on loopback only. Every answer is computed from the
 * request's coordinates and the current UTC time: the temperature from latitude, season and the
 * sun's hour angle, the icon's day or night from the sun's elevation at that place. A request
 * without lat, lon or APPID gets 400/401. The APPID value is only required to be present.
 * Start: java weatherserver.WeatherServer [port]  (default 8089, 0 = any free port).
 */
public final class WeatherServer
{
	public static final String PATH = "/data/2.5/weather";
	/** The last JSON body sent, for tests */
	public static volatile String lastAnswer;

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, WeatherServer::handle);
		server.start();
		return server;
	}

	/** The base the app puts "lat=..&lon=..&APPID=.." after */
	public static String baseUrl(HttpServer server)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?";
	}

	public static void stop(HttpServer server)
	{
		server.stop(0);
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		int status = 200;
		String body;
		double lat = Double.NaN, lon = Double.NaN;
		try
		{
			lat = Double.parseDouble(query.get("lat"));
			lon = Double.parseDouble(query.get("lon"));
		}
		catch (RuntimeException e)
		{
			// missing or not a number: stays NaN
		}
		if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180))
		{
			status = 400;
			body = "{\"cod\":\"400\",\"message\":\"lat and lon required\"}";
		}
		else if (query.get("APPID") == null || query.get("APPID").isEmpty())
		{
			status = 401;
			body = "{\"cod\":401,\"message\":\"APPID required\"}";
		}
		else
		{
			body = answer(lat, lon, System.currentTimeMillis());
			lastAnswer = body;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** Current-weather JSON for a place at a moment (UTC milliseconds) */
	public static String answer(double lat, double lon, long utcMillis)
	{
		double days = utcMillis / 86400000.0;
		double dayOfYear = ((days % 365.2422) + 365.2422) % 365.2422 - 0.5;  // about 0 on 1 January
		double utcHours = ((days % 1) + 1) % 1 * 24;
		double phi = Math.toRadians(lat);
		// Sun's declination and hour angle (0 at local solar noon), then its elevation.
		double decl = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (dayOfYear + 10) / 365.2422));
		double hourAngle = Math.toRadians(15 * (utcHours - 12) + lon);
		double elevation = Math.toDegrees(Math.asin(Math.sin(phi) * Math.sin(decl)
				+ Math.cos(phi) * Math.cos(decl) * Math.cos(hourAngle)));
		// Yearly mean falls from 27 C at the equator with the square of the latitude; summer (late
		// July north, late January south) adds up to 0.12 degree per degree of latitude;
		// mid-afternoon is 6 degrees warmer than the small hours.
		double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.2422) * Math.signum(lat);
		double celsius = 27 - 0.0055 * lat * lat + 0.12 * Math.abs(lat) * season
				+ 3 * Math.cos(hourAngle - Math.toRadians(40));
		String sky = celsius < -2 ? "13" : Math.abs(lat) < 10 ? "02" : "01";
		String icon = sky + (elevation > -0.833 ? "d" : "n");
		String name = String.format(Locale.ROOT, "%.2f%s %.2f%s", Math.abs(lat), lat < 0 ? "S" : "N",
				Math.abs(lon), lon < 0 ? "W" : "E");
		return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"weather\":[{\"main\":\"%s\","
				+ "\"icon\":\"%s\"}],\"main\":{\"temp\":%.2f},\"dt\":%d,\"name\":\"%s\",\"cod\":200}",
				lon, lat, sky.equals("13") ? "Snow" : sky.equals("02") ? "Clouds" : "Clear", icon,
				celsius + 273.15, utcMillis / 1000, name);
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(baseUrl(server));
	}
}
