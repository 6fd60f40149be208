/*
 * Shows a modal image-captcha dialog. onCreate binds the views and requests a captcha through
 * ApiModel, and the success callback shows the image and stores valid_hash and captcha_id in
 * fields. The finish button checks the typed answer locally against that stored hash; on a match
 * it dismisses the dialog and passes the id and answer to the IGiantCaptchaBack given to
 * setmIGiantCaptchaBack. Tapping the image or the refresh text requests a new captcha, which
 * replaces both stored values.
 */
package com.evvenia.gup.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpmodel.ApiModel;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.utils.Base64Utils;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.sdk.Md5Util;

import org.json.JSONObject;

public class GiantCaptchaDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private EditText evvenia_gup_et_captcha_card;//验证码
    private ImageView evvenia_gup_img_captcha;//验证码图片
    private Button evvenia_gup_btn_captcha_finish;//验证码完成按钮
    private ImageView evvenia_gup_iv_captcha_back;
    private LinearLayout evvenia_gup_ac_captcha_back;
    private ProgressBar evvenia_gup_img_progress;
    private TextView evvenia_gup_tv_refresh_captcha;//刷新按钮

    /**
     * Holds the valid_hash of the latest captcha response. valid() compares it with the MD5 of
     * captcha_id plus the lowercased input, so it only matches when both values come from the same
     * response.
     */
    private String validhash = "";// 验证hash ,输入后需要校验跟captcha_id拼在一起再 md5得到结果是否一致
    private String captcha_id = "";// 验证id ,传回给服务端验证

    /**
     * Not cancelable and not closed by outside taps, so the back views and the close icon are the
     * only ways out of the dialog.
     */
    public GiantCaptchaDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "evvenia_gup_main_dialog"));
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_gup_dialog_captcha"));

        TextView idTitle = (TextView) findViewById(ResourceUtil.getId(context, "evvenia_gup_id_title_back"));
        idTitle.setText(context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_captcha_title")));

        evvenia_gup_et_captcha_card = (EditText) findViewById(ResourceUtil.getId(context, "evvenia_gup_et_captcha_card"));
        evvenia_gup_img_captcha = (ImageView) findViewById(ResourceUtil.getId(context, "evvenia_gup_img_captcha"));
        evvenia_gup_btn_captcha_finish = (Button) findViewById(ResourceUtil.getId(context, "evvenia_gup_btn_captcha_finish"));
        evvenia_gup_iv_captcha_back = (ImageView) findViewById(ResourceUtil.getId(context, "evvenia_gup_id_image_back"));
        evvenia_gup_img_progress = (ProgressBar) findViewById(ResourceUtil.getId(context, "evvenia_gup_img_progress"));
        evvenia_gup_ac_captcha_back = (LinearLayout) findViewById(ResourceUtil.getId(context, "evvenia_gup_id_lin_back"));
        evvenia_gup_tv_refresh_captcha = (TextView) findViewById(ResourceUtil.getId(context, "evvenia_gup_tv_refresh_captcha"));
        ImageView imageViewClose = (ImageView) findViewById(ResourceUtil.getId(context, "evvenia_gup_id_close_windows"));

        // The close icon is shown only when the string resource evvenia_gup_string_bt_close_config
        // is exactly "true"; any other value hides it.
        String close_or_off = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_bt_close_config"));
        if (imageViewClose != null) {
            if ("true".equals(close_or_off)) {
                imageViewClose.setVisibility(View.VISIBLE);
            } else {
                imageViewClose.setVisibility(View.GONE);
            }
        }

        imageViewClose.setOnClickListener(this);
        evvenia_gup_img_captcha.setOnClickListener(this);
        evvenia_gup_tv_refresh_captcha.setOnClickListener(this);
        evvenia_gup_ac_captcha_back.setOnClickListener(this);
        evvenia_gup_btn_captcha_finish.setOnClickListener(this);
        evvenia_gup_iv_captcha_back.setOnClickListener(this);
        // The first captcha is requested as soon as the views exist, so the image area opens with
        // the progress bar showing.
        imageCaptchas();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Views are matched by resource ids looked up by name at click time. The image and the
        // refresh text share one branch, so tapping either one fetches a new captcha.
        if (id == ResourceUtil.getId(context, "evvenia_gup_id_image_back") || id == ResourceUtil.getId(context, "evvenia_gup_id_lin_back")) {
            dismiss();
        } else if (id == ResourceUtil.getId(context, "evvenia_gup_tv_refresh_captcha") || id == ResourceUtil.getId(context, "evvenia_gup_img_captcha")) {
            imageCaptchas();
        } else if (id == ResourceUtil.getId(context, "evvenia_gup_btn_captcha_finish")) {
            valid();
        } else if (id == ResourceUtil.getId(context, "evvenia_gup_id_lin_back")) {
            dismiss();
        } else if (id == ResourceUtil.getId(context, "evvenia_gup_id_close_windows")) {
            if (ZTBaseApplication.getInstance() != null) {
                ZTBaseApplication.getInstance().clearActivity();
            }
        }
    }


    /**
     * 对验证码的有效性进行验证
     */
    private void valid() {
        try {
            // The input is trimmed here and lowercased only for hashing, so the match ignores
            // letter case. With captcha_id "a1" and input "XyZ", the hash is taken of "a1xyz",
            // while onBack still receives "XyZ".
            String input = evvenia_gup_et_captcha_card.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "evvenia_gup_captcha_valid_failure_empty")));
                return;
            } else {
                String result = captcha_id + input.toLowerCase();
                String valid_result = Md5Util.strMD5(result);
                if (validhash.equals(valid_result)) {
                    if (mIGiantCaptchaBack != null) {
                        // Dismisses before notifying, so the listener runs with the dialog already
                        // closed. If no listener is set, a correct answer leaves the dialog open.
                        dismiss();
                        mIGiantCaptchaBack.onBack(captcha_id, input);
                    }
                } else {
                    GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "evvenia_gup_toast_sms_error")));
                }
            }
        } catch (Exception e) {
            // Any exception during the check is shown with the same toast as a wrong answer.
            GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "evvenia_gup_toast_sms_error")));
        }


    }

    /**
     * 获取图片验证码
     */
    private void imageCaptchas() {
        // Hides the image and the refresh text and shows the progress bar until one of the
        // callbacks decides which of them to reveal.
        evvenia_gup_img_progress.setVisibility(View.VISIBLE);
        evvenia_gup_img_captcha.setVisibility(View.GONE);
        evvenia_gup_tv_refresh_captcha.setVisibility(View.GONE);
        ApiModel.getInstance().getCaptch(new ResponseCallback() {
            @Override
            public void onSuccess(int retCode, JSONObject response, String oauthcode) {
                try {
                    String imagedata;
                    // A response without image_data leaves the progress bar showing. A missing
                    // valid_hash or captcha_id keeps the value from the previous response.
                    if (response.has("image_data")) {
                        imagedata = response.optString("image_data");
                        evvenia_gup_img_progress.setVisibility(View.GONE);
                        // If this throws, the catch below swallows it after the progress bar is
                        // hidden and before the image is made visible. The image area then stays
                        // hidden, and the new hash and id are not stored.
                        setCaptchaImage(imagedata);
                        evvenia_gup_img_captcha.setVisibility(View.VISIBLE);
                    }
                    if (response.has("valid_hash")) {
                        validhash = response.optString("valid_hash");
                    }
                    if (response.has("captcha_id")) {
                        captcha_id = response.optString("captcha_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int retCode, String error) {
                // Both failure paths hide the progress bar and bring back the refresh text so the
                // user can retry. This path reports the server's retCode through
                // ZTException.ServerFail.
                evvenia_gup_img_progress.setVisibility(View.GONE);
                evvenia_gup_tv_refresh_captcha.setVisibility(View.VISIBLE);
                final String neterror = context.getString(ResourceUtil.getStringId(context, "evvenia_gup_captcha_request_failure"));
                GiantUtil.showToast(context, ZTException.ServerFail(neterror, retCode));
            }

            @Override
            public void onNetErrorResponse(Throwable retCode) {
                evvenia_gup_img_progress.setVisibility(View.GONE);
                evvenia_gup_tv_refresh_captcha.setVisibility(View.VISIBLE);
                GiantUtil.showToast(context, ZTException.ConnectException);
            }
        });
    }

    /**
     * Decodes the second comma-separated segment of the text as Base64, as in a data-URI-style
     * "prefix,payload" string. Text without a comma makes array[1] throw.
     */
    private void setCaptchaImage(String data) {
        // Empty data swaps the image for the refresh text so the user can request another captcha.
        // A null bitmap below keeps whatever image was shown before.
        if (TextUtils.isEmpty(data)) {
            evvenia_gup_img_captcha.setVisibility(View.GONE);
            evvenia_gup_tv_refresh_captcha.setVisibility(View.VISIBLE);
        } else {
            String[] array = data.split(",");
            Bitmap bitmap = Base64Utils.base64ToBitmap(array[1]);
            if (bitmap != null) {
                evvenia_gup_img_captcha.setImageBitmap(bitmap);
            }
        }
    }

    private IGiantCaptchaBack mIGiantCaptchaBack;

    public interface IGiantCaptchaBack {
        void onBack(String captcha_id, String code);
    }

    public void setmIGiantCaptchaBack(IGiantCaptchaBack mIGiantCaptchaBack) {
        this.mIGiantCaptchaBack = mIGiantCaptchaBack;
    }
}
