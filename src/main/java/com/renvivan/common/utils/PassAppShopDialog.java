/*
 * Modal dialog with yes and no buttons and two link texts, each passing its tap to one
 * OnClickBottomListener method. onCreate sets dialog_pass_appshop as the content, then finds the
 * views, then wires the clicks, so findViewById runs only after the content exists.
 */
package com.renvivan.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvivan.xfty.R;

public class PassAppShopDialog extends Dialog {

    public OnClickBottomListener onClickBottomListener;
    private TextView pass_no,pass_yes,yhxy,yszc;

    public PassAppShopDialog(Context context) {
        super(context, R.style.base_dialog_style);
    }


    /**
     * themeResId is not used; this builds the same base_dialog_style dialog as the other
     * constructor.
     */
    public PassAppShopDialog(Context context, int themeResId) {
        super(context, R.style.base_dialog_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pass_appshop);
        // Only outside touches are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }


    private void initView() {
        pass_no = findViewById(R.id.tv_pass_no);
        pass_yes = findViewById(R.id.tv_pass_yes);
        yhxy = findViewById(R.id.tv_yhxy);
        yszc = findViewById(R.id.tv_yszc);
    }


    private void initEvent() {
        // The listener field is read at click time, so it may be set before or after show();
        // without one, taps do nothing.
        pass_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPassYesClick();
                }
            }
        });
        pass_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPassNoClick();
                }
            }
        });

        yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.clickYhxy();
                }
            }
        });

        yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.clickYszc();
                }
            }
        });

    }

    /**
     * Callbacks for the four tappable texts, in order: pass_yes, pass_no, yhxy and yszc.
     */
    public interface OnClickBottomListener {
        void onPassYesClick();

        void onPassNoClick();

        void clickYhxy();

        void clickYszc();


    }


    /**
     * Returns this so the call can be chained, e.g. new
     * PassAppShopDialog(ctx).setOnClickBottomListener(l).show().
     */
    public PassAppShopDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }
}
