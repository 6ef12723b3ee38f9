/*
 * Describes one goods item for sale: names and text, current and original prices, image ids with
 * loaded images, purchasable styles, detail page URL and HTML, and counts kept in the nested
 * GoodState. Prices are floats while monthly sales and delivery price are strings.
 * ShoppingCart.getStyle picks an entry of styles by style_index. GoodState is a non-static inner
 * class, so each instance belongs to a Goods.
 */
package com.selrivio.model;

import com.selrivio.model.image.Image;
import com.selrivio.model.image.Poster;
import com.selrivio.model.topic.AdObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 * 
 */
public class Goods extends AdObject implements Serializable {
    private static final long serialVersionUID = 6084424401949941678L;

    public String id = "";
    /**
     * 平台
     */
    public String platform = "";
    public String hscode = "";
    public String show_words = "";
    /**
     * 商品名称
     */
    public String name = "";
    public String category_id = "";
    /**
     * 现价格
     */
    public float price;
    /**
     * 图片id列表
     */
    public List<String> image_ids = new ArrayList<String>();
    /**
     * Loaded Image objects kept beside image_ids; nothing here keeps the two lists the same length
     * or order.
     */
    public ArrayList<Image> images = new ArrayList<Image>();
    /**
     * Searched by ShoppingCart.getStyle, which returns the first entry whose style_index matches,
     * so duplicate indexes hide later entries.
     */
    public List<Style> styles = new ArrayList<Style>();
    /**
     * 详情地址
     */
    public String details_url = "";
    public String position = "";
    public boolean is_favored;//是否收藏
    /**
     * 状态
     */
    public String status = "";
    public String merchant = "";
    /**
     * 月销量
     */
    public String month_sales = "";
    /**
     * 原价
     */
    public float market_price = 0;
    /**
     * Unlike price and market_price, the delivery price is held as a string.
     */
    public String deliver_price = "";
    public String intro = "";

    /**
     * 商品详情的html
     **/
    public String details_html = "";
    public String taoke_url = "";
    /**
     * 商品生成时间
     */
    public String create_time = "";
    public int goods_category;
    public GoodState stat = new GoodState();

    public boolean is_bought, is_score;
    public Audio audio = new Audio();
    /**
     * Starts null, unlike small_poster and audio, so callers must check it before use.
     */
    public Poster poster;
    public Poster small_poster = new Poster();
    public boolean select;// 是否选中

    // data统计
    public class GoodState implements Serializable {
        private static final long serialVersionUID = 1676096190356813776L;

        public int favor_count;// 收藏数
        public int comment_count;// 评论数
        public int topic_count;// 谈论数
        public int score_count;// 打分人数
        public float avg_score;// 平均分数

        @Override
        public String toString() {
            return "GoodState [favor_count=" + favor_count
                    + ", comment_count=" + comment_count + ", topic_count="
                    + topic_count + ", score_count=" + score_count
                    + ", avg_score=" + avg_score + "]";
        }

    }

    @Override
    public String toString() {
        // Leaves out show_words, image and style lists, intro, HTML, delivery price, audio,
        // posters and flags other than is_favored and is_bought; stat prints through
        // GoodState.toString.
        return "Goods [id=" + id + ", platform=" + platform + ", hscode="
                + hscode + ", name=" + name + ", category_id=" + category_id
                + ", price=" + price + ", details_url=" + details_url
                + ", position=" + position + ", status=" + status
                + ", merchant=" + merchant + ", month_sales=" + month_sales
                + ", market_price=" + market_price + ", taoke_url=" + taoke_url
                + ", is_favored=" + is_favored + ", is_bought=" + is_bought
                + ", create_time=" + create_time + ", stat=" + stat + "]";
    }

}
