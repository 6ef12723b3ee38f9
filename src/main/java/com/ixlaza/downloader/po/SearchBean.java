package com.ixlaza.downloader.po;

/**
 * 资讯搜索结果，字段与资讯文章相同
 */
public class SearchBean extends NewsBean {
}
