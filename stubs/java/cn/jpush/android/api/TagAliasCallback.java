// Stand-in for the JPush (Jiguang push) SDK's cn.jpush.android.api.TagAliasCallback:
// the answer to JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	/**
	 * @param code 0 when the alias and tags were set, otherwise the JPush error code
	 */
	void gotResult(int code, String alias, Set<String> tags);
}
