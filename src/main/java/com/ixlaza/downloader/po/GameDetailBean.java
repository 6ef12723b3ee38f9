/*
 * Carries one game's detail record: display texts, image and video addresses, colours, download
 * tips, a download id and file, plus public flags for download state. Nineteen string fields start
 * as empty strings, so their getters return "" until a setter stores something else, while the
 * colour, tip, background, time and file fields start as null. Each setter stores its argument
 * unchanged, with no checks or conversion, and no method reads one field to set another.
 */
package com.ixlaza.downloader.po;

import java.io.File;
import java.io.Serializable;

/**
 * Serializable works for the whole object because every field type here is a String, String array,
 * File, int or boolean, all of which Java can serialize.
 */
public class GameDetailBean implements Serializable {
    /**
     * The empty default lets callers compare or concatenate these values without a null check, but
     * passing null to a setter brings the null back.
     */
    private String img = "";
    private String name = "";
    private String url_download = "";
    private String class_name = "";
    private String package_name = "";
    private String status = "";
    private String version = "";
    private String package_size = "";
    private String ps = "";
    private String video_url = "";
    private String video_img = "";
    /**
     * Held as a single string; the bean does no splitting or parsing of it.
     */
    private String detail_imgs = "";
    private String detail_img_direction = "";
    private String summary = "";
    private String latest_news = "";
    private String update_time = "";
    private String compatibility = "";
    private String language = "";
    private String header_img = "";
    
    /**
     * From here on the fields have no initializer, so their getters return null until the matching
     * setter runs.
     */
    private String color_process_rate ;		//rgb 字符串颜色值
	private String color_process_text ;		//rgb 字符串颜色值
	private String[] download_tips ;			//游戏等待下载时的提示小知识
	private String background ;				//游戏详细页背景
	private String dynamic_time ;
    private String background_color; //背景色
    private String title_color;  //标题文字颜色
    private String content_color;  //内容文字颜色
    private String line_color;      //直线颜色
    private String install_color;   //立即安装的颜色

    /**
     * 游戏下载record
     */
    private int download_id;
    /**
     * Starts null and, like download_id, which starts at 0, changes only through its setter.
     */
    private File filedown_path;
    
	public String getColor_process_rate() {
		return color_process_rate;
	}
	public void setColor_process_rate(String color_process_rate) {
		this.color_process_rate = color_process_rate;
	}
	public String getColor_process_text() {
		return color_process_text;
	}
	public void setColor_process_text(String color_process_text) {
		this.color_process_text = color_process_text;
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller show up in this bean.
	 */
	public String[] getDownload_tips() {
		return download_tips;
	}
	/**
	 * Keeps the caller's array reference rather than a copy.
	 */
	public void setDownload_tips(String[] download_tips) {
		this.download_tips = download_tips;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getDynamic_time() {
		return dynamic_time;
	}
	public void setDynamic_time(String dynamic_time) {
		this.dynamic_time = dynamic_time;
	}
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public File getFiledown_path() {
        return filedown_path;
    }
    public void setFiledown_path(File filedown_path) {
        this.filedown_path = filedown_path;
    }
    public int getDownload_id() {
        return download_id;
    }
    public void setDownload_id(int download_id) {
        this.download_id = download_id;
    }
    public String getImg() {
        return img;
    }
    public void setImg(String img) {
        this.img = img;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUrl_download() {
        return url_download;
    }
    public void setUrl_download(String url_download) {
        this.url_download = url_download;
    }
    public String getClass_name() {
        return class_name;
    }
    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }
    public String getPackage_name() {
        return package_name;
    }
    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
    /**
     * Any string is accepted; no set of allowed status values is enforced here.
     */
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * Package size is kept as text, so any unit or number format is up to whoever sets it.
     */
    public String getPackage_size() {
        return package_size;
    }
    public void setPackage_size(String package_size) {
        this.package_size = package_size;
    }
    public String getPs() {
        return ps;
    }
    public void setPs(String ps) {
        this.ps = ps;
    }
    public String getVideo_url() {
        return video_url;
    }
    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
    public String getVideo_img() {
        return video_img;
    }
    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }
    public String getDetail_imgs() {
        return detail_imgs;
    }
    public void setDetail_imgs(String detail_imgs) {
        this.detail_imgs = detail_imgs;
    }
    public String getDetail_img_direction() {
        return detail_img_direction;
    }
    public void setDetail_img_direction(String detail_img_direction) {
        this.detail_img_direction = detail_img_direction;
    }
    public String getLatest_news() {
        return latest_news;
    }
    public void setLatest_news(String latest_news) {
        this.latest_news = latest_news;
    }
    /**
     * Kept as text; the bean does not parse or validate a date format.
     */
    public String getUpdate_time() {
        return update_time;
    }
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
    public String getCompatibility() {
        return compatibility;
    }
    public void setCompatibility(String compatibility) {
        this.compatibility = compatibility;
    }
    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
	public String getHeader_img() {
		return header_img;
	}
	public void setHeader_img(String header_img) {
		this.header_img = header_img;
	}
	/**
	 * These colour getters and setters pass the string through as given; no colour format is
	 * checked.
	 */
	public String getBackground_color() {
        return background_color;
    }
    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }
    public String getTitle_color() {
        return title_color;
    }
    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }
    public String getContent_color() {
        return content_color;
    }
    public void setContent_color(String content_color) {
        this.content_color = content_color;
    }
    public String getLine_color() {
        return line_color;
    }
    public void setLine_color(String line_color) {
        this.line_color = line_color;
    }
    public String getInstall_color() {
        return install_color;
    }
    public void setInstall_color(String install_color) {
        this.install_color = install_color;
    }
	//用于标识下载状态
    public boolean isDownload = false;
    /**
     * These flags have no accessors and are written directly; nothing in the class keeps them
     * consistent, so several can be true at once.
     */
    public boolean isOpen = false;
    public boolean isInstall = false;
    public boolean isDownloading = false;
    public boolean isFirstOpen = false;
    /**
     * The only flag that starts true; every other flag starts false.
     */
    public boolean isFirstDown = true;
    /**
     * Also starts false and, like the flags above, is read and written only as a public field.
     */
    public boolean isWaiting=false;
}
