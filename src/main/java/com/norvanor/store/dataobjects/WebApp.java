/*
 * Holds a store web app's icon, invocation, auth, alternate and deep-link URLs plus sub-SKUs, on
 * top of PromptState base fields. It is filled either from an org.json object through populate,
 * which both parseJson and parseFields reach, or from a Gson tree through WebAppDeserializer,
 * which reads the same keys. Both paths let a top-level invocationUrl take priority over the
 * nested invocation object's url. Static helpers rewrite the state and redirect_uri query
 * parameters of a URL and build a state cookie, and instance checks compare a host with the
 * invocation URL or the alternate URLs. The uuid is created lazily by getUuid and then counts in
 * equals and hashCode.
 */
package com.norvanor.store.dataobjects;

import android.net.Uri;
import android.text.TextUtils;

import com.norvanor.coreconfig.RemoteConfig;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Gson uses WebAppDeserializer whenever it reads a WebApp, including list elements reached through
 * context.deserialize elsewhere.
 */
@JsonAdapter(WebApp.WebAppDeserializer.class)
public class WebApp extends PromptState
{
    public String iconUrl;
    public String invocationUrl;
    public String authUrl;
    /**
     * This is the host list isTrustedHost searches; on the org.json path it is set only when an
     * invocation object exists.
     */
    public List<String> altUrls;
    public List<String> deepLinkUrls;
    private final String stateKey;
    private final String redirectUriKey;
    /**
     * Neither parse path sets this, so two freshly parsed apps with identical JSON stay equal
     * until one of them calls getUuid.
     */
    private String uuid;
    private List<WebSubSkus> subSkus;

    public WebApp()
    {
        this.stateKey = "state";
        this.redirectUriKey = "redirect_uri";
        this.uuid = null;
    }

    @Override
    public final WebDataObject parseJson(JSONObject jsonObject)
    {
        return populate(jsonObject);
    }

    @Override
    public final StoreItem parseFields(JSONObject jsonObject)
    {
        return populate(jsonObject);
    }

    public final WebApp populate(JSONObject jsonObject)
    {
        super.parseFields(jsonObject);
        this.iconUrl = getOptString(jsonObject, "iconUrl", "");
        this.invocationUrl = getOptString(jsonObject, "invocationUrl", "");
        if (jsonObject != null)
        {
            JSONObject invocation = jsonObject.optJSONObject("invocation");
            if (this.invocationUrl.isEmpty()) {
                this.invocationUrl = getOptString(invocation, "url", "");
            }
            this.authUrl = getOptString(invocation, "authUrl", "");
            if (invocation != null)
            {
                this.altUrls = getStringList("altUrls", invocation);
                this.deepLinkUrls = getStringList("deepLinkUrls", invocation);
            }
        }
        this.subSkus = getObjectList(WebSubSkus.class, "subSkus", jsonObject);
        return this;
    }

    // Rebuilds the URL with the given state and, when given, a replacement redirect URI.
    public static String buildStateRedirectUrl(String url, String redirectUri, String state)
    {
        if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(state)))
        {
            Uri uri = Uri.parse(url);
            // url now holds the existing redirect_uri, which is kept when no replacement
            // is given.
            url = uri.getQueryParameter("redirect_uri");
            Set names = uri.getQueryParameterNames();
            // The query is cleared and rebuilt one name at a time, so a repeated parameter comes
            // out once, with the first value getQueryParameter returns.
            Uri.Builder builder = uri.buildUpon().clearQuery();
            Iterator iterator = names.iterator();
            while (iterator.hasNext())
            {
                String name = (String)iterator.next();
                if ("state".equals(name)) {
                    builder.appendQueryParameter(name, state);
                } else if ("redirect_uri".equals(name)) {
                    builder.appendQueryParameter(name, TextUtils.isEmpty(redirectUri) ? url : redirectUri);
                } else {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
            return builder.build().toString();
        }
        return null;
    }

    public final String getUuid()
    {
        // Generated once and cached, so later calls, equals and hashCode all see the same value.
        if (this.uuid == null) {
            this.uuid = UUID.randomUUID().toString();
        }
        return this.uuid;
    }

    public final boolean isTrustedHost(String host)
    {
        if ((!TextUtils.isEmpty(host)) && (this.altUrls != null) && (!this.altUrls.isEmpty())) {
            for (String altUrl : this.altUrls) {
                try
                {
                    if (host.equalsIgnoreCase(new URL(altUrl).getHost())) {
                        return true;
                    }
                }
                catch (MalformedURLException e) {}
            }
        }
        return false;
    }

    public final boolean isAuthHost(String host)
    {
        if (!TextUtils.isEmpty(host)) {
            try
            {
                // Only the host of invocationUrl is compared; scheme, port and path are ignored. A
                // malformed invocationUrl gives false.
                return host.equalsIgnoreCase(new URL(this.invocationUrl).getHost());
            }
            catch (MalformedURLException e) {}
        }
        return false;
    }

    // Cookie carrying the state value, scoped to the host of the given URL.
    public static String buildStateCookie(String state, String url)
    {
        if ((!TextUtils.isEmpty(state)) && (!TextUtils.isEmpty(url))) {
            try
            {
                URL parsedUrl = new URL(url);
                state = String.format("bbmstate=%s; Domain=%s; Path=/; Secure", new Object[] { state, parsedUrl.getHost() });
                return state;
            }
            catch (MalformedURLException e) {}
        }
        return null;
    }

    public final String getInvocationBaseUrl()
    {
        return Uri.parse(this.invocationUrl).buildUpon().clearQuery().build().toString();
    }

    public final boolean isAdvancedWeb()
    {
        return ProductType.fromString(this.type) == ProductType.ADVANCED_WEB;
    }

    public final boolean isFastOauthEnabled()
    {
        // Both conditions must hold: the remote flag alone is not enough without a non-empty
        // authUrl.
        return (RemoteConfig.getInstance().getBoolean("enable_fast_oauth")) && (!TextUtils.isEmpty(this.authUrl));
    }

    @Override
    public int hashCode()
    {
        // Each field is folded in with the multiply-by-31 step, using 0 for null. It covers the
        // same fields equals compares, so equal apps get equal hashes.
        int h1 = super.hashCode() * 31;
        int h2 = ((this.iconUrl == null ? 0 : this.iconUrl.hashCode()) + h1) * 31;
        int h3 = ((this.subSkus == null ? 0 : this.subSkus.hashCode()) + h2) * 31;
        int h4 = ((this.invocationUrl == null ? 0 : this.invocationUrl.hashCode()) + h3) * 31;
        int h5 = ((this.authUrl == null ? 0 : this.authUrl.hashCode()) + h4) * 31;
        int h6 = ((this.altUrls == null ? 0 : this.altUrls.hashCode()) + h5) * 31;
        return ((this.deepLinkUrls == null ? 0 : this.deepLinkUrls.hashCode()) + h6) * 31 + (this.uuid != null ? this.uuid.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Comparing with getClass rather than instanceof means a subclass instance never equals a
        // plain WebApp.
        boolean equal = true;
        if (this != obj)
        {
            if (obj == null)
            {
                equal = false;
            }
            else if (getClass() != obj.getClass())
            {
                equal = false;
            }
            else if (!super.equals(obj))
            {
                equal = false;
            }
            else
            {
                WebApp other = (WebApp)obj;
                if (this.iconUrl == null)
                {
                    if (other.iconUrl != null) {
                        return false;
                    }
                }
                else if (!this.iconUrl.equals(other.iconUrl)) {
                    return false;
                }
                if (this.invocationUrl == null)
                {
                    if (other.invocationUrl != null) {
                        return false;
                    }
                }
                else if (!this.invocationUrl.equals(other.invocationUrl)) {
                    return false;
                }
                if (this.authUrl == null)
                {
                    if (other.authUrl != null) {
                        return false;
                    }
                }
                else if (!this.authUrl.equals(other.authUrl)) {
                    return false;
                }
                if (this.subSkus == null)
                {
                    if (other.subSkus != null) {
                        return false;
                    }
                }
                else if (!this.subSkus.equals(other.subSkus)) {
                    return false;
                }
                if (this.altUrls == null)
                {
                    if (other.altUrls != null) {
                        return false;
                    }
                }
                else if (!this.altUrls.equals(other.altUrls)) {
                    return false;
                }
                if (this.deepLinkUrls == null)
                {
                    if (other.deepLinkUrls != null) {
                        return false;
                    }
                }
                else if (!this.deepLinkUrls.equals(other.deepLinkUrls)) {
                    return false;
                }
                if (this.uuid == null)
                {
                    if (other.uuid != null) {
                        equal = false;
                    }
                }
                else if (!this.uuid.equals(other.uuid)) {
                    equal = false;
                }
            }
        }
        return equal;
    }

    @Override
    protected final String getKeyName()
    {
        // This name and the one from getSetName are what PromptState receives for apps;
        // WebStickerPack returns its own pair.
        return "apps_to_splat";
    }

    @Override
    protected final String getSetName()
    {
        return "apps_splat_cleared";
    }

    public static class WebAppDeserializer
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            // Follows the same precedence as populate, but iconUrl defaults to null here rather
            // than "".
            WebApp app = new WebApp();
            Type invocationType = new TypeToken<InvocationFields>() {}.getType();
            Type subSkusType = new TypeToken<List<WebSubSkus>>() {}.getType();
            app.iconUrl = WebDataObject.getJsonString(jsonElement, "iconUrl", null);
            app.invocationUrl = WebDataObject.getJsonString(jsonElement, "invocationUrl", "");
            if (jsonElement != null)
            {
                // Gson gives null for an absent "invocation" key, so an empty InvocationFields is
                // used instead, and every URL falls back to "" and every list to an empty list.
                InvocationFields invocation = (InvocationFields)context.deserialize(jsonElement.getAsJsonObject().get("invocation"), invocationType);
                if (invocation == null) {
                    invocation = new InvocationFields();
                }
                if (app.invocationUrl.isEmpty()) {
                    app.invocationUrl = invocation.invocationUrl == null ? "" : invocation.invocationUrl;
                }
                app.authUrl = invocation.authUrl == null ? "" : invocation.authUrl;
                app.altUrls = invocation.altUrls == null ? new ArrayList<String>() : invocation.altUrls;
                app.deepLinkUrls = invocation.deepLinkUrls == null ? new ArrayList<String>() : invocation.deepLinkUrls;
            }
            // A missing "subSkus" key becomes an empty list, never null.
            app.subSkus = ((List)context.deserialize(jsonElement.getAsJsonObject().get("subSkus"), subSkusType));
            if (app.subSkus == null) {
                app.subSkus = new ArrayList();
            }
            // Base PromptState fields are read last here, whereas populate reads them first.
            app.parseGson(jsonElement);
            return app;
        }

        private final class InvocationFields
        {
            /**
             * Inside the invocation object, Gson accepts the URL under either "url" or
             * "invocationUrl".
             */
            @SerializedName(value = "url", alternate = {"invocationUrl"})
            String invocationUrl;
            @SerializedName("authUrl")
            String authUrl;
            @SerializedName("altUrls")
            List<String> altUrls;
            @SerializedName("deepLinkUrls")
            List<String> deepLinkUrls;
        }
    }
}
