/*
 * Reads a chosen set of remote config keys from the RemoteConfig store it is given and returns
 * them as a string map.
 */
package com.norvanor.coreconfig;

import com.norvanor.chat.BbmdsModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Obtains BBM feature values found in [@link RemoteConfig]
 */
public final class RemoteConfigReader {
    final BbmdsModel model;
    final Executor executor;
    final BbmCoreConfigFileWriter fileWriter;
    final RemoteConfig configStore;

    public RemoteConfigReader(final BbmdsModel dataModel,
                              final RemoteConfig config,
                              final Executor executor,
                              final BbmCoreConfigFileWriter configFileWriter) {
        model = dataModel;
        configStore = config;
        this.executor = executor;
        fileWriter = configFileWriter;
    }

    /**
     * Returns a map of key-value BBMCore related remote configs
     */
    final Map<String, String> getConfigValues(Set<String> coreConfigList) {
        // Every requested key appears in the result with whatever getString returns for it; an
        // empty set yields an empty map, and keys can't repeat since the input is a Set.
        final Map<String, String> configValues = new HashMap<>();

        for (final String configValue : coreConfigList) {
            configValues.put(configValue, configStore.getString(configValue));
        }

        return configValues;
    }
}
