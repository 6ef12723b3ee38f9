/*
 * Common serializable base for recommendable objects; its only method returns null unless a
 * subclass overrides it.
 */
package com.selrivio.model.topic;

import com.selrivio.model.image.Poster;

import java.io.Serializable;

/**
 * 推荐位对象（商品、话题、明星、小组等）的基类。
 * 不声明任何字段：子类各自声明 id、poster 等，Gson 不允许父子类有同名字段。
 */
public class AdObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 海报；有海报的子类（Topic、Group、Star）覆盖此方法
	 */
	public Poster getPoster() {
		return null;
	}
}
