// Plain stand-in for the push service SDK (not served): told the result of setting alias and tags
// (code 0 = done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
