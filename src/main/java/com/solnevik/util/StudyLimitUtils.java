/*
 * Refreshes a cached course's study limits. getCouseInfo posts scid and userid, and the callback
 * loads the local course. Code -1 leaves the course unchanged. Code 0 lays the server's fields
 * over the local values. Any other code keeps the local limits but stores the code and message.
 * dao.save then rewrites the whole course record.
 */
package com.solnevik.util;

import android.content.Context;
import android.util.Log;

import com.solnevik.download.db.DBHelperDao;
import com.solnevik.download.db.DBHelperDaoImp;
import com.solnevik.download.entity.Course;
import com.solnevik.http.RequestCallBack;
import com.solnevik.http.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 刷新已缓存课程的学习限制（POST /es/app/getcourselimit），写回本地课程记录：
 * 学习限制模式、有效期、剩余学习时间（分钟换算为秒）、是否会员课程，以及服务器的 code 与 message
 * （如 60101 不能学习，离线观看时据此拦截）。网络不通时保留本地记录不变。
 */
public class StudyLimitUtils {

	public static final String PATH = "/es/app/getcourselimit";

	private static volatile StudyLimitUtils instance;

	public static StudyLimitUtils getInstance() {
		if (instance == null) {
			synchronized (StudyLimitUtils.class) {
				if (instance == null) {
					instance = new StudyLimitUtils();
				}
			}
		}
		return instance;
	}

	public void getCouseInfo(final String scID, Context context) {
		final Context appContext = context.getApplicationContext();
		String url = URLUtils.getSchoolUrl(PATH);
		// No request is made without a domain or a course id.
		if (url == null || scID == null) {
			return;
		}
		SharedPreferencesUtil spf = new SharedPreferencesUtil(appContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("scid", scID);
		params.put("userid", spf.getString("USERID", ""));
		final RequestUtils utils = new RequestUtils(appContext);
		utils.getPostRequest(RequestUtils.POST, url, params, new RequestCallBack() {
			@Override
			public void callBackSuccese() {
				// Code -1 is treated as the server not being reached, so nothing is written.
				if (utils.getCode() == -1) {
					Log.e("StudyLimitUtils", "未取到课程学习限制：" + utils.getMessage());
					return;
				}
				DBHelperDao dao = new DBHelperDaoImp(appContext);
				Course course = dao.getallCourse(scID);
				// Only courses already stored locally are updated.
				if (course == null) {
					return;
				}
				// Starting from the local values means fields missing from the response keep their
				// stored values.
				int studyLimitMode = course.getStudyLimitMode();
				String expirationDate = course.getExpirationDate();
				int remainderStudyTimes = course.getRemainderStudyTimes();
				int isGlobalStudy = course.getIsGlobalStudy();
				if (utils.getCode() == 0) {
					try {
						JSONObject data = new JSONObject(utils.getResult());
						studyLimitMode = data.optInt("studyLimitMode", studyLimitMode);
						expirationDate = data.optString("expirationDate", expirationDate);
						if (data.has("remainderStudyTimes")) {
							// Minutes become seconds, so 30 becomes 1800.
							remainderStudyTimes = data.getInt("remainderStudyTimes") * 60;
						}
						isGlobalStudy = data.optInt("isGlobalStudy", isGlobalStudy);
					} catch (JSONException e) {
						LOGGER.info(e);
						// Malformed data aborts without writing anything.
						return;
					}
				}
				// The code and message are saved with the limits, so a code such as 60101 is on
				// record for offline checks.
				dao.save(scID, course.getStatus(), course.getImagePath(), course.getCourseName(),
						course.getCompleteCount(), course.getTotalCount(), course.getCompletesize(), studyLimitMode,
						expirationDate, remainderStudyTimes, isGlobalStudy, utils.getCode(), utils.getMessage());
			}
		});
	}
}
