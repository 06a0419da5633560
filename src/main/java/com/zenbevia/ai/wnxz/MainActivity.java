/*
 * Hosts the Flutter UI and answers Dart calls on one method channel with app and device details,
 * and it starts the crop screen on request. The crop result arrives later through onActivityResult
 * and is pushed back to Dart as a separate call on the same channel.
 */
package com.zenbevia.ai.wnxz;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.Map;

import utils.AppUtils;

public class MainActivity extends FlutterActivity {

    private MethodChannel channel;


    /**
     * Uses the application context, so the result does not depend on this activity.
     */
    public static String getUserAgent() {
        return WebSettings.getDefaultUserAgent(MyApp.getAppContext());
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        channel = new MethodChannel(flutterEngine.getDartExecutor(), "com.flutter.ai.wnxz/phone.userInfo");
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                String reply = null;
                // Each branch sets the reply. An unknown method name leaves it null and still
                // reports success with null.
                if (call.method.equals("getChannel")) {
                    reply = AppUtils.getMetaData(MyApp.getAppContext(), "CHANNEL");
                } else if (call.method.equals("getIdfaOrAnId")) {
                    reply = Settings.System.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else if (call.method.equals("getUa")) {
                    reply = getUserAgent();
                }
                else if (call.method.equals("goAndroidSmartCropper")) {
                    Map<String, Object> param = (Map<String, Object>)call.arguments;
                    // Replies "" at once, before cropping ends; the saved paths are sent later
                    // from onActivityResult.
                    Intent cropIntent = CustomCropActivity.createIntent(MainActivity.this, param);
                    // Request code 123 must match the check in onActivityResult.
                    startActivityForResult(cropIntent, 123);
                    reply = "";
                }
                result.success(reply);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed crops send nothing back to Dart.
        if(requestCode==123 && resultCode ==RESULT_OK){
            String[] saveFilePaths = data.getStringArrayExtra("saveFilePaths");
            // Paths are joined with commas in page order; for example, two files a and b give
            // "a,b".
            String result = TextUtils.join(",", saveFilePaths);
            Log.d("saveFilePaths", result);
            channel.invokeMethod("smartCropperResult", result);
        }
    }
}
