/*
 * Creates the platform objects named in the XML config by reflection and gives static access to
 * them and to their attributes. startPlatformHandlThread lazily creates a single
 * MPlatformHandlImpl; every public accessor calls it first, then delegates to that instance.
 * getAfterSortList matches a fixed list of class names against the keys of
 * MPlatformHandlImpl.platformAttributes, instantiates each match and sorts the result by sort id,
 * then platform id.
 */
package com.evvenia.gup.sharesdk.controller;

import android.support.annotation.NonNull;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class MPlatformReflect {
    private static final String TAG = "GiantSDKSocialBase";
    private static final String CLASSTAG = "MPlatformReflect";
    /**
     * Assigned before startThread, so the worker's own lookups find it. It is assigned even when the
     * XML failed to load.
     */
    private static MPlatformHandlImpl mPlatformHandlThread = null;

    //get reflect list
    private static ArrayList<MPlatform> getMPlatformList(){

        // Before sorting, the order follows this class array, not the XML.
        GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":getMPlatformList()");

        String platformClsList[] = {
                "com.evvenia.gup.sharesdk.wx.MPlatformWX",
                "com.evvenia.gup.sharesdk.wx.MPlatformWXMoments",
                "com.evvenia.gup.sharesdk.qq.MPlatformQQ",
                "com.evvenia.gup.sharesdk.qq.MPlatformQzone",
                "com.evvenia.gup.sharesdk.gp.MPlatformGP",
                "com.evvenia.gup.sharesdk.fb.MPlatformFB",
                "com.evvenia.gup.sharesdk.wb.MPlatformWB",
                "com.evvenia.gup.sharesdk.line.MPlatformLINE",
                "com.evvenia.gup.sharesdk.ins.MPlatformINS",
                "com.evvenia.gup.sharesdk.gamm.MPlatformGamm",
                "com.evvenia.gup.sharesdk.tt.MPlatformTT",
                "com.evvenia.gup.sharesdk.wework.MPlatformWW",
                "com.evvenia.gup.sharesdk.douyin.MPlatformDY",
                "com.evvenia.gup.sharesdk.taptap.MPlatformTapTap"};

        ArrayList<MPlatform> list = new ArrayList<>();

        try {
            for (String s : platformClsList) {
                Iterator iter = MPlatformHandlImpl.platformAttributes.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    // Suffix match on the full class name: key MPlatformQzone matches only the
                    // qq.MPlatformQzone entry. A class is added once for each key that matches it.
                    if (s.endsWith((String) entry.getKey())) {
                        try {
                            GiantSDKLog.getInstance().d(TAG,CLASSTAG + ":getMPlatformList -- key" + entry.getKey());

                            // A class that fails to load or instantiate is logged and left out,
                            // and the loop goes on with the rest.
                            list.add(((MPlatform) ReflectUtils.reflect(s).newInstance().get()));
                        } catch (Throwable throwable) {
                            GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":getMPlatformList exception" + throwable.getMessage());
                        }
                    }
                }
            }
        }catch (Throwable e){
            GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":getMPlatformList -- exception" + e.getMessage());
        }

        return list;
    }

    public static ArrayList<MPlatform> getAfterSortList(){
        GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":getAfterSortList()");

        // On the first call this creates the handler, whose startThread parses the XML into
        // platformAttributes before getMPlatformList reads it.
        startPlatformHandlThread();

        ArrayList<MPlatform> list = getMPlatformList();

        sortList(list);

        return list;
    }

    //sort list
    public static void sortList(ArrayList<MPlatform> list){
        GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":sortList()");
        if(list == null) {
            GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":sortList -- arrayList null");
            return;
        }

        // Ascending by sort id, ties broken by platform id: sort ids 2 and 1 put the second first,
        // and equal sort ids 3 and 3 with platform ids 5 and 4 put id 4 first.
        Comparator mComparator = new Comparator<MPlatform>(){
            @Override
            public int compare(MPlatform o1, MPlatform o2) {
                if(o1.getSortId() != o2.getSortId()) {
                    return o1.getSortId() - o2.getSortId();
                } else {
                    return o1.getPlatformId()-o2.getPlatformId();
                }
            }
        };

        Collections.sort(list, mComparator);

    }

    //get mPlatform
    public static MPlatform getMPlatform(@NonNull String name){

        // Each accessor starts the handler first so platformAttributes is filled before it is read.
        startPlatformHandlThread();

        return mPlatformHandlThread.getMPlatform(name);
    }

    public static String getPlatformData(@NonNull String name, @NonNull String field){

        startPlatformHandlThread();

        return mPlatformHandlThread.loadLocalHashData(name, field);
    }

    public static MPlatform[] getPlatformList() {

        GiantSDKLog.getInstance().i(TAG,CLASSTAG + ":getPlatformList()");

        startPlatformHandlThread();

        return mPlatformHandlThread.getMPlatformArray();
    }


    /**
     * Synchronized on the class so concurrent first calls create only one handler. The field is
     * never reset, so later calls, even after stopPlatformHandlThread, neither create a new
     * handler nor parse the XML again.
     */
    public static synchronized void startPlatformHandlThread(){

        if (mPlatformHandlThread == null) {
            mPlatformHandlThread = new MPlatformHandlImpl();
            mPlatformHandlThread.startThread();
        }
    }

    public static void stopPlatformHandlThread(){
        // Stops the handler but keeps the reference; without a handler this does nothing.
        if(mPlatformHandlThread != null){
            mPlatformHandlThread.stopThread();
        }
    }

}
