/*
 * Base class for groups of fields: a subclass reads what it needs through the stored context and
 * returns its fields in dataMap from build().
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * A group of base-data fields. Each build() clears dataMap and fills it again.
 */
public abstract class GADCIData {

    protected Context context;
    protected GADCHashMap dataMap;

    public GADCIData(Context context) {
        this.context = context;
        this.dataMap = new GADCHashMap();
    }

    public abstract GADCHashMap build();
}
