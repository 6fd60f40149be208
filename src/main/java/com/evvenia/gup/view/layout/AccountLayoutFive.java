/*
 * Resolves the layout by its resource name through ResourceUtil, so the id is found at run time,
 * not at compile time.
 */
package com.evvenia.gup.view.layout;

import android.content.Context;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Index with two login buttons and three icons (also the fallback).
 */
public class AccountLayoutFive implements IAccountLayoutId {

    @Override
    public int providerLayoutId(Context context) {
        return ResourceUtil.getLayoutId(context, "evvenia_gup_layout_index_five");
    }
}
