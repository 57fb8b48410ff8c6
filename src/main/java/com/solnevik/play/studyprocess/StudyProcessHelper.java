/*
 * Process-wide singleton that times non-video study items. init or create sets the current item
 * and its reporter. play starts the clock and a repeating 60-second tick that adds 60 to the
 * item's local progress. pause and destroy add the elapsed time to pendingMillis and report whole
 * seconds through StudyProcessRequest, carrying the sub-second rest forward. When init is given a
 * different uid, it first flushes the previous item's time. Ticks run on the main looper.
 */
package com.solnevik.play.studyprocess;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.entity.LocalProgress;
import com.solnevik.entity.StudyModule;

/**
 * 文档等非视频学习项的学习计时：play() 与 pause() 之间的时间算作学习时长。
 * 每学满 60 秒本地进度加 60（与播放器的 play60s 相同），pause() 与 destroy() 时把未上报的时长交给
 * {@link StudyProcessRequest} 上报。
 */
public class StudyProcessHelper {

	private static final long TICK = 60 * 1000;
	private static StudyProcessHelper instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private StudyModule module;
	private DBHelperDao dbHelperDao;
	private StudyProcessRequest request;
	private boolean playing;
	private long startedAt;
	/** 计时中尚未上报的毫秒数 */
	private long pendingMillis;

	private final Runnable tick60 = new Runnable() {
		@Override
		public void run() {
			if (playing && dbHelperDao != null && module != null) {
				LocalProgress progress = dbHelperDao.getLocalProgress(module.uid);
				// Local progress is stored as a string of seconds; a missing record counts as 0.
				int old = progress == null ? 0 : Integer.parseInt(progress.getTs());
				dbHelperDao.saveLocalProgress(module.uid, (old + 60) + "");
				// The tick reschedules itself only while playing, so removeCallbacks in pause or
				// destroy ends the chain.
				handler.postDelayed(this, TICK);
			}
		}
	};

	private StudyProcessHelper() {
	}

	public static synchronized StudyProcessHelper getInstance() {
		if (instance == null) {
			instance = new StudyProcessHelper();
		}
		return instance;
	}

	/**
	 * 设定要计时的学习项；换成另一个学习项时，先把上一个的未上报时长报掉。
	 */
	public void init(Context context, StudyModule module) {
		// When the uid changes, the old item's time is flushed and its request dropped, so seconds
		// are never posted under the new uid.
		if (this.module != null && module != null && !same(this.module.uid, module.uid)) {
			pause();
			report(null);
			pendingMillis = 0;
			request = null;
		}
		// Keeps the application context, so the long-lived singleton holds no Activity.
		this.context = context.getApplicationContext();
		this.module = module;
		this.dbHelperDao = new DBHelperDaoImp(this.context);
	}

	/** 为当前学习项准备上报请求（已有同一学习项的请求时沿用） */
	public void create(Context context, StudyModule module) {
		if (this.module == null || !same(this.module.uid, module.uid)) {
			init(context, module);
		}
		if (request == null) {
			request = new StudyProcessRequest(this.context, this.module);
		}
	}

	/** 开始（或继续）计时 */
	public void play() {
		// The guard stops a second play from posting tick60 twice or resetting startedAt
		// mid-session.
		if (playing || module == null) {
			return;
		}
		playing = true;
		// elapsedRealtime is monotonic, so wall-clock changes do not distort the measured time.
		startedAt = SystemClock.elapsedRealtime();
		handler.postDelayed(tick60, TICK);
	}

	/** 暂停计时并上报已计的时长 */
	public void pause() {
		if (!playing) {
			return;
		}
		playing = false;
		handler.removeCallbacks(tick60);
		pendingMillis += SystemClock.elapsedRealtime() - startedAt;
		report(null);
	}

	/** 停止计时，上报剩余时长并释放学习项 */
	public void destroy(StudyTimerCallBack callBack) {
		if (playing) {
			playing = false;
			handler.removeCallbacks(tick60);
			pendingMillis += SystemClock.elapsedRealtime() - startedAt;
		}
		report(callBack);
		// With module cleared, play() does nothing until init runs again.
		module = null;
		request = null;
		context = null;
		dbHelperDao = null;
	}

	private void report(StudyTimerCallBack callBack) {
		// Example: 125700 pending ms report 125 seconds and keep 700 ms for the next report.
		int seconds = (int) (pendingMillis / 1000);
		pendingMillis -= seconds * 1000L;
		// A request is created on demand when init ran without create.
		if (request == null && module != null && context != null) {
			request = new StudyProcessRequest(context, module);
		}
		if (request != null) {
			request.postStudyProcess(seconds, callBack);
		}
	}

	/**
	 * Equality that treats two null uids as the same.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
