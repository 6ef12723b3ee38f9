/*
 * One mall page item: a list of latest goods, a single goods item and a navigation entry, all
 * built at construction.
 */
package com.selrivio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 商城页item
public class ShoppingMallItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 最新商品
     */
    public List<Goods> group_goods = new ArrayList<Goods>();
    /**
     * 0点云
     */
    public Goods goods = new Goods();
    /**
     * 闪送
     */
    public Navigations navigations = new Navigations();

}
