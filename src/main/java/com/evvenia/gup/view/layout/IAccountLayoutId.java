/*
 * Implementations turn a Context into the layout id to inflate, resolving it at run time as
 * AccountLayoutTwo does.
 */
package com.evvenia.gup.view.layout;

import android.content.Context;

/**
 * Supplies the layout of the login index screen for one button configuration.
 */
public interface IAccountLayoutId {

    int providerLayoutId(Context context);
}
