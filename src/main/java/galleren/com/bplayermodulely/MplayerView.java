/*
 * Builds a video player entirely in code: a TextureView for frames, a cover with a play or retry
 * button and study info, a top bar for landscape, and a bottom bar with play/pause, seek bar, time
 * and full-screen toggle. open() releases any previous MediaPlayer, resets counters and prepares
 * asynchronously. onPrepared seeks to the start second, starts and reports to PlaymoduleLogic,
 * while errors release the player and show the cover for retry. A main-thread ticker fires every
 * second, counting study seconds only while playing. The Surface and player can appear in either
 * order, so whichever comes second attaches to the other.
 */
package galleren.com.bplayermodulely;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import galleren.com.logic.PlaymoduleLogic;
import galleren.com.utils.ImageLoadUtil;

/**
 * 课程播放器：Android 的 MediaPlayer 播放，画面在 TextureView 上。
 * <p>
 * 事件都交给 {@link PlaymoduleLogic}：开始播放一个课时时 playListenerEvent()，播放完 onPlayCompeleted()，
 * 每实际播放满 60 秒 on60sPlay()，全屏按钮与返回 changeOrientation(2 横屏 / 1 竖屏)，关闭按钮 onclose()。
 * 学习时长（getLearnTime）与位置（getCurrPosition）都以秒计。
 * <p>
 * 以 isLocal 为 true 调用 {@link #playSingleVideo} 时是独立的全屏播放（本地文件或非播放页发起的视频）：
 * 没有全屏切换按钮，返回与关闭直接结束所在的 Activity；{@link #setVisblefullScreen()} 恢复为普通模式。
 */
public class MplayerView extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnVideoSizeChangedListener {

	private static final String TAG = "MplayerView";
	private static final int TICK_MS = 1000;

	private final Activity activity;
	/**
	 * Main looper so the ticker runs on the UI thread, where it touches views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final TextureView textureView;
	/**
	 * Null until the TextureView's texture is available and again after it is destroyed.
	 */
	private Surface surface;
	private final FrameLayout coverLayout;
	private final ImageView coverImage;
	private final TextView coverPlay;
	private final TextView infoText;
	private final LinearLayout topBar;
	private final TextView titleText;
	private final TextView playPause;
	private final TextView timeText;
	private final SeekBar seekBar;
	private final TextView fullScreen;

	private MediaPlayer player;
	/**
	 * True only between onPrepared and the next release or error, so it also implies player is
	 * non-null; player calls that need a prepared MediaPlayer are gated on it.
	 */
	private boolean prepared;
	/**
	 * Set on completion so the next play rewinds to 0 and restarts the study counters.
	 */
	private boolean completed;

	private String url;
	private String title;
	/**
	 * Start second of the current open(), never negative; getCurrPosition reports it until
	 * prepared.
	 */
	private long startPosition;
	private boolean looping;
	private Map<String, String> headers;
	private boolean muted;

	/** 当前课时实际播放的秒数 */
	private int learnTime;
	/** 距上一次 on60sPlay 已播放的秒数 */
	private int playedSince60;
	/**
	 * Standalone mode: back and close finish the Activity instead of going through
	 * PlaymoduleLogic.
	 */
	private boolean standalone;
	/**
	 * Zero until the player reports a size; fitVideo then just fills the view.
	 */
	private int videoWidth;
	private int videoHeight;
	/**
	 * True while the user drags the seek bar, so updateProgress leaves the thumb alone.
	 */
	private boolean tracking;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// Once the player is gone the ticker stops rescheduling itself; release and onError
			// also remove it.
			if (player == null) {
				return;
			}
			if (prepared && player.isPlaying()) {
				learnTime++;
				playedSince60++;
				// Example: after 150 played seconds, on60sPlay has fired at 60 and 120 and
				// playedSince60 is 30.
				if (playedSince60 >= 60) {
					playedSince60 = 0;
					PlaymoduleLogic.getIns().on60sPlay();
				}
			}
			updateProgress();
			handler.postDelayed(this, TICK_MS);
		}
	};

	public MplayerView(Activity context) {
		super(context);
		this.activity = context;
		setBackgroundColor(Color.BLACK);

		textureView = new TextureView(context);
		textureView.setSurfaceTextureListener(this);
		// Centred so fitVideo's smaller size leaves even black bars.
		addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		coverLayout = new FrameLayout(context);
		coverLayout.setBackgroundColor(Color.parseColor("#222222"));
		coverImage = new ImageView(context);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverLayout.addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		coverPlay = label("播放");
		coverPlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		coverPlay.setBackgroundColor(Color.parseColor("#99000000"));
		coverPlay.setOnClickListener(this);
		infoText = label("");
		infoText.setBackgroundColor(Color.parseColor("#99000000"));
		infoText.setVisibility(GONE);
		// 播放按钮和学习信息居中叠放，不被顶栏和底部控制栏盖住
		LinearLayout coverCenter = new LinearLayout(context);
		coverCenter.setOrientation(LinearLayout.VERTICAL);
		coverCenter.setGravity(Gravity.CENTER_HORIZONTAL);
		coverCenter.addView(coverPlay, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		coverCenter.addView(infoText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		coverLayout.addView(coverCenter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		// FrameLayout draws children in add order: the cover sits over the video, and the bars
		// over the cover.
		addView(coverLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		topBar = new LinearLayout(context);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setBackgroundColor(Color.parseColor("#99000000"));
		TextView back = label("返回");
		// Tags let onClick recognise back and close, which are not kept in fields.
		back.setTag("back");
		back.setOnClickListener(this);
		topBar.addView(back);
		titleText = label("");
		titleText.setSingleLine(true);
		topBar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView close = label("关闭");
		close.setTag("close");
		close.setOnClickListener(this);
		topBar.addView(close);
		topBar.setVisibility(GONE);
		addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		LinearLayout bottomBar = new LinearLayout(context);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setGravity(Gravity.CENTER_VERTICAL);
		bottomBar.setBackgroundColor(Color.parseColor("#99000000"));
		playPause = label("播放");
		playPause.setOnClickListener(this);
		bottomBar.addView(playPause);
		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser) {
					// During a drag only the time label follows the thumb; the seek happens on
					// release.
					timeText.setText(format(progress) + "/" + format(bar.getMax()));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				tracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				tracking = false;
				if (prepared) {
					// Progress is in seconds, while MediaPlayer seeks in milliseconds.
					player.seekTo(bar.getProgress() * 1000);
				}
			}
		});
		bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		timeText = label("00:00/00:00");
		bottomBar.addView(timeText);
		fullScreen = label("全屏");
		fullScreen.setOnClickListener(this);
		bottomBar.addView(fullScreen);
		addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// Lets PlaymoduleLogic reach this view; destroyPlay unregisters it.
		PlaymoduleLogic.getIns().registerView(this);
	}

	private TextView label(String text) {
		TextView tv = new TextView(getContext());
		// 8 dp converted to pixels for the screen density.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextColor(Color.WHITE);
		tv.setText(text);
		return tv;
	}

	// ------------------------------------------------------------------ 播放

	/**
	 * 开始播放一个课时。
	 *
	 * @param url      地址（http 地址或本地文件路径）
	 * @param isLocal  独立全屏播放（见类说明）
	 * @param current  开始位置（秒）
	 * @param title    标题
	 * @param looping  播完后从头循环（循环时不会有播放完成事件）
	 * @param headers  请求网络地址时附带的 HTTP 头，可为 null
	 * @param muted    静音播放
	 */
	public void playSingleVideo(String url, boolean isLocal, long current, String title, boolean looping,
			Map<String, String> headers, boolean muted) {
		standalone = isLocal;
		fullScreen.setVisibility(isLocal ? GONE : VISIBLE);
		open(url, current, title, looping, headers, muted);
	}

	/**
	 * 换成另一个课时（参数同 {@link #playSingleVideo}）；学习时长从 0 重新计，播放模式不变。
	 */
	public void changeUrl(String url, boolean isLocal, long current, String title, boolean looping,
			Map<String, String> headers, boolean muted) {
		// isLocal is ignored here: the mode and full-screen button stay as the last
		// playSingleVideo set them.
		open(url, current, title, looping, headers, muted);
	}

	private void open(String url, long current, String title, boolean looping, Map<String, String> headers,
			boolean muted) {
		// The old player and pending ticker go first; callbacks still arriving from that player
		// are dropped by the mp != player checks.
		release();
		this.url = url;
		this.startPosition = Math.max(0, current);
		this.title = title;
		this.looping = looping;
		this.headers = headers;
		this.muted = muted;
		learnTime = 0;
		playedSince60 = 0;
		completed = false;
		titleText.setText(title);
		seekBar.setProgress(0);
		// The duration is not known until prepared.
		timeText.setText(format((int) startPosition) + "/00:00");
		// With no URL only the cover is shown and no player is created.
		if (url == null || url.length() == 0) {
			showCover(true);
			return;
		}

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnVideoSizeChangedListener(this);
		try {
			// Headers apply only to http and https URLs; anything else, such as a local path, uses
			// the path overload.
			if (headers != null && (url.startsWith("http://") || url.startsWith("https://"))) {
				player.setDataSource(getContext(), Uri.parse(url), headers);
			} else {
				player.setDataSource(url);
			}
			// If the texture is not ready yet, onSurfaceTextureAvailable attaches it later.
			if (surface != null) {
				player.setSurface(surface);
			}
			player.prepareAsync();
			updatePlayPause();
			// The ticker starts now but counts nothing until onPrepared sets prepared.
			handler.postDelayed(ticker, TICK_MS);
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			Log.e(TAG, "cannot play " + url, e);
			// Synchronous failures take the same route as asynchronous ones: player released,
			// cover shown with the retry label.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != player) {
			return;
		}
		prepared = true;
		int duration = mp.getDuration();
		// The seek bar works in whole seconds: 95,400 ms gives max 95, and an unknown negative
		// duration gives 0.
		seekBar.setMax(Math.max(0, duration / 1000));
		// Seeks only when the start lies inside the video or the duration is unknown; a 120 s
		// start in a 95 s video plays from 0.
		if (startPosition > 0 && (duration <= 0 || startPosition * 1000 < duration)) {
			mp.seekTo((int) (startPosition * 1000));
		}
		mp.setLooping(looping);
		if (muted) {
			mp.setVolume(0f, 0f);
		}
		mp.start();
		showCover(false);
		updatePlayPause();
		updateProgress();
		// Reported after each successful prepare, not when resuming from pause.
		PlaymoduleLogic.getIns().playListenerEvent();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != player) {
			return;
		}
		completed = true;
		updatePlayPause();
		updateProgress();
		PlaymoduleLogic.getIns().onPlayCompeleted();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "play error " + what + "/" + extra + " " + url);
		// Whatever player reported the error, the current one is released.
		prepared = false;
		handler.removeCallbacks(ticker);
		if (player != null) {
			player.release();
			player = null;
		}
		showCover(true);
		updatePlayPause();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
		// Uses the current view size, which is 0 before layout; onSizeChanged fits again later.
		fitVideo(getWidth(), getHeight());
	}

	private void release() {
		handler.removeCallbacks(ticker);
		prepared = false;
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException ignore) {
				// 还没准备好的播放器不能 stop，直接释放
			}
			player.release();
			player = null;
		}
		// Cleared so a new video fills the view until it reports its own size.
		videoWidth = 0;
		videoHeight = 0;
	}

	/** 当前课时实际播放的秒数（暂停、缓冲的时间不算） */
	public int getLearnTime() {
		return learnTime;
	}

	/** 当前播放位置（秒）；还没开始播放时是将要开始的位置 */
	public int getCurrPosition() {
		if (prepared && player != null) {
			// Milliseconds truncated to whole seconds, e.g. 95,900 gives 95.
			return player.getCurrentPosition() / 1000;
		}
		return (int) startPosition;
	}

	/** 暂停播放 */
	public void onPausePlay() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
		updatePlayPause();
	}

	/**
	 * 播放器的返回：独立全屏播放时结束所在的 Activity，否则请求回到竖屏。
	 */
	public void onPlayBack() {
		if (standalone) {
			onPausePlay();
			// Paused first so sound stops before the Activity goes away.
			activity.finish();
		} else {
			// 1 asks for portrait, as the full-screen toggle does when leaving landscape.
			PlaymoduleLogic.getIns().changeOrientation(1);
		}
	}

	/** 释放播放器，之后这个 View 不再使用 */
	public void destroyPlay() {
		release();
		if (surface != null) {
			// Releases this view's Surface wrapper; onSurfaceTextureDestroyed then finds it null
			// and skips it.
			surface.release();
			surface = null;
		}
		PlaymoduleLogic.getIns().unRegisterView(this);
	}

	private void togglePlay() {
		if (prepared && player.isPlaying()) {
			player.pause();
		} else if (prepared) {
			// Playing again after completion counts as a new viewing: the counters restart along
			// with the rewind.
			if (completed) {
				completed = false;
				learnTime = 0;
				playedSince60 = 0;
				player.seekTo(0);
			}
			player.start();
			// Hides the cover in case isShowImg showed it.
			showCover(false);
		} else if (player == null && url != null) {
			// 出错后重试，从出错时的位置开始
			open(url, startPosition, title, looping, headers, muted);
		}
		updatePlayPause();
	}

	// ------------------------------------------------------------------ 界面

	/**
	 * 横屏（全屏）界面为 true：显示带标题、返回、关闭的顶栏，全屏按钮显示“退出全屏”。
	 */
	public void setOrientation(boolean landscape) {
		topBar.setVisibility(landscape ? VISIBLE : GONE);
		fullScreen.setText(landscape ? "退出全屏" : "全屏");
	}

	/** 显示或隐藏封面（盖住画面，带播放按钮和学习信息） */
	public void isShowImg(boolean show) {
		showCover(show);
	}

	private void showCover(boolean show) {
		coverLayout.setVisibility(show ? VISIBLE : GONE);
	}

	/** 封面上的学习信息 */
	public void setTextValues(String progress, String lastTime) {
		infoText.setText("学习进度：" + progress + "    上次学习：" + lastTime);
		infoText.setVisibility(VISIBLE);
	}

	/** 是否显示播放器的黑色背景（不显示时透出下面的页面） */
	public void isShowBackground(boolean show) {
		setBackgroundColor(show ? Color.BLACK : Color.TRANSPARENT);
	}

	/** 封面图片 */
	public void setCoverImag(String imageUrl) {
		new ImageLoadUtil(getContext()).LoadImg(coverImage, imageUrl);
	}

	/** 恢复全屏切换按钮，回到普通（非独立全屏）模式 */
	public void setVisblefullScreen() {
		standalone = false;
		fullScreen.setVisibility(VISIBLE);
	}

	/** 按新的尺寸重新摆放画面，并把当前画面截图交给 PlaymoduleLogic */
	public void refreshScreenImage() {
		fitVideo(getWidth(), getHeight());
		if (textureView.isAvailable()) {
			Bitmap bitmap = textureView.getBitmap();
			if (bitmap != null) {
				PlaymoduleLogic.getIns().setBitmap(bitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == playPause || v == coverPlay) {
			togglePlay();
		} else if (v == fullScreen) {
			// Requests the opposite orientation: 1 portrait, 2 landscape.
			PlaymoduleLogic.getIns().changeOrientation(isHostLandscape() ? 1 : 2);
		} else if ("back".equals(v.getTag())) {
			onPlayBack();
		} else if ("close".equals(v.getTag())) {
			if (standalone) {
				onPausePlay();
				activity.finish();
			} else {
				PlaymoduleLogic.getIns().onclose();
			}
		}
	}

	private boolean isHostLandscape() {
		// A fixed requested orientation decides; sensor or unspecified modes fall back to the
		// current configuration.
		switch (activity.getRequestedOrientation()) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			return true;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			return false;
		default:
			return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		}
	}

	private void updatePlayPause() {
		boolean playing = prepared && player != null && player.isPlaying();
		playPause.setText(playing ? "暂停" : "播放");
		// Retry appears when a URL exists but its player is gone, as after an error.
		coverPlay.setText(player == null && url != null && url.length() > 0 ? "重试" : "播放");
	}

	private void updateProgress() {
		// Skipped while dragging so the thumb is not pulled back to the play position.
		if (!prepared || player == null || tracking) {
			return;
		}
		int position = player.getCurrentPosition() / 1000;
		int duration = player.getDuration() / 1000;
		seekBar.setMax(Math.max(0, duration));
		seekBar.setProgress(position);
		timeText.setText(format(position) + "/" + format(duration));
		updatePlayPause();
	}

	private static String format(int seconds) {
		seconds = Math.max(0, seconds);
		// Minutes are not wrapped into hours: 3725 s gives 62:05, and negatives show 00:00.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted so the layout params change runs after the layout pass that reported the size.
		post(new Runnable() {
			@Override
			public void run() {
				fitVideo(w, h);
			}
		});
	}

	/** 画面按视频比例居中放进 w×h */
	private void fitVideo(int w, int h) {
		LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
		int width = LayoutParams.MATCH_PARENT;
		int height = LayoutParams.MATCH_PARENT;
		if (videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0) {
			// Aspect ratios are compared by cross-multiplying in long; a wider video gets full
			// width, e.g. 1920×1080 in 1000×1000 gives 1000×562.
			if ((long) videoWidth * h > (long) w * videoHeight) {
				width = w;
				height = (int) ((long) w * videoHeight / videoWidth);
			} else {
				height = h;
				width = (int) ((long) h * videoWidth / videoHeight);
			}
		}
		// Only changed params are set, avoiding a layout request on every call.
		if (lp.width != width || lp.height != height) {
			lp.width = width;
			lp.height = height;
			lp.gravity = Gravity.CENTER;
			textureView.setLayoutParams(lp);
		}
	}

	// ------------------------------------------------------------------ 画面

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
		surface = new Surface(st);
		if (player != null) {
			// A player opened before the texture existed gets its output now.
			player.setSurface(surface);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
		fitVideo(getWidth(), getHeight());
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		if (player != null) {
			// Detached before release so the player stops drawing into a released Surface.
			player.setSurface(null);
		}
		if (surface != null) {
			surface.release();
			surface = null;
		}
		// True lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture st) {
		// 每一帧都会回调，这里不需要处理
	}
}
