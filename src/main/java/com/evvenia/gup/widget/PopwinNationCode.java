/*
 * A PopupWindow that lists NationCodeBean entries (code and name) in a ListView and drops down
 * below an anchor view. The constructor inflates the content, wires the list to an inner adapter
 * over the caller's own list, and sizes the window to show at most four rows. Row taps are
 * forwarded to OnPopItemClicklListener. updateAdapter refreshes the rows, showPop opens or closes
 * the popup, and destory drops the references.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenia.gup.mvpBean.NationCodeBean;
import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.ArrayList;

public class PopwinNationCode extends PopupWindow {

    private OnPopItemClicklListener mItemListener;
    /**
     * The click handler reads this field at click time, so setting it after construction still
     * takes effect.
     */
    public void setOnPopItemClickListener(OnPopItemClicklListener listener) {

        this.mItemListener = listener;
    }
    /**
     * 项目单击监听
     *
     */
    public interface OnPopItemClicklListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    }

    private OnPopClickListener mListener;
    public void setOnPopClickListener(OnPopClickListener listener) {

        this.mListener = listener;
    }
    public interface OnPopClickListener {
        public void onClick(View v);
    }

    private Activity mActivity;
    private View popView;
    private ListView evvenia_gup_id_pop_nationcode_listview;
    private PopNationCodeAdapter adapter;
    private ArrayList<NationCodeBean> dataList;
    private int popWidth;
    private int popHeight;

    /**
     * width above 0 fixes the popup width, otherwise it wraps content. height is one row's height:
     * with four or more items the popup is height * 4 (120 gives 480 px), otherwise it wraps.
     * popWidth is WRAP_CONTENT when the width wraps; popHeight stays 0 when the height wraps.
     */
    public PopwinNationCode(Activity context, ArrayList<NationCodeBean> arrayList, int width, int height) {
        // The content view is set before sizing, and the focus, outside-touch and background
        // settings follow, so the window is fully configured before it is shown.
        super();
        mActivity = context;
        dataList = arrayList;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = inflater.inflate(ResourceUtil.getLayoutId(context,"evvenia_gup_pop_nationcode"), null);

        initListView();

        setContentView(popView);

        if (width > 0) {
            setWidth(width);
            popWidth = this.getWidth();
        } else {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popWidth = this.getWidth();
        }
        if (height > 0) {
            // 最多显示4项的高度

            if(dataList.size()>=4){
                setHeight(height * 4);
                popHeight = this.getHeight();
            }else{
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Together with the background below, focus and outside-touch let a tap outside the popup
        // dismiss it.
        setFocusable(true);
        // 设置允许在外点击消失
        setOutsideTouchable(true);

        this.update();

        // A non-null background is needed on older Android versions for outside taps to dismiss a
        // PopupWindow; a fully transparent colour keeps it invisible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的透明背景
        this.setBackgroundDrawable(dw);
    }

    /**
     * 初始化国家区号列表
     *
     */
    private void initListView() {
        evvenia_gup_id_pop_nationcode_listview = popView.findViewById(ResourceUtil.getId(mActivity,"evvenia_gup_id_pop_nationcode_listview"));
        evvenia_gup_id_pop_nationcode_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Without a listener, a row tap does nothing.
                if (mItemListener != null) {
                    mItemListener.onItemClick(parent, view, position, id);
                }
            }
        });

        // The adapter holds the same list object as dataList, not a separate list.
        adapter = new PopNationCodeAdapter(mActivity, dataList);
        evvenia_gup_id_pop_nationcode_listview.setAdapter(adapter);

    }

    /**
     * The adapter shares the caller's list, so changes made to that list appear after this call.
     * Lists under four items are resized to popWidth with wrapped height; popWidth is
     * WRAP_CONTENT if the constructor width was not positive.
     */
    public void updateAdapter(int itemClicklPositon) {
        adapter.notifyDataSetChanged();

        // Only short lists are resized. A list that grows to four or more after construction keeps
        // its earlier height.
        if(dataList.size()<4){
            this.update(popWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * After this, dataList is null, so showPop always takes its dismiss branch.
     */
    public void destory(){
        if(dataList!=null){
            dataList=null;
        }
        mItemListener = null;
        mListener = null;
        adapter = null;
    }

    class PopNationCodeAdapter extends BaseAdapter {

        private ArrayList<NationCodeBean> data;
        private Context mContext;
        private LayoutInflater inflater;

        public PopNationCodeAdapter(Context mContext, ArrayList<NationCodeBean> data) {
            this.mContext = mContext;
            this.inflater = LayoutInflater.from(mContext);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * A position out of range yields null instead of an exception.
         */
        @Override
        public Object getItem(int position) {
            Object object = null;
            try {
                object = data.get(position);
            } catch (Exception e) {

            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids change if the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are inflated only when no recycled view is offered. The two TextViews are
            // cached in the view's tag so reused rows skip findViewById.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = this.inflater.inflate(
                        ResourceUtil.getLayoutId(mContext, "evvenia_gup_pop_nationcode_item"), null);

                viewHolder.evvenia_gup_id_nation_pop_code = convertView
                        .findViewById(ResourceUtil.getId(mContext, "evvenia_gup_id_nation_pop_code"));
                viewHolder.evvenia_gup_id_nation_pop_value = convertView
                        .findViewById(ResourceUtil.getId(mContext, "evvenia_gup_id_nation_pop_value"));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // If binding fails, the exception is swallowed and a recycled row keeps the texts of
            // its previous item.
            try {
                NationCodeBean itemJson = data.get(position);
                viewHolder.evvenia_gup_id_nation_pop_code.setText(itemJson.getCode());
                viewHolder.evvenia_gup_id_nation_pop_value.setText(itemJson.getName());
            } catch (Exception e) {

            }

            return convertView;
        }

        class ViewHolder {

            private TextView evvenia_gup_id_nation_pop_code;
            private TextView evvenia_gup_id_nation_pop_value;

        }
    }

    /**
     * Acts as a toggle. It shows only when not already showing and the list is non-null and
     * non-empty. A second call while open, or a call with an empty list, dismisses instead.
     */
    public void showPop(View  v, int offx, int offy) {

        if (!isShowing()&& dataList!= null && dataList.size()>0) {
            showAsDropDown(v, offx, offy);
        } else {
            dismiss();
        }
    }
}
