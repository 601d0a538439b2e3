package com.brivitra.patientengagement.core.utilities;

import android.graphics.Color;

import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for adding {@link Gson} deserialization utils.
 * 
 */
public class GsonUtil
{
	/*========================================================================================
	* METHODS
	*=======================================================================================*/

	/**
	 * Static method to retrieve the {@link Date} object from {@link JsonElement}
	 *
	 * @param json
	 * 		The {@link JsonElement} to retrieve date from.
	 *
	 * @return date object created from {@link JsonElement}
	 */
	private static Date getDateFromJsonElement(JsonElement json)
	{
		return getDateFromJsonElement(json, false);
	}

	/**
	 * Static method to retrieve the {@link Date} object from {@link JsonElement}
	 *
	 * @param json
	 * 		The {@link JsonElement} to retrieve date from.
	 * @param fromAdjustedLocalDate
	 * 		The caller's model class is {@link AdjustedLocalDate}.
	 *
	 * @return date object created from {@link JsonElement}
	 */
	private static Date getDateFromJsonElement(JsonElement json, boolean fromAdjustedLocalDate)
	{
		// Matches "/Date(ms)/", optionally with escaped slashes and an optional ±HHMM offset.
		// Group 1 is the signed milliseconds, group 4 the signed hours and group 5 the minutes.
		// For example, "/Date(1000+0130)/" gives 1000, "+01" and "30".
		String datePattern = "\\\\?/Date\\((([+-])?\\d+)(([+-]\\d{2})(\\d{2}))?\\)\\\\?/";
		Pattern p = Pattern.compile(datePattern);
		Matcher m = p.matcher(json.getAsJsonPrimitive().getAsString());

		if (m.matches())
		{
			// matches() covered the whole string, so replaceAll("$1") yields exactly the text of
			// group 1.
			long time = Long.valueOf(m.replaceAll("$1"));
			if (fromAdjustedLocalDate)
			{
				// Shift the time by the offset given in the JSON and back out the device's time zone offset.
				String gmtOffsetHours = m.replaceAll("$4");
				String gmtOffsetMinutes = m.replaceAll("$5");
				if (!gmtOffsetHours.isEmpty() && !gmtOffsetMinutes.isEmpty())
				{
					int hours = Integer.parseInt(gmtOffsetHours);
					int minutes = Integer.parseInt(gmtOffsetMinutes);

					// For "+0130": 1*3600 + 30*60 = 5400 s. For "-0130": -3600 - 1800 = -5400 s.
					// The minutes take the sign of the hours.
					int offset = (hours * 3600) + (Integer.parseInt(gmtOffsetHours) < 0 ? minutes * -1 : minutes) * 60; // if the hour offset is negative, so should the minutes be.
					offset *= 1000;
					// Subtracting the device offset at that instant keeps the JSON's wall-clock
					// time. With JSON +0130 on a device at +0100, the net shift is +30 min.
					offset -= Calendar.getInstance().getTimeZone().getOffset(time);
					time += offset;
				}
			}
			return new Date(time);
		}
		else
		{
			// using the 'ISO' format with an RFC 822 timezone.
			// yyyy-MM-dd'T'HH:mm:ss+HhMm (+\d{2}\d{2})
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
			// Strings that are not "/Date(...)/" must be ISO with a +hhmm zone. A parse failure
			// becomes a JsonParseException, so Gson reports it as bad JSON.
			try
			{
				return sdf.parse(json.getAsString());
			}
			catch (ParseException e)
			{
				throw new JsonParseException(e);
			}
		}
	}

	/**
	 * Static method for grabbing a prepared {@link Gson} object
	 * 
	 * @return A Gson object.
	 */
	public static Gson getGson()
	{
		GsonBuilder builder = getBuilder();
		return builder.create();
	}

	/**
	 * Prepare {@link Gson} with default builder.
	 * If the model implements {@link IGsonTypeAdapter}, customization for the JSON will be prepared per the corresponding modifyBuilder method.
	 *
	 * @param restModel 
	 * 		The model to retrieve modifyBuilder method if exists.
	 * 		
	 * @return A {@link Gson} object to handle the JSON response from web service.
	 */
	public static Gson getGson(Class<?> restModel)
	{
		// Only models implementing IGsonTypeAdapter get per-model customization. All others get
		// the shared default setup.
		if (!IGsonTypeAdapter.class.isAssignableFrom(restModel))
		{
			return getGson();
		}
		else
		{
			try
			{
				GsonBuilder builder = getBuilder();
				// Requires an accessible no-arg constructor. Any failure here or in modifyBuilder
				// silently falls back to the default Gson, without the model's customizations.
				IGsonTypeAdapter modelsType = (IGsonTypeAdapter) restModel.getDeclaredConstructor().newInstance();
				modelsType.modifyBuilder(builder);
				return builder.create();
			}
			catch (Exception e)
			{
				return getGson();
			}
		}
	}
	/**
	 * Prepare {@link GsonBuilder} including various {@link JsonDeserializer} and {@link JsonSerializer}
	 * 
	 * @return a prepared {@link GsonBuilder} object to deserialize JSON response from web service.
	 */
	private static GsonBuilder getBuilder()
	{
		GsonBuilder builder = new GsonBuilder();
		// The serializer and the deserializer for Date are registered separately. Gson hands each
		// direction to the registration that implements it.
		builder.registerTypeAdapter(Date.class, new DateDeserializer());
		builder.registerTypeAdapter(Date.class, new DateSerializer());
		builder.registerTypeAdapter(AdjustedLocalDate.class, new AdjustedLocalDateDeserializer());
		builder.disableHtmlEscaping();
		return builder;
	}

	/**
	 * String serializer for {@link Date} types used in {@link GsonBuilder}
	 */
	private static class DateSerializer implements JsonSerializer<Date>
	{
		@Override
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context)
		{
			// Written without an offset, so DateDeserializer reads back the same milliseconds.
			return new JsonPrimitive(String.format("/Date(%s)/", src.getTime()));
		}
	}

	/**
	 * String deserializer for {@link Date} types used in {@link GsonBuilder}
	 */
	private static class DateDeserializer implements JsonDeserializer<Date>
	{
		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			return getDateFromJsonElement(json);
		}
	}

	/**
	 * String deserializer for {@link AdjustedLocalDate} types used in {@link GsonBuilder}.
	 */
	private static class AdjustedLocalDateDeserializer implements JsonDeserializer<AdjustedLocalDate>
	{
		@Override
		public AdjustedLocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			// Unlike plain Date fields, this path applies the JSON offset shift.
			return new AdjustedLocalDate(getDateFromJsonElement(json, true));
		}
	}

	/**
	 * Interface for adding modifications to the {@link GsonBuilder} to prepare {@link Gson}
	 */
	public interface IGsonTypeAdapter
	{
		/**
		 * Sets all JSON modifications upon {@link GsonBuilder} when modifications are needed.
		 *
		 * @param gsonBuilder The builder for generating {@link Gson}
		 */
		void modifyBuilder(GsonBuilder gsonBuilder);
	}
	
	/**
	 * Deserializer for a list with "key" and "value" string into a HashMap. 
	 * This is most useful for when you want a "key" and "value" in a JSON to become a generic {@link Map}
	 * 
	 * @param <K> The key type
	 * @param <V> The value type
	 */
	public static class ListToMapAdapter<K, V> implements JsonDeserializer<Map<K, V>>, JsonSerializer<Map<K, V>>
	{
		/**
		 * Get the key name for the dictionary item.
		 * 
		 * @return the key name for the dictionary item
		 */
		public String getKeyName()
		{
			// Subclasses override these to read and write differently named fields.
			return "Key";
		}
		
		/**
		 * Get the value name for the dictionary item.
		 * 
		 * @return the value name for the dictionary item 
		 */
		public String getValueName()
		{
			return "Value";
		}

		@SuppressWarnings("unchecked")
		@Override
		public Map<K, V> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			// Input that is not an array gives null. An empty array gives an empty map.
			if (!(json instanceof JsonArray))
				return null;
			
			Map<K,V> toReturn = new HashMap<>();
			
			JsonArray array = (JsonArray)json;
			for (JsonElement e : array)
			{
				// Entries that are not objects, or that lack the key or the value field, are
				// skipped. A duplicate key keeps the last value.
				if (!(e instanceof JsonObject))
					continue;
				
				JsonObject dictionary = (JsonObject)e;
				JsonElement key = dictionary.get(getKeyName());
				JsonElement val = dictionary.get(getValueName());
				if (key == null || val == null)
					continue;
				// typeOfT must be a parameterized Map type. Keys and values are parsed with the
				// default Gson, not the context, so only the adapters from getBuilder apply.
				Type[] types = ((ParameterizedType) typeOfT).getActualTypeArguments();
				toReturn.put((K) getGson().fromJson(key, types[0]),
						(V) getGson().fromJson(val, types[1]));
			}
			return toReturn;
		}

		@Override
		public JsonElement serialize(Map<K, V> src, Type typeOfSrc, JsonSerializationContext context)
		{
			// A null map is written as an empty array.
			JsonArray toReturn = new JsonArray();
			
			if (src != null)
			{
				for (K key : src.keySet())
				{
					V val = src.get(key);
					JsonObject dictionary = new JsonObject();
					dictionary.add(getKeyName(), getGson().toJsonTree(key));
					dictionary.add(getValueName(), getGson().toJsonTree(val));
					toReturn.add(dictionary);
				}
			}
			return toReturn;
		}
		
		
	}
	
	/**
	 * Deserializer for reading color strings into ints. 
	 */
	public static class ColorJsonAdapter implements JsonDeserializer<Integer>
	{
		@Override
		public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
		{
			return parseColorForUnitTest(json.getAsString());
		}

		/**
		 * Parses a color string, falling back to a local copy of the parsing when {@link Color#parseColor(String)} throws a {@link RuntimeException}.
		 * @param colorString the color string
		 * @return the color int, or {@link Color#TRANSPARENT} for a blank string
		 */
		public static int parseColorForUnitTest(String colorString)
		{
			// A null or whitespace string yields TRANSPARENT, never an exception.
			if (StringUtils.isNullOrWhiteSpace(colorString))
			{
				return Color.TRANSPARENT;
			}

			try
			{
				return Color.parseColor(colorString);
			}
			catch (Exception e)
			{
				// Any RuntimeException, including the one for an unknown color, retries with the
				// local copy. That copy accepts only #RRGGBB or #AARRGGBB and throws again for
				// anything else.
				if (!(e instanceof RuntimeException))
				{
					throw e;
				}
				else
				{
					return copyOfColor_parseColor(colorString);
				}
			}
		}

		/**
		 * Copy of the hex parsing of {@link Color#parseColor(String)}.
		 * colorString - A color string (eg "#FF0000", "#FF000000")
		 */
		private static int copyOfColor_parseColor(String colorString)
		{
			// #AARRGGBB or #RRGGBB
			if (colorString.charAt(0) != '#')
			{
				throw new IllegalArgumentException("Unknown color");
			}
			// Use a long to avoid rollovers on #ffXXXXXX
			long colorLong = Long.parseLong(colorString.substring(1), 16);
			if (colorString.length() == 7)
			{
				// Set the alpha value
				colorLong |= 0x00000000FF000000;
			}
			else if (colorString.length() != 9)
			{
				throw new IllegalArgumentException("Unknown color");
			}
			return (int) colorLong;
		}
	}
}
