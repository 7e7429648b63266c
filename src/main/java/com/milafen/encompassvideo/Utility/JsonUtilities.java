/*
 * Parses a raw-resource JSON file into a JSONObject, and wraps Gson to convert objects to and from
 * JSON text. Each Gson call builds a new instance with default settings.
 */
package com.milafen.encompassvideo.Utility;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonUtilities
{

    private static final String LOGGER_TAG = "[JsonUtilities]";

    public static JSONObject createJsonFrom(Context context, int resourceId)
    {
        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(resourceId);
        Writer writer = new StringWriter();
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            // readLine strips line breaks and lines are joined with nothing between them.
            // Pretty-printed JSON still parses, since breaks between tokens are only whitespace.
            String line = reader.readLine();
            while (line != null)
            {
                writer.write(line);
                line = reader.readLine();
            }
        }
        catch (Exception ex)
        {
            Log.e(LOGGER_TAG, "Unhandled exception while using JSONResourceReader", ex);
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (Exception ex)
            {
                Log.e(LOGGER_TAG, "Unhandled exception while using JSONResourceReader", ex);
            }
        }

        String jsonString = writer.toString();
        JSONObject jsonObject = null;
        try
        {
            // Returns null when the text is not a valid JSON object. This includes text that
            // failed reading left empty or partial.
            jsonObject = new JSONObject(jsonString);
        }
        catch (Exception ex)
        {
            Log.e(LOGGER_TAG, "Unhandled exception while using JSONObject", ex);
        }

        return jsonObject;
    }

    public static String toJson(Object object)
    {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    /**
     * Taking a Type lets callers pass a generic type, such as one from a TypeToken. A null json
     * string yields null.
     */
    public static <T> T fromJson(String json, Type type)
    {
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }


}
