/*
 * Helpers for the WeChat share path. buildThumbData turns an image reference into a size-limited
 * thumbnail byte array. The two check methods apply argument limits so that a message can be
 * rejected before it is sent. WxPPaySdk calls buildThumbData on a worker thread and then
 * checkMsgArgs on the UI thread before sendReq. All methods are static and the class keeps no
 * state beyond constants. Failures are logged through GiantSDKLog under the shared TAG and are
 * answered with an empty array or false.
 */
package com.evvenia.gup.payment.wx;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.File;

public class WXUtils {
    /**
     * Prefix put before every log message so that each entry names this helper; TAG is the shared
     * log channel.
     */
    private static final String CLASSTAG = "WXUtils";
    private static final String TAG = "WxPPaySdk";

    /**
     * Default size limit handed to bmpToByteArray as maxBytes. 30 * 1024 = 30720.
     */
    public static final int THUMB_MAX_SIZE = 30 * 1024;

    /**
     * Used as both the width and the height bound by the one-argument overload.
     */
    private static final int THUMB_RESOLUTION_SIZE = 150;

    /**
     * Default overload: a 30720-byte limit, a 150x150 bound, and the aspect ratio kept because
     * fixSize is false.
     */
    public static byte[] buildThumbData(String img) {
        return buildThumbData(img , THUMB_MAX_SIZE, THUMB_RESOLUTION_SIZE, THUMB_RESOLUTION_SIZE , false);
    }

    /**
     * Returns an empty array, never null, when img is null, when the bitmap cannot be decoded or
     * is recycled, or when the encoder gives null, so callers can assign the result straight to
     * thumbData. With fixSize true the bitmap is stretched to exactly bmpWidthMax x bmpHeightMax.
     */
    public static byte[] buildThumbData(String img , int maxBytes ,int bmpWidthMax , int bmpHeightMax , boolean fixSize) {
        byte[] bs = null;
        if (null == img) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":buildThumbData -- build thumb: null image");
            return new byte[0];
        }
        Bitmap bmp = BitmapUtil.decodeUrl(img);
        Bitmap thum = null;
        if (null != bmp && !bmp.isRecycled()) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":buildThumbData -- build thumb: success");
            if (!fixSize) {
                int bmpW = bmp.getWidth();
                int bmpH = bmp.getHeight();
                // Both sides are divided by the same factor from BitmapUtil.getScale, which keeps
                // the aspect ratio; for example, a factor of 4 turns a 600x400 bitmap into
                // 150x100.
                double scale = BitmapUtil.getScale(bmpWidthMax, bmpHeightMax, bmpW, bmpH);
                bmpWidthMax = (int) (bmpW / scale);
                bmpHeightMax = (int) (bmpH / scale);
            }
            thum = Bitmap.createScaledBitmap(bmp, bmpWidthMax, bmpHeightMax, true);
            // createScaledBitmap may return the source bitmap itself when no resize is needed;
            // recycling it in that case would destroy the thumbnail that is about to be encoded.
            if (thum != bmp) {
                bmp.recycle();
            }
            // maxBytes is passed straight through to the encoder; the default of 30 KiB is below
            // the 65536-byte thumbData limit that checkMsgArgs applies to types other than 36.
            bs = BitmapUtil.bmpToByteArray(thum, maxBytes, true);
            if (null == bs) {
                return new byte[0];
            }
        } else {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":buildThumbData -- build thumb: failed");
            return new byte[0];
        }

        return bs;
    }

    /**
     * Needs a non-null object, and at least one of imageData or imagePath must be non-empty. After
     * that, only the first failing limit in the else-if chain is logged: data above 10485760
     * bytes, a path longer than 10240 characters, or a file larger than 10485760 bytes.
     */
    public static boolean checkImageArgs(WXImageObject wxImageObject) {
        boolean checkArgs = true;
        if ( (wxImageObject.imageData == null || wxImageObject.imageData.length == 0) && (wxImageObject.imagePath == null || wxImageObject.imagePath.length() == 0 ) ) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkImageArgs -- checkArgs fail, all arguments are null");
            return false;
        }
        if (wxImageObject.imageData != null && wxImageObject.imageData.length > 10 * 1024 * 1024) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkImageArgs -- checkArgs fail, content is too large");
            checkArgs = false;
        } else if (wxImageObject.imagePath != null && wxImageObject.imagePath.length() > 10 * 1024) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkImageArgs -- checkArgs fail, path is invalid");
            checkArgs = false;
        } else if (wxImageObject.imagePath != null && getFileSize(wxImageObject.imagePath) > 10 * 1024 * 1024) {
           GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkImageArgs -- checkArgs fail, content is too large");
            checkArgs = false;
        }
        return checkArgs;
    }

    /**
     * Gives 0 for a null, empty or non-existent path, so a missing file passes the file-size check
     * in checkImageArgs.
     */
    private static int getFileSize(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return 0;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return 0;
        }
        return (int) file.length();
    }

    /**
     * Checks run in order and the first failure returns false; a message that passes them all is
     * finally judged by its mediaObject's own checkArgs, which the null check below guards. Type 8
     * needs a non-empty thumbData. Type 36 needs a non-null thumbData of at most 131072 bytes. Any
     * other type allows no thumbData or at most 65536 bytes. A title over 512 characters or a
     * description over 1024 characters fails without a log entry.
     */
    public static boolean checkMsgArgs(WXMediaMessage wxMediaMessage) {
        if (wxMediaMessage.getType() == 8 && (wxMediaMessage.thumbData == null || wxMediaMessage.thumbData.length == 0)) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, thumbData should not be null when send emoji");
            return false;
        }
        if (wxMediaMessage.getType() == 36 && (wxMediaMessage.thumbData == null || wxMediaMessage.thumbData.length > 128 * 1024)) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, thumbData should not be null or exceed 128kb");
            return false;
        }
        if (wxMediaMessage.getType() != 36 && wxMediaMessage.thumbData != null && wxMediaMessage.thumbData.length > 64 * 1024) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, thumbData is invalid");
            return false;
        }
        if (wxMediaMessage.title != null && wxMediaMessage.title.length() > 512) {
            return false;
        }
        if (wxMediaMessage.description != null && wxMediaMessage.description.length() > 1 * 1024) {
            return false;
        }
        if (wxMediaMessage.mediaObject == null) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, mediaObject is null");
            return false;
        }
        if (wxMediaMessage.mediaTagName != null && wxMediaMessage.mediaTagName.length() > 64) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, mediaTagName is too long");
            return false;
        }
        if (wxMediaMessage.messageAction != null && wxMediaMessage.messageAction.length() > 2 * 1024) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, messageAction is too long");
            return false;
        }
        if (wxMediaMessage.messageExt != null && wxMediaMessage.messageExt.length() > 2 * 1024) {
            GiantSDKLog.getInstance().i(TAG , CLASSTAG+":checkMsgArgs -- MShareSDK_WXMsg checkArgs fail, messageExt is too long");
            return false;
        }

        return wxMediaMessage.mediaObject.checkArgs();
    }
}
