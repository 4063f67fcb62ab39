/*
 * Verification client activity that names VoiceCommandService as the service class the library
 * uses.
 */
package com.norvanor.contacts;

public final class VoiceCommandActivity extends com.google.android.search.verification.client.SearchActionVerificationClientActivity {
    @Override
    public final Class<? extends com.google.android.search.verification.client.SearchActionVerificationClientService> getServiceClass() {
        return VoiceCommandService.class;
    }
}
