/*
 * Picks one of seven layout providers from an array of string entries and an index flag, and
 * returns the layout id that provider gives for the context. Whether any entry equals "2"
 * (checkIsConfigMobile) and the flag together decide the case; otherwise the array length does.
 * The chosen provider is stored in mIAccountLayoutId and replaced on every call.
 */
package com.evvenia.gup.view.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

public class AccountLayoutService {
    private static final String TAG = "AccountLayoutService";
    public static final int LAYOUT_1 = 1;
    public static final int LAYOUT_2 = 2;
    public static final int LAYOUT_3 = 3;
    public static final int LAYOUT_4 = 4;
    public static final int LAYOUT_5 = 5;
    public static final int LAYOUT_6 = 6;//默认布局
    public static final int LAYOUT_7 = 7;
    private IAccountLayoutId mIAccountLayoutId;

    /**
     * The flag only matters in some cases. With a "2" entry, flag 1 or 2 gives 6 and flag 0 gives
     * 7. Without one, flag 2 gives 6 and more than four entries give 5. Otherwise the entry count
     * is used. Example: {"1","2","3"} with flag 3 keeps 3 and builds AccountLayoutThree.
     */
    public int getLayoutId(Context context, final int indexFlag, @NonNull final String[] strings) {
        int indexLength = strings.length;
        if (checkIsConfigMobile(strings) && indexFlag == 1) {
            indexLength = LAYOUT_6;
        } else if (checkIsConfigMobile(strings) && indexFlag == 0) {
            indexLength = LAYOUT_7;
        } else if (checkIsConfigMobile(strings) && indexFlag == 2) {
            indexLength = LAYOUT_6;
        } else if (!checkIsConfigMobile(strings) && indexFlag == 2) {
            indexLength = LAYOUT_6;
        } else if (!checkIsConfigMobile(strings) && indexLength > 4) {
            indexLength = LAYOUT_5;
        }
        switch (indexLength) {
            case LAYOUT_1:
                mIAccountLayoutId = new AccountLayoutOne();
                break;
            case LAYOUT_2:
                mIAccountLayoutId = new AccountLayoutTwo();
                break;
            case LAYOUT_3:
                mIAccountLayoutId = new AccountLayoutThree();
                break;
            case LAYOUT_4:
                mIAccountLayoutId = new AccountLayoutFourth();
                break;
            case LAYOUT_5:
                mIAccountLayoutId = new AccountLayoutFive();
                break;
            case LAYOUT_6:
                mIAccountLayoutId = new AccountLayoutDefault();
                break;
            case LAYOUT_7:
                mIAccountLayoutId = new AccountLayoutMain();
                break;
            // Reached for an empty array (count 0), or with a "2" entry, a flag outside 0 to 2 and
            // more than seven entries; both build AccountLayoutFive.
            default:
                mIAccountLayoutId = new AccountLayoutFive();
                break;
        }
        Log.i(TAG, "getLayoutId: " + indexLength);
        return mIAccountLayoutId.providerLayoutId(context);
    }

    /**
     * @Description Check whether to configure the mobile phone number
     * @param strings
     * @return true if any entry is "2" (mobile phone number configured), otherwise false
     */
    public static boolean checkIsConfigMobile(@NonNull String[] strings) {
        // The scan stops at the first "2". Entries are compared with equals, so every element must
        // be non-null.
        boolean ret = false;
        for (String str : strings) {
            if (str.equals("2")) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
