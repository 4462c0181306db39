/*
 * Stand-in for the JPush push service (cn.jpush.android.api): the callback of setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
