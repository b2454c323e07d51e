/*
 * A loopback HTTP server answers current-weather GETs on a daemon accept thread, one connection at
 * a time. handle reads the request line, splits the query and checks lat, lon and APPID, and
 * answer builds the JSON. start returns the socket that baseUrl and stop then take.
 */
package weatherserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
 * The request line is read as sent: the app puts its key into the query unescaped, which a
 * strict URI parser would refuse before the key is even looked at.
 * Start: java weatherserver.WeatherServer [port]  (default 8089, 0 = any free port).
 */
public final class WeatherServer
{
	public static final String PATH = "/data/2.5/weather";
	/** The last JSON body sent, for tests */
	public static volatile String lastAnswer;

	public static ServerSocket start(int port) throws IOException
	{
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed())
			{
				try (Socket socket = server.accept())
				{
					handle(socket);
				}
				catch (IOException | RuntimeException e)
				{
					// closed, or a broken request: the next one is served
				}
			}
		}, "weather-server");
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	/** The base the app puts "lat=..&lon=..&APPID=.." after */
	public static String baseUrl(ServerSocket server)
	{
		return "http://127.0.0.1:" + server.getLocalPort() + PATH + "?";
	}

	public static void stop(ServerSocket server) throws IOException
	{
		server.close();
	}

	private static void handle(Socket socket) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String line = in.readLine();
		while (line != null && !in.readLine().isEmpty())
		{
			// the headers are not needed
		}
		// "GET <target> HTTP/1.1": the target runs to the last space, whatever it holds.
		String target = line == null || !line.startsWith("GET ") ? "" : line.substring(4, Math.max(4, line.lastIndexOf(' ')));
		Map<String, String> query = new HashMap<>();
		int mark = target.indexOf('?');
		for (String pair : mark < 0 || !target.startsWith(PATH) ? new String[0] : target.substring(mark + 1).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		int status = 200;
		String body;
		double lat = Double.NaN, lon = Double.NaN;
		try
		{
			lat = Double.parseDouble(URLDecoder.decode(query.get("lat"), StandardCharsets.UTF_8));
			lon = Double.parseDouble(URLDecoder.decode(query.get("lon"), StandardCharsets.UTF_8));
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
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8"
				+ "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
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
		// Only a few fields are filled, and name holds the coordinates. The public service's
		// answer also carries a weather id and description, wind and humidity among others, and
		// names the nearest place.
		return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},\"weather\":[{\"main\":\"%s\","
				+ "\"icon\":\"%s\"}],\"main\":{\"temp\":%.2f},\"dt\":%d,\"name\":\"%s\",\"cod\":200}",
				lon, lat, sky.equals("13") ? "Snow" : sky.equals("02") ? "Clouds" : "Clear", icon,
				celsius + 273.15, utcMillis / 1000, name);
	}

	public static void main(String[] args) throws IOException
	{
		ServerSocket server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(baseUrl(server));
		while (!server.isClosed())
		{
			try
			{
				Thread.sleep(60000);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
