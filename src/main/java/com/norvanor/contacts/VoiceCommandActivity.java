package com.norvanor.contacts;

public final class VoiceCommandActivity extends com.google.android.a.a.b.a_2 {
    /**
     * Only this method is overridden. All other behaviour comes from the superclass.
     */
    @Override
    public final Class<? extends com.google.android.a.a.b.b_2> a() {
        return VoiceCommandService.class;
    }
}
