/*
 * TextView that animates trailing dots after a message. setTextContent starts or stops a Handler
 * loop that rewrites the text every 500 ms, and detaching stops the loop.
 */
package com.renvivan.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomerTextView extends TextView {

    private String content;
    private int index = 0;

    public CustomerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomerTextView(Context context) {
        this(context, null);
    }

    public CustomerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * The Handler is bound to the looper of the thread that builds the view, so each setText in
     * the loop runs on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // index cycles 1, 2, 3 and then resets to -1, so the next tick shows 0. The text
                // therefore goes content., content.., content..., content, and repeats.
                index++;
                if (index == 0) {
                    setText(content);
                } else if (index == 1) {
                    setText(content + ".");
                } else if (index == 2) {
                    setText(content + "..");
                } else {
                    setText(content + "...");
                    index = -1;
                }
                handler.sendEmptyMessageDelayed(1, 500);
            }
            return true;
        }
    });


    boolean isRun = false;
    public void setTextContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            // While the loop runs, further non-empty calls are ignored, so the text cannot change
            // until an empty string stops it.
            if (!isRun){
                isRun = true;
                this.content = content;
                setVisibility(VISIBLE);
                setText(content);
                handler.sendEmptyMessage(1);
            }

        } else {
            // index is not reset, so a restart picks up the dot cycle where it stopped.
            isRun = false;
            setVisibility(INVISIBLE);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null){
            // isRun is cleared with the loop, so after reattaching, setTextContent with text
            // restarts it.
            isRun = false;
            handler.removeCallbacksAndMessages(null);
        }

    }
}
