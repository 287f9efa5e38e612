// Replacement for the photo selector library's PhotoModel (not served): one picked picture, known
// by its file path.
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String originalPath;
	private boolean isChecked;

	public PhotoModel() {
	}

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	/** Two models of the same file are the same picture. */
	@Override
	public boolean equals(Object o) {
		return o instanceof PhotoModel && (originalPath == null ? ((PhotoModel) o).originalPath == null
				: originalPath.equals(((PhotoModel) o).originalPath));
	}

	@Override
	public int hashCode() {
		return originalPath == null ? 0 : originalPath.hashCode();
	}
}
