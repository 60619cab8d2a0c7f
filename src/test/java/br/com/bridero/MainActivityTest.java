package br.com.bridero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LAUNCH_URL = "https://localhost/index.html";

    private ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private WebView webView(MainActivity activity) {
        return activity.findViewById(100);
    }

    @Test
    public void startLoadsLaunchPageServedFromAssetsAndFollowsSystemTheme() {
        WebView view = webView(launch(new Intent()).get());

        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals(LAUNCH_URL, shadowOf(view).getLastLoadedUrl());
        // The web view asks its client for the page as it does for any request.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(LAUNCH_URL));
        WebResourceResponse page = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request);
        assertEquals("text/html", page.getMimeType());
        assertNotNull(page.getData());
    }

    @Test
    public void startInBackgroundMovesTaskBackOnlyWhenAskedAndStillLoadsPage() {
        MainActivity back = launch(new Intent().putExtra("cdvStartInBackground", true)).get();
        MainActivity front = launch(new Intent().putExtra("cdvStartInBackground", false)).get();

        assertTrue(shadowOf(back).isTaskMovedToBack());
        assertEquals(LAUNCH_URL, shadowOf(webView(back)).getLastLoadedUrl());
        assertFalse(shadowOf(front).isTaskMovedToBack());
    }
}
