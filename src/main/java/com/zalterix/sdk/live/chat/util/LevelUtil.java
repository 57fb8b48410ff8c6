/*
 * Maps a user's level, read from a JSON string, to a mipmap badge id. getLevel extracts the
 * integer, and getLevelId clamps it to 0..9 and looks it up in a lazily built list.
 */
package com.zalterix.sdk.live.chat.util;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.zalterix.sdk.live.chat.R;
import com.zalterix.sdk.logger.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等级工具
 */

@NBSInstrumented
public class LevelUtil {

    private static final String TAG = LevelUtil.class.getSimpleName();

    /**
     * Built on the first getLevelId call; a list index equals the level it stands for.
     */
    private static List<Integer> levelIdList;

    private static void initList() {
        levelIdList = new ArrayList<>();
        // Index 0 reuses level_1 so that indexes 1 to 9 match levels 1 to 9 directly.
        levelIdList.add(R.mipmap.level_1); // 占位

        levelIdList.add(R.mipmap.level_1);
        levelIdList.add(R.mipmap.level_2);
        levelIdList.add(R.mipmap.level_3);
        levelIdList.add(R.mipmap.level_4);
        levelIdList.add(R.mipmap.level_5);
        levelIdList.add(R.mipmap.level_6);
        levelIdList.add(R.mipmap.level_7);
        levelIdList.add(R.mipmap.level_8);
        levelIdList.add(R.mipmap.level_9);
    }

    /**
     * 获取等级
     */
    public static int getLevel(String userInfo) {
        // Returns 0 for null input, a missing key, or JSON that fails to parse or whose level is
        // not an int; for example, {"level":3} gives 3.
        int level = 0;

        if (userInfo == null) {
            return level;
        }

        try {
            JSONObject userTags = NBSJSONObjectInstrumentation.init(userInfo);
            if (userTags.has("level")) {
                level = userTags.getInt("level");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        return level;
    }

    /**
     * 返回等级对应的图片 id
     */
    public static int getLevelId(int level) {


        if (levelIdList == null) {
            initList();
        }

        // Clamps to the list's 10 entries: 12 becomes 9 and shows level_9, and -3 becomes 0 and
        // shows the placeholder level_1.
        if (level < 0) {
            level = 0;
        } else if (level > 9) {
            level = 9;
        }
        return levelIdList.get(level);
    }
}
