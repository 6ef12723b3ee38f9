/*
 * Binds game detail images to grid rows. Each row holds a vertical and a horizontal image view,
 * and the orin setting picks which one is shown and loaded.
 */
package com.ixlaza.downloader.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.ac.BaseActivity;
import com.ixlaza.downloader.po.GameDetailImgBean;
import com.ixlaza.downloader.util.image.ImageDisplayTools;

/**
 * 游戏详情介绍的适配器
 * 
 * 
 */
public class GameRemarkAdapter extends GridBaseAdapter<GameDetailImgBean> {
	
	// 0为竖图，其他为横图
	private int orin;

	public void setOrin(int orin){
		this.orin = orin;
	}
	public GameRemarkAdapter(BaseActivity activity) {
		super(activity);
		
	}

	@Override
	public View getConvertView(int position, View convertView, ViewGroup parent) {
		convertView = convertView == null || (!(convertView instanceof ViewGroup)) ? inflater
				.inflate(R.layout.item_game_img, parent, false) : convertView;
		return convertView;
	}

	@Override
	public void bindData(int position, View view, GameDetailImgBean item) {
		ImageView img_ver = null;
		// Only the chosen view is made visible here; the other keeps the visibility it has from
		// the layout.
		if(orin==0){
			img_ver = SPViewHodler.get(view, R.id.img_item_game_ver);
		}else{
			img_ver = SPViewHodler.get(view, R.id.img_item_game_hor);
		}
		img_ver.setVisibility(View.VISIBLE);
		// The item's img_url is appended to a fixed host prefix with no separator added, so an
		// img_url of "/a.png" gives the prefix followed directly by "/a.png".
		ImageDisplayTools.displayImage(
						"http://test.game.example/cms"+item.getImg_url(),
						img_ver);
	}

	
}
