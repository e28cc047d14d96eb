/*
 * Holds the server's newest version: its name, download path, description and upgrade level, read
 * and written only through accessors.
 */
package com.galbenex.chaobaida.bean;

/**
 * The newest version on the server; upgrade 2 is a forced update.
 */
public class UpdateInfo {
	/**
	 * Nothing has a default: the strings stay null and upgrade stays 0 until they are set.
	 */
	private String version, path, description;
	private int upgrade;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getUpgrade() {
		return upgrade;
	}

	public void setUpgrade(int upgrade) {
		this.upgrade = upgrade;
	}
}
