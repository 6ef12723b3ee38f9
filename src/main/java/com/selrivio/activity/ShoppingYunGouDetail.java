package com.selrivio.activity;

import com.ixlaza.downloader.ac.BaseActivity;

/**
 * Opened from the choose and code screens with "id" and "cloud_num" extras.
 */
public class ShoppingYunGouDetail extends BaseActivity{
}
