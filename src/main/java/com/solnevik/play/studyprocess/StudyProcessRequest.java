/*
 * Posts one item's study seconds to the school server. postStudyProcess treats zero seconds or an
 * untracked item as done, and otherwise adds any stored offline seconds to the new ones. It posts
 * userid, uid, seconds and istrack. On code 0 it clears the offline record. When there is no
 * domain or the code is non-zero, keepOffline saves the whole total instead. notifyResult hands
 * the outcome to the callback on the main thread.
 */
package com.solnevik.play.studyprocess;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.entity.StudyModule;
import com.solnevik.http.RequestCallBack;
import com.solnevik.http.RequestUtils;
import com.solnevik.util.SharedPreferencesUtil;
import com.solnevik.util.URLUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把一个学习项的学习时长（秒）POST 到学校域名的 /es/study/progress。
 * <p>
 * 上报失败（没有网络、没有域名或服务器返回非 0）时，时长累加到本地学习记录里并标为离线（isUnLine=1）；
 * 下次上报成功时连同这些离线时长一起提交，然后清掉离线标记。
 */
public class StudyProcessRequest {

	public static final String PATH = "/es/study/progress";

	private final Context context;
	private final StudyModule module;
	private final DBHelperDao dbHelperDao;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public StudyProcessRequest(Context context, StudyModule module) {
		this.context = context.getApplicationContext();
		this.module = module;
		this.dbHelperDao = new DBHelperDaoImp(this.context);
	}

	/**
	 * @param seconds  这次学习的秒数；不大于 0 或学习项不追踪学习（istrack 不是 "1"）时没有要上报的，直接算成功
	 * @param callBack 结果回调，可为 null
	 */
	public void postStudyProcess(final int seconds, final StudyTimerCallBack callBack) {
		// Only an istrack of exactly "1" is tracked; null or any other value counts as untracked.
		if (seconds <= 0 || !"1".equals(module.istrack)) {
			notifyResult(callBack, true);
			return;
		}
		final StudyModule offline = storedOffline();
		// Example: 30 new seconds plus 90 stored offline seconds posts 120; on success the stored
		// 90 is reset to 0.
		final int total = seconds + (offline == null ? 0 : offline.studyTime);
		String url = URLUtils.getSchoolUrl(PATH);
		if (url == null) {
			// With no domain, the whole total, including earlier offline seconds, is stored so
			// none are lost.
			keepOffline(offline, total);
			notifyResult(callBack, false);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", new SharedPreferencesUtil(context).getString("USERID", ""));
		params.put("uid", module.uid == null ? "" : module.uid);
		params.put("seconds", String.valueOf(total));
		params.put("istrack", module.istrack == null ? "" : module.istrack);
		final RequestUtils utils = new RequestUtils(context);
		utils.getPostRequest(RequestUtils.POST, url, params, new RequestCallBack() {
			@Override
			public void callBackSuccese() {
				if (utils.getCode() == 0) {
					if (offline != null) {
						// Offline time is cleared only after the server accepted the combined
						// total, so it is not sent twice.
						offline.isUnLine = 0;
						offline.studyTime = 0;
						dbHelperDao.saveStudyModule(offline);
					}
					notifyResult(callBack, true);
				} else {
					keepOffline(offline, total);
					notifyResult(callBack, false);
				}
			}
		});
	}

	/** 本学习项已存的离线学习记录，没有时为 null */
	private StudyModule storedOffline() {
		StudyModule stored = stored();
		// Only records with isUnLine equal to 1 count as offline.
		return stored != null && stored.isUnLine == 1 ? stored : null;
	}

	private StudyModule stored() {
		if (module.uid == null) {
			return null;
		}
		// Linear scan of all stored modules; the first one with the same uid wins.
		List<StudyModule> all = dbHelperDao.getAllStudyModule();
		for (StudyModule m : all) {
			if (module.uid.equals(m.uid)) {
				return m;
			}
		}
		return null;
	}

	/** 把未上报的总时长存为离线学习记录（保留已存的断点位置） */
	private void keepOffline(StudyModule offline, int total) {
		if (module.uid == null) {
			return;
		}
		// Reusing any stored record keeps its saved position; only when none exists is a new one
		// built from the module.
		StudyModule record = offline != null ? offline : stored();
		if (record == null) {
			record = new StudyModule();
			record.uid = module.uid;
			record.title = module.title;
			record.url = module.url;
			record.istrack = module.istrack;
			record.sp = module.sp;
			record.ep = module.ep;
			record.studyLimitMode = module.studyLimitMode;
			record.expirationDate = module.expirationDate;
			record.remainderStudyTimes = module.remainderStudyTimes;
			record.isGlobalStudy = module.isGlobalStudy;
			record.lastStudyCount = module.lastStudyCount;
		}
		record.isUnLine = 1;
		// Overwritten, not added, because total already includes the earlier offline seconds.
		record.studyTime = total;
		dbHelperDao.saveStudyModule(record);
	}

	private void notifyResult(final StudyTimerCallBack callBack, final boolean success) {
		if (callBack == null) {
			return;
		}
		// Posting to the main looper runs the callback on the main thread, whatever thread the
		// response arrived on.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					callBack.CallbackSuccess();
				} else {
					callBack.CallbackFail();
				}
			}
		});
	}
}
