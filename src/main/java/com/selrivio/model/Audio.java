/*
 * Holds the metadata of one uploaded audio file: uploader, URL, MIME type, file name and integer
 * size, with status, place and time kept as strings.
 */
package com.selrivio.model;

import java.io.Serializable;

/**
 * 音频
 */
public class Audio implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 上传者id
	 */
	public String uploader_id ="";

	/**
	 * 音频地址
	 */
	public String url ="";

	/**
	 * 状态
	 */
	public String status ="";

	/**
	 * 位置
	 */
	public String place ="";

	/**
	 * 创建时间
	 */
	public String create_time ="";

	/**
	 * mime类型
	 */
	public String mime ="";

	/**
	 * 文件名
	 */
	public String filename ="";

	/**
	 * 尺寸
	 */
	public int size;



}
