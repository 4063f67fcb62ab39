/*
 * Reads a URL and an array of identifier objects into two parallel lists, types and names, where
 * index i of each comes from the same identifier. populate handles org.json input, and
 * WebAppAttributeDeserializer handles Gson input through the IdentifierFields holder.
 */
package com.norvanor.store.dataobjects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonAdapter(WebAppAttribute.WebAppAttributeDeserializer.class)
public final class WebAppAttribute extends WebDataObject
{
    public String url;
    /**
     * After either parse path, types and names have equal length and are meant to be read
     * pairwise.
     */
    public ArrayList<String> types;
    public ArrayList<String> names;

    @Override
    public final WebDataObject parseJson(JSONObject jsonObject)
    {
        return populate(jsonObject);
    }

    public final WebAppAttribute populate(JSONObject jsonObject)
    {
        // Null input leaves every field as it was, including null lists.
        if (jsonObject != null)
        {
            this.url = getOptString(jsonObject, "url", "");
            this.types = new ArrayList();
            this.names = new ArrayList();
            JSONArray identifiers = jsonObject.optJSONArray("identifiers");
            if (identifiers != null)
            {
                int i = 0;
                while (i < identifiers.length())
                {
                    JSONObject identifier = identifiers.optJSONObject(i);
                    // Array entries that are not objects are skipped in both lists together. For
                    // example, [{"type":"t"}, 5] gives types ["t"] and names [""].
                    if (identifier != null)
                    {
                        this.types.add(getOptString(identifier, "type", ""));
                        this.names.add(getOptString(identifier, "name", ""));
                    }
                    i += 1;
                }
            }
        }
        return this;
    }

    public static class WebAppAttributeDeserializer
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            Type identifiersType = new TypeToken<List<IdentifierFields>>() {}.getType();
            WebAppAttribute attribute = new WebAppAttribute();
            attribute.url = WebDataObject.getJsonString(jsonElement, "url", "");
            attribute.types = new ArrayList();
            attribute.names = new ArrayList();
            // An absent "identifiers" key gives null here, and an empty list is iterated instead.
            List identifiers = (List)context.deserialize(jsonElement.getAsJsonObject().get("identifiers"), identifiersType);
            Iterator iterator = (identifiers != null ? identifiers : new ArrayList()).iterator();
            while (iterator.hasNext())
            {
                IdentifierFields identifier = (IdentifierFields)iterator.next();
                // Unlike populate, a missing type or name adds null rather than "".
                attribute.types.add(identifier.type);
                attribute.names.add(identifier.name);
            }
            return attribute;
        }

        public static final class IdentifierFields
        {
            @SerializedName("type")
            String type;
            @SerializedName("name")
            String name;
        }
    }
}
