/*
 * Singleton that detects the soft keyboard by watching global layout passes of an activity's
 * content view. On each pass it compares the root view's bottom with the bottom of the window's
 * visible display frame. If the gap exceeds a threshold it calls onOpened on every registered
 * listener, and otherwise onClosed. Callbacks fire on every layout pass, not just on a change, so
 * listeners can get repeated calls. stopListener detaches the observer and drops the view
 * reference.
 */
package com.zalterix.sdk.live.pull.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalterix.sdk.live.lib.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动直播键盘的开闭监听
 */
public class KeyBoardManager {

    public static final String TAG = KeyBoardManager.class.getSimpleName();
    private View rootView;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Pixel threshold from DisplayUtils.dip2px(context, 100); a gap at or below it counts as
     * closed.
     */
    private int minKeyboardHeight;

    private KeyBoardManager() {
    }

    public static KeyBoardManager getInstance() {
        return HOLDER.INSTANCE;
    }

    private static class HOLDER {
        private static KeyBoardManager INSTANCE = new KeyBoardManager();
    }

    public void startListener(Context context) {
        // Detaches any earlier observer first, so repeated starts never leave two layout listeners
        // registered.
        stopListener();
        minKeyboardHeight = DisplayUtils.dip2px(context, 100);
        // The cast throws ClassCastException unless the context is an Activity.
        rootView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        if (null != rootView) {
            globalLayoutListener = new LiveGlobalLayoutListener();
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    public void stopListener() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            globalLayoutListener = null;
            rootView = null;
        }
    }

    /**
     * Iterated directly in onGlobalLayout, so listeners should not register or remove themselves
     * inside a callback.
     */
    private List<OnKeyBoardListener> listenerList = new ArrayList<>();

    public void registerListener(OnKeyBoardListener listener) {
        listenerList.add(listener);
    }

    public void removeListener(OnKeyBoardListener listener) {
        listenerList.remove(listener);
    }

    public void clearListener() {
        listenerList.clear();
    }

    private class LiveGlobalLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // 使用getWindowVisibleDisplayFrame和分界面起始距离判断
            boolean isShown = isKeyboardShown(rootView.getRootView());
            if (isShown) {
                Log.i(TAG, "onOpened");

                if (!listenerList.isEmpty()) {
                    for (OnKeyBoardListener listener : listenerList) {
                        if (listener != null) {
                            listener.onOpened();
                        }
                    }
                }


            } else {
                Log.i(TAG, "onClosed");

                if (!listenerList.isEmpty()) {
                    for (OnKeyBoardListener listener : listenerList) {
                        if (listener != null) {
                            listener.onClosed();
                        }
                    }
                }
            }
        }

        private boolean isKeyboardShown(View rootView) {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            //上下间隔
            int heightDiff = rootView.getBottom() - r.bottom;

            boolean isKeyboardShown = heightDiff > minKeyboardHeight;
            return isKeyboardShown;
        }
    }

    public interface OnKeyBoardListener {
        void onOpened();

        void onClosed();

    }
}
