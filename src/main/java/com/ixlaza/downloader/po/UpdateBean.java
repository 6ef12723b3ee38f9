/*
 * Version check result: the remote version number, a force-update flag, the package checksum and
 * its download URI.
 */
package com.ixlaza.downloader.po;

/**
 * 版本更新信息
 */
public class UpdateBean {

	/**
	 * 内部版本号，与本机 versionCode 比较
	 */
	private int inner_version;
	/**
	 * "1" 为强制更新
	 */
	private String force;
	/**
	 * Checksum text for the package at uri; this class does not verify it.
	 */
	private String md5;
	/**
	 * 安装包地址
	 */
	private String uri;

	public UpdateBean() {
	}

	public int getInner_version() {
		return inner_version;
	}

	public void setInner_version(int inner_version) {
		this.inner_version = inner_version;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
