/*
 * One message in a one-to-one chat: type, time, sender and receiver ids, an unread count and the
 * nested Msg body of text, image id and coin amount.
 */
package com.selrivio.model;

import com.selrivio.model.image.Image;

import java.io.Serializable;

/**
 * 单聊数据类
 * 
 */
public class ImP2p implements Serializable {
    /**
     * msg类型
     */
    public String msg_type = "";

    /**
     * 创建时间
     */
    public String create_time = "";

    /**
     * sender_id
     */
    public String sender_id = "";

    /**
     * receiver_id
     */
    public String receiver_id = "";

    /**
     * 消息
     * 消息内容和图片id
     */
    public Msg msg = new Msg();

    /**
     * 未读数
     */
    public int count;

    /**
     * Non-static inner class tied to its ImP2p; image starts null while image_id starts empty.
     */
    public class Msg implements Serializable {
        public String text = "";// 文本
        public String image_id = "";// 图片id
        public int coin_amount = 0;// coin数
        public Image image;// 图片
    }

}
