/*
 * Runs the app headless and prints a transcript: it sets up MainActivity and sends each method
 * named in the comma-separated calls property through the Dart executor. Whenever a call starts
 * the crop screen, it opens that screen, presses the views named in press and feeds the result
 * back to MainActivity. It ends by printing every call that reached the Dart side.
 */
package com.zenbevia.ai.wnxz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

/**
 * The start, not a test: runs the app under Robolectric, the Android host, with the engine's
 * stand-in playing the Dart side. Run only by the README's command (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        // Written before MainActivity is set up, so an -DandroidId value is in place before any
        // call can read it.
        String androidId = System.getProperty("androidId");
        if (androidId != null) {
            Settings.System.putString(MyApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DartExecutor dart = main.getFlutterEngine().getDartExecutor();
        for (String method : list("calls")) {
            Object reply;
            if (method.equals("goAndroidSmartCropper")) {
                // Boolean.getBoolean is true only when the correctHorizontal property equals true,
                // ignoring case.
                reply = MainActivityTest.goCropper(dart, Boolean.getBoolean("correctHorizontal"),
                        list("images").toArray(new String[0]));
            } else {
                reply = dart.send(MainActivityTest.CHANNEL, method, null);
            }
            System.out.println(method + " -> " + reply);
            // Null when this call started no activity for result.
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            if (started != null) {
                crop(main, started.intent);
            }
        }
        for (MethodCall call : dart.getReceivedCalls()) {
            System.out.println("Dart side got " + call.method + ": " + call.arguments);
        }
    }

    // Opens the crop screen as Android would, presses the -Dpress views and hands its result back.
    private static void crop(MainActivity main, Intent intent) {
        CustomCropActivity crop = Robolectric.buildActivity(CustomCropActivity.class, intent).setup().get();
        System.out.println("crop screen page " + ((TextView) crop.findViewById(R.id.image_num_text)).getText());
        for (String name : list("press")) {
            int toasts = ShadowToast.shownToastCount();
            // Each press name is a view id's resource name, looked up at run time.
            crop.findViewById(crop.getResources().getIdentifier(name, "id", crop.getPackageName())).performClick();
            System.out.println("pressed " + name);
            // Comparing counts prints a toast only when this press showed a new one, not one left
            // from before.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (crop.isFinishing()) {
                ShadowActivity shadow = shadowOf(crop);
                System.out.println("crop screen finished with result " + shadow.getResultCode());
                // receiveResult hands the crop result to MainActivity, which for RESULT_OK sends
                // smartCropperResult to the Dart side, printed at the end.
                shadowOf(main).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
                return;
            }
        }
    }

    private static List<String> list(String property) {
        String value = System.getProperty(property, "");
        // An empty property gives an empty list, since splitting an empty string would yield one
        // empty name.
        return value.isEmpty() ? Arrays.<String>asList() : Arrays.asList(value.split(","));
    }
}
