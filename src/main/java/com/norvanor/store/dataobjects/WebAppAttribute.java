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
     * types and names are parallel lists: index i in each comes from the same identifier entry.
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
        // Null input leaves every field unchanged. Identifier entries that are not objects are
        // skipped in both lists at once, which keeps the lists aligned.
        if (jsonObject != null)
        {
            this.url = getOptString(jsonObject, "url", "");
            this.types = new ArrayList();
            this.names = new ArrayList();
            JSONArray localJSONArray = jsonObject.optJSONArray("identifiers");
            if (localJSONArray != null)
            {
                int i = 0;
                while (i < localJSONArray.length())
                {
                    JSONObject localJSONObject = localJSONArray.optJSONObject(i);
                    if (localJSONObject != null)
                    {
                        this.types.add(getOptString(localJSONObject, "type", ""));
                        // A missing type or name is stored as an empty string, so every entry
                        // still adds to both lists.
                        this.names.add(getOptString(localJSONObject, "name", ""));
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
            Type localType = new TypeToken<List<IdentifierFields>>() {}.getType();
            WebAppAttribute localWebAppAttribute = new WebAppAttribute();
            localWebAppAttribute.url = WebDataObject.getJsonString(jsonElement, "url", "");
            localWebAppAttribute.types = new ArrayList();
            localWebAppAttribute.names = new ArrayList();
            // Each identifier adds one entry to both lists, so they stay the same length. A type
            // or name absent from the entry is stored as null on this path.
            List localList = (List)context.deserialize(jsonElement.getAsJsonObject().get("identifiers"), localType);
            Iterator localIterator = (localList != null ? localList : new ArrayList()).iterator();
            while (localIterator.hasNext())
            {
                IdentifierFields localIdentifierFields = (IdentifierFields)localIterator.next();
                localWebAppAttribute.types.add(localIdentifierFields.type);
                localWebAppAttribute.names.add(localIdentifierFields.name);
            }
            return localWebAppAttribute;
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
