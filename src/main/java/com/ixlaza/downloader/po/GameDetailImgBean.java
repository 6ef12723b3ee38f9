/*
 * One screenshot URL of a game. It is Serializable, so it can be placed in a Bundle or Intent
 * extra.
 */
package com.ixlaza.downloader.po;

import java.io.Serializable;

/**
 * 游戏详情中的一张截图（GameDetailBean.detail_imgs 的一项）
 */
public class GameDetailImgBean implements Serializable {

	private String img_url;

	public GameDetailImgBean() {
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
