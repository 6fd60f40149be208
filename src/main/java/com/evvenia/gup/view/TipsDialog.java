/*
 * Shows a two-button prompt dialog with a message text, using a named style and layout. Views are
 * bound in onCreate, and a button label replaces the layout default only when it is non-empty.
 * Clicks are ignored whenever GiantUtil.isFastDoubleClick() returns true. With a callback, the
 * dialog stays open and the callback decides what to do; without one, either button just dismisses
 * the dialog.
 */
package com.evvenia.gup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvenia.gup.common.GiantUtil;
import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Two-button prompt built from the evvenia_gup_geust_login_dialog layout.
 */
public class TipsDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private TextView evvenia_gup_id_visitor_dialog_tv;
	private Button bt_vistor_cancel;
	private Button bt_vistor_start;
	private TipsDialogCallBack tipsDialogCallBack;
	private String content="";
	private String negativeButtonText="";
	private String positiveButtonText="";
	/**
	 * Only stores the values; the views are bound later in onCreate, so these fields must be set
	 * before show().
	 */
	public TipsDialog(Context context, String content ,String negativeButtonText,String positiveButtonText, TipsDialogCallBack t) {
		super(context, ResourceUtil.getStyleId(context, "evvenia_gup_main_dialog"));
		this.context = context;
		this.content = content;
		tipsDialogCallBack = t;
		this.negativeButtonText=negativeButtonText;
		this.positiveButtonText=positiveButtonText;
	}

	/**
	 * Empty labels keep the button text defined in the layout.
	 */
	public TipsDialog(Context context, String content, TipsDialogCallBack t) {
		this(context, content,"","",t);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context,
				"evvenia_gup_geust_login_dialog"));
		initView();
	}

	private void initView() {
		bt_vistor_cancel = (Button) findViewById(ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_cancel"));
		bt_vistor_start = (Button) findViewById(ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_start"));
		evvenia_gup_id_visitor_dialog_tv = (TextView)findViewById(ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_tv"));
		// Both buttons route to onClick below, which tells them apart by id.
		bt_vistor_cancel.setOnClickListener(this);
		bt_vistor_start.setOnClickListener(this);
		evvenia_gup_id_visitor_dialog_tv.setText(content);
		// TextUtils.isEmpty treats both null and "" as empty, so either keeps the default label.
		if(!TextUtils.isEmpty(negativeButtonText)){
			bt_vistor_cancel.setText(negativeButtonText);
		}
		if(!TextUtils.isEmpty(positiveButtonText)){
			bt_vistor_start.setText(positiveButtonText);
		}
	}

	/**
	 * onClickLeft maps to the cancel button and onClickRight to the start button.
	 */
	public interface TipsDialogCallBack{
		 void onClickLeft();
		 void onClickRight();
	}

	@Override
	public void onClick(View view) {
		// When this returns true, the whole click is dropped, including the dismiss.
		if (!GiantUtil.isFastDoubleClick()) {
			if (view.getId() == ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_cancel")) {

				// The callback does not dismiss the dialog, so it must call dismiss() itself if it
				// wants the dialog closed.
				if(tipsDialogCallBack!=null){
					tipsDialogCallBack.onClickLeft();
				}else {
					this.dismiss();
				}

			} else if (view.getId() == ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_start")) {
				if(tipsDialogCallBack!=null){
					tipsDialogCallBack.onClickRight();
				}else {
					this.dismiss();
				}
			}
		}
	}

}
