/*
 * Supplies wallet settings from remote configuration: simple getters read fixed keys,
 * isWhitelisted tests local user and country values against comma-separated lists from remote
 * config, and getPromo parses a JSON promotion and caches it. The constructor registers four
 * whitelist sources in order and precomputes a payment URL pattern from two remote strings. The
 * sources read the shared model on every whitelist check rather than once.
 */
package com.norvanor.wallet;

import android.content.Context;
import android.text.TextUtils;

import com.garrobex.bbid.Log2;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.location.CountryCodeResolver;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class DanaWalletConfig implements WalletConfigDelegate {
    BbmdsModel settings;
    public RemoteConfig featureFlags;
    public Map<WalletUrlKey, String> urlsByKey = new HashMap();
    private Promo cachedPromo;
    private final Context context;
    private String lastPromoJson;
    /**
     * Consulted in insertion order by isWhitelisted; two sources share each remote key, so each
     * list is compared against two different values.
     */
    private List<ConfigSource> sources = new ArrayList();

    public enum WalletUrlKey {
        PAYMENT,
        UNKNOWN
    }

    /**
     * Pairs a remote config key naming an allowed-values list with the local value to look up in
     * that list.
     */
    interface ConfigSource {
        String key();

        String value();
    }

    private final class CountryAvailabilitySource implements ConfigSource {
        private CountryAvailabilitySource() {
        }

        CountryAvailabilitySource(byte b) {
            this();
        }

        @Override
        public final String value() {
            return CountryCodeResolver.getSimCountry();
        }

        @Override
        public final String key() {
            return "bbm_dana_wallet_country_availability_v2";
        }
    }

    private final class CountrySettingSource implements ConfigSource {
        private CountrySettingSource() {
        }

        CountrySettingSource(byte b) {
            this();
        }

        @Override
        public final String value() {
            // Reads the presence model's country code on every call, so a country change is picked
            // up without rebuilding this object.
            return DanaWalletConfig.this.settings.presenceModel.getCountryCode(false);
        }

        @Override
        public final String key() {
            return "bbm_dana_wallet_country_availability_v2";
        }
    }

    private final class WhitelistPinsSource implements ConfigSource {
        private WhitelistPinsSource() {
        }

        WhitelistPinsSource(byte b) {
            this();
        }

        @Override
        public final String value() {
            return DanaWalletConfig.this.settings.getLocalPin();
        }

        @Override
        public final String key() {
            return "bbm_dana_wallet_whitelist_pins";
        }
    }

    private final class WhitelistSource implements ConfigSource {
        private WhitelistSource() {
        }

        WhitelistSource(byte b) {
            this();
        }

        @Override
        public final String value() {
            return DanaWalletConfig.this.settings.getPersonalMessage();
        }

        @Override
        public final String key() {
            return "bbm_dana_wallet_whitelist_pins";
        }
    }

    public DanaWalletConfig(Context context, BbmdsModel bbmdsModel, RemoteConfig remoteConfig) {
        this.settings = bbmdsModel;
        this.featureFlags = remoteConfig;
        this.context = context;
        this.sources.add(new WhitelistSource());
        this.sources.add(new WhitelistPinsSource());
        this.sources.add(new CountryAvailabilitySource());
        this.sources.add(new CountrySettingSource());
        // Builds an anchored pattern from base URL plus cashier suffix followed by end of string,
        // a path or a query; with base B and suffix S it accepts BS, BS/x and BS?y but not BSx.
        this.urlsByKey.put(WalletUrlKey.PAYMENT, "^" + remoteConfig.getString("bbm_dana_wallet_url") + remoteConfig.getString("bbm_dana_wallet_cashier_suffix") + "($|/.*|\\?.*)");
    }

    // True when any source's value appears in the comma-separated list configured under its key.
    public final boolean isWhitelisted() {
        for (ConfigSource configSource : this.sources) {
            boolean matches;
            String value = configSource.value();
            String key = configSource.key();
            List<String> stringList = this.featureFlags.getStringList(key, ",");
            // An empty local value or a missing or empty list counts as no match, and the loop
            // moves on to the next source instead of failing.
            if (TextUtils.isEmpty(value) || stringList == null || stringList.isEmpty()) {
                matches = false;
            } else {
                matches = false;
                for (String entry : stringList) {
                    // Comparison ignores case, so a value of ID matches a list entry id.
                    if (value.equalsIgnoreCase(entry)) {
                        matches = true;
                        break;
                    }
                }
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String getAppVersion() {
        // Each getter reads its key from remote config on every call; nothing here caches these
        // values.
        return this.featureFlags.getString("global_fqdn_token_service_url_prefix");
    }

    @Override
    public final String getDeviceId() {
        return this.featureFlags.getString("bbm_dana_service_id");
    }

    @Override
    public final String getBaseUrl() {
        return this.featureFlags.getString("bbm_dana_wallet_url");
    }

    @Override
    public final boolean isSandbox() {
        return this.featureFlags.getBoolean("enable_dana_phone_number_verification");
    }

    @Override
    public final String getPartnerId() {
        return this.featureFlags.getString("bbm_dana_url_prefix");
    }

    @Override
    public final String getMerchantId() {
        return this.featureFlags.getString("bbm_dana_service_scopes");
    }

    @Override
    public final Promo getPromo() {
        String promoJson = this.featureFlags.getString("dana_registration_promo");
        if (TextUtils.isEmpty(promoJson)) {
            return null;
        }
        // The parsed promo is reused only while the raw JSON is unchanged and the previous parse
        // succeeded.
        if (this.cachedPromo != null && promoJson.equals(this.lastPromoJson)) {
            return this.cachedPromo;
        }
        // Stored before parsing, so malformed JSON leaves cachedPromo null and is parsed, and
        // fails, again on each call.
        this.lastPromoJson = promoJson;
        try {
            JSONObject json = new JSONObject(promoJson);
            JSONObject messages = json.getJSONObject("message");
            String languageCode = UiUtils.getLanguageCode(Locale.getDefault());
            // Falls back to English when the device language has no message; if en is also absent,
            // getString throws and the catch returns null.
            if (!messages.has(languageCode)) {
                languageCode = "en";
            }
            // The amount text goes through Double.parseDouble, so text such as 10000 gives 10000.0
            // and non-numeric text throws into the catch below.
            this.cachedPromo = new Promo(messages.getString(languageCode), json.getString("currency"), Double.parseDouble(json.getString("amount")), json.getString("code"));
            return this.cachedPromo;
        } catch (Exception e) {
            Log2.error(e, "could not get promo", new Object[0]);
            this.cachedPromo = null;
            return null;
        }
    }
}
