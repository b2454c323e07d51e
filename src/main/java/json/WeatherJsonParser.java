package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weather.WeatherResponse;

/**
 * Reads a current-weather answer: coord (lat, lon), name, main.temp in Kelvin and weather[0].icon.
 */
public final class WeatherJsonParser
{
	public static WeatherResponse parse(String data) throws JSONException
	{
		JSONObject root = new JSONObject(data);
		WeatherResponse response = new WeatherResponse();
		JSONObject coord = root.getJSONObject("coord");
		WeatherResponse.Location location = new WeatherResponse.Location();
		location.latitude = coord.getDouble("lat");
		location.longitude = coord.getDouble("lon");
		location.name = root.optString("name", null);
		response.conditions.temperature = (float) root.getJSONObject("main").getDouble("temp");
		JSONArray weather = root.optJSONArray("weather");
		if (weather != null && weather.length() > 0)
		{
			response.description = new WeatherResponse.WeatherDescription();
			response.description.icon = weather.getJSONObject(0).optString("icon", null);
		}
		response.location = location;
		return response;
	}
}
