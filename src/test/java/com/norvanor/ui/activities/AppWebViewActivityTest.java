package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's in-app web page, opened as an app's details open a web link, loads the link it is given. */
@RunWith(RobolectricTestRunner.class)
public class AppWebViewActivityTest {

    @Test
    public void loadsTheGivenLink() {
        // The intent AppDetailsFragment builds for an app whose link opens in the web view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppWebViewActivity.class);
        intent.putExtra("url", "https://store.messenger.example/apps/weather");
        AppWebViewActivity activity = Robolectric.buildActivity(AppWebViewActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://store.messenger.example/apps/weather", shadowOf(page).getLastLoadedUrl());
        assertEquals(true, page.getSettings().getJavaScriptEnabled());
    }
}
