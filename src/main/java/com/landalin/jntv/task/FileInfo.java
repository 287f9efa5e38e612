package com.landalin.jntv.task;

/**
 * A file to upload: where it lies locally, the name and GUID it gets on the server, and what the upload learns
 * (length, MD5). Mkey holds the category list and mValuel the label of a released voice.
 */
public class FileInfo {
	private String guid;
	private String localName;
	private String displayName;
	private String describe;
	private String path;
	private String parentGuid;
	private String length;
	private String md5;
	private String Mkey;
	private String mValuel;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getParentGuid() {
		return parentGuid;
	}

	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getMkey() {
		return Mkey;
	}

	public void setMkey(String mkey) {
		Mkey = mkey;
	}

	public String getmValuel() {
		return mValuel;
	}

	public void setmValuel(String mValuel) {
		this.mValuel = mValuel;
	}
}
