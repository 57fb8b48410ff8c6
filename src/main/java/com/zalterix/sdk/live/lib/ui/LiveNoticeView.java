/*
 * Dismissable notice banner that inflates view_live_notice into itself, takes its text through
 * setNoticeContent or the exposed text view, and hides itself when the close area is tapped.
 */
package com.zalterix.sdk.live.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.zalterix.sdk.live.lib.R;

public class LiveNoticeView extends RelativeLayout {


    /**
     * Kept only for inflation in initView, which each constructor calls after super.
     */
    private Context context;
    private LinearLayout llNoticeClose;
    private TextView tvNoticeText;

    public LiveNoticeView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LiveNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        // With a null root, the attach flag has no effect and the layout root is returned, so it
        // is added to this view by hand.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_live_notice, null, true);
        this.addView(contentView);

        // Looked up after addView, since findViewById searches only this view's own tree.
        llNoticeClose = (LinearLayout) findViewById(R.id.ll_notice_close);
        tvNoticeText = (TextView) findViewById(R.id.tv_notice_text);

        llNoticeClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Hides the whole notice, not only the close area, and GONE also frees its layout
                // space; nothing in this class shows it again.
                setVisibility(GONE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void setNoticeContent(CharSequence noticeContent) {
        // Null only if the layout lacks tv_notice_text, in which case the call does nothing.
        if (tvNoticeText != null) {
            tvNoticeText.setText(noticeContent);
        }
    }

    /**
     * Lets callers style or read the text directly; returns null in the same case.
     */
    public TextView getNoticeTextView(){
        return tvNoticeText;
    }
}
