/*
 * Hosts a video player view: it inflates the player layout, binds its child views, and places the
 * Baidu cloud video view, centered, inside a holder. It layers on a watermark, a scrolling
 * marquee, an ad strip with mute and fullscreen buttons, a buffering indicator and a progress
 * controller. Player state callbacks from the superclass drive watermark visibility and controller
 * refreshes. Orientation changes resize the watermark and marquee text and toggle the fullscreen
 * button. The bound fields stay null until initView runs ButterKnife, and the mute button's
 * selected state doubles as the mute flag read by resetVolum and onKeyDown.
 */
package com.zalterix.sdk.course.bplayer.bplayermodulely;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.cloud.media.player.IMediaPlayer;
import com.baidu.cloud.videoplayer.widget.BDCloudVideoView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zalterix.sdk.course.bplayer.R;
import com.zalterix.sdk.course.bplayer.bean.PlayInfo;
import com.zalterix.sdk.course.bplayer.logic.PlaymoduleLogic;
import com.zalterix.sdk.course.bplayer.utils.ScreenSwitchUtils;
import com.zalterix.sdk.course.bplayer.widege.MarqueeVieww;
import com.zalterix.sdk.course.lib.utils.LogActionEnum;
import com.zalterix.sdk.course.lib.utils.LogDetailUtils;
import com.zalterix.sdk.logger.Log;
import com.zalterix.sdk.utils.SizeUtils;

/**
 * 视频播放view 基类
 */
@NBSInstrumented
public class MplayerViewBase extends MplayerBase {

    @BindView(R.id.media_bplaygesturedetectorView)
    protected BPlayGestureDView media_bplaygesturedetectorView;//手势操作View

    @BindView(R.id.rl_loading_video)
    protected RelativeLayout rl_loading_video;//缓冲窗口
    @BindView(R.id.bplay_marqueeview)
    protected MarqueeVieww bplay_marqueeview;//跑马灯
    @BindView(R.id.mController)
    protected SimpleMediaController mediaController;//视频进度的控制器

    @BindView(R.id.linear_sdk_advertisement_bottom_adjust)
    protected LinearLayout linear_sdk_advertisement_bottom_adjust;//加载广告时候的底部布局
    @BindView(R.id.linear_sdk_advertisement_full)
    protected ImageView linear_sdk_advertisement_full;//全屏播放按钮
    @BindView(R.id.linear_sdk_advertisement_mute)
    protected ImageView linear_sdk_advertisement_mute;//静音按钮
    @BindView(R.id.linear_sdk_advertisement_timing)
    protected LinearLayout linear_sdk_advertisement_timing;
    @BindView(R.id.tv_sdk_advertisement_timing)
    protected TextView tv_sdk_advertisement_timing;
    protected View parentView;
    protected final String TAG = "TAG";

    @BindView(R.id.imgLoadingVideo)
    protected ImageView imgLoadingVideo;//播放前的loading圈圈
    @BindView(R.id.linear_loading_play)
    protected LinearLayout linear_loading_play;//图标提示布局

    @BindView(R.id.tv_player_watermark)
    protected TextView tv_player_watermark;
    @BindView(R.id.sdk_play_advertisementimgview)
    protected AdvertisementImgView sdk_play_advertisementimgview;

    @BindView(R.id.mViewHolder)
    protected RelativeLayout mViewHolder;

    private String AK = "YOUR_BAIDU_AK";

    /**
     * Read by ShowWatermarkJudge; when false, a show request clears the text and hides the view.
     */
    boolean isShowWatermark = false;//是否显示水印
    /**
     * Lets the marquee stay visible in portrait, checked by setMarqueeShow and
     * onViewConfigChanged.
     */
    boolean isShowMarqueePORTRAIT = false;//是否在竖屏下显示跑马灯


    /**
     * Height this view measures with no size limit, captured in play(); randomHeight uses it as
     * the range for the marquee's random top margin in fullscreen.
     */
    int portion = 0;
    /**
     * Landscape size; portrait uses 10 less, so the default 40 becomes 30.
     */
    int marqueeTextSize = 40;//跑马灯字体大小

    /**
     * 水印字体大小
     */
    float watermarkTextSize = 15;

    public MplayerViewBase(Activity context) {
        super(context);
    }

    public MplayerViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 水印
     *
     * @param text
     * @param watermarkTextSize_
     * @param isShowWatermark_
     */
    public TextView showWatermark(String text, float watermarkTextSize_, boolean isShowWatermark_) {
        // Size and flag are stored so later orientation changes reuse them; the size set next is
        // replaced by the orientation branch, where portrait is 2 smaller (15 becomes 13).
        isShowWatermark = isShowWatermark_;
        watermarkTextSize = watermarkTextSize_;
        tv_player_watermark.setTextSize(watermarkTextSize);
        tv_player_watermark.setText(text);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            tv_player_watermark.setTextSize(watermarkTextSize - 2);
        } else {
            tv_player_watermark.setTextSize(watermarkTextSize);
        }
        // Passing true lets visibility follow isShowWatermark alone.
        ShowWatermarkJudge(true);
        return tv_player_watermark;
    }

    /**
     * 水印
     *
     * @param text
     * @param isShowWatermark_
     */
    public TextView showWatermark(String text, boolean isShowWatermark_) {
        // Unlike the other overload, this keeps the previously stored text size (15 unless
        // changed).
        this.isShowWatermark = isShowWatermark_;
        tv_player_watermark.setText(text);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            tv_player_watermark.setTextSize(watermarkTextSize - 2);
        } else {
            tv_player_watermark.setTextSize(watermarkTextSize);
        }
        ShowWatermarkJudge(true);
        return tv_player_watermark;
    }

    /**
     * 水印展示的通用判断
     */
    protected void ShowWatermarkJudge(boolean isCanShowOnPre) {
        // False hides the watermark but keeps its text, so a later call with true can show it
        // again; true with the flag off also clears the text.
        if (isCanShowOnPre) {
            if (isShowWatermark) {
                tv_player_watermark.setVisibility(VISIBLE);
            } else {
                tv_player_watermark.setText("");
                tv_player_watermark.setVisibility(GONE);
            }
        } else {
            tv_player_watermark.setVisibility(GONE);
        }
    }

    @Override
    protected void init(Activity context) {
        super.init(context);
    }


    LayoutInflater inflater = null;

    @Override

    protected void initView() {
        super.initView();
        // The inflated layout is added to this view before binding, so the ids resolve inside
        // parentView.
        inflater = LayoutInflater.from(getContext());
        //加载视频的播放view
        parentView = inflater.inflate(R.layout.sdk_player_view_video, null);
        addView(parentView);
        ButterKnife.bind(this, parentView);
        // The gesture view gets the superclass's audio manager so gestures can change the volume.
        media_bplaygesturedetectorView.setmAudioManager(mAudioManager);//设置音量的控制类
        bVideoView.setVideoScalingMode(1);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);//保证居中
        // bVideoView comes from the superclass; it fills the holder and is centered.
        mViewHolder.addView(bVideoView, rllp);
        // Clicks route to onClick, which only has branches for the mute button and the ad image;
        // clicks on the other two only pass through the trace calls.
        linear_sdk_advertisement_full.setOnClickListener(this);
        linear_sdk_advertisement_mute.setOnClickListener(this);
        sdk_play_advertisementimgview.setOnClickListener(this);
        linear_sdk_advertisement_timing.setOnClickListener(this);

        // The controller drives bVideoView directly and calls back into this view.
        mediaController.setMediaPlayerControl(bVideoView);
        mediaController.setMplayerViewBase(this);
        // Reads the speed-button flag from the session; setIsHideMultiple writes the same value
        // back, so the session is unchanged.
        setIsHideMultiple(!PlaymoduleLogic.getIns().getPlayerSession().isShowPlaySpeedBtn());
    }

    @Override
    public void setCachingViewVisibility(boolean isShowCaching) {
        if (isShowCaching) {
            rl_loading_video.setVisibility(VISIBLE);
        } else {
            rl_loading_video.setVisibility(GONE);
        }
    }

    @Override
    public void play(PlayInfo playInfo_) {
        // UNSPECIFIED in both dimensions yields the height the content wants regardless of the
        // parent, stored in portion before super.play starts playback.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        this.measure(width, height);
        portion = this.getMeasuredHeight();
        super.play(playInfo_);
    }

    @Override
    protected void playWithTokenThis(String url_, String token_, int currentPostion_, boolean isRateChange) {
        super.playWithTokenThis(url_, token_, currentPostion_, isRateChange);
        // Acts only when a previous URL exists and differs: a rate change keeps the learn time,
        // while any other switch resets it to 0 and records the new start position.
        if (mLastUrl != null) {
            if (!mLastUrl.equals(url_)) {
                if (isRateChange) {
                } else {//是否是切了片段
                    mediaController.setLearnTime(0);
                    mLastPos = currentPostion_;
                }
            }
        }
    }

    /*
    播放壳子-点击事件
     */
    @Override
    public void onClick(View view) {
        // The enter and exit trace calls bracket the whole handler for instrumentation.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.linear_sdk_advertisement_mute) {
            // Selected means muted, so this toggles: selected passes true and unmutes, unselected
            // passes false and mutes.
            resetVolum(linear_sdk_advertisement_mute.isSelected());
        } else if (id == R.id.sdk_play_advertisementimgview) {//广告点击
            // Playback is paused before the ad's link opens.
            onPausePlayIgnoreMp3();
            PlaymoduleLogic.getIns(getContext()).openLink(getContext(), advertisementBean.getLogoLinkUrl(), advertisementBean, false);

        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /*
    播放回调-空闲
     */
    @Override
    public void onPlayerStateIDLE(BDCloudVideoView.PlayerState state) {
        super.onPlayerStateIDLE(state);
    }

    /*播放回调-准备中
     *
     * @param state*/
    @Override
    public void onPlayerStatePREPARING(BDCloudVideoView.PlayerState state) {
        super.onPlayerStatePREPARING(state);
        // Preparing shows the watermark if enabled; completion and error hide it without clearing
        // its text.
        ShowWatermarkJudge(true);
    }

    /*
    播放回调-完成
     */
    @Override
    public void onPlayerStateCOMPLETED(BDCloudVideoView.PlayerState state) {
        super.onPlayerStateCOMPLETED(state);
        ShowWatermarkJudge(false);
    }

    /*
    播放回调-已错误
     */
    @Override
    public void onPlayerStateERROR(BDCloudVideoView.PlayerState state, int what, int extra) {
        super.onPlayerStateERROR(state, what, extra);
        ShowWatermarkJudge(false);
    }

    /*
    重置音量
     */
    @Override
    protected void resetVolum(boolean isResetVolume) {

        // Keeps the mute button's selected state in step with the music stream's mute; only muting
        // is logged.
        if (isResetVolume) {
            linear_sdk_advertisement_mute.setSelected(false);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);//放开音量
        } else {
            linear_sdk_advertisement_mute.setSelected(true);
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);//静音
            LogDetailUtils.logInfoActionUp(LogActionEnum.advertisementMute);

        }
    }

    /*
播放壳子-重置播放速度
 */
    @Override
    public void retSpeed() {
        super.retSpeed();
        // After the superclass resets the speed, the controller's speed display goes back to 1.0.
        mediaController.setVideo_multiple(1.0f);
    }

    /**
     * 设置播放进度条的变化
     *
     * @param pos
     */
    @Override
    protected void setProgressBar(int pos) {
        if (mediaController != null) {
            mediaController.setProgress(pos);
        }
    }

    @Override
    public void setMbIsDragging(boolean isDragging) {
        if (mediaController != null) {
            mediaController.setMbIsDragging(isDragging);
        }
    }


    /**
     * 屏幕切换时回调
     *
     * @param newConfig
     */

    @Override
    public void onViewConfigChanged(Configuration newConfig) {
        // Forwarded to the controller and ad image first. Portrait shows the fullscreen button and
        // hides the marquee unless portrait display is allowed, but never shows it. Landscape
        // hides the button and lets setMarqueeShow decide.
        if (mediaController != null) {
            mediaController.onViewConfigChanged(newConfig);
        }
        if (sdk_play_advertisementimgview != null) {
            sdk_play_advertisementimgview.onViewConfigChanged(newConfig);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏状态
            linear_sdk_advertisement_full.setVisibility(VISIBLE);
            if (bplay_marqueeview != null) {
                if (!isShowMarqueePORTRAIT) {
                    bplay_marqueeview.setVisibility(GONE);
                }
            }
            tv_player_watermark.setTextSize(watermarkTextSize - 2);
            bplay_marqueeview.setmTextSize(marqueeTextSize - 10);
            bplay_marqueeview.invalidate();
        } else {//横屏状态
            linear_sdk_advertisement_full.setVisibility(GONE);
            setMarqueeShow();
            tv_player_watermark.setTextSize(watermarkTextSize);
            bplay_marqueeview.setmTextSize(marqueeTextSize);
            bplay_marqueeview.invalidate();
        }
        // Resets the marquee after the text size changes.
        bplay_marqueeview.reset();
    }


    /*
    停止播放并停止跑马灯
     */
    @Override
    protected void stop() {
        super.stop();
        // The marquee is stopped after the superclass stops playback.
        stopMarqueeText();
    }

    @Override
    public int getLearnTime() {
        if (mediaController == null) {
            return 0;
        } else {
            // Reports half the controller's value with integer division, so 121 becomes 60;
            // returns 0 with no controller.
            return mediaController.getLearnTime() / 2;
        }
    }

    /*
    播放壳子-按某个键时候
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed after onPlayBack, which is empty here. Volume keys are consumed
        // only while the ad is unfinished and muted, so the hardware keys cannot change the volume
        // then. Otherwise the method returns false and the key goes on to other handlers.
        boolean isControl = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onPlayBack();
                isControl = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP://声音加大一格
                if (advertisementBean.isPlayCompleted()) {
                } else if (linear_sdk_advertisement_mute.isSelected()) {
                    isControl = true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN://声音小一个格
                if (advertisementBean.isPlayCompleted()) {
                } else if (linear_sdk_advertisement_mute.isSelected()) {
                    isControl = true;
                }
                break;
            default:
                break;
        }

        return isControl;
    }

    /**
     * 播放界面的返回按钮
     */
    @Override
    public void onPlayBack() {
    }

    /**
     * 缓冲进度更新
     *
     * @param percent
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Buffered position = duration * percent / 100, for example 200000 ms at 50 % gives
        // 100000. Local files are skipped.
        if (mediaController != null && bVideoView != null) {
            if (!playInfo.isLocal()) {
                mediaController.onTotalCacheUpdate(bVideoView.getDuration() * percent / 100);
            }
        }
    }


    @Override
    public void onPlayerStateChanged(BDCloudVideoView.PlayerState state) {
        super.onPlayerStateChanged(state);//状态变化
        if (mediaController != null) {
            // The controller refreshes after the superclass has handled the new state.
            mediaController.changeState();
        }
    }

    /**
     * 跳转到指定位置（秒）播放
     */
    @Override
    public void seekToPlay(int progressBarTime) {
        super.seekToPlay(progressBarTime);
        // Seconds to milliseconds, e.g. 30 becomes 30000. The superclass has already seeked with
        // the raw seconds. The bar moves only for positions strictly inside the duration while the
        // video is playing or paused.
        progressBarTime = progressBarTime * 1000;
        if (bVideoView == null || progressBarTime <= 0 || progressBarTime >= bVideoView.getDuration() || !bVideoView.isPlaying() && !bVideoView.isPause())
            return;
        if (mediaController != null) {
            mediaController.setProgress(progressBarTime);
        }
    }


    /**
     * 设置是否能拖动进度条
     *
     * @param isCanDrag
     */
    @Override
    public void setDragEnable(boolean isCanDrag) {
        // Dragging is switched on both the progress bar and the gesture view, so both seek paths
        // follow one setting.
        if (mediaController != null) {
            mediaController.setCanDrag(isCanDrag);
        }
        if (media_bplaygesturedetectorView != null) {
            media_bplaygesturedetectorView.setCanDrag(isCanDrag);
        }
    }

    /**
     * 开启跑马灯
     *
     * @param content
     */
    public MarqueeVieww startMarqueeText(final String content) {
        // Default color resource, size 40, speed 100, hidden in portrait.
        return startMarqueeText(content, getResources().getColor(R.color.c_sdk_play_fef318), 40, 100, false);
    }

    /**
     * 开启跑马灯
     *
     * @param color
     * @param textsize
     * @param mSpeed
     * @param content
     * @param isShowMarqueePORTRAIT_
     */

    public MarqueeVieww startMarqueeText(final String content, int color, final int textsize, final int mSpeed, boolean isShowMarqueePORTRAIT_) {
        // Stored for later orientation changes; at start the marquee is visible only in landscape
        // once the ad has finished.
        isShowMarqueePORTRAIT = isShowMarqueePORTRAIT_;
        marqueeTextSize = textsize;
        if (bplay_marqueeview != null) {
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && advertisementBean.isPlayCompleted()) {
                bplay_marqueeview.setVisibility(VISIBLE);
            } else {
                bplay_marqueeview.setVisibility(GONE);
            }
            bplay_marqueeview.setText(content, color, textsize, mSpeed);
            // After each full pass of the text, the marquee jumps to a new random vertical
            // position.
            bplay_marqueeview.setOnMargueeListener(new MarqueeVieww.OnMargueeListener() {
                @Override
                public void onRollOver() {
                    randomHeight(getContext().getResources().getConfiguration().orientation);
                }
            });
            bplay_marqueeview.startScroll();
            // Portrait uses a size 10 smaller, matching onViewConfigChanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                bplay_marqueeview.setmTextSize(marqueeTextSize - 10);
                bplay_marqueeview.invalidate();
            } else {
                bplay_marqueeview.setmTextSize(marqueeTextSize);
            }
        }
        return bplay_marqueeview;
    }

    protected void randomHeight(int mCurrentOrientation) {
        // In fullscreen, the top margin is uniform in [0, portion). Otherwise it ranges over the
        // video height minus 40sp and is capped at 110dp; e.g. a 600px view with 40sp = 120px
        // gives up to 480px, capped at 330px at density 3.
        int height = bVideoView.getHeight();
        if (isFullscreen && ScreenSwitchUtils.isFullScreen(mContext)) {
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) bplay_marqueeview.getLayoutParams();
            parms.topMargin = (int) (Math.random() * portion);
            bplay_marqueeview.setLayoutParams(parms);
            bplay_marqueeview.invalidate();
            Log.e(TAG, "-----randomHeight---111--- : ORIENTATION_PORTRAIT");
        } else {
            RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) bplay_marqueeview.getLayoutParams();
            float marginTop = (int) (Math.random() * (height - SizeUtils.sp2px(40)));
            if (marginTop > SizeUtils.dp2px(110)) {
                marginTop = SizeUtils.dp2px(110);
            }
            parms.topMargin = (int) (marginTop);

            bplay_marqueeview.setLayoutParams(parms);
            bplay_marqueeview.invalidate();
            Log.e(TAG, "-----randomHeight---222--- : ORIENTATION_LANDSCAPE");
        }
    }

    /**
     * 停止跑马灯
     */
    public void stopMarqueeText() {
        // When the session supports the circulating lamp, the marquee is only hidden and keeps
        // scrolling; otherwise scrolling stops as well.
        boolean supportsCirculatingLamp = PlaymoduleLogic.getIns(getContext()).getPlayerSession().isSupportCirculatingLamp();
        if (supportsCirculatingLamp) {
            bplay_marqueeview.setVisibility(GONE);
        } else {
            if (bplay_marqueeview != null) {
                bplay_marqueeview.stopScroll();
                bplay_marqueeview.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置跑马灯不可见
     */
    public void setMarqueeGone() {
        if (bplay_marqueeview != null) {
            bplay_marqueeview.setVisibility(GONE);
        }
    }

    /**
     * 设置跑马灯可见
     */
    public void setMarqueeShow() {
        // Hidden first, then shown only if it is running, the ad has finished, the screen is
        // landscape or portrait display is allowed, and the video is playing.
        bplay_marqueeview.setVisibility(GONE);
        if (bplay_marqueeview != null) {

            if (bplay_marqueeview.isRun() && advertisementBean.isPlayCompleted()) {
                if ((getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || isShowMarqueePORTRAIT) && getPlayState() == BDCloudVideoView.PlayerState.STATE_PLAYING) {
                    bplay_marqueeview.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * 设置播放倍数按钮是否隐藏
     *
     * @param isHideMultiple true表示隐藏
     */
    @Override
    public void setIsHideMultiple(boolean isHideMultiple) {
        // Updates the controller and stores the inverse flag in the session, which initView reads
        // to restore this setting.
        if (mediaController != null) {
            mediaController.setIsHideMultiple(isHideMultiple);
        }
        PlaymoduleLogic.getIns().getPlayerSession().setShowPlaySpeedBtn(!isHideMultiple);
    }


}
