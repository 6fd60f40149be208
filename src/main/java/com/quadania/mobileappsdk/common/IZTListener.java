/*
 * Games implement this single callback to receive every SDK result as an operation code, an error
 * code and a JSON payload.
 */
package com.quadania.mobileappsdk.common;

import android.support.annotation.Keep;

import org.json.JSONObject;

/**
 * The single result channel to the game. Called on the main thread; the what codes are in ZTConsts.
 */
@Keep
public interface IZTListener {
    void onFinished(int what, int errcode, JSONObject json);
}
