/*
 * Holds one game download record: download and current ids, file path, package and class names,
 * image, name, URL, a status string and an int status, plus state flags. Five flags have getter
 * and setter pairs that only wrap the public fields, so both routes see the same value; isWaiting
 * has no pair. current_id starts at -1, while the other ints start at 0 and the object fields
 * start null.
 */
package com.ixlaza.downloader.po;

import java.io.File;
import java.io.Serializable;

/**
 * Store game data.
 */
public class PDataBean implements Serializable {
    /**
     * Starts at 0 until set.
     */
    private int download_id;
    private File filedown_path;
    private String package_name;
    private String class_name;
    private String img;
    private String name;
    private String url_download;
    private String status;
    private int current_status;
    /**
     * Starting at -1 lets a fresh bean be told apart from one whose id was set to 0.
     */
    private int current_id = -1;

    /**
     * Fixed at 1L, so Java serialization accepts stored copies as long as later class changes keep
     * this value and stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public int getDownload_id() {
        return download_id;
    }

    public void setDownload_id(int download_id) {
        this.download_id = download_id;
    }

    public File getFiledown_path() {
        return filedown_path;
    }

    public void setFiledown_path(File filedown_path) {
        this.filedown_path = filedown_path;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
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

    public String getStatus() {
        return status;
    }

    /**
     * Accepts any string, including null.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getCurrent_id() {
        return current_id;
    }

    public void setCurrent_id(int current_id) {
        this.current_id = current_id;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setIsInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isFirstOpen() {
        return isFirstOpen;
    }

    public void setIsFirstOpen(boolean isFirstOpen) {
        this.isFirstOpen = isFirstOpen;
    }

    /**
     * The int status is independent of the status string; setting one leaves the other unchanged.
     */
    public int getCurrent_status() {
        return current_status;
    }

    public void setCurrent_status(int current_status) {
        this.current_status = current_status;
    }

    //用于标识下载状态
    public boolean isDownload = false;
    public boolean isDownloading = false;
    public boolean isInstall = false;
    public boolean isOpen = false;
    public boolean isFirstOpen = false;
    
    /**
     * Reached only through the public field, since it has no accessor pair.
     */
    public boolean isWaiting=false;
}
