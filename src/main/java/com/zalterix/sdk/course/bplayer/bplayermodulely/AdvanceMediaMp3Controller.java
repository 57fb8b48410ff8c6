/*
 * Drives the bottom control bar of a media player: it inflates its layout, binds the seek bar,
 * time labels, play/pause, speed and skip buttons, and reflects the state of an attached video
 * view. A caller must hand over the video view and an MplayerBase, because clicks and drags
 * forward pause, resume, seek and speed requests to MplayerBase. changeState maps each player
 * state to button images, enablement and a repeating position timer. Each timer tick runs
 * onPositionUpdate on the main thread, which copies the player position into the seek bar and
 * labels unless the user is dragging. learnTime counts ticks while playing and is kept across
 * instance-state save and restore.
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
import com.zalterix.sdk.course.bplayer.utils.SeekBarUtils;
import com.zalterix.sdk.logger.Log;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  影音高级版底部进度条布局，包含了多倍速等选项
 */

@NBSInstrumented
public class AdvanceMediaMp3Controller extends AutoRelativeLayout implements View.OnClickListener{


    /**
     * Period in ms of the position timer; since learnTime rises by one per tick while playing, 10
     * s of playback adds about 20.
     */
    private static final int POSITION_REFRESH_TIME = 500;

    private static final String TAG = "SimpleMediaMp3Controller";
    /**
     * Receives pause, resume, seek, speed and bottom-bar hide-timer requests from this bar; set
     * through setMplayerViewBase.
     */
    private MplayerBase mplayerViewBase=null;
    /**
     * When true, changeOrMultiple hides the speed button.
     */
    private boolean isHideMultiple=false;
    /**
     * When false, the seek bar stays disabled, including after the PREPARED and PLAYING state
     * changes.
     */
    private boolean isCanDrag=true;
    /** 视频的倍速 */
    float video_multiple = 1.0f;

    /**
     * Get main thread handler to update UI components.
     * @return
     */
    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }
    /**
     * Handler to execute tasks on UI thread. All UI components update logic must execute on UI thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Player whose position, duration and state this bar shows; set through setMediaPlayerControl.
     */
    private BDCloudVideoView mVideoView=null;
    /**
     * True while the user drags the seek bar; onPositionUpdate then leaves the cached position and
     * the progress alone so the thumb is not pulled back under the finger.
     */
    boolean mbIsDragging = false;

    public void setMbIsDragging(boolean mbIsDragging) {
        this.mbIsDragging = mbIsDragging;
    }
    /**
     * Count of timer ticks during which the player reported playing; it stops growing at 1048576
     * and is saved and restored with the instance state.
     */
    protected  int learnTime=0;

    public int getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(int learnTime) {
        this.learnTime = learnTime;
    }
    /**
     * Latches once a positive max is applied so that later setMax calls are ignored; changeState
     * clears it so that a new duration can be applied.
     */
    private boolean isMaxSetted=false;

    /**
     * 当前播放的时间,单位ms,(流媒体使用,在拖动时使用)
     */
    private int currentPositionInMilliSeconds=0;

    /**
     * Both constructors inflate and bind the layout at once, so the bound views exist before any
     * setter runs.
     */
    public AdvanceMediaMp3Controller(Context context) {
        super(context);

        initUI();
    }

    public AdvanceMediaMp3Controller(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI();
    }

    @BindView(R.id.seek_bar_video_progress)
    protected SeekBar seekBar;

    @BindView(R.id.tv_total_time)
    protected TextView durationView;

    @BindView(R.id.tv_current_time)
    protected TextView positionView;

    @BindView(R.id.tv_video_multiple)
    protected TextView tv_video_multiple;

    @BindView(R.id.img_video_backwards)
    protected ImageView img_video_backwards;

    @BindView(R.id.img_video_status)
    protected ImageView playButton;

    @BindView(R.id.img_video_go)
    protected ImageView img_video_go;

    public void setCanDrag(boolean canDrag) {
        isCanDrag = canDrag;
        if (isCanDrag){
            seekBar.setEnabled(true);
        } else {
            seekBar.setEnabled(false);
        }
    }
    /**
     * Applies the new flag immediately by re-running the visibility check.
     */
    public void setIsHideMultiple(boolean isHideMultiple) {
        this.isHideMultiple = isHideMultiple;
        changeOrMultiple(getResources().getConfiguration());
    }

    @Override
    protected Parcelable onSaveInstanceState(){
        // Wraps the parent state in a Bundle under super_data so the Bundle overload can add this
        // view's own keys alongside it.
        Bundle bundle = new Bundle();
        Parcelable superData = super.onSaveInstanceState();
        bundle.putParcelable("super_data", superData);
        onSaveInstanceState(bundle);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the bundle built by onSaveInstanceState: this view's keys are read first, then
        // the parent gets its own state back.
        Bundle bundle = (Bundle)state;
        Parcelable superData = bundle.getParcelable("super_data");
        onRestoreInstanceState(bundle);
        super.onRestoreInstanceState(superData);
    }

    protected void onSaveInstanceState(Bundle bundle){
        bundle.putBoolean("mbIsDragging", mbIsDragging);
        bundle.putInt("learnTime", learnTime);
    }

    protected void onRestoreInstanceState(Bundle bundle){
        // Each key is checked first, so a bundle missing it leaves the current value untouched.
        if(bundle.containsKey("mbIsDragging")){
            mbIsDragging = bundle.getBoolean("mbIsDragging");
        }
        if(bundle.containsKey("learnTime")){
            learnTime = bundle.getInt("learnTime",0);
        }

    }
    public void initUI(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent, then binds the annotated fields and click handlers
        // from the inflated tree.
        View layout = inflater.inflate(R.layout.bar_advance_media_mp3_controller, this);
        ButterKnife.bind(this, layout);
        SeekBarUtils.setSeekBarClolor(seekBar,getResources().getColor(R.color.c_sdk_play_ffb200));
        // 消费点击事件，防止穿透到下层视图
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Starts empty; the real max comes later from setMax or from the PREPARED state.
        seekBar.setMax(0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Runs for user and programmatic changes alike, so the current-time label follows
                // both drags and timer updates.
                updatePostion(progress);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The flag stops onPositionUpdate from overwriting the thumb, and the hide timer
                // is paused so the bar stays visible during the drag.
                mbIsDragging = true;
                mplayerViewBase.stopBottomBarInvisibleTimer();
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the player has a positive duration; the target is stored as the
                // cached position and as MplayerBase's last position before seeking and resuming.
                if (mVideoView != null && mVideoView.getDuration() > 0) {

                    currentPositionInMilliSeconds = seekBar.getProgress();
                    if (mVideoView != null) {
                        int barPos = seekBar.getProgress();
                        mplayerViewBase.setmLastPos(barPos);
                        mVideoView.seekTo(barPos);
                        mplayerViewBase.resume();
                    }
                }
                // Cleared on every release, whether or not a seek happened, and the hide timer
                // restarts.
                mbIsDragging = false;
                mplayerViewBase.startBottomBarInvisibleTimer();
            }
        });

        // The seek bar and play button stay disabled until changeState enables them.
        enableControllerBar(false);
        changeOrMultiple(getResources().getConfiguration());
    }
    @OnClick({R.id.img_video_status, R.id.tv_video_multiple, R.id.img_video_backwards,R.id.img_video_go})
    @Override
    public void onClick(View v) {
        // The trace enter and exit calls wrap every branch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.img_video_status) {
            if (mVideoView == null) {
                Log.d(TAG, "playButton checkstatus changed, but bindView=null");
            } else {

                mplayerViewBase.startBottomBarInvisibleTimer();
                // The icon is switched before the call: the play image once paused, the pause
                // image once resumed.
                if (mVideoView.isPlaying()) {
                    Log.d(TAG, "playButton: Will invoke pause()");
                    playButton.setImageResource(R.drawable.sdk_player_mp3advance_play_selector);
                    mplayerViewBase.pause();
                }else{
                    Log.d(TAG, "playButton: Will invoke resume()");
                    playButton.setImageResource(R.drawable.sdk_player_mp3advance_pause_selector);
                    mplayerViewBase.resume();
                }
            }
        } else if (id == R.id.tv_video_multiple) {
            // Cycles 1.0 to 1.3 to 1.5 and back to 1.0, updating the label; any other value
            // matches no branch and is passed to setSpeed unchanged.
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
            mplayerViewBase.setSpeed(video_multiple);// 设置视频播放速度

        } else if (id == R.id.img_video_backwards) {

            // Steps 15 back from the position MplayerBase reports, then resumes even if playback
            // was paused.
            mplayerViewBase.seekToFastPlay(mplayerViewBase.getCurrPosition() - 15);
            mplayerViewBase.resume();

        } else if (id == R.id.img_video_go) {

            // Same as the backward button, but 15 forward.
            mplayerViewBase.seekToFastPlay(mplayerViewBase.getCurrPosition() + 15);
            mplayerViewBase.resume();

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setSeekBarClolor(int color){
        SeekBarUtils.setSeekBarClolor(seekBar, color);
    }
    /**
     * 根据配置 显示或隐藏倍速按钮
     */
    public void onViewConfigChanged(Configuration newConfig) {
        changeOrMultiple(newConfig);
    }

    protected void changeOrMultiple(Configuration newConfig) {
        // Visibility depends only on isHideMultiple.
        if(isHideMultiple){
            tv_video_multiple.setVisibility(View.GONE);
        }else{
            tv_video_multiple.setVisibility(View.VISIBLE);
        }
    }
    public void changeState() {
        // The state is read on the calling thread, and the view updates are posted so they run on
        // the main thread whichever thread calls this.
        final BDCloudVideoView.PlayerState status = mVideoView.getCurrentPlayerState();
        isMaxSetted = false;
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "mediaController: changeStatus=" + status.name());
                // Idle or error: the timer stops, the play icon shows, the seek bar is disabled
                // and both labels are refreshed from the player.
                if (status == BDCloudVideoView.PlayerState.STATE_IDLE || status == BDCloudVideoView.PlayerState.STATE_ERROR) {
                    stopPositionTimer();
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.sdk_player_mp3advance_play_selector);
                    seekBar.setEnabled(false);
                    updatePostion(mVideoView == null ? 0 : mVideoView.getCurrentPosition());
                    updateDuration(mVideoView == null ? 0 : mVideoView.getDuration());
                } else if (status == BDCloudVideoView.PlayerState.STATE_PREPARING) {
                    playButton.setEnabled(false);
                    seekBar.setEnabled(false);
                } else if (status == BDCloudVideoView.PlayerState.STATE_PREPARED) {
                    //播放按钮改为 plays
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.sdk_player_mp3advance_play_selector);
                    if (isCanDrag){
                        seekBar.setEnabled(true);
                    }
                    updateDuration(mVideoView == null ? 0 : mVideoView.getDuration());
                    // The max is set straight from the duration here, bypassing the isMaxSetted
                    // latch in setMax.
                    seekBar.setMax(mVideoView.getDuration());
                } else if (status == BDCloudVideoView.PlayerState.STATE_PLAYBACK_COMPLETED) {
                    stopPositionTimer();
                    // Completion pins the thumb to the end and disables both controls.
                    seekBar.setProgress(seekBar.getMax());
                    seekBar.setEnabled(false);
                    playButton.setEnabled(false);
                    playButton.setImageResource(R.drawable.sdk_player_mp3advance_pause_selector);
                } else if (status == BDCloudVideoView.PlayerState.STATE_PLAYING) {

                    startPositionTimer();
                    if (isCanDrag){
                        seekBar.setEnabled(true);
                    }
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.sdk_player_mp3advance_pause_selector);
                    // The playing and paused states each send an app-wide broadcast with a fixed
                    // action string.
                    Intent intent = new Intent();
                    intent.setAction("com.wm.remusic.play_CHANNER");
                    getContext().sendBroadcast(intent);
                } else if (status == BDCloudVideoView.PlayerState.STATE_PAUSED) {
                    stopPositionTimer();
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.sdk_player_mp3advance_play_selector);
                    Intent intent = new Intent();
                    intent.setAction("com.wm.remusic.pause_CHANNER");
                    getContext().sendBroadcast(intent);
                }
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 进度时间相关
    ///////////////////////////////////////////////////////////////////////////
    private Timer positionTimer;
    private void startPositionTimer() {
        // Cancels any running timer first so that only one ticks, then refreshes the position once
        // before the first tick.
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        onPositionUpdate();
        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread; posting keeps both the learnTime change
                // and the view updates on the main thread.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ( mVideoView!= null && mVideoView.isPlaying() && learnTime < 1048576) {
                            learnTime++;

                        }
                        onPositionUpdate();
                    }
                });
            }
        }, 0, POSITION_REFRESH_TIME);
    }

    private void stopPositionTimer() {
        // Does nothing when no timer is running.
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Error and completed states force GONE whatever visibility is requested; otherwise making
        // the bar visible also refreshes the thumb from the cached position.
        final BDCloudVideoView.PlayerState status = mVideoView.getCurrentPlayerState();
        if(status==BDCloudVideoView.PlayerState.STATE_ERROR||status== BDCloudVideoView.PlayerState.STATE_PLAYBACK_COMPLETED){
            super.setVisibility(View.GONE);
        }
        else{
            super.setVisibility(visibility);
            if(visibility==View.VISIBLE){
                show();
            }
        }
    }

    public void show() {
        if (mVideoView != null) {
            // Uses the cached position rather than querying the player.
            setProgress(currentPositionInMilliSeconds);
        }
    }

    public void setMediaPlayerControl(BDCloudVideoView mVideoView){
        this.mVideoView=mVideoView;
    }
    public void setMplayerViewBase(MplayerBase mplayerViewBase) {
        this.mplayerViewBase = mplayerViewBase;
    }
    /**
     * 是否正在拖动中
     * @return
     */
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
     * Example: 3725000 ms gives 3725 s, hh 1, mm 2, ss 5, shown as 01:02:05; 125000 ms shows as
     * 02:05 because a zero hour field is dropped. Sub-second remainders are truncated.
     */
    private String formatMilliSecond(int milliSecond) {
        String formatted;

        int second = milliSecond / 1000;

        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;

        if (hh != 0) {
            formatted = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            formatted = String.format("%02d:%02d", mm, ss);
        }

        return formatted;
    }

    public void setMax(int maxProgress){
        // Example: a first call with 0 writes 0 but does not latch, so a later 180000 still
        // applies; after that, calls are ignored until changeState clears the flag.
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

    public void setProgress(int progress){
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public void setCache(int cache) {
        // Skips the call when the secondary progress already matches.
        if (seekBar != null && cache != seekBar.getSecondaryProgress()) {
            seekBar.setSecondaryProgress(cache);
        }
    }

    public void setCachingViewVisibility(boolean bShow){
        if(bShow){
            // INVISIBLE keeps the button's layout space while caching.
            playButton.setVisibility(View.INVISIBLE);
        }else{
            playButton.setVisibility(View.VISIBLE);
        }
    }

    public void enableControllerBar(boolean isEnable) {
        seekBar.setEnabled(isEnable);
        playButton.setEnabled(isEnable);

    }

    /**
     * 播放进度更新
     */
    public boolean onPositionUpdate() {
        if(mVideoView!=null) {
            int newPositionInMilliSeconds = mVideoView.getCurrentPosition();
            long previousPosition = currentPositionInMilliSeconds;
            // Negative positions are ignored, and during a drag the cache keeps the value from
            // before the drag.
            if (newPositionInMilliSeconds >= 0 && !getIsDragging()) {
                currentPositionInMilliSeconds = newPositionInMilliSeconds;
            }
            if (!getIsDragging()) {
                int durationInMilliSeconds = mVideoView.getDuration();
                if (durationInMilliSeconds > 0) {
                    setMax(durationInMilliSeconds);
                    // Progress and the callback fire only when the position moved since the last
                    // update; previousPosition was read before the cache was overwritten.
                    if (previousPosition != newPositionInMilliSeconds) {
                        setProgress(newPositionInMilliSeconds);
                        if (onSimpleMediaControllerTimerCallBack != null) {
                            onSimpleMediaControllerTimerCallBack.onPositionUpdate(newPositionInMilliSeconds, durationInMilliSeconds);
                        }
                    }
                }
            }
        }
        // Always returns false.
        return false;
    }

    /**
     * 播放缓存更新
     */

    public void onTotalCacheUpdate(final long milliSeconds) {
        // Posted so the seek bar is touched only on the main thread; the long value is narrowed to
        // int.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                setCache((int) milliSeconds);
            }
        });

    }

    /**
     * Optional listener that receives each position change together with the duration; while it is
     * null, nothing is notified.
     */
    public OnSimpleMediaControllerTimerCallBack onSimpleMediaControllerTimerCallBack = null;
    public void setOnSimpleMediaControllerTimerCallBack(OnSimpleMediaControllerTimerCallBack onSimpleMediaControllerTimerCallBack) {
        this.onSimpleMediaControllerTimerCallBack = onSimpleMediaControllerTimerCallBack;
    }

    public interface OnSimpleMediaControllerTimerCallBack {
        void onPositionUpdate(int curPosition, int duration);
    }
}
