/*
 * Holds one face-recognition result; star is null when no star was matched.
 */
package com.selrivio.model.star;

import java.io.Serializable;

/**
 * 人脸识别结果
 */
public class Face implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 识别出的明星，可为空
	 */
	public Star star;
}
