/*
 * Full-screen photo viewer: reads the photo list and start index from the launching intent, hands
 * paging to ViewPagerMain and shows a current/total title, for example "3/8" when opened at index
 * 2 of 8.
 */
package com.ixlaza.downloader.ac;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlaza.downloader.R;
import com.ixlaza.downloader.po.GameDetailImgBean;
import com.ixlaza.downloader.util.SystemStatus;

import java.util.List;

public class ShowPhoto extends BaseActivity implements View.OnClickListener{

	private TextView tNum;
	private ViewPager viewPager;
	private List<GameDetailImgBean> photos;
	private int position=0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		setHiddenActionBar(true);
		SystemStatus.setStatus(this, findViewById(R.id.status));
        initView();
		initViewPager();
    }


	public void initView(){
		// Callers must supply both the photos and position extras; a missing position fails when
		// it is unboxed to int.
		photos = (List<GameDetailImgBean> )getIntent().getExtras().getSerializable("photos");
		position =(Integer) getIntent().getExtras().getSerializable("position");
	}

	public void initViewPager(){
		findViewById(R.id.btn_return).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tNum=(TextView) findViewById(R.id.text_title);
		RelativeLayout rel =  (RelativeLayout) findViewById(R.id.rela_title);
		new ViewPagerMain().init(ShowPhoto.this,position,viewPager,photos,tNum,rel);
		// The index is zero-based, so one is added for display.
		tNum.setText((position+1)+"/"+photos.size());
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btn_return) {
			finish();
		}
	}

}
