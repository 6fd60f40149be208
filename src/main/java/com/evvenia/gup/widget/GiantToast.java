/*
 * A process-wide singleton that shows a short, top-aligned toast with an icon chosen by login type
 * and the masked user name followed by a welcome string. The toast and its two views are inflated
 * once on first show and reused. Each show releases the previous bitmap before loading a new one.
 * clearToastImg drops every reference so the next show rebuilds them.
 */
package com.evvenia.gup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.utils.UIUtils;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantTools;

public class GiantToast {

	private TextView evvenia_gup_toast_txt;
	private ImageView evvenia_gup_toast_img;
	private Toast toast;
	private Bitmap toastBitmap;

	private static final int TYPE_GEUST = 0;
	private static final int TYPE_PASSPORT = 1;
	private static final int TYPE_MOBILE = 2;

	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * makes that creation happen once.
	 */
	private static class SingletonHolder {
		private static GiantToast INSTANCE = new GiantToast();
	}

	public static GiantToast getInstance() {
		return GiantToast.SingletonHolder.INSTANCE;
	}

	/**
	 * The views are built only when toast is null. Later calls reuse the views from the first
	 * context until clearToastImg clears them.
	 */
	private void initToast(Context mContext) {
		if (toast == null) {

			toast = new Toast(mContext);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(mContext,"evvenia_gup_enter_game_toast"), null);
			evvenia_gup_toast_img = layout.findViewById(ResourceUtil.getId(mContext,"evvenia_gup_toast_img"));
			evvenia_gup_toast_txt = layout.findViewById(ResourceUtil.getId(mContext,"evvenia_gup_toast_txt"));
			toast.setView(layout);
			toast.setGravity(Gravity.TOP, 0, 0);

		}
	}

	private void showToast(Context mContext, CharSequence txt,
			int imgType) {

		// Releases the last icon's bitmap so repeated toasts do not keep the old pixels alive.
		if (toastBitmap != null) {
			toastBitmap.recycle();
			toastBitmap = null;
		}

		initToast(mContext);
		toast.setDuration(Toast.LENGTH_SHORT);

			// The branch picks between two icon sets. The overseas set handles only types 0, 1, 5,
			// 6, 9, 10, 17 and 19. The other handles 0 to 7 except 8, plus 9, 10, 12, 17, 19 and
			// 20. Any other type leaves toastBitmap null, for example type 2 overseas.
			if(ZTGiantTools.isOverseas()){
				// Literal 1 equals TYPE_PASSPORT, but this set maps it to the mail icon.
				if (imgType == 1) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_abroadgup_image_mail_icon"), 100, 100);
				}else if (imgType == TYPE_GEUST) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_abroadgup_image_guest_icon"), 100, 100);
				} else if (imgType == 5) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_abroadgup_image_google_icon"), 100, 100);
				} else if (imgType == 6) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_abroadgup_image_facebook_icon"), 100, 100);
				} else if (imgType == 9) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_abroadgup_image_twitter_icon"), 100, 100);
				} else if (imgType == 10) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_abroadgup_image_line_icon"), 100, 100);
				} else if (imgType == 17) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_abroadgup_image_qw_icon"), 100, 100);
				} else if (imgType == 19) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_abroadgup_image_feishu_icon"), 100, 100);
				}
			}else {
				if (imgType == TYPE_PASSPORT) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_giantsmell_nor"), 100, 100);
				} else if (imgType == TYPE_MOBILE) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_phone_nor"), 100, 100);
				} else if (imgType == TYPE_GEUST) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_uesr_nor"), 100, 100);
				} else if (imgType == 3) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_wechat_icon_nor"), 100, 100);
				} else if (imgType == 4) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_qq_icon_nor"), 100, 100);
				} else if (imgType == 5) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_google_icon_nor"), 100, 100);
				} else if (imgType == 6) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_facebook_icon_nor"), 100, 100);
				} else if (imgType == 7) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_weibo_icon_nor"), 100, 100);
				} else if (imgType == 9) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_twitter_icon_nor"), 100, 100);
				} else if (imgType == 10) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_line_icon_nor"), 100, 100);
				} else if (imgType == 12) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_tik_icon_nor"), 100, 100);
				} else if (imgType == 17) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_qw_icon_nor"), 100, 100);
				}else if (imgType == 19) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_feishu_icon_nor"), 100, 100);
				}else if (imgType == 20) {
					toastBitmap = UIUtils.setViewBackground(mContext.getResources(), ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_taptap_icon_nor"), 100, 100);
				}
			}

		// A null toastBitmap clears the image view, so unmatched types show no icon.
		evvenia_gup_toast_img.setImageBitmap(toastBitmap);
		String str;
		// The welcome string is taken from the same overseas or domestic resource set as the icon.
		if(ZTGiantTools.isOverseas()) {
			str = getFormatString(txt.toString())+ResourceUtil.getStringForResName(mContext,"evvenia_abroadgup_string_weicome");
		}else {
			str = getFormatString(txt.toString())+ResourceUtil.getStringForResName(mContext,"evvenia_gup_string_weicome");
		}
		evvenia_gup_toast_txt.setText(str);
		toast.show();
	}

	public void showText(Context context, CharSequence text, int loginType) {

		showToast(context, text, loginType);
	}

	/**
	 * Names longer than five characters keep the first three and last two characters around four
	 * asterisks: "player01" becomes "pla****01". Names of five or fewer characters, and empty
	 * names, are returned unchanged.
	 */
	private static String getFormatString(String userName) {
		if (!TextUtils.isEmpty(userName) && userName.length() > 5) {
			userName = userName.substring(0, 3) + "****"
					+ userName.substring(userName.length() - 2);
		}
		return userName;
	}

	/**
	 * Only references are dropped; the bitmap is not recycled here, so the next show skips
	 * recycling and inflates a new toast.
	 */
	public void clearToastImg(){

		if(evvenia_gup_toast_img!=null){
			evvenia_gup_toast_img=null;
		}

		if(toastBitmap!=null){
			toastBitmap = null;
		}

		if(evvenia_gup_toast_txt!=null){
			evvenia_gup_toast_txt = null;

		}

		if(toast!=null){
			toast = null;

		}

	}

}
