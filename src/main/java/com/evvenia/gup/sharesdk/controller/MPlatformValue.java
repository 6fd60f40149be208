/*
 * Holds one platform's settings, read by platform name from the parsed XML attributes through
 * MPlatformReflect.getPlatformData. parseValue stores the name, both app IDs and the two sharing
 * switches as raw strings, and parses MId and MSortId into ints.
 */
package com.evvenia.gup.sharesdk.controller;

import android.text.TextUtils;

public class MPlatformValue {
    /**
     * Stays -1 until a numeric MId is parsed.
     */
    private int mId = -1;
    private int mSortId = -1; //分享平台的排序id

    private String mName;
    private String mAppID_Share = null; //AppID_Share
    private String mAppID = null; //AppID

    private String mVideoSharingSwitch = null; //视频分享开关
    private String mMShotSharingSwitch = null; //截屏分享开关

    //parseValue
    public void parseValue(String mPlatformName) {
        // Each lookup returns null when the platform name or key is absent from the parsed config.
        String s_Id = MPlatformReflect.getPlatformData(mPlatformName,"MId");
        String s_SortId = MPlatformReflect.getPlatformData(mPlatformName,"MSortId");
        String s_AppID_Share = MPlatformReflect.getPlatformData(mPlatformName,"MAppID_Share");
        String s_AppID = MPlatformReflect.getPlatformData(mPlatformName,"MAppID");

        mName = mPlatformName;

        // The screenshot switch is read from key MShotSharingSwitch. A missing key stores null
        // here, replacing any earlier value, unlike the int ids below.
        mVideoSharingSwitch = MPlatformReflect.getPlatformData(mPlatformName,"MVideoSharingSwitch");
        mMShotSharingSwitch = MPlatformReflect.getPlatformData(mPlatformName,"MShotSharingSwitch");
        mAppID_Share = s_AppID_Share;
        mAppID = s_AppID;

        // A non-numeric MId or MSortId throws and is caught. The ids after it keep their old
        // values; the switches and app IDs above are assigned all the same.
        try {
            // TextUtils.isEmpty treats null and "" alike, so a missing MId leaves mId unchanged,
            // while "12" gives 12.
            if(!TextUtils.isEmpty(s_Id)) {
                mId = Integer.parseInt(s_Id);
            }

            if(!TextUtils.isEmpty(s_SortId)) {
                mSortId = Integer.parseInt(s_SortId);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public int getmSortId() { return mSortId; }

    public void setmSortId(int mSortId) {
        this.mSortId = mSortId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public String getmAppID_Share() {
        return mAppID_Share;
    }

    public void setmAppID_Share(String mAppID_Share) {
        this.mAppID_Share = mAppID_Share;
    }

    public String getmAppID() {
        return mAppID;
    }

    public void setmAppID(String mAppID) {
        this.mAppID = mAppID;
    }

    public String getmVideoSharingSwitch() {
        return mVideoSharingSwitch;
    }

    public void setmVideoSharingSwitch(String mVideoSharingSwitch) {
        this.mVideoSharingSwitch = mVideoSharingSwitch;
    }

    public String getmMShotSharingSwitch() {
        return mMShotSharingSwitch;
    }

    public void setmMShotSharingSwitch(String mMShotSharingSwitch) {
        this.mMShotSharingSwitch = mMShotSharingSwitch;
    }
}
