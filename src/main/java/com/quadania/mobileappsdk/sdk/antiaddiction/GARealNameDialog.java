/*
 * Shows a full-screen, non-cancelable real-name verification dialog for the anti-addiction flow.
 * It collects a name, an ID number and a contact, and posts them with the logged-in user's session
 * fields to the bind-idcard endpoint. On a response code of 0 it shows a styled success toast,
 * passes the JSON to the library instance's channelRealNameCallBack by reflection, and dismisses.
 * The layout depends on the SDK orientation, and the type field, which onCreate reads once,
 * decides which buttons appear. Every dismissal clears GAAntiAddictionApi.isShowing.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.evvenia.gup.widget.CleanEditText;
import com.quadania.mobileappsdk.utils.DipUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

@Keep
public class GARealNameDialog extends GaBaseDialog {
	public static final String TAG = "GAAntiAddictionDialog";

	private CleanEditText evvenia_base_id_realname_et_name;
	private CleanEditText evvenia_base_id_realname_et_id;
	private CleanEditText evvenia_base_id_realname_et_contact;

	/**
	 * Any value other than 4, including this default, hides the close image, shows the
	 * multi-button row and records buried point "10013" when the dialog is created.
	 */
	private int type = 2;// 4: show close button and single button row
	/**
	 * Kept for resource lookups, string loading and toasts after construction.
	 */
	private Context context;

	/**
	 * Back presses and touches outside do not close the dialog, so it closes only through the
	 * close image, a successful submission, the not-logged-in path or the switch button's process
	 * exit.
	 */
	public GARealNameDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
	}

	/**
	 * onCreate reads type only once, so call this before the dialog is first shown for it to
	 * affect which buttons appear.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();// 得到对话框
		// The landscape layout is picked by the SDK's orientation setting, not by the current
		// display size.
		if (IZTLibBase.getInstance().isLandscape()) {
			window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_realname"));
		} else {
			window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_realname_p"));
		}
		window.setBackgroundDrawable(new ColorDrawable(0));// 设置对话框背景为透明
		WindowManager windowManager = window.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the edit fields in this dialog receive input-method
		// focus so the soft keyboard can appear.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		LinearLayout evvenia_base_id_antiaddiction_root_lin = (LinearLayout) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_root_lin"));
		// The root box is sized from the display's longer and shorter sides. For example, in
		// landscape on 1920x1080 it is 1536x972 (0.8 and 0.9). In portrait on 1080x1920 it is
		// 1015x1248 (0.94 of the shorter side, 0.65 of the longer side).
		if (IZTLibBase.getInstance().isLandscape()) {
			if (dm.widthPixels > dm.heightPixels) {
				evvenia_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.9)));
			} else {
				evvenia_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.8), (int) (dm.widthPixels * 0.9)));
			}
		} else {
			if (dm.widthPixels > dm.heightPixels) {
				evvenia_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.94), (int) (dm.widthPixels * 0.65)));
			} else {
				evvenia_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.94), (int) (dm.heightPixels * 0.65)));
			}
		}
		ImageView evvenia_base_id_antiaddiction_img_close = (ImageView) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_img_close"));
		evvenia_base_id_antiaddiction_img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button evvenia_base_id_antiaddiction_btn_switch = (Button) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_switch"));
		// The auto-login flag is saved before the process ends so it persists. A failure to finish
		// the activity is ignored so the exit still runs.
		evvenia_base_id_antiaddiction_btn_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZTBuriedPoint.sdkBuriedPoint("11054", "");
				ZTSharedPrefs.putPair(context, "ga_is_auto_login", true);
				dismiss();
				try {
					IZTLibBase.getInstance().getActivity().finish();
				} catch (Throwable t) {
				}
				System.exit(0);
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			}
		});
		Button evvenia_base_id_antiaddiction_btn_next = (Button) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_next"));
		// Both next buttons submit through realName, but only this one records buried point
		// "11055".
		evvenia_base_id_antiaddiction_btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZTBuriedPoint.sdkBuriedPoint("11055", "");
				realName();
			}
		});
		Button evvenia_base_id_antiaddiction_btn_next1 = (Button) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_next1"));
		evvenia_base_id_antiaddiction_btn_next1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				realName();
			}
		});

		evvenia_base_id_realname_et_name = (CleanEditText) findViewById(ResourceUtil.getId(context, "evvenia_base_id_realname_et_name"));
		evvenia_base_id_realname_et_name.setCharFilterEnabled(false);// names are Chinese text
		evvenia_base_id_realname_et_id = (CleanEditText) findViewById(ResourceUtil.getId(context, "evvenia_base_id_realname_et_id"));
		evvenia_base_id_realname_et_contact = (CleanEditText) findViewById(ResourceUtil.getId(context, "evvenia_base_id_realname_et_contact"));

		LinearLayout evvenia_base_id_antiaddiction_lin_btn = (LinearLayout) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_lin_btn"));
		LinearLayout evvenia_base_id_antiaddiction_lin_btn_single = (LinearLayout) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_lin_btn_single"));
		// Type 4 shows the close image and the single-button row and hides the other row. Any
		// other type does the reverse.
		if (4 == type) {
			evvenia_base_id_antiaddiction_img_close.setVisibility(View.VISIBLE);
			evvenia_base_id_antiaddiction_lin_btn_single.setVisibility(View.VISIBLE);
			evvenia_base_id_antiaddiction_lin_btn.setVisibility(View.GONE);
		} else {
			ZTBuriedPoint.sdkBuriedPoint("10013", "");
			evvenia_base_id_antiaddiction_img_close.setVisibility(View.GONE);
			evvenia_base_id_antiaddiction_lin_btn_single.setVisibility(View.GONE);
			evvenia_base_id_antiaddiction_lin_btn.setVisibility(View.VISIBLE);
		}

		initBottomBg();
	}

	/**
	 * 实名认证
	 */
	private void realName() {
		if (TextUtils.isEmpty(evvenia_base_id_realname_et_name.getText().toString())) {
			ToastUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_hint_name")), 0);
		} else if (TextUtils.isEmpty(evvenia_base_id_realname_et_id.getText().toString())) {
			ToastUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_hint_id")), 0);
		} else if (TextUtils.isEmpty(evvenia_base_id_realname_et_contact.getText().toString())) {
			ToastUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_hint_contact_information")), 0);
		} else if (!IZTLibBase.getInstance().isLogined()) {
			ZTGiantCommonUtils.ZTToast.showShort(IZTLibBase.getInstance().getActivity(), "please log in first!");
			dismiss();
		} else {
			RequestParams params = new RequestParams();
			params.put("name", evvenia_base_id_realname_et_name.getText().toString());
			params.put("idcard", evvenia_base_id_realname_et_id.getText().toString());
			params.put("contacts", evvenia_base_id_realname_et_contact.getText().toString());
			// entity, sign and game_id come from the current login's user info map and identify
			// the session to the server.
			params.put("entity", IZTLibBase.getUserInfo().get("entity"));
			params.put("sign", IZTLibBase.getUserInfo().get("sign"));
			params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
			// The platform value is sent as its string form, for example 3 becomes "3".
			params.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
			params.put("from", "client");
			ZTHttpService.post().url(ZTConsts.Config.CONFIG_V4_LOGIN_URL + "/service/bind-idcard").addParams(params).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
				@Override
				public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
					super.onSuccess(ztHttpBaseBean);
					String content = ztHttpBaseBean.rawResponse;
					int statusCode = ztHttpBaseBean.errorCode;
					try {
						GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GARealNameDialog:realName-onSuccess：" + content);
						JSONObject jsonObject = new JSONObject(content);
						// The code stays at -1 when the response has no "code" key, so such a
						// response takes the error branch.
						int code = -1;
						if (jsonObject.has("code")) {
							code = jsonObject.getInt("code");
						}
						if (code == 0) {
							showSucc();
							// getInstance is called on the runtime class of the library instance,
							// so the callback reaches whatever subclass is installed, with the
							// full response JSON.
							ReflectUtils.reflect(IZTLibBase.getInstance().getClass())
									.method("getInstance")
									.method("channelRealNameCallBack", jsonObject);
							dismiss();
						} else {
							// The toast uses the server's "error" text when present, otherwise the
							// code as a string. For example, {"code":1001} gives "1001", combined
							// with the HTTP status by ZTException.ServerFail.
							showError(ZTException.ServerFail(jsonObject.has("error") ? jsonObject.getString("error") : "" + code, statusCode));
						}
					} catch (Throwable t) {
						showError(ZTException.ServerFail("", statusCode));
					}
				}

				@Override
				public void onServerFailure(int code, String err) {
					super.onServerFailure(code, err);
					showError(ZTException.ServerFail("", code));
				}

				@Override
				public void onNetFailure(Throwable t) {
					super.onNetFailure(t);
					GiantSDKLog.getInstance().i(IZTLibBase.TAG, "GARealNameDialog:realName-onNetFailure：" + t.getMessage());
				}
			});
		}
	}

	private void showError(String text) {
		ZTGiantCommonUtils.ZTToast.showShort(IZTLibBase.getInstance().getActivity(), text);
	}

	/**
	 * The success line always shows. The second line highlights the deep substring inside
	 * toast_certification in deep_color. For example, with "Age A may play" and deep "A", the HTML
	 * is "succ<br>Age <font color='c'>A</font> may play". split treats deep as a regular
	 * expression, and if it is not found, index 1 throws and the plain success text is shown
	 * instead.
	 */
	private void showSucc() {
		String certification = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_toast_certification_succ"));
		try {
			String toast_certification = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_toast_certification"));
			String toast_certification_deep = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_toast_certification_deep"));
			String deep_color = context.getString(ResourceUtil.getColorId(context, "evvenia_base_color_antiaddiction_toast_certification_deep"));
			if (TextUtils.isEmpty(toast_certification_deep)) {
				showToast(context, certification, 0);
			} else {
				String format = "%s<br>%s<font color='%s'>%s</font>%s";
				showToast(context, Html.fromHtml(String.format(format, certification, toast_certification.split(toast_certification_deep)[0], deep_color, toast_certification_deep, toast_certification.split(toast_certification_deep)[1])), 0);
			}
		} catch (Throwable t) {
			showToast(context, certification, 0);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		GAAntiAddictionApi.isShowing = false;
	}

	/**
	 * Builds a centered custom toast from a padded TextView. If the themed background or text
	 * color resource cannot be loaded, it falls back to a white background with grey text. Callers
	 * pass 0, which is Toast.LENGTH_SHORT.
	 */
	private void showToast(Context context, CharSequence text, int duration) {
		Toast toast = new Toast(context);
		TextView view = new TextView(context);
		view.setMinWidth(DipUtils.dip2px(60, context));
		view.setGravity(Gravity.CENTER);
		try {
			view.setBackgroundResource(ResourceUtil.getDrawableId(context, "evvenia_base_drawable_realname_toast_bg"));
			view.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "evvenia_base_color_antiaddiction_toast_certification")));
		} catch (Exception e) {
			view.setBackgroundResource(android.R.color.white);
			view.setTextColor(Color.parseColor("#676666"));
		}
		view.setText(text);

		int padding5 = DipUtils.dip2px(5, context);
		int padding30 = DipUtils.dip2px(30, context);
		int shadow = DipUtils.dip2px(5, context);
		view.setPadding(padding30, padding5, padding30, padding5);

		// Elevation and translationZ of 5dp give the toast view a drop shadow on platforms that
		// support it.
		ViewCompat.setElevation(view, shadow);
		ViewCompat.setTranslationZ(view, shadow);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
	}
}
