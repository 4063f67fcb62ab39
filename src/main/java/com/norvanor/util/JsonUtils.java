/*
 * Static helpers for org.json values: turning arrays into strings, comparing and hashing objects
 * by content, deep copying, merging a server object over stored preferences, testing an object
 * against expected key values, and rendering objects with sorted keys. The copy, merge, compare
 * and sort helpers recurse into nested JSONObject values, and copying also recurses into JSONArray
 * values. A JSONException met while reading a key is logged through Logger, and the method carries
 * on with whatever it has built or decided so far instead of throwing.
 */
package com.norvanor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import com.norvanor.log.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils
{
    public static String[] toStringArray(JSONArray arrayFromJson)
    {
        String[] array = new String[arrayFromJson.length()];

        for (int i = 0; i < arrayFromJson.length(); i++)
        {
            // Each element goes through optString, so a non-string element is turned into its
            // string form rather than rejected.
            array[i] = arrayFromJson.optString(i);
        }

        return array;
    }

    public static boolean jsonEquals(JSONObject one, JSONObject two)
    {
        if (one == two)
        {
            return true;
        }
        if (one == null && two == null)
        {
            return true;
        }
        if (two == null || one == null)
        {
            return false;
        }
        // A subclass of JSONObject never equals a plain JSONObject, even when both hold the same
        // content.
        if (one.getClass() != two.getClass())
        {
            return false;
        }
        // Equal key counts, with every key of one found in two holding an equal value, mean both
        // objects hold the same set of keys.
        if (one.length() == two.length())
        {
            Iterator iterator = one.keys();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                if (!two.has(key))
                {
                    return false;
                }
                try
                {
                    Object value1 = one.get(key);
                    Object value2 = two.get(key);
                    if (value1 == null)
                    {
                        return false;
                    }
                    // Nested objects are compared by recursion. Any other value, arrays included,
                    // falls back to its own equals, so Integer 1 and Long 1 compare unequal.
                    if (value1 instanceof JSONObject)
                    {
                        if (!(value2 instanceof JSONObject) || !jsonEquals((JSONObject) value1, (JSONObject) value2))
                        {
                            return false;
                        }
                    }
                    else if (!value1.equals(value2))
                    {
                        return false;
                    }
                }
                catch (JSONException e)
                {
                    // A key that cannot be read is logged and treated as matching.
                    Logger.logJson(e);
                }
            }
            return true;
        }
        return false;
    }

    public static int jsonHashCode(JSONObject json)
    {
        if (json == null)
        {
            return 0;
        }

        // Each key folds in as 31 times the running hash plus the key's hash and the value's hash,
        // with int overflow wrapping. Example: {"a":1} gives 31*1 + 97 + 1 = 129. The result
        // depends on the order in which keys() yields the keys.
        int hash = 1;
        Iterator iterator = json.keys();
        while (iterator.hasNext())
        {
            String key = (String) iterator.next();
            try
            {
                Object value = json.get(key);
                if (value == null)
                {
                    hash = 31 * hash + key.hashCode();
                }
                else if (value instanceof JSONObject)
                {
                    // Nested objects are hashed by this same method, so their content, not their
                    // identity, feeds the hash.
                    hash = 31 * hash + key.hashCode() + jsonHashCode((JSONObject) value);
                }
                else
                {
                    hash = 31 * hash + key.hashCode() + value.hashCode();
                }
            }
            catch (JSONException e)
            {
                Logger.logJson(e);
            }
        }

        return hash;
    }

    public static JSONObject mergeJson(JSONObject uiOptionsFromServer, JSONObject preferences)
    {
        JSONObject merged;

        // When one side is null, the result is a copy of the other side.
        if (uiOptionsFromServer == null)
        {
            merged = deepCopyObject(preferences);
        }
        else if (preferences == null)
        {
            merged = deepCopyObject(uiOptionsFromServer);
        }
        else
        {
            // Starting from a copy of preferences and then laying the server keys over it means a
            // server value wins for any key both hold. Example: preferences
            // {"a":{"x":1,"y":2},"b":3} with server {"a":{"y":5},"c":4} merge to
            // {"a":{"x":1,"y":5},"b":3,"c":4}.
            merged = deepCopyObject(preferences);
            Iterator iterator = uiOptionsFromServer.keys();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                try
                {
                    JSONObject existingChild = merged.optJSONObject(key);
                    Object child = uiOptionsFromServer.get(key);
                    // Recursion happens only when both sides hold an object. Otherwise the server
                    // value replaces the stored one whole, and it is put as is, without going
                    // through deepCopyValue.
                    if (existingChild != null && child instanceof JSONObject)
                    {
                        merged.put(key, mergeJson((JSONObject) child, existingChild));
                    }
                    else
                    {
                        merged.put(key, child);
                    }
                }
                catch (JSONException e)
                {
                    Logger.logJson(e);
                }
            }
        }

        return merged;
    }

    private static Object deepCopyValue(Object value)
    {
        // Only JSONObject and JSONArray are copied. Strings, numbers, booleans and JSONObject.NULL
        // are returned as the same instance.
        if (value instanceof JSONObject)
        {
            value = deepCopyObject((JSONObject) value);
        }
        else if (value instanceof JSONArray)
        {
            value = deepCopyArray((JSONArray) value);
        }

        return value;
    }

    public static Object toJsonCompatible(Object object)
    {
        // Any Collection, including nested ones, becomes a JSONArray of converted entries. Maps,
        // arrays and all other values are returned unchanged.
        if (object instanceof Collection)
        {
            Collection listObject = (Collection) object;
            JSONArray jsonArray = new JSONArray();

            for (Object entry : listObject)
            {
                jsonArray.put(toJsonCompatible(entry));
            }

            object = jsonArray;
        }

        return object;
    }

    public static JSONObject deepCopyObject(JSONObject source)
    {
        JSONObject result = new JSONObject();
        try
        {
            // A JSONException midway stops the copy, and the keys copied so far are returned.
            Iterator iterator = source.keys();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                result.put(key, deepCopyValue(source.opt(key)));
            }
        }
        catch (JSONException e)
        {
            Logger.logJson(e);
        }

        return result;
    }

    private static JSONArray deepCopyArray(JSONArray source)
    {
        JSONArray result = new JSONArray();

        try
        {
            // As in deepCopyObject, a failure stops the loop and the partial array is returned.
            for (int i = 0; i < source.length(); i++)
            {
                result.put(deepCopyValue(source.get(i)));
            }
        }
        catch (JSONException e)
        {
            Logger.logJson(e);
        }

        return result;
    }

    /**
     * Returns true only when at least one expected key is present and non-null in json and every
     * present key matched. Keys that are missing or JSON null are skipped, so an empty map, or one
     * whose keys are all absent, gives false. Example: expected {"age":30,"name":"x"} against
     * {"age":"30"} skips name, parses "30" to 30 and returns true.
     */
    public static boolean matchesAll(JSONObject json, Map<String, Object> values)
    {
        boolean keysMatch = true;
        boolean isValid = false;

        for (Map.Entry<String, Object> entry : values.entrySet())
        {
            String condition = entry.getKey();

            if (!json.isNull(condition))
            {
                isValid = true;

                // The type of the expected value picks the comparison. The String branch reads
                // with optString, so a stored number 5 matches the expected string "5".
                if (entry.getValue() instanceof String)
                {
                    keysMatch = ObjectUtil.stringsEqual(entry.getValue().toString(), json.optString(condition));
                }
                else if (entry.getValue() instanceof Boolean)
                {
                    keysMatch = ObjectUtil.booleansEqual((boolean) entry.getValue(), json.optBoolean(condition));
                }
                else if (entry.getValue() instanceof Double)
                {
                    keysMatch = ObjectUtil.doublesEqual((double) entry.getValue(), json.optDouble(condition));
                }
                else if (entry.getValue() instanceof Integer)
                {
                    // The stored value may be a number or a string
                    Object returned = json.opt(condition);
                    // A stored string is parsed, with an empty string read as 0, and a stored
                    // number is truncated toward zero, so 3.9 compares as 3. A non-numeric string
                    // throws NumberFormatException out of this method.
                    int value = 0;
                    // A stored value of any other type, such as a boolean, leaves value at 0, so
                    // an expected 0 matches it.
                    if (returned instanceof String)
                    {
                        String returnedStr = (String) returned;
                        value = returnedStr.isEmpty() ? 0 : Integer.parseInt(returnedStr);
                    }
                    else if (returned instanceof Number)
                    {
                        value = ((Number) returned).intValue();
                    }

                    keysMatch = ObjectUtil.intsEqual((int) entry.getValue(), value);
                }
                else if (entry.getValue() instanceof Long)
                {
                    // The stored value may be a number or a string
                    Object returned = json.opt(condition);
                    // Mirrors the Integer branch with long parsing and truncation, so values
                    // beyond int range still compare exactly.
                    long value = 0;
                    if (returned instanceof String)
                    {
                        String returnedStr = (String) returned;
                        value = returnedStr.isEmpty() ? 0 : Long.parseLong(returnedStr);
                    }
                    else if (returned instanceof Number)
                    {
                        value = ((Number) returned).longValue();
                    }

                    keysMatch = ObjectUtil.longsEqual((long) entry.getValue(), value);
                }
                else
                {
                    keysMatch = ObjectUtil.objectsEqual(entry.getValue(), json.opt(condition));
                }
            }

            // The first mismatch ends the scan. Otherwise keysMatch keeps the result of the last
            // present key.
            if (!keysMatch)
            {
                break;
            }
        }

        return isValid && keysMatch;
    }

    public static String toSortedJsonString(JSONObject json)
    {
        // Null input returns an empty string rather than JSON text.
        if (json == null)
        {
            return "";
        }
        else
        {
            JSONObject sortedJson;
            Object child;
            Iterator<String> iterator = json.keys();
            ArrayList<String> keyList = new ArrayList<>();
            while (iterator.hasNext())
            {
                keyList.add(iterator.next());
            }
            // Keys sort by String.compareTo, which orders by UTF-16 code units, so uppercase
            // letters come before lowercase ones.
            Collections.sort(keyList, new Comparator() {
                @Override
                public final int compare(Object leftObj, Object rightObj)
                {
                    String left = (String)leftObj;
                    String right = (String)rightObj;
                    return left.compareTo(right);
                }
            });
            sortedJson = new JSONObject();
            for (String key : keyList)
            {
                try
                {
                    child = json.get(key);
                    if (child != null && child instanceof JSONObject)
                    {
                        // A nested object is replaced by its own sorted string, so it appears in
                        // the output as a quoted string value rather than as a nested object. For
                        // example, {"b":{"d":1,"c":2}} maps b to the string {"c":2,"d":1}.
                        sortedJson.put(key,toSortedJsonString((JSONObject) child));
                    }
                    else
                    {
                        sortedJson.put(key,child);
                    }
                }
                catch (JSONException e)
                {
                    Logger.logJson(e);
                }
            }
            return sortedJson.toString();
        }
    }
}
