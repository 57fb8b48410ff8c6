package com.solnevik.activity;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * Base of the app's screens: a support FragmentActivity (fragments of the gallery) that also sets
 * the JPush alias of the logged-in user, as WelcomeActivity does.
 */
public class BaseActivity extends FragmentActivity {

    // 极光推送设置标签
    public void jPushTags(String userId) {
        // The user id is sent as the alias; the result comes back to mAliasCallback.
        JPushInterface.setAliasAndTags(getApplicationContext(), userId, null, mAliasCallback);
    }

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.e("JPush", BaseActivity.this.getClass().getSimpleName() + " --- 极光推送设置别名成功！注册的alias:" + alias);
                    break;

                // On 6002 the same alias is sent again at once, with no count, so each further
                // 6002 starts another try.
                case 6002:
                    Log.e("JPush", BaseActivity.this.getClass().getSimpleName() + " --- 极光推送设置别名失败！注册的alias:" + alias);
                    jPushTags(alias);
                    break;

                default:
                    Log.e("JPush", "Failed with errorCode = " + code);
                    break;
            }
        }

    };
}
