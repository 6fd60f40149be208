/*
 * Sets IZTLibBase's static mInstanceLib before newInstance runs, and sits in IZTLibBase's package
 * in order to reach that field.
 */
package com.quadania.mobileappsdk.common;

/** Tests: picks the channel SDK instance as config.sdk.class would, before IZTLibBase.newInstance keeps it. */
public final class SdkSelect {
    private SdkSelect() {
    }

    public static void use(IZTLibBase lib) {
        IZTLibBase.mInstanceLib = lib;
    }
}
