/*
 * Robolectric tests that start MainActivity and check what it does at launch, when launched in the
 * background, on back presses, when the night mode changes and when asked to exit. Each test
 * builds a fresh activity and inspects it through its WebView, which the helpers look up by view
 * id 100, and through the Cordova PluginManager, read reflectively from the private field appView.
 * Both helpers break if the activity changes that id or field name.
 */
package br.com.bridero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LAUNCH_URL = "https://localhost/index.html";
    private static final String BACK = "{\"action\":\"backbutton\"}";

    /**
     * setup() drives the activity through create, start and resume, so the page load and any move
     * to the background have already happened when this returns.
     */
    private ActivityController<MainActivity> launch(boolean background) {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("cdvStartInBackground", background)).setup();
    }

    private WebView webView(MainActivity activity) {
        return activity.findViewById(100);
    }

    private PluginManager plugins(MainActivity activity) {
        return ReflectionHelpers.<CordovaWebView>getField(activity, "appView").getPluginManager();
    }

    @Test
    public void startFollowsSystemThemeAndLoadsLaunchPageFromAssets() {
        WebView view = webView(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The proxy answers every WebResourceRequest method with the launch Uri, so it acts as a
        // request whose URL is the launch page.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(LAUNCH_URL));

        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals(LAUNCH_URL, shadowOf(view).getLastLoadedUrl());
        // The WebViewClient must serve the launch URL itself as HTML instead of letting the
        // WebView fetch it.
        assertEquals("text/html", shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request).getMimeType());
    }

    @Test
    public void startInBackgroundMovesTaskBackOnlyWhenAskedAndStillLoadsPage() {
        MainActivity back = launch(true).get();

        assertTrue(shadowOf(back).isTaskMovedToBack());
        assertEquals(LAUNCH_URL, shadowOf(webView(back)).getLastLoadedUrl());
        // The same extra set to false must leave the task in front.
        assertFalse(shadowOf(launch(false).get()).isTaskMovedToBack());
    }

    @Test
    public void backByBothRoutesReachesPageAndKeepsAppOpen() throws Exception {
        MainActivity activity = launch(false).get();
        StringBuilder sent = new StringBuilder();
        // Subscribing to CoreAndroid's messageChannel captures the events the page would get;
        // overriding sendPluginResult keeps results away from the null web view passed here.
        plugins(activity).getPlugin("CoreAndroid").execute("messageChannel", new JSONArray(), new CallbackContext("", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                sent.append(result.getMessage());
            }
        });

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back handling is posted to the main looper, so it must be drained before the captured
        // messages are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(BACK, sent.toString());
        assertEquals("window.__brideroBack&&window.__brideroBack();", shadowOf(webView(activity)).getLastEvaluatedJavascript());

        // The deprecated onBackPressed path must send the same event a second time and must not
        // finish the activity.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(BACK + BACK, sent.toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void themeSwitchWhileOpenKeepsActivityAndFollowsNewMode() {
        RuntimeEnvironment.setQualifiers("+notnight");
        ActivityController<MainActivity> controller = launch(false);
        MainActivity activity = controller.get();
        RuntimeEnvironment.setQualifiers("+night");

        // configurationChange hands back the same instance only when the activity handles the
        // uiMode change itself rather than being recreated.
        assertSame(activity, controller.configurationChange().get());
        assertTrue(activity.getResources().getConfiguration().isNightModeActive());
    }

    @Test
    public void exitFromPageClosesAppAndOtherIdsDoNot() {
        MainActivity activity = launch(false).get();
        // None of these ids may close the app, including the upper-case "EXIT".
        for (String id : new String[] {null, "EXIT", "spinner"}) {
            activity.onMessage(id, null);
        }
        assertFalse(activity.isFinishing());
        // The call uses an empty callback id and an empty JSON argument list.
        plugins(activity).exec("CoreAndroid", "exitApp", "", "[]");
        assertTrue(activity.isFinishing());
    }
}
