package com.solnevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.solnevik.R;

/**
 * One-time hint over the course player: the menu at the top right holds more actions. Any touch
 * closes it.
 */
public class HintMoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hint_more);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Closes when the finger lifts. Returning true for every event, ACTION_DOWN included,
        // keeps the gesture coming here so the lift arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return true;
    }
}
