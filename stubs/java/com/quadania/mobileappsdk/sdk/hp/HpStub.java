/*
 * Stand-in for an outside vendor module (the "hp" hooks) that IZTLibBase notifies about init, login
 * and the activity lifecycle. The module is not part of this build and no registry serves it, so
 * every hook here does nothing.
 */
package com.quadania.mobileappsdk.sdk.hp;

import android.app.Activity;

public class HpStub {

    public static void Initialize(Activity activity) {
    }

    public static void OnGiantUserLogin(String accid, String entity, String sign) {
    }

    public static void OnGiantSdkFinishedInit(String frameworkVersion, String gameId, String platform) {
    }

    public static void OnPause() {
    }

    public static void OnStop() {
    }

    public static void OnStart() {
    }

    public static void OnRestart() {
    }

    public static void OnResume() {
    }

    public static void OnDestroy() {
    }
}
