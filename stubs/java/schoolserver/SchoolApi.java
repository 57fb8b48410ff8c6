// Stands in for the school platform's API: the endpoints of the fixed API hosts and of the school's
// own domain (data "school.domain") that the app calls, answering from stubs/school-data.json and
// keeping what clients change in memory (SchoolServer.state). Registered by SchoolServer.start().
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Answers {"code":0,"message":"...","data":...} (code != 0 with a message on refusal). Fixed hosts:
 * api.eduplatform.example /es/sysupinfo; api.school-portal.example /es/app/getstuchw,
 * /es/study/getplay, /es/user/updateuserphoto; api.learnhub.example /es/study/comst;
 * api.studyhub.example /es/study/praisecourse; api.learning-platform.example /es/app/getcachecourse.
 * School domain: /es/app/gettabbar, /es/app/getversion, /es/user/refreshtoken, /es/user/uploadphoto,
 * /es/app/getcourselimit, /es/study/progress, the data's "images" (solid PNGs) and uploaded photos.
 * A wrong apikey/signature is refused with HTTP 403, an unknown homework with HTTP 404. What clients
 * change lives in SchoolServer.state under "tokens", "photos", "uploads", "likes", "completions",
 * "progress", "lastStudy", "studyCountUsed".
 */
public class SchoolApi implements HttpHandler {

    private static final String[][] FIXED = {
            {"api.eduplatform.example", "/es/sysupinfo"},
            {"api.school-portal.example", "/es/app/getstuchw"},
            {"api.school-portal.example", "/es/study/getplay"},
            {"api.school-portal.example", "/es/user/updateuserphoto"},
            {"api.learnhub.example", "/es/study/comst"},
            {"api.studyhub.example", "/es/study/praisecourse"},
            {"api.learning-platform.example", "/es/app/getcachecourse"}};
    private static final String[] ON_SCHOOL = {"/es/app/gettabbar", "/es/app/getversion", "/es/user/refreshtoken",
            "/es/user/uploadphoto", "/es/app/getcourselimit", "/es/study/progress"};
    private static final int SIGNATURE_ERROR = 10001;
    private static final int HOMEWORK_NOT_FOUND = 40404;

    private final SchoolServer server;
    private final JSONObject data;
    /** userId -> current token */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** userId -> head picture URL */
    private final Map<String, String> photos = new ConcurrentHashMap<String, String>();
    /** path -> uploaded bytes; path -> owner */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> uploadOwners = new ConcurrentHashMap<String, String>();
    /** "userId|scID" */
    private final Set<String> likes = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** lesson ids marked complete */
    private final Set<String> completions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** "userId|lessonId" -> studied seconds */
    private final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();
    /** lessonId -> last study time; scID -> last studied lessonId */
    private final Map<String, String> lastStudy = new ConcurrentHashMap<String, String>();
    /** lessonId -> studies used (courses limited by count) */
    private final Map<String, Integer> studyCountUsed = new ConcurrentHashMap<String, Integer>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private int issued;

    SchoolApi(SchoolServer server) {
        this.server = server;
        this.data = server.data();
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            tokens.put(u.optString("userId"), u.optString("token"));
            photos.put(u.optString("userId"), u.optString("headPicUrl"));
        }
        JSONArray courses = data.optJSONArray("courses");
        for (int i = 0; courses != null && i < courses.length(); i++) {
            JSONArray by = courses.optJSONObject(i).optJSONArray("likedBy");
            for (int j = 0; by != null && j < by.length(); j++) {
                likes.add(by.optString(j) + "|" + courses.optJSONObject(i).optString("scID"));
            }
        }
        server.state.put("tokens", tokens);
        server.state.put("photos", photos);
        server.state.put("uploads", uploads);
        server.state.put("likes", likes);
        server.state.put("completions", completions);
        server.state.put("progress", progress);
        server.state.put("lastStudy", lastStudy);
        server.state.put("studyCountUsed", studyCountUsed);
        for (String[] f : FIXED) {
            server.route(f[1], this);
        }
        for (String path : ON_SCHOOL) {
            server.route(path, this);
        }
        JSONArray list = data.optJSONArray("images");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject img = list.optJSONObject(i);
            images.put(img.optString("path"), png(img.optInt("w", 48), img.optInt("h", 48),
                    Integer.parseInt(img.optString("color"), 16)));
            server.route(img.optString("path"), this);
        }
    }

    public String schoolDomain() {
        return data.optJSONObject("school").optString("domain");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = SchoolServer.host(ex).toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        boolean school = host.equalsIgnoreCase(schoolDomain());
        byte[] bytes = !school ? null : uploads.containsKey(path) ? uploads.get(path) : images.get(path);
        if (bytes != null) {
            sendBytes(ex, bytes);
            return;
        }
        boolean known = school && Arrays.asList(ON_SCHOOL).contains(path);
        for (String[] f : FIXED) {
            known |= f[0].equals(host) && f[1].equals(path);
        }
        if (!known) {
            SchoolServer.send(ex, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> p = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        readParams(ex, p, files);
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(path, host, p, files);
            }
        } catch (JSONException e) {
            answer = envelope(50000, "服务器错误：" + e.getMessage(), null);
        }
        int status = answer.optInt("code") == SIGNATURE_ERROR ? 403 : answer.optInt("code") == HOMEWORK_NOT_FOUND ? 404 : 200;
        SchoolServer.send(ex, status, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(String path, String host, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        if ("/es/sysupinfo".equals(path)) {
            return ok(data.optString("notice", ""));
        } else if ("/es/app/getstuchw".equals(path)) {
            return homework(p);
        } else if ("/es/study/getplay".equals(path)) {
            return play(p);
        } else if ("/es/user/updateuserphoto".equals(path)) {
            return updatePhoto(p);
        } else if ("/es/study/comst".equals(path)) {
            JSONObject lesson = lesson(p.get("id"));
            if (lesson == null) {
                return envelope(40402, "课时不存在", null);
            }
            completions.add(lesson.getString("id"));
            return envelope(0, "当前课时已完成", new JSONObject().put("id", lesson.getString("id")).put("completed", true));
        } else if ("/es/study/praisecourse".equals(path)) {
            return praise(p);
        } else if ("/es/app/getcachecourse".equals(path)) {
            return cacheCourse(p);
        } else if ("/es/app/gettabbar".equals(path)) {
            if (!"android".equals(p.get("platform")) && !"ios".equals(p.get("platform"))) {
                return envelope(40003, "参数错误：platform", null);
            }
            JSONObject tabbar = data.getJSONObject("tabbar");
            return ok(new JSONObject().put("orgId", orgId()).put("shareUrl", tabbar.get("shareUrl"))
                    .put("tabs", tabbar.get("tabs")));
        } else if ("/es/app/getversion".equals(path)) {
            return version(p);
        } else if ("/es/user/refreshtoken".equals(path)) {
            return refreshToken(p);
        } else if ("/es/user/uploadphoto".equals(path)) {
            return upload(host, p, files);
        } else if ("/es/app/getcourselimit".equals(path)) {
            JSONObject course = course(p.get("scid"));
            if (course == null) {
                return envelope(40403, "课程不存在", null);
            }
            if (user(p.get("userid")) == null) {
                return envelope(20302, "请先登录", null);
            }
            if (course.optInt("limitCode") != 0) {
                return envelope(course.getInt("limitCode"), course.optString("limitMessage"), null);
            }
            return ok(new JSONObject().put("studyLimitMode", course.getInt("studyLimitMode"))
                    .put("expirationDate", course.getString("expirationDate"))
                    .put("remainderStudyTimes", remainingMinutes(course, p.get("userid")))
                    .put("isGlobalStudy", course.getInt("isGlobalStudy")));
        } else {
            return studyProgress(p);
        }
    }

    private JSONObject homework(Map<String, String> p) throws JSONException {
        if (!signed(p)) {
            return envelope(SIGNATURE_ERROR, "签名错误", null);
        }
        if (!orgId().equals(p.get("orgid"))) {
            return envelope(40001, "机构不存在", null);
        }
        if (user(p.get("stuid")) == null) {
            return envelope(20302, "学员不存在", null);
        }
        JSONObject hw = find(data.getJSONArray("homework"), "id", p.get("stuhomeworkid"));
        if (hw == null) {
            return envelope(HOMEWORK_NOT_FOUND, "作业不存在", null);
        }
        if (!hw.getJSONArray("stuids").toString().contains("\"" + p.get("stuid") + "\"")) {
            return envelope(40301, "这份作业没有布置给你", null);
        }
        return ok(new JSONObject().put("stuhomeworkid", hw.getString("id")).put("title", hw.getString("title"))
                .put("course", hw.getString("course")).put("deadline", hw.getString("deadline"))
                .put("questions", hw.getJSONArray("questions")));
    }

    private JSONObject play(Map<String, String> p) throws JSONException {
        if (!orgId().equals(p.get("orgid"))) {
            return envelope(40001, "机构不存在", null);
        }
        JSONObject lesson;
        if ("cv".equals(p.get("type"))) {
            lesson = lesson(p.get("uid"));
            if (lesson == null) {
                return envelope(40402, "课时不存在", null);
            }
        } else if ("course".equals(p.get("type"))) {
            JSONObject course = course(p.get("uid"));
            if (course == null) {
                return envelope(40403, "课程不存在", null);
            }
            String last = lastStudy.get(course.getString("scID"));
            lesson = last != null ? lesson(last)
                    : course.getJSONArray("chapters").getJSONObject(0).getJSONArray("lessons").getJSONObject(0);
        } else {
            return envelope(40002, "不支持的学习类型：" + p.get("type"), null);
        }
        String id = lesson.getString("id");
        JSONObject course = courseOf(id);
        boolean logged = "true".equals(p.get("islogined"));
        int ep = 0;
        if (!logged) {
            if (!lesson.optBoolean("free") && lesson.optInt("preview") <= 0) {
                return envelope(20302, "请登录后学习", null);
            }
            ep = lesson.optBoolean("free") ? 0 : lesson.optInt("preview");
        } else {
            JSONObject refused = limit(course, lesson);
            if (refused != null) {
                return refused;
            }
            if (course.getInt("studyLimitMode") == 2) {
                studyCountUsed.put(id, used(id) + 1);
            }
            studied(course, id);
        }
        String lscb = !logged || completions.contains(id) ? "-1" : String.valueOf(lesson.optInt("completeSeconds"));
        try {
            return ok(new JSONObject().put("title", URLEncoder.encode(lesson.getString("title"), "UTF-8"))
                    .put("url", lesson.getString("url")).put("type", lesson.getString("type")).put("uid", id)
                    .put("sp", lesson.optInt("sp")).put("ep", ep).put("istrack", logged ? "1" : "0").put("lscb", lscb));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new JSONException(e.toString());
        }
    }

    /** Why a logged-in user may not study the lesson now, or null. */
    private JSONObject limit(JSONObject course, JSONObject lesson) throws JSONException {
        if (course.optInt("limitCode") != 0) {
            return envelope(course.getInt("limitCode"), course.optString("limitMessage"), null);
        }
        int mode = course.getInt("studyLimitMode");
        if (mode == 0) {
            try {
                Date end = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).parse(course.getString("expirationDate"));
                if (end.before(new Date())) {
                    return envelope(60102, "此课程已过期!", null);
                }
            } catch (ParseException e) {
                throw new JSONException(e.toString());
            }
        } else if (mode == 1 && remainingMinutes(course, null) <= 0) {
            return envelope(60103, course.getInt("isGlobalStudy") == 1 ? "无法以会员身份学习此课程!" : "此课程已无学习时间!", null);
        } else if (mode == 2 && remainingCount(lesson) <= 0) {
            return envelope(60104, "此课时已无学习次数!", null);
        }
        return null;
    }

    private JSONObject updatePhoto(Map<String, String> p) throws JSONException {
        if (!signed(p)) {
            return envelope(SIGNATURE_ERROR, "签名错误", null);
        }
        String id = p.get("id");
        if (user(id) == null) {
            return envelope(20302, "用户不存在", null);
        }
        String path = String.valueOf(p.get("headPictureUrl")).replaceFirst("^https?://[^/]+", "");
        if (!uploads.containsKey(path) || !id.equals(uploadOwners.get(path))) {
            return envelope(40005, "头像地址无效", null);
        }
        photos.put(id, "http://" + schoolDomain() + path);
        return ok("ok");
    }

    private JSONObject praise(Map<String, String> p) throws JSONException {
        if (user(p.get("id")) == null) {
            return envelope(20302, "请先登录", null);
        }
        JSONObject course = course(p.get("secondid"));
        if (course == null) {
            return envelope(40403, "课程不存在", null);
        }
        String key = p.get("id") + "|" + course.getString("scID");
        boolean liked = !likes.remove(key);
        if (liked) {
            likes.add(key);
        }
        int count = course.optInt("likes");
        for (String k : likes) {
            count += k.endsWith("|" + course.getString("scID")) ? 1 : 0;
        }
        JSONArray by = course.optJSONArray("likedBy");
        count -= by == null ? 0 : by.length();
        return envelope(0, liked ? "点赞成功" : "已取消点赞", new JSONObject().put("zancount", count).put("iszaned", liked));
    }

    private JSONObject cacheCourse(Map<String, String> p) throws JSONException {
        JSONObject course = course(p.get("scid"));
        if (course == null) {
            return envelope(40403, "课程不存在", null);
        }
        if (!course.optBoolean("allowCache")) {
            return envelope(40006, "此课程不支持缓存", null);
        }
        String scID = course.getString("scID");
        String last = lastStudy.get(scID);
        JSONObject out = new JSONObject().put("scID", scID).put("courseName", course.getString("courseName"))
                .put("lastStudyTime", last == null ? "" : lastStudy.get(last)).put("imagePath", course.getString("imagePath"))
                .put("lastStudyCoursewareID", last == null ? "" : last).put("studyLimitMode", course.getInt("studyLimitMode"))
                .put("remainderStudyTimes", remainingMinutes(course, null)).put("isGlobalStudy", course.getInt("isGlobalStudy"))
                .put("expirationDate", course.getString("expirationDate"));
        JSONArray chapters = new JSONArray();
        JSONArray list = course.getJSONArray("chapters");
        for (int i = 0; i < list.length(); i++) {
            JSONObject ch = list.getJSONObject(i);
            JSONArray items = new JSONArray();
            JSONArray lessons = ch.getJSONArray("lessons");
            for (int j = 0; j < lessons.length(); j++) {
                JSONObject l = lessons.getJSONObject(j);
                String id = l.getString("id");
                items.put(new JSONObject().put("fileSize", fileSize(l.getString("url"))).put("coursewareID", id)
                        .put("coursewaretype", "courseware").put("courswareitemtype", l.getString("type"))
                        .put("url", l.getString("url")).put("knowledgeID", "k" + id)
                        .put("lastStudyTime", lastStudy.containsKey(id) ? lastStudy.get(id) : "")
                        .put("routingNumber", (i + 1) + "." + (j + 1)).put("scwID", id).put("title", l.getString("title"))
                        .put("type", l.getString("type")).put("lastStudyCount", l.has("studyCount") ? remainingCount(l) : -1)
                        .put("chapterCoursewareID", ch.getString("id")));
            }
            chapters.put(new JSONObject().put("coursewareID", ch.getString("id")).put("coursewaretype", "chapter")
                    .put("courswareitemtype", "chapter").put("routingNumber", String.valueOf(i + 1))
                    .put("scwID", ch.getString("id")).put("title", ch.getString("title"))
                    .put("chapterCoursewareID", "0").put("items", items));
        }
        return ok(out.put("chapters", chapters));
    }

    private JSONObject version(Map<String, String> p) throws JSONException {
        JSONObject v = data.getJSONObject("version").optJSONObject(String.valueOf(p.get("platform")));
        if (v == null) {
            return envelope(40003, "参数错误：platform", null);
        }
        try {
            Integer.parseInt(p.get("versionCode"));
        } catch (NumberFormatException e) {
            return envelope(40003, "参数错误：versionCode", null);
        }
        return ok(new JSONObject().put("versionCode", v.getInt("versionCode")).put("versionName", v.getString("versionName"))
                .put("desc", v.getString("desc")).put("url", v.getString("url")));
    }

    private JSONObject refreshToken(Map<String, String> p) throws JSONException {
        String userId = userOfToken(p.get("token"));
        if (userId == null || (!isEmpty(p.get("userid")) && !userId.equals(p.get("userid")))) {
            return envelope(20301, "登录已失效，请重新登录", null);
        }
        if (!isEmpty(p.get("orgid")) && !orgId().equals(p.get("orgid"))) {
            return envelope(40001, "机构不存在", null);
        }
        String token = "tk-" + userId + "-r" + (++issued);
        tokens.put(userId, token);
        return ok(new JSONObject().put("token", token).put("userid", userId));
    }

    private JSONObject upload(String host, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
        String userId = userOfToken(p.get("token"));
        if (userId == null) {
            return envelope(20301, "登录已失效，请重新登录", null);
        }
        String stamp = isEmpty(p.get("timestamp")) ? String.valueOf(System.currentTimeMillis()) : p.get("timestamp").replaceAll("\\D", "");
        JSONArray out = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            byte[] bytes = files.get("file" + i);
            if (bytes == null) {
                return envelope(40003, "缺少图片文件 file" + i, null);
            }
            if (bytes.length < 8 || (bytes[0] & 0xff) != 0x89 || bytes[1] != 'P' || bytes[2] != 'N' || bytes[3] != 'G') {
                return envelope(40007, "图片格式错误：file" + i, null);
            }
        }
        for (int i = 1; i <= 3; i++) {
            String name = String.valueOf(p.get("file" + i + ".filename")).replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "/upload/avatar/" + userId + "/" + stamp + "/" + name;
            uploads.put(path, files.get("file" + i));
            uploadOwners.put(path, userId);
            server.route(path, this);
            out.put(new JSONObject().put("pictureUrl", path).put("picUrl", "http://" + host + path));
        }
        return ok(out);
    }

    private JSONObject studyProgress(Map<String, String> p) throws JSONException {
        String userId = p.get("userid");
        if (user(userId) == null) {
            return envelope(20302, "请先登录", null);
        }
        JSONObject lesson = lesson(p.get("uid"));
        if (lesson == null) {
            return envelope(40402, "课时不存在", null);
        }
        int seconds;
        try {
            seconds = Integer.parseInt(p.get("seconds"));
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        if (seconds <= 0) {
            return envelope(40003, "参数错误：seconds", null);
        }
        String id = lesson.getString("id");
        Integer before = progress.get(userId + "|" + id);
        int total = (before == null ? 0 : before) + seconds;
        progress.put(userId + "|" + id, total);
        studied(courseOf(id), id);
        return ok(new JSONObject().put("uid", id).put("totalSeconds", total));
    }

    // ---- data lookups ----

    private String orgId() {
        return data.optJSONObject("school").optString("orgId");
    }

    private JSONObject user(String id) {
        return id == null ? null : find(data.optJSONArray("users"), "userId", id);
    }

    private String userOfToken(String token) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (!isEmpty(token) && token.equals(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    private JSONObject course(String scID) {
        return scID == null ? null : find(data.optJSONArray("courses"), "scID", scID);
    }

    private JSONObject lesson(String id) {
        JSONObject course = courseOf(id);
        if (course == null) {
            return null;
        }
        JSONArray chapters = course.optJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject l = find(chapters.optJSONObject(i).optJSONArray("lessons"), "id", id);
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private JSONObject courseOf(String lessonId) {
        JSONArray courses = data.optJSONArray("courses");
        for (int i = 0; lessonId != null && courses != null && i < courses.length(); i++) {
            JSONArray chapters = courses.optJSONObject(i).optJSONArray("chapters");
            for (int j = 0; chapters != null && j < chapters.length(); j++) {
                if (find(chapters.optJSONObject(j).optJSONArray("lessons"), "id", lessonId) != null) {
                    return courses.optJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (int i = 0; list != null && value != null && i < list.length(); i++) {
            if (value.equals(list.optJSONObject(i).optString(key))) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private int used(String lessonId) {
        Integer n = studyCountUsed.get(lessonId);
        return n == null ? 0 : n;
    }

    private int remainingCount(JSONObject lesson) {
        return lesson.optInt("studyCount") - used(lesson.optString("id"));
    }

    /** The course's study time left in minutes: its limit less what the user (if given) has studied. */
    private int remainingMinutes(JSONObject course, String userId) throws JSONException {
        int seconds = course.optInt("studyMinutes") * 60;
        for (Map.Entry<String, Integer> e : progress.entrySet()) {
            String[] key = e.getKey().split("\\|");
            if (key[0].equals(userId) && course == courseOf(key[1])) {
                seconds -= e.getValue();
            }
        }
        return Math.max(0, seconds) / 60;
    }

    private void studied(JSONObject course, String lessonId) throws JSONException {
        lastStudy.put(lessonId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        lastStudy.put(course.getString("scID"), lessonId);
    }

    private long fileSize(String url) {
        byte[] content = server.fileContent(url);
        if (content == null && url.startsWith("http://" + schoolDomain() + "/")) {
            content = images.get(url.substring(("http://" + schoolDomain()).length()));
        }
        return content == null ? 0 : content.length;
    }

    /** apikey and signature = md5(secret + salt), lower-case hex, as the app signs. */
    private boolean signed(Map<String, String> p) {
        JSONObject api = data.optJSONObject("api");
        return api.optString("apikey").equals(p.get("apikey")) && !isEmpty(p.get("salt"))
                && md5(api.optString("secret") + p.get("salt")).equals(p.get("signature"));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- HTTP helpers ----

    private static JSONObject ok(Object data) throws JSONException {
        return envelope(0, "成功", data);
    }

    private static JSONObject envelope(int code, String message, Object data) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query parameters, then the body: url-encoded form or multipart (fields in p, files in files). */
    private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/form-data") && boundary.find()) {
            String all = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
                int sep = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (sep < 0 || !name.find() || name.start() > sep) {
                    continue;
                }
                String head = part.substring(0, sep);
                String value = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) {
                    files.put(name.group(1), bytes);
                    p.put(name.group(1) + ".filename", new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else {
                    p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        } else {
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Image bytes with Range (206) and HEAD, as the download module asks for them. */
    private static void sendBytes(HttpExchange ex, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0;
        int end = body.length - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            if (bounds[0].trim().isEmpty()) {
                start = Math.max(0, body.length - Integer.parseInt(bounds[1].trim()));
            } else {
                start = Integer.parseInt(bounds[0].trim());
                if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                    end = Math.min(end, Integer.parseInt(bounds[1].trim()));
                }
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                SchoolServer.send(ex, 416, null, new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.getResponseHeaders().set("Content-Length", String.valueOf(end - start + 1));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        SchoolServer.send(ex, code, "image/png", Arrays.copyOfRange(body, start, end + 1));
    }

    /** A w x h PNG of one colour (0xRRGGBB). */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                deflater.write(row);
            }
            deflater.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(typeBytes);
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
