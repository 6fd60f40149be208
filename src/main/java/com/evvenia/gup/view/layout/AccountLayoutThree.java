/*
 * Fetches the id of the layout with this resource name through ResourceUtil at run time, not from
 * a compiled constant.
 */
package com.evvenia.gup.view.layout;

import android.content.Context;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Index with two login buttons and one icon.
 */
public class AccountLayoutThree implements IAccountLayoutId {

    @Override
    public int providerLayoutId(Context context) {
        return ResourceUtil.getLayoutId(context, "evvenia_gup_layout_index_three");
    }
}
