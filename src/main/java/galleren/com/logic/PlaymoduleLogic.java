/*
 * A single shared instance holds player settings and the callbacks registered by the host: app
 * type, the rate-icon and full-screen flags, a bitmap, lists of views and data-report callbacks,
 * and one slot each for the event listener, downloader and window changer. Player events called on
 * it are forwarded to the registered EventListener, or dropped when none is set. Registering the
 * same object twice adds it twice.
 */
package galleren.com.logic;

import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PlaymoduleLogic {
	private static PlaymoduleLogic ins;
	private Bitmap bitmap;

	// 标示应用类型，乐才
	public static final int LECAI = 10;
	// 标示应用类型，云学堂
	public static final int YXT = 11;
	// 标示应用类型，微信
	public static final int WX = 12;

	// 设置默认应用类型
	private int appType = LECAI;

	// 已注册的上报数据回调
	private List<PlayerDatas> playerDatasList = new ArrayList<>();
	// 已注册的View
	private List<View> viewsList = new ArrayList<>();

	// 回调接口，流播放的时候使用，要在activity或service中写回调实现
	private EventListener eventListener;

	// 完整版和简单版的标示，代表是否显示倍率图标
	private boolean isVisible;

	// 竖屏全屏播放的标示--屏蔽触屏
	private boolean isFullScreen = false;

	// 下载回调接口
	private Downloader downloader;

	// 竖屏播放的全屏完整版窗口改变接口
	private WindowChanger windowChanger;

	private PlaymoduleLogic() {

	}

	/**
	 * Creates the instance on its first call and returns that same object afterwards.
	 */
	public static PlaymoduleLogic getIns() {
		if (ins == null) {
			ins = new PlaymoduleLogic();
		}
		return ins;
	}

	/**
	 * 用于管理View
	 */
	public void registerView(View view) {
		if (view != null) {
			viewsList.add(view);
		}
	}

	public void unRegisterView(View view) {
		if (view != null) {
			// List.remove drops the first equal entry. An object that was never registered leaves
			// the list unchanged.
			viewsList.remove(view);
		}
	}

	/**
	 * Returns the field itself, so callers see later registrations and can change the list
	 * directly.
	 */
	public List<View> getViewsList() {
		return viewsList;
	}

	/**
	 * 设置应用类型--目前对player无影响
	 */
	public void setApptype(int type) {
		appType = type;
	}

	public int getAppType() {
		return appType;
	}

	public void registerPlayerDatas(PlayerDatas pd) {
		if (pd != null) {
			playerDatasList.add(pd);
		}
	}

	public void unRegisterPlayerDatas(PlayerDatas pd) {
		if (pd != null) {
			playerDatasList.remove(pd);
		}
	}

	/**
	 * 注册播放事件回调，需要在容器中实现
	 */
	public void registerEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	// 下载回调接口
	public void registerDownloader(Downloader downloader) {
		this.downloader = downloader;
	}

	/**
	 * Clears the slot whatever the argument is, even when a different downloader is passed.
	 */
	public void unRegisterDownloader(Downloader downloader) {
		this.downloader = null;
	}

	// 下载的方法，调用接口方法后，在容器内实现方法内容
	public void DownLoadVideo() {
		if (this.downloader != null) {
			downloader.downLoad();
		}
	}

	// 竖屏播放回调接口
	public void registerWindowChanger(WindowChanger windowChanger) {
		this.windowChanger = windowChanger;
	}

	/**
	 * The orientation goes to the EventListener, not to the registered WindowChanger.
	 */
	public void changeOrientation(int orientation) {
		if (eventListener != null) {
			eventListener.changeVideoOrientation(orientation);
		}
	}

	public void playListenerEvent() {
		if (eventListener != null) {
			eventListener.playListener();
		}
	}

	public void onPlayCompeleted() {
		if (eventListener != null) {
			eventListener.playCompeleted();
		}
	}

	public void on60sPlay() {
		if (eventListener != null) {
			eventListener.play60s();
		}
	}

	public void onclose() {
		if (eventListener != null) {
			eventListener.onclose();
		}
	}

	public boolean getRatesVisib() {
		return isVisible;
	}

	public boolean getFullScreen() {
		return isFullScreen;
	}

	public void setRatesVisib(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public void setIsFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/**
	 * 播放数据上报回调
	 */
	public interface PlayerDatas {

		/**
		 * @param id
		 *            视频mediacode
		 * @param addTime
		 *            累计增加的探测值
		 * @param totalTIme
		 *            视频总长
		 * @param watchedTime
		 *            已观看的总和
		 */
		void VideoDestoryCallBack(String id, long addTime, long totalTIme,
                                  long watchedTime);

		void VideoPayCompeteCallBack(String id, int playTime, int watchedTime,
                                     int percent);

	}

	public interface EventListener {

		void changeVideoOrientation(int orientation);

		void playListener();

		void playCompeleted();

		void play60s();

		void onclose();

		void downLoad();

	}

	/**
	 * 下载接口
	 */
	public interface Downloader {
		void downLoad();
	}

	/**
	 * 横竖屏切换接口
	 */
	public interface WindowChanger {
		void changeVideoOrientation(int orientation);
	}

}
