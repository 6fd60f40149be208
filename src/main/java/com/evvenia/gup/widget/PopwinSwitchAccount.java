/*
 * Shows a drop-down popup that lists saved accounts, one row per AccountBean, with a type icon, a
 * display name and a marker for commonly used accounts. The constructor inflates the layout, wires
 * the ListView to the inner PopAccountAdapter and sizes the window from the row height and the
 * account count. Callers register the two listeners, then call showPop to open or close it and
 * updateAdapter after changing the accounts. Row clicks go to OnPopItemClicklListener and
 * delete-button clicks go to OnPopClickListener. destory releases the list, the listeners and the
 * adapter.
 */
package com.evvenia.gup.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.utils.PhoneAccountUtils;
import com.evvenia.gup.view.RCRelativeLayout;
import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.List;

public class PopwinSwitchAccount extends PopupWindow {
    private View popView;
    private Activity mActivity;
    private List<AccountBean> dataList;
    private ListView evvenia_gup_pop_account_listview;
    private PopAccountAdapter adapter;
    private OnPopItemClicklListener mItemListener;
    private OnPopClickListener mListener;
    /**
     * popWidth holds the width chosen at construction so updateAdapter can shrink the height
     * without changing the width; popHeight is only assigned.
     */
    private int popWidth,popHeight;

    /**
     * Must be called before the user taps a row, because the row click handler calls this listener
     * without a null check.
     */
    public void setOnPopItemClickListener(OnPopItemClicklListener l) {
        this.mItemListener = l;
    }

    /**
     * Must be set before any delete button is tapped; the view passed to it carries the row
     * position as its tag.
     */
    public void setOnPopClickListener(OnPopClickListener l) {
        this.mListener = l;
    }

    /**
     * dataList must not be null here, since its size decides the height; width and height are in
     * pixels and height is used as one row's height.
     */
    @SuppressWarnings("deprecation")
    public PopwinSwitchAccount(final Activity context, List<AccountBean> dataList, int width, int height) {
        super();
        this.mActivity = context;
        this.dataList = dataList;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root layout params are not applied; the
        // popup size comes only from setWidth and setHeight below.
        popView = inflater.inflate(ResourceUtil.getLayoutId(context, "evvenia_gup_pop_switch_account"), null);

        initListView();

        //设置PopupWindow的View
        this.setContentView(popView);

        if (width > 0) {
            this.setWidth(width);
            // updateAdapter later reuses popWidth, so it keeps WRAP_CONTENT when width is not positive.
            this.popWidth = this.getWidth();
        } else {
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popWidth = this.getWidth();
        }
        // Cap the popup at four rows when there are at least four accounts
        if (height > 0 && dataList.size() >= 4) {
            // With a row height of 50 this gives 50 * 4 + 12 = 212 pixels, and the list scrolls
            // past the fourth row. With fewer than four accounts the height wraps the content.
            this.setHeight(height * 4+12);
            this.popHeight = this.getHeight();
        } else {
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //设置PopupWindow可获得焦点
        this.setFocusable(true);
        //设置PopupWindow可点击
        this.setOutsideTouchable(true);
        //更新状态
        this.update();
        //设置PopupWindow背景
        ColorDrawable dw = new ColorDrawable(0);
        // A fully transparent background lets outside touches dismiss the popup, which PopupWindow
        // on older Android versions only does when a background is set.
        this.setBackgroundDrawable(dw);
    }

    /**
     * Must run after popView is inflated and before setContentView, because it looks the ListView
     * up inside popView.
     */
    private void initListView() {

        evvenia_gup_pop_account_listview = (ListView) popView.findViewById(ResourceUtil.getId(mActivity, "evvenia_gup_pop_account_listview"));
        evvenia_gup_pop_account_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mItemListener.onItemClick(parent, view, position, id);
            }
        });

        // The adapter keeps the list passed here and reads that same object for every row.
        adapter = new PopAccountAdapter(mActivity, dataList);
        evvenia_gup_pop_account_listview.setAdapter(adapter);
    }

    /**
     * notifyDataSetChanged redraws from the adapter's own list, so the rows change only if that
     * list object was modified. The list assigned here drives only the size check below and
     * showPop.
     */
    public void updateAdapter(List<AccountBean> dataList) {
        this.dataList = dataList;
        adapter.notifyDataSetChanged();
        // This relies on the layout placing the ListView directly inside an RCRelativeLayout; any
        // other parent makes this cast throw.
        RCRelativeLayout rcRelativeLayout = (RCRelativeLayout) evvenia_gup_pop_account_listview.getParent();
        rcRelativeLayout.invalidate();
        // When the count drops below four, the height switches back to wrap content. A list
        // growing back to four or more keeps the wrapped height.
        if (this.dataList.size() < 4){
            update(this.popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Acts as a toggle: it opens below the anchor only when the popup is closed and there is at
     * least one account. A second call, or a call with a null or empty list, dismisses it instead.
     */
    public void showPop(View view, int x, int y) {
        if (!this.isShowing() && dataList != null && dataList.size() > 0) {
            this.showAsDropDown(view, x, y);
        } else {
            this.dismiss();
        }
    }

    /**
     * Clears the list object itself, which is also the caller's list and the adapter's list unless
     * updateAdapter replaced it. After this, showPop only dismisses and updateAdapter fails on the
     * null adapter.
     */
    public void destory() {
        if (dataList != null) {
            dataList.clear();
            dataList = null;
        }
        mItemListener = null;
        mListener = null;
        adapter = null;
    }

    class PopAccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AccountBean> data;
        private Context mContext;

        public PopAccountAdapter(Context cxt, List<AccountBean> data) {
            this.mContext = cxt;
            this.inflater = LayoutInflater.from(mContext);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they are not stable across list changes.
            return position;
        }

        /**
         * Caches the row's child views in the row's tag so a recycled row skips the findViewById
         * lookups.
         */
        class ViewHolder {
            private TextView evvenia_gup_pop_tv_account;
            private LinearLayout evvenia_gup_pop_img_del;
            private LinearLayout evvenia_gup_pop_img_up;
            private ImageView evvenia_gup_pop_img_account_type;
            private ImageView evvenia_gup_pop_tv_account_tip;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(ResourceUtil.getLayoutId(mContext, "evvenia_gup_pop_switch_account_item"), null);
                viewHolder.evvenia_gup_pop_tv_account = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_pop_tv_account"));
                viewHolder.evvenia_gup_pop_img_del = (LinearLayout) convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_pop_img_del"));
                viewHolder.evvenia_gup_pop_img_account_type = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_pop_img_account_type"));
                viewHolder.evvenia_gup_pop_tv_account_tip = (ImageView) convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_pop_tv_account_tip"));
                viewHolder.evvenia_gup_pop_img_up = (LinearLayout) convertView.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_pop_img_up"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The position is stored on the delete and icon views so a click handler can read
            // which row was hit from v.getTag().
            viewHolder.evvenia_gup_pop_img_del.setTag(position);
            viewHolder.evvenia_gup_pop_img_account_type.setTag(position);

            // Any type value without a branch below sets no image on this row.
            final AccountBean bean = data.get(position);
            // Pick the icon matching the account type
            if (bean.getType() == 1) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_giantsmell_nor"));
            } else if (bean.getType() == 2) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_phone_nor"));
            } else if (bean.getType() == 0) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_uesr_nor"));
            } else if (bean.getType() == 3) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_wechat_icon_nor"));
            } else if (bean.getType() == 4) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_qq_icon_nor"));
            } else if (bean.getType() == 5) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_google_icon_nor"));
            } else if (bean.getType() == 6) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_facebook_icon_nor"));
            } else if (bean.getType() == 7) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_weibo_icon_nor"));
            } else if (bean.getType() == 9) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_twitter_icon_nor"));
            } else if (bean.getType() == 10) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_line_icon_nor"));
            }else if (bean.getType() == 12) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_tik_icon_nor"));
            }else if (bean.getType() == 19) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_feishu_icon_nor"));
            }else if (bean.getType() == 20) {
                viewHolder.evvenia_gup_pop_img_account_type.setImageResource(ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_taptap_icon_nor"));
            }

            // Only the first row shows the collapse button; the other rows keep its space but hide
            // it.
            if (position == 0) {
                viewHolder.evvenia_gup_pop_img_up.setVisibility(View.VISIBLE);
            } else {
                viewHolder.evvenia_gup_pop_img_up.setVisibility(View.INVISIBLE);
            }
            if (bean.isCommonUse()) {
                viewHolder.evvenia_gup_pop_tv_account_tip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.evvenia_gup_pop_tv_account_tip.setVisibility(View.INVISIBLE);
            }
            // Type 2 accounts show a phone number, so the name is formatted by PhoneAccountUtils
            // before display.
            if (bean.getType() == 2) {
                viewHolder.evvenia_gup_pop_tv_account.setText(PhoneAccountUtils.getFormatPhoneNum(bean.getView_name()));
            } else {
                viewHolder.evvenia_gup_pop_tv_account.setText(bean.getView_name());
            }
            // A fresh listener is attached on every bind, replacing the one left from the previous
            // position.
            viewHolder.evvenia_gup_pop_img_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.onClick(v);
                }
            });
            // Tapping the first row's collapse button closes the popup without notifying either
            // listener.
            viewHolder.evvenia_gup_pop_img_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return convertView;
        }
    }

    /**
     * Receives row taps; position indexes the account list in display order.
     */
    public interface OnPopItemClicklListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Receives delete-button taps only; the view's tag holds the row position as an Integer.
     */
    public interface OnPopClickListener {
        public void onClick(View v);
    }
}
