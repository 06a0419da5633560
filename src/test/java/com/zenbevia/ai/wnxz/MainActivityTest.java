/*
 * Robolectric tests of the channel that MainActivity answers: each test plays the Dart side
 * through the engine's DartExecutor, sends a call by name and checks the reply, the activity it
 * starts or the calls sent back. goCropper is shared with the crop-screen tests and with Start.
 */
package com.zenbevia.ai.wnxz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Must equal the name MainActivity registers its handler under, or send finds no handler for
     * the channel.
     */
    static final String CHANNEL = "com.flutter.ai.wnxz/phone.userInfo";

    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    // Sends goAndroidSmartCropper as the Dart side does and returns the reply.
    static Object goCropper(DartExecutor dart, boolean correctHorizontal, String... paths) {
        Map<String, Object> arguments = new HashMap<>();
        // filePaths goes as a list of strings and correctHorizontal as a Boolean.
        arguments.put("filePaths", new ArrayList<>(Arrays.asList(paths)));
        arguments.put("correctHorizontal", correctHorizontal);
        return dart.send(CHANNEL, "goAndroidSmartCropper", arguments);
    }

    @Test
    public void appStartsAndGetChannelAnswersTheManifestChannel() {
        assertTrue(MyApp.getAppContext() instanceof MyApp);
        assertEquals("official", dart.send(CHANNEL, "getChannel", null));
    }

    @Test
    public void getIdfaOrAnIdAnswersTheAndroidId() {
        // The id is written before the call, so the reply can only come from the settings value.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "8a1f2c");
        assertEquals("8a1f2c", dart.send(CHANNEL, "getIdfaOrAnId", null));
    }

    @Test
    public void getUaAnswersTheWebViewUserAgent() {
        assertEquals(WebSettings.getDefaultUserAgent(activity), dart.send(CHANNEL, "getUa", null));
    }

    @Test
    public void otherMethodsAnswerNull() {
        // send returns null both when the handler passes null to success and when it never calls
        // success, so either passes this check.
        assertNull(dart.send(CHANNEL, "getPlatformVersion", null));
    }

    @Test
    public void goAndroidSmartCropperStartsTheCropScreen() {
        // The handler replies with an empty string and starts the crop screen for result with
        // request code 123, passing the paths and the flag as extras.
        assertEquals("", goCropper(dart, true, "/a.jpg", "/b.png"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, started.requestCode);
        assertEquals(CustomCropActivity.class.getName(), started.intent.getComponent().getClassName());
        assertArrayEquals(new String[]{"/a.jpg", "/b.png"}, started.intent.getStringArrayExtra("extra_cropped_files"));
        assertTrue(started.intent.getBooleanExtra("correct_horizontal", false));
    }

    @Test
    public void cropResultReachesTheDartSideUnlessCanceled() {
        goCropper(dart, false, "/a.jpg");
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result reaches the Dart side as no call; the received list keeps every call,
        // so the OK result's call is the one at index 0.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(0, dart.getReceivedCalls().size());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("saveFilePaths", new String[]{"/c/1.jpeg", "/c/2.jpeg"}));
        MethodCall call = dart.getReceivedCalls().get(0);
        assertEquals("smartCropperResult", call.method);
        // The saved paths arrive joined by commas with no spaces.
        assertEquals("/c/1.jpeg,/c/2.jpeg", call.arguments);
    }
}
