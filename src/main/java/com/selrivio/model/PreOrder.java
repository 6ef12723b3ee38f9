/*
 * Data shown before an order is placed: the default address, which starts null, the delivery
 * options, a draft Order and the free-delivery price as an int.
 */
package com.selrivio.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 预定单
 * 内含默认配送方式
 */
public class PreOrder implements Serializable {
    /**
     * 默认地址
     */
    public Address default_address;
    /**
     * 配送方式
     */
    public ArrayList<Delivery> deliver_types = new ArrayList<Delivery>();

    /**
     * order清单model
     */
    public Order order = new Order();
    // 免邮price
    public int deliver_free_total_price;

    /**
     * Non-static inner class, so a Delivery needs an enclosing PreOrder; OrderDataId keeps one as
     * the chosen option.
     */
    public class Delivery implements Serializable {
        public String name = ""; // 配送方式说明
        public int type; // 配送类型
        public float price; // 配送费
        public boolean isSelected;// 界面选中
    }

    @Override
    public String toString() {
        // Delegates to Order.toString, so only the settlement totals appear.
        return "PreOrder [order=" + order + "]";
    }

}
