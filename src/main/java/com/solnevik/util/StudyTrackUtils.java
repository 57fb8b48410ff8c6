/*
 * Reports study time for a courseware to a remote endpoint and reacts to its reply. postStudyTrack
 * sends the stored student ID, the courseware ID and a seconds count as form fields, then parses
 * the JSON held in the result data. When the daily quota is spent or a rest is due, it posts
 * StopStudy on the default EventBus and shows a non-cancelable dialog whose button posts
 * CloseBaiduViewEvent.
 */
package com.solnevik.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solnevik.event.CloseBaiduViewEvent;
import com.solnevik.event.StopStudy;
import com.solnevik.http.HttpUtil;
import com.solnevik.http.JsonHttpHandler;
import com.solnevik.http.RequestResult;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyTrackUtils {

    public static void postStudyTrack(final Context context, final boolean isFirst, String studentCoursewareID) {
        SharedPreferencesUtil shareUtils = new SharedPreferencesUtil(context);
        Map<String, String> mapParam = new HashMap<String, String>();
        // An unset USERID preference is sent as an empty string.
        mapParam.put("StudentID", shareUtils.getString("USERID", ""));//学员ID
        mapParam.put("studentCoursewareID", studentCoursewareID);//课件ID
        if (isFirst){
            mapParam.put("Seconds","0");//第一次提交学习time=0
        }else {
            mapParam.put("Seconds","10");//后续提交学习time=10（以秒为单位）
        }
        HttpUtil.postForm("https://api.studyhost.example/es/study/getstudentstudytrack", mapParam, new JsonHttpHandler() {
            @Override
            public void onSuccessObject(int statusCode, String respanse,RequestResult result) {
                super.onSuccessObject(statusCode,respanse,result);

                try {
                    // Any missing key or non-JSON data throws JSONException, which is only logged,
                    // so no event or dialog appears.
                    JSONObject jsObjContent = new JSONObject(result.getData());
                    boolean IsTodayCanStudy = jsObjContent.getBoolean("IsTodayCanStudy");//“是”表示可以学习，“否”表示今日学习时长已满。
                    boolean IsCanContinueStudy = jsObjContent.getBoolean("IsCanContinueStudy");// 是”表示可以继续学习，“否”表示需要休息一段时间后才能继续学习
                    int NeedRestSeconds = jsObjContent.getInt("NeedRestSeconds");//需要休息时间（以秒为单位）
                    int SysStudyHours = jsObjContent.getInt("SysStudyHours");//系统设置的每日学习时长

                    // The daily-quota check wins over the rest check; when both flags are true,
                    // nothing happens.
                    if (!IsTodayCanStudy) {
                        // StopStudy is posted before the dialog is built, whatever the user later
                        // does with it.
                        EventBus.getDefault().post(new StopStudy());
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // SysStudyHours is divided by 60 for the minutes shown, e.g. 3600 shows
                        // 60.
                        builder.setMessage("你好，今日学习时长已满" + SysStudyHours/60 + "分钟，请明天继续学习！").setCancelable(false).setTitle("提示").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Only tapping the button posts the close event, since the
                                        // dialog cannot be cancelled.
                                        EventBus.getDefault().post(new CloseBaiduViewEvent());
                                    }
                                }).show();
                    } else if(!IsCanContinueStudy){
                        EventBus.getDefault().post(new StopStudy());
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Integer division truncates and anything under a minute is raised to 1,
                        // e.g. 30 seconds shows 1 minute and 150 shows 2.
                        int time = NeedRestSeconds/60;
                        if (time <= 0) {
                            time = 1;
                        }
                        builder.setMessage("你好，请休息"+ time +"分钟后再继续学习！").setCancelable(false).setTitle("提示").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        EventBus.getDefault().post(new CloseBaiduViewEvent());
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure and finish only defer to the base handler; no dialog or event follows a
            // failed request.
            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
