/*
 * Runs an automatic login for a saved account with no layout of its own, showing only a progress
 * dialog. initData reads the account from the intent and asks the base class to check permissions.
 * permissionGranted then starts autoLoginAuth with the saved auth code. On failure the screen
 * routes to a password or SMS re-login page, or back to the account switch screen. backFinishAc
 * decides whether Back may close it.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONObject;

public class ProgressActivity extends EVVENIABaseActivity<AccountSwitchView, AccountSwitchPresenter> implements AccountSwitchView, LoginConvertView {

    /**
     * Replaced in initData by the "AccountBean" intent extra; its type, mobile and nation code
     * choose the re-login screen after a 401.
     */
    AccountBean oldAccount = new AccountBean();

    /**
     * Starts false, so Back does nothing while auto-login runs. It becomes true only after a
     * convert failure.
     */
    private  boolean backFinishAc = false;


    @Override
    protected int setLayout() {
        // 0 is returned as the layout id; the visible UI is the progress dialog.
        return 0;
    }

    @Override
    protected void initView() {


    }

    @Override
    protected void initData() {
        try {
            // checkLoginPermission must run after oldAccount is set, because permissionGranted
            // reads its auth code.
            oldAccount = (AccountBean) getIntent().getSerializableExtra("AccountBean");

            checkLoginPermission();

        } catch (Exception e) {
            // A failing cast or permission check sends the user to the account switch screen and
            // closes this one.
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }

        //埋点上报
        try {
            JSONObject jsonData = new JSONObject();
            // If the extra was absent, getUid throws here and the report is skipped by the catch.
            jsonData.put("ga_uid", oldAccount.getUid());
            ZTBuriedPoint.sdkBuriedPoint("10014", jsonData.toString());
        } catch (Throwable t) {
        }
    }

    @Override
    public void loginConvertSuccess() {
        backFinishAc =false;
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        // Back is allowed to close the screen once conversion has failed, although the screen also
        // finishes itself just below.
        backFinishAc = true;
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));

        Intent intent = new Intent(this, AccountSwitchActivity.class);
        startActivity(intent);
        finish();
    }






    @NonNull
    @Override
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onAuthLoginFailure(int statusCode, String content) {
        dismissDialog();
        // Status 412 uses the base support check with the extra true flag instead of a toast.
        if (412 == statusCode){
            onCheckSupport(statusCode,content,true);
        }else{
            showToast(content);

            // Only a 401 on an account whose type is not 0 tries re-login; type 1 uses the
            // password page, type 2 the SMS page, and any other type falls through to the switch
            // screen.
            if(statusCode == 401 && oldAccount.getType() != 0){
                //自动登录失效，弹出相应登录界面

                String mobileAccount = oldAccount.getMobile();
                if(oldAccount.getType() == 1){
                    //手机号自动登录失效，弹出密码输入界面
                    Intent intent = new Intent(this, LoginPassportActivity.class);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, oldAccount.getView_name());
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, true);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_401, GiantConsts.IntentKey.GIANT_INTENTKEY_401);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE, oldAccount.getType());
                    // Request code 2 is matched in onActivityResult; returning here keeps this
                    // activity alive until that result.
                    startActivityForResult(intent, 2);
                    return;

                }else if(oldAccount.getType() == 2){

                    //弹出验证码输入界面
                    Intent intent = new Intent(this, GupMobileSmsActivity.class);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, mobileAccount);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, true);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_401, GiantConsts.IntentKey.GIANT_INTENTKEY_401);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE, oldAccount.getNationcode());
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE, oldAccount.getType());
                    startActivityForResult(intent, 2);
                    return;
                }
            }

            // Non-401 failures, type 0 accounts and unknown types all end on the account switch
            // screen.
            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result from request 2, whatever its resultCode, reopens the account switch screen
        // and asks the application to clear its activity stack.
        if (requestCode == 2) {

            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);

            if (ZTBaseApplication.getInstance() != null) {
                ZTBaseApplication.getInstance().clearActivity();
            }
        }
    }

    @Override
    public void onAuthLoginFailure(int statusCode, String content, JSONObject extra) {
        // The extra JSON is ignored; handling matches the two-argument overload.
        onAuthLoginFailure(statusCode,content );
    }

    @Override
    public void onAuthLoginSuccess(JSONObject jsonObject,String auth) {
        // An empty JSON object counts as failure and returns to the account switch screen.
        if (jsonObject.length() > 0) {
            GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, this, jsonObject,auth);
        } else {
            //自动登录失败Data为空

            Intent intent = new Intent(this, AccountSwitchActivity.class);
            startActivity(intent);
            finish();
        }
    }



    @Override
    public void onGuestNetError(Throwable t) {
        dismissDialog();
        showNetError(t);
    }

    @Override
    public void onGuestSuccess(JSONObject jsonObject,String auth) {
        // Guest success only closes the dialog and keeps Back disabled.
        backFinishAc =false;
        dismissDialog();
    }


    @Override
    public void onGuestVerificationImage(int code, JSONObject jsonObject) {

    }

    @Override
    public void onGuestFailure(int statusCode, String content) {

    }



    @Override
    protected void permissionGranted() {
        super.permissionGranted();
        showDialog(false);
        // The non-cancelable dialog stays up until a success, failure or network-error callback
        // dismisses it.
        getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
    }

    @Override
    public void onBackPressed() {
        // While backFinishAc is false, Back is swallowed because super.onBackPressed is never
        // called.
        if(backFinishAc){
            finish();
        }
    }

}
