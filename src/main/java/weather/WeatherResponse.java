package weather;

/**
 * Current weather for one place, as read by json.WeatherJsonParser. A new, unfilled response has
 * no location, and WidgetPrefs.WeatherFetchTask then saves nothing but the update time.
 */
public class WeatherResponse
{
	/** Where the answer is for; null until a parsed answer fills it */
	public Location location;
	public Conditions conditions = new Conditions();
	/** First entry of the answer's "weather" list, or null */
	public WeatherDescription description;

	public static class Location
	{
		public String name;
		public double latitude;
		public double longitude;
	}

	public static class Conditions
	{
		/** Kelvin, as the service sends it */
		public float temperature;
	}

	public static class WeatherDescription
	{
		/** Icon code such as "01d" (clear, day) or "10n" (rain, night) */
		public String icon;
	}
}
