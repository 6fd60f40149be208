/*
 * Shows a chooser of login types as tappable icons and runs guest login. On setup it records a
 * tracking event, binds the container and sets a title bar whose back button records an event and
 * finishes. It reads the index flag from the intent, then runs the inherited initConfig and
 * initLoginTypeData before building icons from drawableIdList and loginTypeList. Guest login
 * starts in permissionGranted and reports back through the onGuest callbacks; a captcha challenge
 * opens a dialog whose input triggers a second guest login carrying the captcha values.
 */
package com.evvenia.gup.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.AccountListView;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.presenter.AccountListPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.view.layout.AccountLayoutService;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述          账号列表
 */
public class GupAccountListActivity extends
        IndexCommonActivity<AccountListView, AccountListPresenter> implements
        View.OnClickListener, LoginConvertView, AccountListView {


    /**
     * Item icons built in initAccountListView attach their own anonymous listeners instead of this
     * one.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (checkDoubleClick(id)) {
        }
    }

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_account_list");
    }

    private LinearLayout evvenia_gup_id_accounttype_ll;

    @Override
    protected void initView() {
        ZTBuriedPoint.sdkBuriedPoint("10004", "");
        evvenia_gup_id_accounttype_ll = findCastViewById("evvenia_gup_id_accounttype_ll");
    }

    @Override
    protected void initData() {
        GupTitleViewUtils.setViewTitle(GupAccountListActivity.this,
                getResources().getString(ResourceUtil.getStringId(GupAccountListActivity.this,"evvenia_gup_string_login_chose_title")),true, new GupTitleViewUtils.GupButtonBack() {
                    @Override
                    public void backSuccess() {
                        ZTBuriedPoint.sdkBuriedPoint("11019", "");
                        finish();
                    }
                }, new GupTitleViewUtils.GupCloseCallBack() {
                    @Override
                    public void success() {
                        ZTBuriedPoint.sdkBuriedPoint("11042", "");

                    }
                });
        try {
            // A failure reading the extra is swallowed, leaving hasIndex at the value it already
            // held.
            hasIndex = getIntent().getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISINDEX, false);
        } catch (Exception e){
        }
        initConfig();
        initLoginTypeData();
        try {
            // Extra icons are built only when more than two login types exist; any exception while
            // building is printed and the icons added so far stay on screen.
            if(drawableIdList.size() > 2 ) {
                initAccountListView();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Adds one icon per login type, starting after the first count entries. count is 4 by default
     * and 2 when mobile login is configured or the local account table has rows. Example: with six
     * types, no mobile config and no saved accounts, indices 4 and 5 are added; with one saved
     * account, indices 2 to 5 are added.
     */
    private void initAccountListView() {
        int count = 4;
        int size = DBManager.getInstance(this).queryAll().size();
        //默认显示个数 如果配置了手机优先生效 count - 2
        if(AccountLayoutService.checkIsConfigMobile(resourceConfigList)) {
            count = 2;
        }
        else if(!AccountLayoutService.checkIsConfigMobile(resourceConfigList) && size > 0 ) {
            count = 2;
        }
        for (int i = count; i < drawableIdList.size(); i++) {
            View mAccountListItemView = LayoutInflater.from(GupAccountListActivity.this).inflate(ResourceUtil.getLayoutId(this,"evvenia_gup_layout_account_list_item"),null);
            ImageView mAccountItemView = mAccountListItemView.findViewById(ResourceUtil.getId(this,"evvenia_gup_id_accounttype_iv"));
            // drawableIdList entries must be Integer resource ids, and loginTypeList must be at
            // least as long, since both are read at the same index.
            mAccountItemView.setImageResource((Integer) drawableIdList.get(i));
            // The tag carries the login type string that the click listener reads back and passes
            // to router.
            mAccountListItemView.setTag(loginTypeList.get(i).toString());
            // 设置点击路由
            mAccountListItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing tag is routed as an empty login type.
                    String loginType = v.getTag() == null ? "" :  v.getTag().toString();
                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_type",loginType);
                        ZTBuriedPoint.sdkBuriedPoint("11018",jsonData.toString());
                    } catch (Throwable e ) { }
                    router(loginType);
                }
            });
            evvenia_gup_id_accounttype_ll.addView(mAccountListItemView);
        }
        //当子VIEW不足4个时，设置居中对齐
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) evvenia_gup_id_accounttype_ll.getLayoutParams();
        // Example: count 4 with six types leaves two children, so the row is centered.
        if(evvenia_gup_id_accounttype_ll.getChildCount() < 4) {
            mLayoutParams.gravity = Gravity.CENTER;
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    @Override
    public AccountListPresenter createPresenter() {
        return new AccountListPresenter();
    }


    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int statusCode) {
        dismissDialog();
        showToast(ZTException.ServerFail(null,statusCode));
    }


    /********************以下为游客账号***********************/
    //应用权限通过
    @Override
    protected void permissionGranted() {
        // The stored visitor string goes to the presenter with null captcha values; a captcha
        // demand comes back through onGuestVerificationImage.
        showDialog();
        String userDataStr = ZTSharedPrefs.getString(this, "giant_visitor_login_info");
        getPresenter().guestLogin(GupAccountListActivity.this,userDataStr,null,null);
    }


    @Override
    public void onGuestFailure(int statusCode, String content) {
        onCommonFailure(statusCode,content);

    }

    @Override
    public void onGuestSuccess(JSONObject response,String auth) {
        // The response is handed on only when its JSON text is non-empty.
        if (!TextUtils.isEmpty(response.toString())) {
            GiantUtil.vistorLoginOK(GiantInvocation.UI, GupAccountListActivity.this, response,auth);
        }
    }

    @Override
    public void onGuestVerificationImage(int statusCode, JSONObject response) {
        dismissDialog();
        // The server's detail message is shown when present, but the captcha dialog opens either
        // way.
        if (response!=null && response.has("detail")) {
            try {
                String msg = response.getString("detail");
                showToast(ZTException.ServerFail(msg,statusCode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String inputCatcha) {
                showDialog();
                // The retry reuses the same stored visitor info and adds the captcha id and the
                // user's input.
                String userDataStr = ZTSharedPrefs.getString(GupAccountListActivity.this, "giant_visitor_login_info");
                getPresenter().guestLogin(GupAccountListActivity.this,userDataStr,captchaId,inputCatcha);
            }
        });

        mGiantcaptchaDialog.show();

    }

    @Override
    public void onGuestNetError(Throwable throwable) {
        onCommonNetError(throwable);

    }
}
