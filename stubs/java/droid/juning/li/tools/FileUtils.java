// Replacement for the small "droid.juning.li.tools" helper library (not served): only the
// helpers the app calls.
package droid.juning.li.tools;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/**
	 * Makes sure the path exists: as a directory (with its parents) when isDir is true, otherwise
	 * as an empty file in an existing or newly made parent directory. Returns whether it exists.
	 */
	public static boolean ensureFileExists(String path, boolean isDir) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		if (isDir) {
			return file.mkdirs();
		}
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}
}
