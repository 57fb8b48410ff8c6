/*
 * Drives a compact audio playback bar with a seek bar, elapsed and total time labels, a play/pause
 * button, back and forward buttons and a speed toggle. The host must hand it a BDCloudVideoView
 * through setMediaPlayerControl and an MplayerBase through setMplayerViewBase before clicks, drags
 * or state changes reach it. Button actions go to MplayerBase, while a seek from the bar goes
 * straight to the video view. changeState maps each player state to button, bar and timer settings
 * on the main thread. While playing, a Timer polls the player every 500 ms to move the bar,
 * increment learnTime and notify an optional position callback.
 */
package com.zalterix.sdk.course.bplayer.bplayermodulely;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.cloud.videoplayer.widget.BDCloudVideoView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zalterix.sdk.course.bplayer.R;
import com.zalterix.sdk.course.bplayer.R2;
import com.zalterix.sdk.course.bplayer.utils.SeekBarUtils;
import com.zalterix.sdk.logger.Log;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class SimpleMediaMp3Controller extends AutoRelativeLayout implements View.OnClickListener {

    /**
     * Filled by ButterKnife.bind in initUI from the inflated layout; they are null until that
     * call.
     */
    @BindView(R2.id.tv_current_time) protected TextView positionView;
    @BindView(R2.id.seek_bar_video_progress) protected SeekBar seekBar;
    @BindView(R2.id.tv_total_time) protected TextView durationView;
    @BindView(R2.id.img_video_status) protected ImageView playButton;
    @BindView(R2.id.img_video_backwards) protected ImageView img_video_backwards;
    @BindView(R2.id.img_video_go) protected ImageView img_video_go;
    @BindView(R2.id.tv_video_multiple) protected TextView tv_video_multiple;

    /**
     * Receives play, pause, resume, speed and relative seek requests and runs the bottom bar hide
     * timer; most handlers use it without a null check.
     */
    private MplayerBase mplayerViewBase = null;
    /**
     * When true, changeOrMultiple hides the speed label.
     */
    private boolean isHideMultiple = false;
    /**
     * When false the seek bar stays disabled, even when changeState reaches PREPARED or PLAYING.
     */
    private boolean isCanDrag = true;
    /**
     * Current playback speed; onClick cycles it, and changeState resets it to 1.0 on PREPARED
     * unless isChangeSpeed is false.
     */
    float video_multiple = 1.0f;
    /**
     * One-shot flag: when false, the next PREPARED keeps the current speed and sets this back to
     * true, so the PREPARED after that resets to 1.0 again.
     */
    private boolean isChangeSpeed = true;

    public SimpleMediaMp3Controller(Context context) {
        super(context);
        initUI();
    }

    public SimpleMediaMp3Controller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    private static final String TAG = "SimpleMediaMp3Controller";

    private Timer positionTimer;
    /**
     * Bound to the main looper so Timer ticks and player callbacks run their view updates on the
     * UI thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    private BDCloudVideoView mVideoView = null;
    /**
     * True while the user holds the thumb; onPositionUpdate skips position and progress updates
     * while set, so polling does not pull the thumb from under the finger.
     */
    boolean mbIsDragging = false;
    /**
     * Counts timer ticks seen while the player is playing; at one tick per 500 ms, 60 seconds of
     * playback adds about 120. It is saved and restored with the view state.
     */
    protected int learnTime = 0;

    /**
     * Latch for setMax: once a positive max is applied, later setMax calls are ignored until
     * changeState clears it.
     */
    private boolean isMaxSetted = false;
    /**
     * Last polled position in ms, or the drop position after a drag; show() redraws the thumb from
     * it.
     */
    private int currentPositionInMilliSeconds = 0;
    private static final int POSITION_REFRESH_TIME = 500;

    /**
     * Takes effect on the bar at once, and later state changes check isCanDrag before enabling the
     * bar again.
     */
    public void setCanDrag(boolean canDrag) {
        isCanDrag = canDrag;
        if (isCanDrag) {
            seekBar.setEnabled(true);
        } else {
            seekBar.setEnabled(false);
        }

    }

    public void setChangeSpeed(boolean changeSpeed) {
        isChangeSpeed = changeSpeed;
    }

    /**
     * Applies the new label visibility right away instead of waiting for a configuration change.
     */
    public void setIsHideMultiple(boolean isHide) {
        this.isHideMultiple = isHide;
        changeOrMultiple(getResources().getConfiguration());
    }

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    public void setMbIsDragging(boolean mbIsDragging) {
        this.mbIsDragging = mbIsDragging;
    }

    public int getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(int learnTime) {
        this.learnTime = learnTime;
    }

    public void setMediaPlayerControl(BDCloudVideoView player) {
        mVideoView = player;
    }

    public void setMplayerViewBase(MplayerBase mplayerViewBase) {
        this.mplayerViewBase = mplayerViewBase;
    }


    /**
     * Wraps the parent's state in a Bundle under "super_data" and adds this view's own keys;
     * onRestoreInstanceState casts the state it receives back to that Bundle.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superData = super.onSaveInstanceState();
        bundle.putParcelable("super_data", superData);

        onSaveInstanceState(bundle);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Restores this view's fields first, then hands the unwrapped parent state to the
        // superclass.
        Bundle bundle = (Bundle) state;
        Parcelable superData = bundle.getParcelable("super_data");
        onRestoreInstanceState(bundle);
        super.onRestoreInstanceState(superData);
    }

    /**
     * Overridable hook, so subclasses can add keys to the same Bundle.
     */
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean("mbIsDragging", mbIsDragging);
        bundle.putInt("learnTime", learnTime);
    }

    /**
     * A missing key leaves the current value untouched.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle.containsKey("mbIsDragging")) {
            mbIsDragging = bundle.getBoolean("mbIsDragging");
        }
        if (bundle.containsKey("learnTime")) {
            learnTime = bundle.getInt("learnTime", 0);
        }
    }

    /**
     * Runs from both constructors, so the bound views exist before any setter is called.
     */
    public void initUI() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.bar_simple_media_mp3_controller, this);
        ButterKnife.bind(this, layout);
        SeekBarUtils.setSeekBarClolor(seekBar, getResources().getColor(R.color.c_sdk_play_ffb200));
        // The bar has no range until a duration is known; setMax or the PREPARED state sets the
        // max in ms.
        seekBar.setMax(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for programmatic setProgress alike, so the elapsed
                // label follows the thumb during a drag.
                updatePostion(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses the bar's auto-hide for the length of the drag.
                mbIsDragging = true;
                mplayerViewBase.stopBottomBarInvisibleTimer();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek happens only when the player reports a positive duration; either way
                // dragging ends and the hide timer restarts.
                if (mVideoView.getDuration() > 0) {
                    // Keeps the drop position so show() redraws the thumb there, not at the
                    // position from before the drag.
                    currentPositionInMilliSeconds = seekBar.getProgress();

                    if (mVideoView != null) {
                        int barPos = seekBar.getProgress();
                        // MplayerBase records the target as its last position before the video
                        // view seeks and playback resumes.
                        mplayerViewBase.setmLastPos(barPos);
                        mVideoView.seekTo(barPos);
                        mplayerViewBase.resume();
                    }
                }
                mbIsDragging = false;
                mplayerViewBase.startBottomBarInvisibleTimer();
            }
        });
        // Play button and seek bar stay disabled until changeState reaches a state that enables
        // them.
        enableControllerBar(false);
        changeOrMultiple(getResources().getConfiguration());
    }

    @Override
    @OnClick({R2.id.img_video_status, R2.id.tv_video_multiple, R2.id.img_video_backwards, R2.id.img_video_go})
    public void onClick(View view) {
        // The enter and exit calls bracket the click for tracing, and every branch falls through
        // to the exit call.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        // Without a video view this only logs; otherwise the icon switches to the next available
        // action, play after pausing and pause after resuming.
        if (id == R.id.img_video_status) {
            if (mVideoView == null) {
                Log.d(TAG, "playButton checkstatus changed, but bindView=null");
            } else {
                mplayerViewBase.startBottomBarInvisibleTimer();
                if (mVideoView.isPlaying()) {
                    Log.d(TAG, "playButton: Will invoke pause()");
                    playButton.setImageResource(R.drawable.sdk_player_mp3simple_play_selector);
                    mplayerViewBase.pause();
                } else {
                    Log.d(TAG, "playButton: Will invoke resume()");
                    playButton.setImageResource(R.drawable.sdk_player_mp3simple_pause_selector);
                    mplayerViewBase.resume();
                }
            }

        } else if (id == R.id.tv_video_multiple) {
            // Cycles 1.0 to 1.3 to 1.5 and back to 1.0; a value outside these three matches no
            // branch and is sent again unchanged.
            if (video_multiple == 1.0f) {
                video_multiple = 1.3f;
                tv_video_multiple.setText("1.3X");
            } else if (video_multiple == 1.3f) {
                video_multiple = 1.5f;
                tv_video_multiple.setText("1.5X");
            } else if (video_multiple == 1.5f) {
                video_multiple = 1.0f;
                tv_video_multiple.setText("1.0X");
            }
            mplayerViewBase.setSpeed(video_multiple);

        } else if (id == R.id.img_video_backwards) {
            // Both seek buttons move 15 from MplayerBase's current position, in whatever unit
            // getCurrPosition uses.
            mplayerViewBase.seekToFastPlay(mplayerViewBase.getCurrPosition() - 15);

        } else if (id == R.id.img_video_go) {
            mplayerViewBase.seekToFastPlay(mplayerViewBase.getCurrPosition() + 15);

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setSeekBarClolor(int clolor) {
        SeekBarUtils.setSeekBarClolor(seekBar, clolor);
    }

    public void onViewConfigChanged(Configuration newConfig) {

        changeOrMultiple(newConfig);
    }

    /**
     * The configuration argument is not read; only isHideMultiple decides the visibility.
     */
    protected void changeOrMultiple(Configuration newConfig) {
        if (isHideMultiple) {
            tv_video_multiple.setVisibility(View.GONE);
        } else {
            tv_video_multiple.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The state is read once on the calling thread and all view changes are posted to the main
     * thread, so the posted work applies the state as it was at call time.
     */
    public void changeState() {
        final BDCloudVideoView.PlayerState status = mVideoView.getCurrentPlayerState();
        // Clearing the latch lets setMax apply a fresh duration, for example after a new source is
        // prepared.
        isMaxSetted = false;
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "mediaController: changeStatus=" + status.name());

                // Idle or error: polling stops, play stays clickable, the bar is locked and the
                // labels show the player's position and duration.
                if (status == BDCloudVideoView.PlayerState.STATE_IDLE || status == BDCloudVideoView.PlayerState.STATE_ERROR) {
                    stopPositionTimer();
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.sdk_player_mp3simple_play_selector);
                    seekBar.setEnabled(false);
                    updatePostion(mVideoView == null ? 0 : mVideoView.getCurrentPosition());
                    updateDuration(mVideoView == null ? 0 : mVideoView.getDuration());
                } else if (status == BDCloudVideoView.PlayerState.STATE_PREPARING) {
                    playButton.setEnabled(false);
                    seekBar.setEnabled(false);
                } else if (status == BDCloudVideoView.PlayerState.STATE_PREPARED) {
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.sdk_player_mp3simple_play_selector);
                    if (isCanDrag) {
                        seekBar.setEnabled(true);
                    }
                    updateDuration(mVideoView != null ? mVideoView.getDuration() : 0);
                    seekBar.setMax(mVideoView.getDuration());
                    if (isChangeSpeed) {
                        video_multiple = 1.0f;
                        tv_video_multiple.setText("1.0X");
                        mplayerViewBase.setSpeed(video_multiple);
                    } else {
                        isChangeSpeed = true;
                        mplayerViewBase.setSpeed(video_multiple);
                    }
                } else if (status == BDCloudVideoView.PlayerState.STATE_PLAYBACK_COMPLETED) {
                    // Completed: polling stops, the thumb jumps to the end and both controls are
                    // locked until another state arrives.
                    stopPositionTimer();

                    seekBar.setProgress(seekBar.getMax());
                    seekBar.setEnabled(false);
                    playButton.setEnabled(false);
                    playButton.setImageResource(R.drawable.sdk_player_mp3simple_pause_selector);

                } else if (status == BDCloudVideoView.PlayerState.STATE_PLAYING) {
                    // Playing: starting the timer also redraws the bar immediately.
                    startPositionTimer();
                    if (isCanDrag) {
                        seekBar.setEnabled(true);
                    }
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.sdk_player_mp3simple_pause_selector);
                    //在这里判断后台的mp3播放
                    {
                        // Sends this action as a broadcast every time the PLAYING state is
                        // applied; any receivers live outside this class.
                        Intent intent = new Intent();
                        intent.setAction("com.wm.remusic.play_CHANNER");
                        getContext().sendBroadcast(intent);
                    }
                } else if (status == BDCloudVideoView.PlayerState.STATE_PAUSED) {
                    stopPositionTimer();
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.sdk_player_mp3simple_play_selector);
                    //在这里判断后台的mp3 暂停
                    {
                        // Matching broadcast, sent every time the PAUSED state is applied.
                        Intent intent = new Intent();
                        intent.setAction("com.wm.remusic.pause_CHANNER");
                        getContext().sendBroadcast(intent);
                    }
                }

            }
        });
    }

    /**
     * Any running timer is cancelled first so only one polls at a time, and one update runs at
     * once, before the first tick.
     */
    private void startPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        onPositionUpdate();

        positionTimer = new Timer();
        // The Timer runs on its own thread, so each tick posts to the main handler, and the player
        // read and view updates happen there; the first tick comes after no delay, then every 500
        // ms.
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // learnTime grows only while playing and stops at 1024 * 1024 = 1048576.
                        if (mVideoView != null && mVideoView.isPlaying() && learnTime < (1024 * 1024)) {
                            learnTime = learnTime + 1;
                        }
                        onPositionUpdate();
                    }
                });
            }
        }, 0, POSITION_REFRESH_TIME);
    }

    private void stopPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * In error or completed state the bar is forced to GONE whatever visibility is requested;
     * otherwise showing it also redraws the thumb.
     */
    @Override
    public void setVisibility(int visibility) {
        BDCloudVideoView.PlayerState status = mVideoView.getCurrentPlayerState();
        if (status == BDCloudVideoView.PlayerState.STATE_ERROR || status == BDCloudVideoView.PlayerState.STATE_PLAYBACK_COMPLETED) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                show();
            }
        }
    }

    /**
     * Redraws the thumb at the last known position; does nothing without a video view.
     */
    public void show() {
        if (mVideoView != null) {
            setProgress(currentPositionInMilliSeconds);
        }
    }

    /**
     * INVISIBLE hides the play button while caching but keeps its layout space.
     */
    public void setCachingViewVisibility(boolean bShow) {
        if (bShow) {
            playButton.setVisibility(View.INVISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean getIsDragging() {
        return mbIsDragging;
    }

    private void updateDuration(int milliSecond) {
        if (durationView != null) {
            durationView.setText(formatMilliSecond(milliSecond));
        }
    }

    private void updatePostion(int milliSecond) {
        if (positionView != null) {
            positionView.setText(formatMilliSecond(milliSecond));
        }
    }

    /**
     * Sub-second milliseconds are dropped and hours appear only when nonzero: 3725000 ms is 3725
     * s, so hh 1, mm 2, ss 5 gives "01:02:05", while 65000 ms gives "01:05".
     */
    private String formatMilliSecond(int milliSecond) {
        int second = milliSecond / 1000;
        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;
        String formatted = null;
        if (0 != hh) {
            formatted = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            formatted = String.format("%02d:%02d", mm, ss);
        }
        return formatted;
    }

    /**
     * A max of 0 still updates the bar and the label but leaves the latch open, so the next poll
     * tries again.
     */
    public void setMax(int maxProgress) {
        if (!isMaxSetted) {
            if (seekBar != null) {
                seekBar.setMax(maxProgress);
            }
            updateDuration(maxProgress);
            if (maxProgress > 0) {
                isMaxSetted = true;
            }
        }
    }

    public void setProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * The buffered (secondary) progress is written only when it differs from what the bar already
     * shows.
     */
    public void setCache(int cache) {
        if (seekBar != null) {
            if (cache != seekBar.getSecondaryProgress()) {
                seekBar.setSecondaryProgress(cache);
            }
        }
    }

    public void enableControllerBar(boolean isEnable) {
        seekBar.setEnabled(isEnable);
        playButton.setEnabled(isEnable);
    }

    /**
     * Receives position and duration in ms from onPositionUpdate, only on ticks where the polled
     * position changed.
     */
    public interface OnSimpleMediaControllerTimerCallBack {
        void onPositionUpdate(int currentPosition, int duration);
    }

    public OnSimpleMediaControllerTimerCallBack onSimpleMediaControllerTimerCallBack = null;

    /**
     * Always returns false. A negative position is never stored, and nothing is stored while
     * dragging. With a positive duration, the thumb and callback move only when the position
     * differs from the stored one: stored 4000, new 4500, duration 60000 sets progress 4500 and
     * calls back with (4500, 60000), and a second poll at 4500 does neither.
     */
    public boolean onPositionUpdate() {
        if (mVideoView != null) {
            int newPositionInMilliSeconds = mVideoView.getCurrentPosition();
            long previousPosition = currentPositionInMilliSeconds;

            if (newPositionInMilliSeconds >= 0 && !getIsDragging()) {
                currentPositionInMilliSeconds = newPositionInMilliSeconds;
            }

            if (!getIsDragging()) {
                int durationInMilliSeconds = mVideoView.getDuration();
                if (durationInMilliSeconds > 0) {
                    setMax(durationInMilliSeconds);

                    if (previousPosition != newPositionInMilliSeconds) {
                        setProgress(newPositionInMilliSeconds);

                    /* 当前子进度更新回调 */
                        if (onSimpleMediaControllerTimerCallBack != null) {
                            onSimpleMediaControllerTimerCallBack.onPositionUpdate(newPositionInMilliSeconds, durationInMilliSeconds);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * May be called off the UI thread, so it posts to the main handler; the long milliseconds are
     * cast to int for the bar.
     */
    public void onTotalCacheUpdate(final long milliSeconds) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                setCache((int) milliSeconds);
            }
        });
    }

    public void setOnSimpleMediaControllerTimerCallBack(OnSimpleMediaControllerTimerCallBack onSimpleMediaControllerTimerCallBack) {
        this.onSimpleMediaControllerTimerCallBack = onSimpleMediaControllerTimerCallBack;
    }
}
