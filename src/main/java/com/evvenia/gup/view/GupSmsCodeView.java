/*
 * Collects a four-character verification code through one EditText and shows the characters in
 * four FrameLayout boxes. Each keystroke is moved out of the EditText into the codes list, so the
 * editor stays empty, and the delete key removes the last list entry. After every change, showCode
 * redraws all four boxes from the list and reports to OnInputListener: onSucess with the joined
 * code once four characters are held, onInput otherwise. The keyboard's Next or Done action is
 * forwarded to OnNextLinster, and clearEditor and getPhoneCode let the host reset or read the
 * list.
 */
package com.evvenia.gup.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class GupSmsCodeView extends FrameLayout {

    private Context context;
    private InputMethodManager imm;
    private FrameLayout frame_code0;
    private FrameLayout frame_code1;
    private FrameLayout frame_code2;
    private FrameLayout frame_code3;
    private EditText et_code;
    /**
     * Holds one single-character string per box, in entry order. afterTextChanged never grows it
     * past four, and showCode reads index i for box i.
     */
    private List<String> codes = new ArrayList<>();

    public GupSmsCodeView(Context context) {
        super(context);
        this.context = context;
        loadView();
    }

    public GupSmsCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadView();
    }

    /**
     * Both constructors run this. It inflates the layout into this view itself and then wires the
     * listeners, so the lookups in initView need that layout to contain all four boxes and the
     * editor.
     */
    private void loadView() {
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "evvenia_gup_layout_verification_code_editor"), this);
        initView(rootView);
        initEvent();
    }

    private void initView(View rootView) {
        frame_code0 = (FrameLayout) rootView.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_number_0"));
        frame_code1 = (FrameLayout) rootView.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_number_1"));
        frame_code2 = (FrameLayout) rootView.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_number_2"));
        frame_code3 = (FrameLayout) rootView.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_number_3"));
        et_code = (EditText) rootView.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_editor"));
        et_code.setFocusable(true);
        et_code.setFocusableInTouchMode(true);
    }

    private void initEvent() {
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The editor is emptied first so text never builds up in it. That setText("")
                // calls back into this method with empty text, which the length check skips.
                if (editable != null && editable.length() > 0) {
                    et_code.setText("");
                    String editString = editable.toString();
                    // Every typed or pasted character is taken in order until four are held, and
                    // the rest are dropped. Pasting "123456" into an empty view stores 1, 2, 3 and
                    // 4 and calls showCode four times, so the listener gets onInput three times
                    // and then onSucess("1234").
                    for (int i = 0; i < editString.length(); i++) {
                        if (codes.size() < 4) {
                            codes.add("" + editString.charAt(i));
                            //显示验证码
                            showCode();
                        }
                    }
                }
            }
        });

        et_code.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                Log.e("smscode", "keycode=" + keyCode + ",keyevent=" + keyEvent.getAction());
                boolean isDeleted = false;
                //没有内容时，删除前一个框的验证码
                if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Because the editor is always empty, the delete key has nothing of its own to
                    // remove. On key-down it pops the last stored character and redraws; key-up
                    // and all other keys fall through.
                    if (codes.size() > 0) {
                        codes.remove(codes.size() - 1);
                        showCode();
                        isDeleted = true;
                    }
                }
                // Returns true, consuming the event, only when a character was removed. With an
                // empty list the key is left to the editor.
                return isDeleted;
            }
        });

        et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                switch (i) {
                    // Next and Done are treated alike and fire nextSuccess whether or not four
                    // characters are held. Returning false lets the default handling of the action
                    // still run.
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        if (onNextLinster != null) {
                            onNextLinster.nextSuccess();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Redraws every box from the list, not just the one that changed. Box i shows its character
     * and hides its placeholder when the list has more than i entries; otherwise it shows the
     * placeholder. With two entries, boxes 0 and 1 show characters and boxes 2 and 3 show
     * placeholders. A hidden box keeps its old text until it is written again.
     */
    private void showCode() {

        if (codes.size() >= 1) {
            String code = codes.get(0);
            ((TextView) frame_code0.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text"))).setText(code);
            frame_code0.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(VISIBLE);
            frame_code0.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(GONE);
        } else {
            frame_code0.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(GONE);
            frame_code0.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(VISIBLE);
        }

        if (codes.size() >= 2) {
            String code = codes.get(1);
            ((TextView) frame_code1.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text"))).setText(code);
            frame_code1.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(VISIBLE);
            frame_code1.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(GONE);
        } else {
            frame_code1.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(GONE);
            frame_code1.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(VISIBLE);
        }

        if (codes.size() >= 3) {
            String code = codes.get(2);
            ((TextView) frame_code2.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text"))).setText(code);
            frame_code2.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(VISIBLE);
            frame_code2.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(GONE);
        } else {
            frame_code2.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(GONE);
            frame_code2.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(VISIBLE);
        }

        if (codes.size() >= 4) {
            String code = codes.get(3);
            ((TextView) frame_code3.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text"))).setText(code);
            frame_code3.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(VISIBLE);
            frame_code3.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(GONE);
        } else {
            frame_code3.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(GONE);
            frame_code3.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(VISIBLE);
        }

        //回调
        callBack();
    }

    //回调
    private void callBack() {
        // Fires on every redraw, including after a delete. So a listener gets onInput again when a
        // full code drops back to three characters.
        if (null != onInputListener) {
            if (codes.size() == 4) {
                onInputListener.onSucess(getPhoneCode());
            } else {
                onInputListener.onInput();
            }
        }
    }

    private OnNextLinster onNextLinster;

    public interface OnNextLinster {
        void nextSuccess();
    }

    public void setOnNextLinster(OnNextLinster onNextLinster) {
        this.onNextLinster = onNextLinster;
    }

    private OnInputListener onInputListener;

    public interface OnInputListener {
        void onSucess(String code);

        void onInput();
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public void showSoftInput() {
        if (imm != null && et_code != null) {
            // The keyboard request runs on the UI thread 200 ms after this call, posted through
            // the editor's postDelayed.
            et_code.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(et_code, 0);
                }
            }, 200);
        }
    }

    /**
     * Resets the list and all four boxes to placeholders without calling the input listener. With
     * an empty list it does nothing.
     */
    public void clearEditor() {
        if (codes != null && codes.size() > 0) {
            codes.clear();
            frame_code0.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(GONE);
            frame_code0.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(VISIBLE);
            frame_code1.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(GONE);
            frame_code1.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(VISIBLE);
            frame_code2.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(GONE);
            frame_code2.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(VISIBLE);
            frame_code3.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_text")).setVisibility(GONE);
            frame_code3.findViewById(ResourceUtil.getId(context, "evvenia_gup_id_verification_code_placeholder")).setVisibility(VISIBLE);
        }
    }

    /**
     * Joins the stored characters in entry order, giving up to four characters, or an empty string
     * when nothing is held.
     */
    public String getPhoneCode() {
        StringBuilder builder = new StringBuilder();
        for (String c : codes) {
            builder.append(c);
        }
        return builder.toString();
    }
}
