/*
 * Game activity that starts the SDK in onCreate and forwards every lifecycle, new-intent and
 * activity-result call to YYBSDK after calling the superclass. The result callback is where the
 * game learns of init, login failure, logout and pay failure. It prints each result and starts the
 * login only when init reports code 1, so login never runs before the SDK is set up.
 */
package cc.sylerel.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import cc.raltato.yyb.YYBSDK;
import cc.sylerel.openapi.AkSDK;

/**
 * An example game: it starts the SDK, hands its lifecycle on to YYBSDK and opens the login once
 * init reports code 1. Its callback prints each result code with its data.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AkSDK keeps this activity for reading config assets and for posting HTTP results to the
        // main thread.
        AkSDK.getInstance().init(this, new AkSDK.ResultCallback() {
            @Override
            public void onResult(int code, JSONObject data) {
                System.out.println("result " + code + ": " + data);
                if (code == 1) {
                    YYBSDK.getInstance().login();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        YYBSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YYBSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        YYBSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        YYBSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YYBSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YYBSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YYBSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
