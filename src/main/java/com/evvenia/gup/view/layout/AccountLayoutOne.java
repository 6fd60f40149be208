/*
 * Resolves this layout's id by name at run time; renaming the layout file makes the lookup fail.
 */
package com.evvenia.gup.view.layout;

import android.content.Context;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Index with one login button.
 */
public class AccountLayoutOne implements IAccountLayoutId {

    @Override
    public int providerLayoutId(Context context) {
        return ResourceUtil.getLayoutId(context, "evvenia_gup_layout_index_one");
    }
}
