/*
 * Builds the shared login home screen for its subclasses. The configured login-type codes in
 * resourceConfigList become three parallel lists (icon id, label, code). Those lists are laid onto
 * two main buttons and three small icon slots. A tapped code is sent through router to the
 * matching login flow. One of the two list builders must run before either layout method, because
 * the layout methods call size() and get() on the lists and would fail on null; initLoginView must
 * also run first, otherwise the null view fields are skipped and nothing is shown. Results from
 * third-party logins come back through thirdLoginBase and end in onCommonSuccess or
 * onCommonFailure.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.api.ThirdLoginApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.view.TipsDialog;
import com.evvenia.gup.view.TouristorDialog;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录首页 公共父类
 */
public abstract class IndexCommonActivity<V extends MvpView, P extends MvpPresenter<V>> extends EVVENIABaseActivity<V, P> implements View.OnClickListener {

    /**
     * When true, phone-number login (code "2") is left out by both list builders, and router
     * passes this value to the account list screen under GIANT_INTENTKEY_ISINDEX.
     */
    protected boolean hasIndex = false;
    /**
     * loginTypeList, drawableIdList and loginNameList are parallel lists. Each accepted code
     * appends to all three together, so index i describes the same login type in every list. Any
     * new branch must add to all three, or the slot mapping below pairs the wrong icon, label and
     * tag.
     */
    protected List loginTypeList;//所有登陆方式集合

    protected TipsDialog tipsDialog;
    protected List  drawableIdList;//对应图片集合
    protected List  loginNameList;//对应名称集合
    /**
     * Three small icon slots, each a container holding an icon (iv) and a label (tv); the layout
     * methods put the login code string into the icon's tag, the same form router accepts.
     */
    protected LinearLayout evvenia_gup_login_type_ll_position1;
    protected LinearLayout evvenia_gup_login_type_ll_position2;
    protected LinearLayout evvenia_gup_login_type_ll_position3;
    protected ImageView evvenia_gup_login_type_iv_position1;
    protected ImageView evvenia_gup_login_type_iv_position2;
    protected ImageView evvenia_gup_login_type_iv_position3;
    protected TextView evvenia_gup_login_type_tv_position1;
    protected TextView evvenia_gup_login_type_tv_position2;
    protected TextView evvenia_gup_login_type_tv_position3;
    //登陆按钮
    protected Button evvenia_gup_login_btn;
    protected Button evvenia_gup_login_btn2;
    /**
     * Created anew each time router receives "0"; its own callbacks dismiss it through this field,
     * and onDestroy dismisses it if it is still showing.
     */
    protected TouristorDialog touristorDialog;
    /**
     * Set back to false in the tourist flow right before checkLoginPermission is called.
     */
    protected boolean isClickTVLogin = false;

    /**
     * 初始化登陆数据
     */
    protected void initLoginTypeData() {
        // Fresh lists on each call, so rebuilding replaces the previous entries instead of
        // appending to them; resourceConfigList must already be set, since the loop reads its
        // length and elements.
        drawableIdList = new ArrayList<>();
        loginNameList = new ArrayList<>();
        loginTypeList = new ArrayList<>();

        // Array order decides display order: the first accepted code goes to the main button, the
        // second to the second button, the rest to the small slots. Codes with no branch here,
        // such as "8" or "11", are skipped in all three lists, so they leave no gap.
        for (int i = 0; i < resourceConfigList.length; i++) {
            if (resourceConfigList[i].equals("0")) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_quickplay_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_visitor")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("1".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_giantload_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_txz")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("2".equals(resourceConfigList[i])) {
                // Phone login is dropped from all three lists at once when hasIndex is true, so
                // indexes stay aligned.
                if (!hasIndex) {
                    drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_phoneload_selector"));
                    loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_phone")));
                    loginTypeList.add(resourceConfigList[i]);
                }
            } else if ("3".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_wechat_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_wx")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("4".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_qq_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_qq")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("5".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_gp_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_google")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("6".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_fb_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_facebook")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("7".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_wb_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_weibo")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("9".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_twitter_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_twitter")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("10".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_line_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_line")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("12".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_dy_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_dy")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("19".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_fsload_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_fs")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("20".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_taptap_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_taptap")));
                loginTypeList.add(resourceConfigList[i]);
            }
        }
    }

    /**
     * Looks up the two buttons and the three slot views by resource name and makes this activity
     * the click listener for each one it wires.
     */
    public void initLoginView() {
        evvenia_gup_login_btn = findCastViewById("evvenia_gup_login_btn");
        evvenia_gup_login_btn2 = findCastViewById("evvenia_gup_login_btn2");

        evvenia_gup_login_type_ll_position1 = findCastViewById("evvenia_gup_login_type_ll_position1");
        evvenia_gup_login_type_ll_position2 = findCastViewById("evvenia_gup_login_type_ll_position2");
        evvenia_gup_login_type_ll_position3 = findCastViewById("evvenia_gup_login_type_ll_position3");

        evvenia_gup_login_type_iv_position1 = findCastViewById("evvenia_gup_login_type_iv_position1");
        evvenia_gup_login_type_iv_position2 = findCastViewById("evvenia_gup_login_type_iv_position2");
        evvenia_gup_login_type_iv_position3 = findCastViewById("evvenia_gup_login_type_iv_position3");

        evvenia_gup_login_type_tv_position1 = findCastViewById("evvenia_gup_login_type_tv_position1");
        evvenia_gup_login_type_tv_position2 = findCastViewById("evvenia_gup_login_type_tv_position2");
        evvenia_gup_login_type_tv_position3 = findCastViewById("evvenia_gup_login_type_tv_position3");

        // Each slot is wired only when its container was found, so a layout without these views
        // leaves the fields null and the layout methods skip them. Labels start GONE, and none of
        // the layout methods below changes label visibility; they only set the text.
        if (evvenia_gup_login_type_ll_position1 != null) {
            evvenia_gup_login_type_iv_position1.setOnClickListener(this);
            evvenia_gup_login_type_tv_position1.setOnClickListener(this);
            evvenia_gup_login_type_ll_position1.setGravity(Gravity.CENTER);
            evvenia_gup_login_type_tv_position1.setVisibility(View.GONE);
        }

        if (evvenia_gup_login_type_ll_position2 != null) {
            evvenia_gup_login_type_ll_position2.setGravity(Gravity.CENTER);
            evvenia_gup_login_type_tv_position2.setOnClickListener(this);
            evvenia_gup_login_type_iv_position2.setOnClickListener(this);
            evvenia_gup_login_type_tv_position2.setVisibility(View.GONE);
        }

        if (evvenia_gup_login_type_ll_position3 != null) {
            evvenia_gup_login_type_ll_position3.setGravity(Gravity.CENTER);
            evvenia_gup_login_type_tv_position3.setOnClickListener(this);
            evvenia_gup_login_type_iv_position3.setOnClickListener(this);
            evvenia_gup_login_type_tv_position3.setVisibility(View.GONE);
        }

        // The buttons are checked separately from the slots, so a layout may have buttons without
        // icons or icons without buttons.
        if (evvenia_gup_login_btn != null) {
            evvenia_gup_login_btn.setOnClickListener(this);
        }
        if (evvenia_gup_login_btn2 != null) {
            evvenia_gup_login_btn2.setOnClickListener(this);
        }
    }

    /**
     * 初始化登陆方式小图标数据
     */
    protected void initLoginTypeSmallData() {
        // Same codes, labels, order and hasIndex rule as initLoginTypeData, but with the small
        // icon drawables. Both builders overwrite the same lists, so whichever ran last decides
        // what the layout methods show.
        drawableIdList = new ArrayList<>();
        loginNameList = new ArrayList<>();
        loginTypeList = new ArrayList<>();

        Log.i(EVVENIABaseActivity.class.getSimpleName(), "initLoginTypeSmallData: ");

        for (int i = 0; i < resourceConfigList.length; i++) {
            if (resourceConfigList[i].equals("0")) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_quickplay_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_visitor")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("1".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_giantload_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_txz")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("2".equals(resourceConfigList[i])) {
                if (!hasIndex) {
                    drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_phoneload_small_selector"));
                    loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_phone")));
                    loginTypeList.add(resourceConfigList[i]);
                }
            } else if ("3".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_wechat_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_wx")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("4".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_qq_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_qq")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("5".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_gp_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_google")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("6".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_fb_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_facebook")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("7".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_wb_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_weibo")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("9".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_twitter_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_twitter")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("10".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_line_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_line")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("12".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_dy_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_dy")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("19".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_fsload_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_fs")));
                loginTypeList.add(resourceConfigList[i]);
            } else if ("20".equals(resourceConfigList[i])) {
                drawableIdList.add(ResourceUtil.getDrawableId(this, "evvenia_gup_image_taptap_small_selector"));
                loginNameList.add(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_taptap")));
                loginTypeList.add(resourceConfigList[i]);
            }
        }
        // Logs the accepted labels in list order, which is the order the layout methods assign
        // them.
        Log.i(EVVENIABaseActivity.class.getSimpleName(), "initLoginTypeSmallData: " + loginNameList.toString());
    }

    /**
     * 按登陆方式数据初始化按钮及底部图标
     */
    protected void initBottomViewImage() {
        // Spreads the lists over five places: index 0 to the main button, 1 to the second button,
        // and 2 to 4 to small slots 1 to 3. Entries past what fits are not shown here.
        int drawableIdListSize;
        drawableIdListSize = drawableIdList.size();

        for (int j = 0; j < drawableIdListSize; j++) {
            // Google ("5") and TapTap ("20") get a branded background image and no text, while
            // every other type shows its label as the button text; in all three cases the tag
            // holds the code string.
            if (j == 0) {
                if (evvenia_gup_login_btn != null) {
                    if ("5".equals(loginTypeList.get(j).toString())) {
                        evvenia_gup_login_btn.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_gup_image_btn_google_login_selector")));
                        evvenia_gup_login_btn.setTag(loginTypeList.get(j).toString());
                    } else if ("20".equals(loginTypeList.get(j).toString())) {
                        evvenia_gup_login_btn.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_gup_image_btn_taptap_login_selector")));
                        evvenia_gup_login_btn.setTag(loginTypeList.get(j).toString());
                    } else {
                        evvenia_gup_login_btn.setText(loginNameList.get(j).toString());
                        evvenia_gup_login_btn.setTag(loginTypeList.get(j).toString());
                    }
                }
            } else if (j == 1) {
                if (evvenia_gup_login_btn2 != null) {
                    if ("5".equals(loginTypeList.get(j).toString())) {
                        evvenia_gup_login_btn2.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_gup_image_btn_google_login_selector")));
                        evvenia_gup_login_btn2.setTag(loginTypeList.get(j).toString());
                    } else if ("20".equals(loginTypeList.get(j).toString())) {
                        evvenia_gup_login_btn2.setBackground(getResources().getDrawable(ResourceUtil.getDrawableId(this, "evvenia_gup_image_btn_taptap_login_selector")));
                        evvenia_gup_login_btn2.setTag(loginTypeList.get(j).toString());
                    } else {
                        evvenia_gup_login_btn2.setText(loginNameList.get(j).toString());
                        evvenia_gup_login_btn2.setTag(loginTypeList.get(j).toString());
                    }
                }
            } else if (j == 2) {
                // A slot is made visible only when an entry reaches it. With three entries, only
                // slot 1 is set, and slots 2 and 3 keep whatever visibility the layout gave them.
                if (evvenia_gup_login_type_iv_position1 != null) {
                    evvenia_gup_login_type_iv_position1.setImageResource((Integer) drawableIdList.get(j));
                    evvenia_gup_login_type_tv_position1.setText(loginNameList.get(j).toString());
                    evvenia_gup_login_type_ll_position1.setVisibility(View.VISIBLE);
                    evvenia_gup_login_type_iv_position1.setTag(loginTypeList.get(j).toString());
                }
            } else if (j == 3) {
                if (evvenia_gup_login_type_iv_position2 != null) {
                    evvenia_gup_login_type_iv_position2.setImageResource((Integer) drawableIdList.get(j));
                    evvenia_gup_login_type_tv_position2.setText(loginNameList.get(j).toString());
                    evvenia_gup_login_type_ll_position2.setVisibility(View.VISIBLE);
                    evvenia_gup_login_type_iv_position2.setTag(loginTypeList.get(j).toString());
                }
            } else if (j == 4) {
                if (evvenia_gup_login_type_iv_position3 != null) {
                    evvenia_gup_login_type_ll_position3.setVisibility(View.VISIBLE);
                    // With more than five entries, the last slot becomes a "more" entry tagged
                    // "-1", which router opens as the account list. Example: codes 1,0,3,4,5,6 put
                    // the account label on the main button, visitor on the second button, WeChat
                    // and QQ in slots 1 and 2, and "more" in slot 3, so Google and Facebook get no
                    // place. With exactly five, slot 3 shows the fifth entry.
                    if (drawableIdListSize > 5) {
                        String name = getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_more"));
                        evvenia_gup_login_type_iv_position3.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_more_small_selector"));
                        evvenia_gup_login_type_tv_position3.setText(name);
                        evvenia_gup_login_type_iv_position3.setTag("-1");
                    } else {
                        evvenia_gup_login_type_iv_position3.setImageResource((Integer) drawableIdList.get(j));
                        evvenia_gup_login_type_tv_position3.setText(loginNameList.get(j).toString());
                        evvenia_gup_login_type_iv_position3.setTag(loginTypeList.get(j).toString());
                    }
                }
            }
        }
    }

    /**
     * 按登陆方式数据初始化底部图标,超过 morePoint 个时第三个位置显示"更多"
     */
    protected void initBottomViewImageDefault(int morePoint) {
        // Uses only the three small slots and never touches the buttons. An empty list leaves
        // every slot unchanged.
        int drawableIdListSize;
        drawableIdListSize = drawableIdList.size();
        // A single entry is put in slot 2 rather than slot 1, and slots 1 and 3 keep their layout
        // visibility.
        if (drawableIdListSize == 1) {
            if (evvenia_gup_login_type_iv_position2 != null) {
                evvenia_gup_login_type_iv_position2.setImageResource((Integer) drawableIdList.get(0));
                evvenia_gup_login_type_tv_position2.setText(loginNameList.get(0).toString());
                evvenia_gup_login_type_ll_position2.setVisibility(View.VISIBLE);
                evvenia_gup_login_type_iv_position2.setTag(loginTypeList.get(0).toString());
            }
        } else {
            // Only indexes 0 to 2 are placed; any later entries are reachable only through the
            // "more" slot.
            for (int j = 0; j < drawableIdListSize; j++) {
                if (j == 0) {
                    if (evvenia_gup_login_type_iv_position1 != null) {
                        evvenia_gup_login_type_iv_position1.setImageResource((Integer) drawableIdList.get(j));
                        evvenia_gup_login_type_tv_position1.setText(loginNameList.get(j).toString());
                        evvenia_gup_login_type_ll_position1.setVisibility(View.VISIBLE);
                        evvenia_gup_login_type_iv_position1.setTag(loginTypeList.get(j).toString());
                    }
                } else if (j == 1) {
                    if (evvenia_gup_login_type_iv_position2 != null) {
                        evvenia_gup_login_type_iv_position2.setImageResource((Integer) drawableIdList.get(j));
                        evvenia_gup_login_type_tv_position2.setText(loginNameList.get(j).toString());
                        evvenia_gup_login_type_ll_position2.setVisibility(View.VISIBLE);
                        evvenia_gup_login_type_iv_position2.setTag(loginTypeList.get(j).toString());
                    }
                } else if (j == 2) {
                    if (evvenia_gup_login_type_iv_position3 != null) {
                        evvenia_gup_login_type_ll_position3.setVisibility(View.VISIBLE);
                        // morePoint is the largest count shown without the more icon. Example with
                        // morePoint 3: codes 0,3,4 fill the three slots directly. Codes 0,3,4,5
                        // give a size of 4, and 4 > 3, so slot 3 shows "more" tagged "-1", and
                        // neither QQ nor Google appears.
                        if (drawableIdListSize > morePoint) {
                            String name = getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_more"));
                            evvenia_gup_login_type_iv_position3.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_more_small_selector"));
                            evvenia_gup_login_type_tv_position3.setText(name);
                            evvenia_gup_login_type_iv_position3.setTag("-1");
                        } else {
                            evvenia_gup_login_type_iv_position3.setImageResource((Integer) drawableIdList.get(j));
                            evvenia_gup_login_type_tv_position3.setText(loginNameList.get(j).toString());
                            evvenia_gup_login_type_iv_position3.setTag(loginTypeList.get(j).toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * 按登陆方式标记跳转
     *
     * @param tag 登陆方式标记
     */
    protected void router(String tag) {
        // A null or empty tag does nothing. Otherwise each branch handles one code the list
        // builders can produce, plus "-1" from the more slot; a tag matching no branch falls
        // through without effect.
        if (!TextUtils.isEmpty(tag)) {
            // 0 游客登陆
            if ("0".equals(tag)) {
                // Visitor login first asks for confirmation. Continue runs checkLoginPermission,
                // cancel only closes the dialog, and a third-party result from inside the dialog
                // is sent to thirdLoginBase like any other third-party login.
                touristorDialog = new TouristorDialog(this, new TouristorDialog.TouristorDialogCallBack() {
                    @Override
                    public void onClickContinue() {
                        if (touristorDialog != null)
                            touristorDialog.dismiss();

                        isClickTVLogin = false;
                        checkLoginPermission();
                    }

                    @Override
                    public void onClickCancel() {
                        if (touristorDialog != null)
                            touristorDialog.dismiss();
                    }

                    @Override
                    public void onThirdSuccess(int actionId, String responseData) {
                        if (touristorDialog != null)
                            touristorDialog.dismiss();

                        thirdLoginBase(actionId, responseData);
                    }
                });
                // Not cancelable, so back or an outside tap cannot close it; only the three
                // callbacks dismiss it.
                touristorDialog.setCancelable(false);
                touristorDialog.show();
            } // 1 巨人账号登陆
            else if ("1".equals(tag)) {
                Intent mIntent = new Intent(this, LoginPassportActivity.class);
                startActivity(mIntent);
            } // 3 微信登陆
            else if ("3".equals(tag)) {
                // Most third-party types call wechatAndQQPermissionLogin, each with its own
                // platform key string; the pattern repeats for codes 4, 5, 6, 7, 9, 10, 12 and 20.
                wechatAndQQPermissionLogin("MPlatformWX");
            } // 4 QQ登陆
            else if ("4".equals(tag)) {
                wechatAndQQPermissionLogin("MPlatformQQ");
            } // 2 手机号登陆
            else if ("2".equals(tag)) {

                try {
                    // Calls getPhoneInfoStatus on GAOneKeyLoginManager by reflection. If it
                    // returns a non-empty string, one-key login opens and the method returns. Any
                    // Throwable is swallowed, for example when the class is absent or the result
                    // is null so that toString fails, and the code then falls through to the
                    // regular screen.
                    String phoneInfo = ReflectUtils.reflect("com.evvenia.gup.ui.GAOneKeyLoginManager").method("getPhoneInfoStatus").get().toString();
                    if (!TextUtils.isEmpty(phoneInfo)) {
                        Intent intent = new Intent(this, OneKeyLoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                } catch (Throwable throwable) {

                }

                // Fallback phone login: the general login screen, opened with the phone-login flag
                // set to true.
                Intent mIntent = new Intent(this, MainGiantActivity.class);
                mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISPHONELOGIN, true);
                startActivity(mIntent);
            } // 5 google登陆
            else if ("5".equals(tag)) {
                wechatAndQQPermissionLogin("MPlatformGP");
            } // 6 Facebook登陆
            else if ("6".equals(tag)) {
                wechatAndQQPermissionLogin("MPlatformFB");
            } // 7 微博登陆
            else if ("7".equals(tag)) {
                wechatAndQQPermissionLogin("MPlatformWB");
            } // 9 Twitter登陆
            else if ("9".equals(tag)) {
                wechatAndQQPermissionLogin("MPlatformTT");
            } // 10 Line登陆
            else if ("10".equals(tag)) {
                wechatAndQQPermissionLogin("MPlatformLINE");
            } // 12 抖音登陆
            else if ("12".equals(tag)) {
                wechatAndQQPermissionLogin("MPlatformDY");
            }
            // 19飞书
            else if ("19".equals(tag)) {
                // Unlike the other platform codes, Feishu goes straight to GiantUtil.gotoFeiShu
                // instead of wechatAndQQPermissionLogin.
                GiantUtil.gotoFeiShu(this);
            }

            // 20 TapTap
            else if ("20".equals(tag)) {
                wechatAndQQPermissionLogin("MPlatformTapTap");
            } else if ("-1".equals(tag)) {
                // The "more" slot opens the account list and passes hasIndex along.
                Intent intent = new Intent(this, GupAccountListActivity.class);
                intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISINDEX, hasIndex);
                startActivity(intent);
            } else if (getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_ins")).equals(tag)) {
            }
        }
    }

    @Override
    protected void thirdLoginBase(int actionId, String responseData) {
        // Sends the platform result to ThirdLoginApi.thirdLogin. Success goes to onCommonSuccess,
        // and both failure overloads go to onCommonFailure, which drops the extra JSON; a
        // verification callback is ignored.
        ThirdLoginApi.thirdLogin(actionId, responseData, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                onCommonSuccess(jsonObject, auth);
            }

            @Override
            public void onFailure(int statusCode, String content, JSONObject extra) {
                onCommonFailure(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                onCommonFailure(statusCode, content);
            }

            @Override
            public void onVerification(int code, JSONObject jsonObject) {

            }
        });
    }

    public void onCommonFailure(int statusCode, String content) {
        dismissDialog();
        // Status 412 is handed to onCheckSupport with no toast and no failure report. Every other
        // status shows the message as a toast and then reports failure.
        if (412 == statusCode) {
            onCheckSupport(statusCode, content);
        } else {
            showToast(content);
            // Unless this activity is GupMobileSmsActivity, the SDK gets LOGIN_FAILE through
            // onLoginComplete, with an empty AccountBean as the account.
            if (!(IndexCommonActivity.this instanceof GupMobileSmsActivity)) {
                GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI, this, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
            }
        }
    }

    public void onCommonSuccess(JSONObject jsonObject, String auth) {
        // When the text form of the response is empty, the method returns without starting a
        // login. Otherwise the JSON and auth go to GiantUtil.loginAutoOrSwitchData as a UI-invoked
        // login.
        if (TextUtils.isEmpty(jsonObject.toString())) {
            return;
        }
        GiantUtil.loginAutoOrSwitchData(GiantInvocation.UI, this, jsonObject, auth);
    }

    public void onCommonNetError(Throwable e) {
        // Dismisses the dialog before showing the network error, as the failure path does.
        dismissDialog();
        showNetError(e);
    }

    @Override
    protected void onDestroy() {
        // The three lists are emptied and set to null after super.onDestroy, so any later call to
        // the layout methods on this instance would find null lists.
        super.onDestroy();
        if (drawableIdList != null) {
            drawableIdList.clear();
            drawableIdList = null;
        }
        if (loginNameList != null) {
            loginNameList.clear();
            loginNameList = null;
        }
        if (loginTypeList != null) {
            loginTypeList.clear();
            loginTypeList = null;
        }

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first and then the reference is dropped.
        if (touristorDialog != null) {
            if (touristorDialog.isShowing())
                touristorDialog.dismiss();
            touristorDialog = null;
        }
    }
}
