/*
 * Sets up the title bars of screens. Views are looked up by resource name through ResourceUtil on
 * the given activity, so the activity's layout must already be set when these methods run. The
 * setViewTitle overloads all funnel into the five-argument version, which shows or hides the back
 * arrow and wires the back area and close button. setViewIndexTitle does the same for the login
 * index header, switching between a logo and a back arrow. In both methods the close button
 * appears only when a config string is exactly "true"; a click sends an SDK close message, then
 * asks the application to clear its activities.
 */
package com.evvenia.gup.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

public class GupTitleViewUtils {

    /**
     * Always used as TRUE.equals(value), so a null config string gives false instead of throwing.
     */
    private static String TRUE = "true";

    /**
     * 设置标题
     * @param activity acticity
     * @param back 标题文字
     */
    public static void setViewTitle(final Activity activity, String back){
        // The back arrow is visible by default, with no custom handlers.
        setViewTitle(activity,back,true);
    }

    /**
     * 设置标题
     * @param activity acticity
     * @param back 标题文字
     * @param visibleImage 是否显示左上角箭头
     */
    public static void setViewTitle(final Activity activity, String back, boolean visibleImage){
        // With null handlers, tapping back finishes the activity and the close button runs no
        // callback.
        setViewTitle(activity,back,visibleImage,null,null);
    }

    /**
     * 设置标题
     * @param activity  acticity
     * @param back      标题文字
     * @param buttonBack 自定义返回按钮
     * @param visibleImage 是否显示左上角箭头
     */
    public static void setViewTitle(final Activity activity, String back, boolean visibleImage, final GupButtonBack buttonBack, final GupCloseCallBack callBack){
        // Ids are resolved by name at runtime; mLinBack, mBack and mClose are null-checked before
        // use below.
        TextView mBack=(TextView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_title_back"));
        LinearLayout mLinBack=(LinearLayout)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_lin_back"));
        ImageView mIvBack=(ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_image_back"));

        ImageView mClose=(ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_close_windows"));

        // When the arrow is hidden, no click listener is attached to the back area by this method.
        if(visibleImage){
            mIvBack.setVisibility(View.VISIBLE);
            if(mLinBack!=null) {
                mLinBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A custom back handler replaces the default, so the activity is not
                        // finished here in that case.
                        if(buttonBack!=null){
                            buttonBack.backSuccess();
                        }else {
                            // An activity that is already finishing is left alone rather than
                            // finished a second time.
                            if (activity==null || activity.isFinishing()){

                            }else {
                                activity.finish();
                            }
                        }
                    }
                });
            }
        }else {
            // INVISIBLE keeps the arrow's space in the layout, so the title does not shift; GONE
            // would drop that space.
            mIvBack.setVisibility(View.INVISIBLE);
        }
        if(mBack!=null){
            mBack.setText(back);
        }

        // The config is read on every call, so the button always follows the current resource
        // value.
        String close_or_off = activity.getResources().getString(ResourceUtil.getStringId(activity, "evvenia_gup_string_bt_close_config"));

        if(mClose!=null){
            // The match is exact and case-sensitive, so for example "True" or "true " hides the
            // button.
            if (TRUE.equals(close_or_off)) {
                mClose.setVisibility(View.VISIBLE);
                mClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's callback runs first, before the SDK is notified and
                        // activities are cleared.
                        if (callBack != null) {
                            callBack.success();
                        }
                        // Any Throwable from building or sending the message is printed and
                        // swallowed, so clearActivity still runs.
                        try {
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = 0;
                            IZTLibBase.getInstance().sendMessage(
                                    ZTConsts.QUADANIA_CLOSE, msg);// 发送sdk状态信息
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if(ZTBaseApplication.getInstance() != null){
                            ZTBaseApplication.getInstance().clearActivity();
                        }
                    }
                });
            }else {
                mClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Phone login shows the back arrow and title and hides the logo. Otherwise the logo shows only
     * when evvenia_gup_logo_hidden is "true".
     */
    public static void setViewIndexTitle(final Activity activity, boolean isPhoneLogin, final String eventId){

        ImageView imageView = (ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_login_index_logo"));
        ImageView imageViewBack = (ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_login_index_back"));
        ImageView imageViewClose = (ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_login_common_close"));
        TextView imageViewBackTitle = (TextView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_login_index_title_back"));
        // Only consulted when isPhoneLogin is false.
        String logo_config = activity.getResources().getString(ResourceUtil.getStringId(activity, "evvenia_gup_logo_hidden"));

        // Example: isPhoneLogin=false with logo config "true" shows the logo and hides the back
        // arrow and its title.
        if(isPhoneLogin){
            imageView.setVisibility(View.GONE);
            imageViewBack.setVisibility(View.VISIBLE);
            imageViewBackTitle.setVisibility(View.VISIBLE);
        }else {
            if(TRUE.equals(logo_config)){
                imageView.setVisibility(View.VISIBLE);
            }else {
                imageView.setVisibility(View.GONE);
            }

            imageViewBack.setVisibility(View.GONE);
            imageViewBackTitle.setVisibility(View.GONE);
        }
        // The listener is set even when the arrow is GONE; a GONE view cannot be tapped, so it
        // only acts in the phone-login layout.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        String close_or_off = activity.getResources().getString(ResourceUtil.getStringId(activity, "evvenia_gup_string_bt_close_config"));

        if(imageViewClose!=null){
            if (TRUE.equals(close_or_off)) {
                imageViewClose.setVisibility(View.VISIBLE);
                imageViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The event is recorded inside the same try block, so if it throws,
                            // the close message is not sent, but activities are still cleared.
                            ZTBuriedPoint.sdkBuriedPoint(eventId, "");
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = 0;
                            IZTLibBase.getInstance().sendMessage(
                                    ZTConsts.QUADANIA_CLOSE, msg);// 发送sdk状态信息
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if(ZTBaseApplication.getInstance() != null){
                            ZTBaseApplication.getInstance().clearActivity();
                        }
                    }
                });
            }else {
                imageViewClose.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Passed to setViewTitle to replace the default back action of finishing the activity.
     */
    public interface GupButtonBack{
        //后退按钮回调
        void backSuccess();
    }

    /**
     * Invoked before the SDK close message is sent and activities are cleared.
     */
    public interface GupCloseCallBack{
        //关闭按钮回调
        void success();
    }
}
