/*
 * Builds its layout in code: a red rounded vertical panel holding a fixed title, an amount text
 * filled by setMoney, and a yellow rounded claim button. The button forwards clicks to the
 * listener set with setOnClickBottomListener.
 */
package com.torvoro.baselibrary.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvoro.baselibrary.R;
import com.torvoro.baselibrary.utils.UIUtils;

/**
 * Red-packet dialog: shows the amount and one claim button. It never dismisses itself, so the
 * listener must.
 */
public class ShowMoneyDialog extends Dialog {

    private OnClickBottomListener onClickBottomListener;
    private final TextView moneyText;

    public ShowMoneyDialog(Context context) {
        super(context, R.style.base_dialog_style);
        // Only taps outside the dialog are ignored; the dialog stays cancelable, so Back can still
        // close it.
        setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // dip2px uses the application's density, so 24 dp at density 3 gives 72 px of padding on
        // every side.
        int padding = UIUtils.dip2px(24);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#E8463A"));
        bg.setCornerRadius(UIUtils.dip2px(12));
        root.setBackground(bg);

        TextView titleText = new TextView(context);
        titleText.setText("恭喜获得红包");
        titleText.setTextColor(Color.WHITE);
        // setTextSize(float) takes sp, so text sizes follow the user's font scale.
        titleText.setTextSize(18);
        root.addView(titleText);

        moneyText = new TextView(context);
        moneyText.setTextColor(Color.parseColor("#FFD906"));
        moneyText.setTextSize(36);
        moneyText.setPadding(0, UIUtils.dip2px(16), 0, UIUtils.dip2px(16));
        root.addView(moneyText);

        TextView claimBtn = new TextView(context);
        claimBtn.setText("立即领取");
        claimBtn.setTextColor(Color.parseColor("#E8463A"));
        claimBtn.setTextSize(16);
        claimBtn.setGravity(Gravity.CENTER);
        int btnPadding = UIUtils.dip2px(10);
        // The sides get four times the vertical padding: 40 dp against 10 dp.
        claimBtn.setPadding(btnPadding * 4, btnPadding, btnPadding * 4, btnPadding);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(Color.parseColor("#FFD906"));
        btnBg.setCornerRadius(UIUtils.dip2px(20));
        claimBtn.setBackground(btnBg);
        claimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are dropped.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onClickBottom();
                }
            }
        });
        root.addView(claimBtn);

        // The content view is set last, once the whole tree is built.
        setContentView(root);
    }

    public void setMoney(int money) {
        // The number is shown as is, with no unit or formatting; 88 shows as "88".
        moneyText.setText(String.valueOf(money));
    }

    public void setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        // The click handler reads this field on each click, so a listener set later replaces the
        // earlier one, and passing null makes clicks do nothing.
        this.onClickBottomListener = onClickBottomListener;
    }

    public interface OnClickBottomListener {
        void onClickBottom();
    }
}
