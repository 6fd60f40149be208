/*
 * Drives the saved-account login screen. It loads the saved accounts from DBManager, reverses
 * their order, and picks the account to show: the stored login uid if it matches a saved account,
 * otherwise the first saved account. Exactly one account holding the highest login count is marked
 * common-use. The user can switch the shown account through a PopwinSwitchAccount popup and delete
 * accounts after a TipsDialog confirmation; every control except the account arrow needs the
 * privacy check box ticked first. beanList, accountBeanMap, maxLoginCount and oldAccount are
 * shared by setup, the popup, deletion and login, and a deletion posts a handler message that
 * reloads the config and redraws the bottom login buttons. Login runs through
 * AccountSwitchPresenter: permissionGranted starts auto-login with the shown account's auth code
 * when isClickTVLogin is set, otherwise a guest login, and the callbacks pass success to GiantUtil
 * and send a 401 failure to a re-login path chosen by account type.
 */
package com.evvenia.gup.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.AccountSwitchView;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.presenter.AccountSwitchPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.AESUtils;
import com.evvenia.gup.utils.PhoneAccountUtils;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.view.TipsDialog;
import com.evvenia.gup.view.layout.AccountLayoutService;
import com.evvenia.gup.widget.PopwinSwitchAccount;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the account-switch view and the login-convert view for its presenter; the
 * login-convert callbacks only close the progress dialog, adding a toast built from the code on
 * failure.
 */
public class AccountSwitchActivity extends IndexCommonActivity<AccountSwitchView, AccountSwitchPresenter> implements
    AccountSwitchView, LoginConvertView
{
    
    /**
     * Row holding the shown account; its width and height size the popup when it is first built,
     * and its height, negated, is the popup's vertical offset in showPop.
     */
    private LinearLayout evvenia_gup_id_account_ll;
    
    private ImageView evvenia_gup_id_acc_login_type;
    
    private ImageView evvenia_gup_id_iv_account_arrow;
    
    private TextView evvenia_gup_id_tv_account;
    
    /**
     * Shown only while the displayed account has its common-use flag set, INVISIBLE otherwise, so
     * the row keeps its space either way.
     */
    private ImageView evvenia_gup_id_tv_account_tip;
    
    /**
     * Built lazily on the first arrow tap while accounts exist, reused for later taps, updated
     * after each deletion and destroyed in onDestroy.
     */
    private PopwinSwitchAccount popwinSwitchAccount;
    
    private CheckBox privacyCheckBox;
    
    private TextView privacyTextView;
    
    /**
     * Mirrors the privacy check box; onClick lets only the account arrow through while this is
     * false and shows a toast for every other control.
     */
    private boolean agreePrivacy = false;
    
    /**
     * Account currently shown in the row; initData, a popup selection and deletion of the shown
     * account replace it, and its uid, auth code, type, mobile and nation code feed the login and
     * 401 retry paths.
     */
    private AccountBean oldAccount = new AccountBean();
    
    /**
     * Highest login count in beanList; entries equal to it are the common-use candidates, and it
     * is recomputed only when the account being deleted holds it.
     */
    private int maxLoginCount = 0;
    
    /**
     * Saved accounts in reversed query order; popup positions index straight into this list, so
     * the popup must list it in the same order.
     */
    private List<AccountBean> beanList;
    
    /**
     * Maps uid to the same bean objects held in beanList, so a common-use flag set through either
     * one is seen through both.
     */
    private Map<String, AccountBean> accountBeanMap;
    
    @Override
    protected int setLayout()
    {
        // Runs before the layout is chosen because getLayoutId reads resourceConfigList.
        initConfig();
        beanList = DBManager.getInstance(this).queryAll();
        // Example: a query giving [A, B, C] becomes [C, B, A], so C is the beanList.get(0) that
        // later serves as the default and fallback account.
        Collections.reverse(beanList);//变成正序排列
        if (beanList != null && beanList.size() > 0)
        {
            // Layout variant 2 is used when at least one account is saved, variant 1 when none is;
            // views looked up by name later may be absent from a layout, which is why most of them
            // are null-checked.
            return new AccountLayoutService().getLayoutId(this, 2, resourceConfigList);
        }
        else
        {
            return new AccountLayoutService().getLayoutId(this, 1, resourceConfigList);
        }
    }
    
    @Override
    protected void initView()
    {
        GupTitleViewUtils.setViewIndexTitle(AccountSwitchActivity.this, false, "11041");
        ZTBuriedPoint.sdkBuriedPoint("10006", "");
        evvenia_gup_id_account_ll =
            (LinearLayout)findCastViewById("evvenia_gup_id_account_ll");
        evvenia_gup_id_tv_account =
            (TextView)findCastViewById("evvenia_gup_id_tv_account");
        evvenia_gup_id_acc_login_type =
            (ImageView)findCastViewById("evvenia_gup_id_acc_login_type");
        evvenia_gup_id_tv_account_tip =
            (ImageView)findCastViewById("evvenia_gup_id_tv_account_tip");
        evvenia_gup_id_iv_account_arrow =
            (ImageView)findCastViewById("evvenia_gup_id_iv_account_arrow");
        // The arrow is the only control that works before privacy is agreed, so its listener is
        // attached here rather than through the privacy gate.
        if (evvenia_gup_id_iv_account_arrow != null)
        {
            evvenia_gup_id_iv_account_arrow.setOnClickListener(this);
        }
        initLoginView();
        privacyCheckBox =
            (CheckBox)findCastViewById("evvenia_gup_id_privacy_check_box");
        // The user-info flag wins; failing that, a shared-prefs "privacy_checkbox" of "1" is
        // copied into user info so both agree, and otherwise the box starts unchecked; any
        // Throwable is swallowed, leaving agreePrivacy false unless it was set before the throw.
        try
        {
            String gup_privacy_checked =
                IZTLibBase.getUserInfo().get("gup_privacy_checked");
            if ("1".equals(gup_privacy_checked))
            {
                privacyCheckBox.setChecked(true);
                agreePrivacy = true;
            }
            else
            {
                if ("1".equals(ZTSharedPrefs.getString(this, "privacy_checkbox")))
                {
                    IZTLibBase.getUserInfo()
                        .set("gup_privacy_checked", "1");
                    privacyCheckBox.setChecked(true);
                    agreePrivacy = true;
                }
                else
                {
                    privacyCheckBox.setChecked(false);
                    agreePrivacy = false;
                }
            }
        }
        catch (Throwable e)
        {
        }
        privacyTextView =
            (TextView)findCastViewById("evvenia_gup_id_privacy_check_text");
        
        if (privacyCheckBox != null)
        {
            // Each toggle reports event 11016 with ga_select "1" or "0", then stores the new state
            // in the field and in the user-info flag that the next initView reads.
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    try
                    {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_select", isChecked ? "1" : "0");
                        ZTBuriedPoint.sdkBuriedPoint("11016",
                            jsonData.toString());
                    }
                    catch (Throwable e)
                    {
                    }
                    
                    // Kept outside the reporting try so a JSON failure there cannot stop the gate
                    // and the flag from updating.
                    agreePrivacy = isChecked;
                    if (isChecked)
                    {
                        IZTLibBase.getUserInfo()
                            .set("gup_privacy_checked", "1");
                    }
                    else
                    {
                        IZTLibBase.getUserInfo()
                            .set("gup_privacy_checked", "0");
                    }
                }
            });
        }
        if (privacyTextView != null)
        {
            String agreeRead =
                ResourceUtil.getStringForResName(this, "evvenia_gup_string_please_login_read");
            String userAgreement =
                ResourceUtil.getStringForResName(this, "evvenia_gup_string_service_rule");
            String and = ResourceUtil.getStringForResName(this, "evvenia_gup_string_and");
            String privacyText =
                ResourceUtil.getStringForResName(this, "evvenia_gup_string_privacy_rule");
            // Both spans are found by indexOf, which returns the first match; example: with "Read
            // ", "Terms", " and ", "Privacy" the spans cover 5 to 10 and 15 to 22, but if the
            // agreement text also occurred inside the lead-in the span would land there.
            String totalAgreePrivacy = agreeRead + userAgreement + and + privacyText;
            final int[] highLightStartIndex = {totalAgreePrivacy.indexOf(userAgreement),
                totalAgreePrivacy.indexOf(privacyText)};
            SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);
            // Both spans open GupPrivacyActivity the same way except for the final argument, 1
            // here and 2 for the privacy span, and each reports event 11017 first.
            colorText.setSpan(new ClickableSpan()
            {
                
                @Override
                public void onClick(View widget)
                {
                    ZTBuriedPoint.sdkBuriedPoint("11017", "");
                    GiantUtil.startIntentBase(AccountSwitchActivity.this,
                        GupPrivacyActivity.class,
                        null,
                        null,
                        false,
                        1);
                }
                
                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                    // Drops the default link underline and paints the span with the named blue
                    // colour resource.
                    ds.setUnderlineText(false);
                    ds
                        .setColor(getResources().getColor(ResourceUtil.getColorId(AccountSwitchActivity.this,
                            "evvenia_gup_color_font_content_blue_f3")));
                }
            }, highLightStartIndex[0], highLightStartIndex[0] + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            colorText.setSpan(new ClickableSpan()
            {
                
                @Override
                public void onClick(View widget)
                {
                    ZTBuriedPoint.sdkBuriedPoint("11017", "");
                    GiantUtil.startIntentBase(AccountSwitchActivity.this,
                        GupPrivacyActivity.class,
                        null,
                        null,
                        false,
                        2);
                    
                }
                
                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds
                        .setColor(getResources().getColor(ResourceUtil.getColorId(AccountSwitchActivity.this,
                            "evvenia_gup_color_font_content_blue_f3")));
                }
            }, highLightStartIndex[1], highLightStartIndex[1] + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            // LinkMovementMethod is what lets a TextView pass taps to its ClickableSpans; the
            // transparent highlight stops the pressed span from being tinted.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            privacyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            privacyTextView.setText(colorText);
        }
    }
    
    @Override
    protected void initData()
    {
        // Rebuilt from beanList below; removeCurrentAccount may later replace it with a new map.
        accountBeanMap = new HashMap<>(16);
        hasIndex = false;
        
        // The stored uid and type come from shared prefs as plain values, while the display name
        // is stored encrypted and decrypted with AESUtils.
        String loginUID =
            ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        String loginViewName =
            AESUtils.decrypt(ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));
        int loginType = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        // With no stored uid, the first saved account supplies uid, name and type all together.
        if (TextUtils.isEmpty(loginUID) && beanList != null && beanList.size() > 0)
        {
            AccountBean bean = beanList.get(0);
            loginUID = bean.getUid();
            loginViewName = bean.getView_name();
            loginType = bean.getType();
        }
        if (beanList != null && beanList.size() > 0)
        {
            // Example: counts [3, 5, 5] give maxLoginCount 5; strict greater-than means ties do
            // not change the value.
            for (int i = 0; i < beanList.size(); i++)
            {
                AccountBean bean = beanList.get(i);
                //对beanList遍历,将登陆次数最多的记录下来 若有两个及以上相同的，取第一个
                if (bean.getLoginCount() > maxLoginCount)
                {
                    maxLoginCount = bean.getLoginCount();
                }
            }
        }
        // Continuing [3, 5, 5]: index 1 becomes common-use and index 2 does not, since only the
        // first entry equal to the maximum is marked; every bean is also indexed by uid here.
        boolean commonUseMarked = false;//防止有多个最大值 只让一个显示
        for (int i = 0; i < beanList.size(); i++)
        {
            AccountBean bean = beanList.get(i);
            // 如果当前条是最大值 则显示常用 否则隐藏
            if (bean.getLoginCount() == maxLoginCount)
            {
                if (commonUseMarked)
                {
                    bean.setCommonUse(false);
                }
                else
                {
                    commonUseMarked = true;
                    bean.setCommonUse(true);
                }
            }
            else
            {
                bean.setCommonUse(false);
            }
            accountBeanMap.put(bean.getUid(), bean);
        }
        //判断是否是常用

        oldAccount = accountBeanMap.get(loginUID);
        // A stored uid with no saved account falls back to the first one, as an empty uid does.
        if (oldAccount == null && beanList != null && beanList.size() > 0)
        {
            // Name and type are taken from the same fallback bean so the row stays consistent with
            // it; when the uid did match, name and type keep their shared-prefs values.
            oldAccount = beanList.get(0);
            loginViewName = oldAccount.getView_name();
            loginType = oldAccount.getType();
        }
        if (evvenia_gup_id_tv_account_tip != null)
        {
            if (oldAccount.isCommonUse())
            {
                evvenia_gup_id_tv_account_tip.setVisibility(View.VISIBLE);
            }
            else
            {
                evvenia_gup_id_tv_account_tip.setVisibility(View.INVISIBLE);
            }
        }
        
        // Icon follows loginType, while the phone formatting below follows oldAccount's own type;
        // the two agree whenever the fallback was taken.
        setLoginTypeImg(loginType);
        
        if (evvenia_gup_id_tv_account != null)
        {
            // Type 2 accounts show their view name through PhoneAccountUtils.getFormatPhoneNum;
            // every other type shows the name as stored.
            if (2 == oldAccount.getType())
            {
                evvenia_gup_id_tv_account.setText(PhoneAccountUtils.getFormatPhoneNum(loginViewName));
                
            }
            else
            {
                evvenia_gup_id_tv_account.setText(loginViewName);
            }
        }
        // Draws the bottom login controls once the account set is known, because the choice
        // depends on isHaveAccountLoacl.
        accountSwitchImg();
    }
    
    /**
     * 切换账号的图片
     */
    private void accountSwitchImg()
    {
        // When phone login is configured or any account is saved, the main button gets the login
        // label as both text and tag and the bottom row uses default variant 3; in that same case
        // onClick sends the main button to checkLoginPermission instead of router.
        initLoginTypeSmallData();
        if (AccountLayoutService.checkIsConfigMobile(resourceConfigList) || isHaveAccountLoacl())
        {
            evvenia_gup_login_btn.setText(getResources().getString(ResourceUtil.getStringId(this,
                "evvenia_gup_btn_login")));
            evvenia_gup_login_btn.setTag(getResources().getString(ResourceUtil.getStringId(this,
                "evvenia_gup_btn_login")));
            initBottomViewImageDefault(3);
        }
        else
        {
            initBottomViewImage();
        }
    }
    
    /**
     * Removes uid from beanList and accountBeanMap; an empty uid returns with no change, and the
     * uid is expected to be in the map. Example: A=5 (common), B=3, C=3; deleting B only removes
     * it, while deleting A recomputes the maximum as 3 and marks B, first in list order, as
     * common-use.
     */
    private void removeCurrentAccount(String uid)
    {
        if (TextUtils.isEmpty(uid))
        {
            return;
        }
        // Deleting an account below the maximum cannot change which account is common-use, so the
        // flags and the maximum are left alone.
        if (accountBeanMap.get(uid).getLoginCount() != maxLoginCount)
        {
            for (int i = 0; i < beanList.size(); i++)
            {
                if (uid.equals(beanList.get(i).getUid()))
                {
                    beanList.remove(i);
                }
            }
            accountBeanMap.remove(uid);
        }
        else
        {
            // One pass records the index of the account being deleted and finds the maximum among
            // the others, so the deleted account's own count is never counted.
            int delPoint = -1;
            // 重新计算剩余账号中的最大登录次数
            maxLoginCount = 0;
            if (beanList != null && beanList.size() > 0)
            {
                for (int i = 0; i < beanList.size(); i++)
                {
                    AccountBean bean = beanList.get(i);
                    //对beanList遍历,将登陆次数最多的记录下来 若有两个及以上相同的，取第一个
                    if (uid.equals(beanList.get(i).getUid()))
                    {
                        //待删除对象
                        delPoint = i;
                    }
                    else if (bean.getLoginCount() > maxLoginCount)
                    {
                        maxLoginCount = bean.getLoginCount();
                    }
                }
            }
            beanList.remove(delPoint);
            // A fresh map is filled in the re-marking loop, so it holds exactly the accounts left
            // in beanList.
            accountBeanMap = new HashMap<>(16);
            boolean commonUseMarked = false;//防止有多个最大值 只让一个显示
            for (int i = 0; i < beanList.size(); i++)
            {
                AccountBean bean = beanList.get(i);
                // 如果当前条是最大值 则显示常用 否则隐藏
                if (bean.getLoginCount() == maxLoginCount)
                {
                    if (commonUseMarked)
                    {
                        bean.setCommonUse(false);
                    }
                    else
                    {
                        commonUseMarked = true;
                        bean.setCommonUse(true);
                    }
                }
                else
                {
                    bean.setCommonUse(false);
                }
                accountBeanMap.put(bean.getUid(), bean);
            }
        }
    }
    
    /**
     * Maps a login type to its icon drawable: 0 through 7, 9 through 12, 19 and 20 each have one;
     * 8, 13 to 18 and any other value leave the current image, and a missing view makes this a
     * no-op.
     */
    private void setLoginTypeImg(int imgType)
    {
        if (evvenia_gup_id_acc_login_type != null)
        {
            if (imgType == 1)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_giantsmell_nor"));
            }
            else if (imgType == 2)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_phone_nor"));
            }
            else if (imgType == 0)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_uesr_nor"));
            }
            else if (imgType == 3)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_wechat_icon_nor"));
            }
            else if (imgType == 4)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_qq_icon_nor"));
            }
            else if (imgType == 5)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_google_icon_nor"));
            }
            else if (imgType == 6)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_facebook_icon_nor"));
            }
            else if (imgType == 7)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_weibo_icon_nor"));
            }
            else if (imgType == 9)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_twitter_icon_nor"));
            }
            else if (imgType == 10)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_line_icon_nor"));
            }
            else if (imgType == 11)
            {
                evvenia_gup_id_acc_login_type
                    .setImageResource(ResourceUtil.getDrawableId(this,
                        "evvenia_gup_image_ins_icon_nor"));
            }
            else if (imgType == 12)
            {
                evvenia_gup_id_acc_login_type
                .setImageResource(ResourceUtil.getDrawableId(this,
                    "evvenia_gup_image_tik_icon_nor"));
            }
            else if (imgType == 19)
            {
                evvenia_gup_id_acc_login_type
                .setImageResource(ResourceUtil.getDrawableId(this,
                    "evvenia_gup_image_feishu_icon_nor"));
            }
            else if (imgType == 20)
            {
                evvenia_gup_id_acc_login_type
                .setImageResource(ResourceUtil.getDrawableId(this,
                    "evvenia_gup_image_taptap_icon_nor"));
            }
        }
    }
    
    /**
     * 当前机型列表里是否有保存的登录过的账号
     */
    public boolean isHaveAccountLoacl()
    {
        // True exactly when beanList is non-null and non-empty; deletions shrink the list, which
        // is why the update message re-runs accountSwitchImg.
        if (beanList != null && beanList.size() > 0)
        {
            return true;
        }
        return false;
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // A repeated tap on the same id, as judged by checkDoubleClick, is dropped before any gate
        // or reporting.
        if (checkDoubleClick(id))
        {
            return;
        }
        // Privacy gate: without agreement only the arrow passes, and any other control shows the
        // read-and-agree toast.
        if (agreePrivacy
            || id == ResourceUtil.getId(this, "evvenia_gup_id_iv_account_arrow"))
        {
            if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn"))
            {
                if (AccountLayoutService.checkIsConfigMobile(resourceConfigList)
                    || isHaveAccountLoacl())
                {
                    // Tells permissionGranted to run auto-login for oldAccount rather than guest
                    // login.
                    isClickTVLogin = true;
                    checkLoginPermission();
                }
                else
                {
                    // In this branch the button tag is the login type passed to router; a missing
                    // tag becomes an empty string, and event 11015 carries it as ga_type.
                    String type =
                        (v.getTag() == null) ? "" : v.getTag()
                            .toString();
                    try
                    {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_type", type);
                        ZTBuriedPoint.sdkBuriedPoint("11015", jsonData.toString());
                    }
                    catch (Throwable e)
                    {
                    }
                    router(type);
                }
            }
            else if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn2"))
            {
                // The second button always routes by its tag, whatever the config or saved
                // accounts.
                String type =
                    (v.getTag() == null) ? "" : v.getTag()
                        .toString();
                try
                {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("ga_type", type);
                    ZTBuriedPoint.sdkBuriedPoint("11015", jsonData.toString());
                }
                catch (Throwable e)
                {
                }
                router(type);
            }
            else if (id == ResourceUtil.getId(this, "evvenia_gup_id_iv_account_arrow"))
            {
                accountPopShow();
            }
            else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position1")
                || id == ResourceUtil.getId(this, "evvenia_gup_login_type_tv_position1"))
            {
                // The image and text in each position slot share one handler, and the type is read
                // from the image view's tag in both cases.
                String type =
                    (evvenia_gup_login_type_iv_position1.getTag() == null) ? ""
                        : evvenia_gup_login_type_iv_position1.getTag().toString();
                try
                {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("ga_type", type);
                    ZTBuriedPoint.sdkBuriedPoint("11015", jsonData.toString());
                }
                catch (Throwable e)
                {
                }
                router(type);
            }
            else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position2")
                || id == ResourceUtil.getId(this, "evvenia_gup_login_type_tv_position2"))
            {
                String type =
                    (evvenia_gup_login_type_iv_position2.getTag() == null) ? ""
                        : evvenia_gup_login_type_iv_position2.getTag().toString();
                try
                {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("ga_type", type);
                    ZTBuriedPoint.sdkBuriedPoint("11015", jsonData.toString());
                }
                catch (Throwable e)
                {
                }
                router(type);
            }
            else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position3")
                || id == ResourceUtil.getId(this, "evvenia_gup_login_type_tv_position3"))
            {
                String type =
                    (evvenia_gup_login_type_iv_position3.getTag() == null) ? ""
                        : evvenia_gup_login_type_iv_position3.getTag().toString();
                try
                {
                    // A slot-3 tag of "-1" reports event 11014 instead of 11015; router still
                    // receives "-1".
                    if ("-1".equals(type))
                    {
                        ZTBuriedPoint.sdkBuriedPoint("11014", "");
                    }
                    else
                    {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_type", type);
                        ZTBuriedPoint.sdkBuriedPoint("11015", jsonData.toString());
                    }
                }
                catch (Throwable e)
                {
                }
                router(type);
            }
        }
        else
        {
            ToastUtils.showToast(this, ResourceUtil.getStringId(this, "evvenia_gup_string_need_login_read"), Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * 切换账号弹窗
     */
    private void accountPopShow()
    {
        // Reported on every arrow tap, including taps that show no popup because no accounts
        // remain.
        ZTBuriedPoint.sdkBuriedPoint("11010", "");
        // Created once with beanList and the row's current size; later changes reach it through
        // updateAdapter rather than by rebuilding.
        if (popwinSwitchAccount == null && beanList != null && beanList.size() > 0)
        {
            popwinSwitchAccount =
                new PopwinSwitchAccount(this,
                    beanList,
                    evvenia_gup_id_account_ll.getWidth(),
                    evvenia_gup_id_account_ll.getHeight());
            popwinSwitchAccount.setOnPopItemClickListener(new PopwinSwitchAccount.OnPopItemClicklListener()
            {
                
                @Override
                public void onItemClick(AdapterView<?> parent,
                    View view,
                    int position,
                    long id)
                {
                    // The row position indexes beanList directly; the selected bean becomes the
                    // account used for login and for 401 handling.
                    oldAccount = beanList.get(position);
                    try
                    {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_uid", oldAccount.getUid());
                        ZTBuriedPoint.sdkBuriedPoint("11012", jsonData.toString());
                    }
                    catch (Throwable e)
                    {
                    }
                    if (oldAccount.isCommonUse())
                    {
                        evvenia_gup_id_tv_account_tip.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        evvenia_gup_id_tv_account_tip.setVisibility(View.INVISIBLE);
                    }
                    int type = oldAccount.getType();
                    if (2 == type)
                    {
                        evvenia_gup_id_tv_account.setText(PhoneAccountUtils.getFormatPhoneNum(oldAccount.getView_name()));
                    }
                    else
                    {
                        evvenia_gup_id_tv_account.setText(oldAccount.getView_name());
                    }
                    // Icon follows the selected account's type, then the popup closes so the new
                    // choice is visible.
                    setLoginTypeImg(type);
                    popwinSwitchAccount.dismiss();
                }
            });
            popwinSwitchAccount.setOnPopClickListener(new PopwinSwitchAccount.OnPopClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // The delete control's tag holds the row position as an Integer, which is
                    // carried through the confirmation dialog.
                    int position = (Integer)v.getTag();
                    deleteAccountAlert(position);
                }
            });
        }
        // Shown only while accounts remain, offset upward by the row's height from the row anchor.
        if (popwinSwitchAccount != null && beanList != null && beanList.size() > 0)
        {
            popwinSwitchAccount.showPop(evvenia_gup_id_account_ll, 0, -evvenia_gup_id_account_ll.getHeight());
        }
    }
    
    /**
     * 删除账号提示框
     */
    private void deleteAccountAlert(final int position)
    {
        //初始化对话框
        tipsDialog = new TipsDialog(this, getResources().getString(
            ResourceUtil.getStringId(this, "evvenia_gup_string_dialog_deleteacc_tips")),
            getResources()
                .getString(ResourceUtil.getStringId(this, "evvenia_gup_string_dialog_cancel")),
            getResources()
                .getString(ResourceUtil.getStringId(this, "evvenia_gup_string_dialog_delete")),
            new TipsDialog.TipsDialogCallBack()
            {
                // Cancel only closes the dialog and leaves the account untouched.
                @Override
                public void onClickLeft()
                {
                    if (tipsDialog != null)
                    {
                        tipsDialog.dismiss();
                    }
                }
                
                @Override
                public void onClickRight()
                {
                    // Dismisses before deleting, because deleting the last account finishes the
                    // activity.
                    if (tipsDialog != null)
                    {
                        tipsDialog.dismiss();
                    }
                    deleteAccount(position);
                }
            });
        tipsDialog.show();
    }
    
    
    /**
     * Deletes the saved account at a popup position in this order: report event 11011, drop it
     * from memory, delete it by uid in DBManager, refresh the popup, reselect the shown account if
     * needed, clear the stored login if it matched, and, when none remain, leave the screen; the
     * UI update message is posted last in every case.
     */
    private void deleteAccount(int position)
    {
        // Read before removeCurrentAccount runs, because removal shifts the later positions.
        AccountBean delBean = beanList.get(position);
        // A type 0 account deleted while others remain is only logged; deletion proceeds the same
        // way.
        if (beanList != null && beanList.size() > 1
            && delBean.getType() == 0)
        {
            Log.i("EVVENIABaseActivity", " delete visitor.");
        }
        try
        {
            JSONObject jsonData = new JSONObject();
            jsonData.put("ga_uid", delBean.getUid());
            ZTBuriedPoint.sdkBuriedPoint("11011", jsonData.toString());
        }
        catch (Throwable e)
        {
        }
        
        //删除数据库
        removeCurrentAccount(delBean.getUid());
        DBManager.getInstance(AccountSwitchActivity.this).deleteByUID(delBean.getUid());
        // Refreshes the popup rows from the shortened list so positions stay aligned with
        // beanList.
        popwinSwitchAccount.updateAdapter(beanList);
        
        //判断是否删除当前登录显示用户
        if (oldAccount.getUid().equals(delBean.getUid()) && beanList != null
            && beanList.size() > 0)
        {
            oldAccount = beanList.get(0);
            evvenia_gup_id_tv_account.setText(2 == oldAccount.getType()
                ? PhoneAccountUtils.getFormatPhoneNum(oldAccount.getView_name()) : oldAccount.getView_name());
            evvenia_gup_id_tv_account_tip.setVisibility(oldAccount.isCommonUse() ? View.VISIBLE : View.INVISIBLE);
            setLoginTypeImg(oldAccount.getType());
        }
        
        //判断是否等于当前登录用户
        if (delBean.getUid()
            .equals(ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID)))
        {
            GiantUtil.saveAccountIntoSPNull(this);
        }
        // With no accounts left, the popup closes, the accid user info is cleared, the logout flag
        // is set and the stored account is cleared before leaving the screen.
        if (beanList != null && beanList.size() == 0)
        {
            popwinSwitchAccount.dismiss();
            IZTLibBase.getUserInfo().set("accid", null);
            ZTSharedPrefs.putPair(AccountSwitchActivity.this,
                "giant_user_is_logout",
                true);
            GiantUtil.saveAccountIntoSPNull(AccountSwitchActivity.this);
            try
            {
                // Any Throwable here, including a null result whose toString fails, falls through
                // to MainGiantActivity; a non-empty status string sends the user to
                // OneKeyLoginActivity instead.
                Object obj = ReflectUtils.reflect("com.evvenia.gup.ui.GAOneKeyLoginManager")
                    .method("getPhoneInfoStatus")
                    .get();
                if (!TextUtils.isEmpty(obj.toString()))
                {
                    Intent intent = new Intent(AccountSwitchActivity.this, OneKeyLoginActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
            catch (Throwable e)
            {
            }
            Intent intent = new Intent(AccountSwitchActivity.this, MainGiantActivity.class);
            startActivity(intent);
            finish();
        }
        
        // Posted even after finish in the empty case, so the handler still re-runs the config and
        // bottom-view refresh.
        handler.sendEmptyMessage(GIANT_SWITCH_UPDATE_UI);
    }
    
    
    /**
     * Created during construction, so the Handler binds to the looper of the thread building the
     * activity; it carries the post-deletion refresh.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == GIANT_SWITCH_UPDATE_UI)
            {
                // Nulled before initConfig so the config is reloaded, then accountSwitchImg
                // redraws the bottom controls against the current beanList.
                resourceConfigList = null;
                initConfig();
                Log.d("updateUi", "configLength init = " + resourceConfigList.length);
                accountSwitchImg();
            }
        }
    };
    
    @Override
    protected void onDestroy()
    {
        // The popup is destroyed first, then the shared account state is cleared and nulled.
        super.onDestroy();
        if (popwinSwitchAccount != null)
        {
            popwinSwitchAccount.destory();
            popwinSwitchAccount = null;
        }
        oldAccount = null;
        if (accountBeanMap != null)
        {
            accountBeanMap.clear();
            accountBeanMap = null;
        }
        if (beanList != null)
        {
            beanList.clear();
            beanList = null;
        }
    }
    
    @NonNull
    @Override
    public AccountSwitchPresenter createPresenter()
    {
        return new AccountSwitchPresenter();
    }
    
    @Override
    public void onAuthLoginSuccess(JSONObject jsonObject, String auth)
    {
        // Non-empty response text goes to GiantUtil.loginAutoOrSwitchData together with the auth
        // value, marked as a UI invocation.
        if (!TextUtils.isEmpty(jsonObject.toString()))
        {
            GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, this, jsonObject, auth);
        }
    }
    
    @Override
    public void onAuthLoginFailure(int statusCode, String content)
    {
        // This overload has no extra data, so the 401 path falls back to oldAccount's own phone or
        // name.
        onFailureMes(statusCode, content, null);
    }
    
    @Override
    public void onAuthLoginFailure(int statusCode, String content, JSONObject extra)
    {
        try
        {
            // The phone defaults to the shown account's mobile and is replaced by the response's
            // "phonenum" when present; a JSONException skips onFailureMes entirely.
            String phone = oldAccount.getMobile();
            if (extra != null && extra.has("phonenum"))
            {
                phone = extra.getString("phonenum");
            }
            onFailureMes(statusCode, content, phone);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onGuestSuccess(JSONObject jsonObject, String auth)
    {
        if (!TextUtils.isEmpty(jsonObject.toString()))
        {
            try
            {
                Gson gson = new Gson();
                // Keeps the inner account's account field under giant_visitor_login_info, the
                // value that guest login and the captcha retry read back, before login success
                // handling runs.
                ZTSharedPrefs.putPair(this, "giant_visitor_login_info", gson.fromJson(jsonObject.get("account")
                    .toString(), AccountBean.class)
                    .getAccount());
                GiantUtil.loginSuccessData(GiantInvocation.UI, this, jsonObject, auth);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onGuestVerificationImage(int code, JSONObject jsonObject)
    {
        // Closes the progress dialog, toasts any server detail with its code, then opens a captcha
        // dialog.
        dismissDialog();
        if (jsonObject != null)
        {
            if (jsonObject.has("detail"))
            {
                try
                {
                    String detail = jsonObject.getString("detail");
                    showToast(ZTException.ServerFail(detail, code));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack()
        {
            @Override
            public void onBack(String captchaId, String captchaInput)
            {
                // The captcha retry repeats guest login with the stored visitor value plus the
                // captcha id and input, showing the progress dialog again first.
                showDialog();
                String visitor =
                    ZTSharedPrefs.getString(AccountSwitchActivity.this, "giant_visitor_login_info");
                getPresenter().guestLogin(AccountSwitchActivity.this,
                    visitor,
                    captchaId,
                    captchaInput);
            }
        });
        mGiantcaptchaDialog.show();
    }
    
    @Override
    public void onGuestNetError(Throwable t)
    {
        // Guest network errors and failures both go to the shared base handlers.
        onCommonNetError(t);
    }
    
    @Override
    public void onGuestFailure(int statusCode, String content)
    {
        onCommonFailure(statusCode, content);
    }
    
    private void onFailureMes(int statusCode, String content, String phone)
    {
        dismissDialog();
        // A 412 goes to onCheckSupport alone; any other code toasts the content, and only a 401 on
        // a non-zero type also starts a re-login.
        if (412 == statusCode)
        {
            onCheckSupport(statusCode, content);
        }
        else
        {
            showToast(content);
            if (statusCode == 401 && oldAccount.getType() != 0)
            {
                // Type 1 opens LoginPassportActivity with the phone, or the view name when no
                // phone is known, flagged as registered and marked with the 401 key.
                if (oldAccount.getType() == 1)
                {
                    Intent intent =
                        new Intent(AccountSwitchActivity.this, LoginPassportActivity.class);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT,
                        TextUtils.isEmpty(phone) ? oldAccount.getView_name() : phone);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER,
                        true);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_401,
                        GiantConsts.IntentKey.GIANT_INTENTKEY_401);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE,
                        oldAccount.getType());
                    startActivity(intent);
                }
                else if (oldAccount.getType() == 2)
                {
                    // Type 2 opens GupMobileSmsActivity with the phone or the stored mobile plus
                    // the account's nation code. Example: a 401 whose extra holds phonenum "X"
                    // opens this screen with "X".
                    Intent intent =
                        new Intent(AccountSwitchActivity.this, GupMobileSmsActivity.class);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT,
                        TextUtils.isEmpty(phone) ? oldAccount.getMobile() : phone);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER,
                        true);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_401,
                        GiantConsts.IntentKey.GIANT_INTENTKEY_401);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE,
                        oldAccount.getNationcode());
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE,
                        oldAccount.getType());
                    startActivity(intent);
                }
                else
                {
                    // Every other non-zero type re-authorises through ThirdLoginApi using the
                    // account type and the share callback.
                    ThirdLoginApi.authorizedLogin(AccountSwitchActivity.this,
                        oldAccount.getType(),
                        mMShareSDKCallback);
                }
            }
        }
    }
    
    @Override
    public void loginConvertSuccess()
    {
        dismissDialog();
    }
    
    @Override
    public void loginConvertFailure(int code)
    {
        dismissDialog();
        // The failure toast is built by ZTException.ServerFail from the code alone, with no detail
        // text.
        showToast(ZTException.ServerFail(null, code));
    }
    
    @Override
    protected void permissionGranted()
    {
        // The progress dialog shows before either login path, and the result callbacks close it.
        showDialog();
        if (isClickTVLogin)
        {
            try
            {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_uid", oldAccount.getUid());
                // Event 11013 records the uid of the account being auto-logged in.
                ZTBuriedPoint.sdkBuriedPoint("11013", jsonData.toString());
            }
            catch (Throwable e)
            {
            }
            try
            {
                // Auto-login uses the auth code saved with the shown account and no other
                // arguments; exceptions are only printed.
                getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // Without the main-button flag this falls back to guest login with the stored visitor
            // value and no captcha.
            String visitor = ZTSharedPrefs.getString(this, "giant_visitor_login_info");
            getPresenter().guestLogin(this, visitor, null, null);
        }
    }
    
}
