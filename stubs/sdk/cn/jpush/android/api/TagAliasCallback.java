/* Stand-in for the JPush SDK, which can't be had: told how setting an alias and tags went (0 = set). */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
