/*
 * Loads per-platform share settings from the mars_share_sdk.xml asset into the static
 * platformAttributes map, and keeps the platform objects built from them. startThread parses the
 * XML before the worker starts. onStart then asks MPlatformReflect for freshly created, sorted
 * platforms and swaps them into mPlatformList. getMPlatformArray and getMPlatform rebuild a sorted
 * array from that list on every call, configuring each platform first. loadLocalHashData answers
 * single attribute lookups from the parsed map, which is static and shared with MPlatformReflect
 * and, through it, with MPlatformValue.
 */
package com.evvenia.gup.sharesdk.controller;

import android.content.Context;
import android.os.Message;

import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.tools.IHandlerThread;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.StringUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MPlatformHandlImpl extends IHandlerThread {
    private static final String TAG = MPlatformHandlImpl.class.getSimpleName();
    private static final String CLASSTAG = "MPlatformHandlImpl";
    private static final String LOGTAG = "GiantSDKSocialBase";

    /**
     * Maps each XML tag name to that tag's trimmed attributes; a later tag with the same name
     * replaces the earlier one. It is static, so every instance and MPlatformReflect see one map,
     * and each constructor call replaces it with an empty one.
     */
    public static HashMap<String, HashMap<String, String>> platformAttributes;

    /**
     * Platform objects created from the keys of platformAttributes; filterPlatform replaces them
     * while holding this list's lock.
     */
    private ArrayList<MPlatform> mPlatformList;

    public MPlatformHandlImpl() {
        super();
        platformAttributes = new HashMap<String, HashMap<String, String>>();
        mPlatformList = new ArrayList<MPlatform>();
    }

    @Override
    public void startThread() {
        // The XML is parsed before the thread starts, so onStart can rely on platformAttributes. A
        // missing or unparsable asset stops the thread instead.
        if (getXmlData()) {
            super.startThread();
        } else {
            super.stopThread();
        }
    }

    @Override
    public void onStart(Message msg) {
        super.onStart(msg);

        filterPlatform();
    }

    @Override
    protected void onStop(Message msg) {
        super.onStop(msg);

    }

    @Override
    protected void onMessage(Message msg) {
        GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":onMessage() " + msg.what);
        // Only code 2 is acted on; any other code is just logged.
        switch(msg.what) {
            // exit request: stop the handler looper
            case 2:
                handler.getLooper(). quit();
                break;
        }
    }

    /**
     * When MPlatformReflect returns a non-empty list it replaces the current platforms; otherwise
     * the previous list is kept, so an empty result never wipes platforms already loaded. The last
     * call is kept for its side effect of calling configPlatformValue on each platform, and its
     * array is discarded.
     */
    private void filterPlatform() {
        synchronized (mPlatformList) {
            GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":filterPlatform()");
            ArrayList<MPlatform> sortList  =  MPlatformReflect.getAfterSortList();

            if(sortList != null  && sortList.size()>0){
                GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":filterPlatform -- get new data ,delete old data");
                mPlatformList.clear();
                mPlatformList.addAll(sortList);
            }

            getMPlatformArray();
        } // end of synchronized
    }


    // parse xml
    private synchronized boolean getXmlData() {
        // True only when the asset was read through to END_DOCUMENT; false on a missing asset or
        // any parse or read error.
        boolean ret = false;
        Context mContext = null;

        GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":getXmlData()");

        // The share SDK's context is preferred, and the library base context is the fallback when
        // it is not set.
        mContext = MShareSDK.getInstance().getContext();
        if (mContext == null) {
            GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":getXmlData -- context null");
            mContext = IZTLibBase.getInstance().getContext();
        }

        // Cleared first so entries from an earlier parse do not linger; after an error midway, the
        // entries stored so far stay in the map.
        platformAttributes.clear();

        InputStream inputStream = null;
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory
                    .newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = parserFactory
                    .newPullParser();
            try {
                // Opening failures return false at once, with the stream still null, so nothing
                // needs closing.
                inputStream = mContext.getAssets().open(
                        "mars_share_sdk.xml");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return false;
            }
            xmlPullParser.setInput(inputStream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                HashMap<String, String> attributes = null;
                // Every start tag yields a map of its attributes: for example <MPlatformWX MId=" 3
                // "/> stores MPlatformWX -> {MId=3}.
                if (eventType == XmlPullParser.START_TAG) {
                    String strName = xmlPullParser.getName();
                    attributes = new HashMap<String, String>(16);
                    int attributeCount = xmlPullParser.getAttributeCount();
                    for (int i = 0; i < attributeCount; i++){
                        String keyName = xmlPullParser.getAttributeName(i);
                        String keyValue = xmlPullParser.getAttributeValue(i).trim();
                        attributes.put(keyName, keyValue);
                    }

                    // Nested tags are stored too; only an empty name and MarsPlatform are skipped.
                    if (!StringUtils.isEmpty(strName)
                            && !strName.equals("MarsPlatform")) {
                        platformAttributes.put(strName, attributes);
                    }
                }
                eventType = xmlPullParser.next();
            }
            inputStream.close();
            ret = true;
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":getXmlData exception " + e.getMessage());
            ret = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return ret;
    }

    /**
     * Null when the tag name or the attribute key is absent.
     */
    public synchronized String loadLocalHashData(String name, String key) {
        String ret = null;

        HashMap<String, String> info = platformAttributes.get(name);
        if (info == null) {
            GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":loadLocalHashData() -- name = " + name + " no config");
        } else {
            ret = info.get(key);
        }

        return ret;
    }

    // find mPlatform[]
    public MPlatform getMPlatform(String platName) {
        // Returns the first platform whose name equals platName, or null for a null name, no
        // platforms or no match. Each call rebuilds the array, configuring every platform again.
        GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":getMPlatform()");
        if (platName == null) {
            return null;
        }

        MPlatform mMPlatform = null;
        MPlatform[] platforms = getMPlatformArray();

        if (platforms != null) {
            for (MPlatform mPlatform : platforms) {
                GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":getMPlatform -- platName = " + platName
                        + ", getName = "
                        + mPlatform.getPlatformName());
                if (platName.equals(mPlatform.getPlatformName())) {
                    mMPlatform = mPlatform;
                    GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":getMPlatform -- release platforms");
                    return mMPlatform;
                }
            }
        } else {
            GiantSDKLog.getInstance().i(LOGTAG,CLASSTAG + ":getMPlatform -- MPlatform[] null");
            mMPlatform = null;
        }

        return mMPlatform;
    }

    /**
     * Skips null entries, calls configPlatformValue on each other platform, then sorts by sort id
     * and platform id. Returns null, not an empty array, when no platforms remain.
     */
    public MPlatform[] getMPlatformArray() {
        MPlatform[] platforms = null;
        ArrayList<MPlatform> arrayList = new ArrayList<MPlatform>();

        for (MPlatform platform : mPlatformList) {
            GiantSDKLog.getInstance().d(LOGTAG,CLASSTAG + ":getMPlatformArray -- size " + mPlatformList.size());

            if (platform != null) {
                platform.configPlatformValue();

                GiantSDKLog.getInstance().d(LOGTAG,CLASSTAG + ":getMPlatformArray -- id " +
                        platform.getmPlatformValue().getmId());

                arrayList.add(platform);
            }
        }

        MPlatformReflect.sortList(arrayList);

        // list to array
        if (arrayList.size() > 0) {
            platforms = new MPlatform[arrayList.size()];
            for (int i = 0; i < platforms.length; i++) {
                platforms[i] = arrayList.get(i);
            }
        }

        return platforms;
    }
}
