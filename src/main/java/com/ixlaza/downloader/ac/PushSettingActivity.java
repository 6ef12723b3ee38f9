/*
 * Lets the user turn ten push-notification options on and off, each shown as a ToggleButton inside
 * a clickable ripple row. onCreate finds the views and wires the rows, then loads the saved
 * settings JSON into map, then copies each flag onto its toggle; getData must run before
 * setViewData. A row click flips its flag in map, updates the toggle and writes the whole map back
 * under the same store key, so the saved JSON is rewritten on every toggle.
 */
package com.ixlaza.downloader.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.ixlaza.downloader.R;
import com.ixlaza.downloader.IxlazaAPP;
import com.ixlaza.downloader.util.Json;
import com.ixlaza.downloader.util.SystemStatus;
import com.ixlaza.downloader.view.LayoutRipple;

import java.util.HashMap;
import java.util.Map;

public class PushSettingActivity extends BaseActivity implements View.OnClickListener {

    private IxlazaAPP app;
    private ImageButton imgbtn_setting_back;
    private ToggleButton setting_about, setting_shock, setting_at, setting_my_topic,
            setting_collect_topic, setting_recommend, setting_ly_dynamic, setting_notice,
            setting_game_do_not_disturb, setting_night_do_not_disturb;
    private LayoutRipple about_lr, shock_lr, at_lr, my_topic_lr, collect_topic_lr, recommend_lr,
            ly_dynamic_lr, notice_lr, game_do_not_disturb_lr, night_do_not_disturb_lr;
    /**
     * Maps each setting name to a Boolean, with keys matching the toggle field names; getData
     * replaces the empty map created in initView.
     */
    private Map<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        setHiddenActionBar(true);
        SystemStatus.setStatus(this, findViewById(R.id.status));
        initView();
        setOnClickListener();
        getData();
        setViewData();
    }

    /**
     * @category 初始化视图
     */
    private void initView() {
        app = (IxlazaAPP) getApplication();
        map = new HashMap<String, Object>();
        imgbtn_setting_back = (ImageButton) findViewById(R.id.imgbtn_setting_back);
        imgbtn_setting_back.setOnClickListener(this);

        // The toggles only display state; the clicks that change them come from the ripple rows
        // below.
        setting_about = (ToggleButton) findViewById(R.id.setting_about);
        setting_shock = (ToggleButton) findViewById(R.id.setting_shock);
        setting_at = (ToggleButton) findViewById(R.id.setting_at);
        setting_my_topic = (ToggleButton) findViewById(R.id.setting_my_topic);
        setting_collect_topic = (ToggleButton) findViewById(R.id.setting_collect_topic);
        setting_recommend = (ToggleButton) findViewById(R.id.setting_recommend);
        setting_ly_dynamic = (ToggleButton) findViewById(R.id.setting_ly_dynamic);
        setting_notice = (ToggleButton) findViewById(R.id.setting_notice);
        setting_game_do_not_disturb = (ToggleButton) findViewById(R.id.setting_game_do_not_disturb);
        setting_night_do_not_disturb = (ToggleButton) findViewById(R.id.setting_night_do_not_disturb);

        // Row layouts that receive the clicks; each row's id selects its key and toggle in
        // onClick.
        about_lr = (LayoutRipple) findViewById(R.id.layout_setting_about);
        shock_lr = (LayoutRipple) findViewById(R.id.layout_setting_shock);
        at_lr = (LayoutRipple) findViewById(R.id.layout_setting_at);
        my_topic_lr = (LayoutRipple) findViewById(R.id.layout_setting_my_topic);
        collect_topic_lr = (LayoutRipple) findViewById(R.id.layout_setting_collect_topic);
        recommend_lr = (LayoutRipple) findViewById(R.id.layout_setting_recommend);
        ly_dynamic_lr = (LayoutRipple) findViewById(R.id.layout_setting_ly_dynamic);
        notice_lr = (LayoutRipple) findViewById(R.id.layout_setting_notice);
        game_do_not_disturb_lr = (LayoutRipple) findViewById(R.id.layout_setting_game_do_not_disturb);
        night_do_not_disturb_lr = (LayoutRipple) findViewById(R.id.layout_setting_night_do_not_disturb);
    }

    /**
     * @category 设置点击事件
     */
    private void setOnClickListener() {
        about_lr.setOnClickListener(this);
        shock_lr.setOnClickListener(this);
        at_lr.setOnClickListener(this);
        my_topic_lr.setOnClickListener(this);
        collect_topic_lr.setOnClickListener(this);
        recommend_lr.setOnClickListener(this);
        ly_dynamic_lr.setOnClickListener(this);
        notice_lr.setOnClickListener(this);
        game_do_not_disturb_lr.setOnClickListener(this);
        night_do_not_disturb_lr.setOnClickListener(this);
    }

    /**
     * Flips the flag for key: the toggle and the map entry are set to the opposite of the stored
     * value, then the map is saved. Example: if setting_at is true, the toggle is unchecked and
     * the saved JSON holds "setting_at":false.
     */
    private void setData(String key, ToggleButton toggleButton) {
        // Unboxing requires the key to hold a Boolean; a missing key throws NullPointerException.
        boolean value = (Boolean) map.get(key);
        if (value) {
            toggleButton.setChecked(false);
            map.put(key, false);
        } else {
            toggleButton.setChecked(true);
            map.put(key, true);
        }
        // The whole map is serialized, so one click saves all ten flags together.
        JSONObject json = new JSONObject(map);
        // Writes to the same "FieldUser"/"KEY_PUSH_SETTING" pair that getData reads, so the next
        // visit shows the saved state.
        app.setVal("FieldUser", "KEY_PUSH_SETTING", json.toJSONString());
    }

    private void getData() {
        // The stored JSON is parsed into a raw HashMap; setViewData and setData then cast its
        // values to Boolean.
        map = Json.StringToObj(app.getVal("FieldUser", "KEY_PUSH_SETTING"),
                HashMap.class);
    }

    private void setViewData() {
        // Every one of the ten keys must be present as a Boolean, because a null value fails on
        // unboxing here.
        setting_about.setChecked((Boolean) map.get("setting_about"));
        setting_shock.setChecked((Boolean) map.get("setting_shock"));
        setting_at.setChecked((Boolean) map.get("setting_at"));
        setting_my_topic.setChecked((Boolean) map.get("setting_my_topic"));
        setting_collect_topic.setChecked((Boolean) map.get("setting_collect_topic"));
        setting_recommend.setChecked((Boolean) map.get("setting_recommend"));
        setting_ly_dynamic.setChecked((Boolean) map.get("setting_ly_dynamic"));
        setting_notice.setChecked((Boolean) map.get("setting_notice"));
        setting_game_do_not_disturb.setChecked((Boolean) map.get("setting_game_do_not_disturb"));
        setting_night_do_not_disturb.setChecked((Boolean) map.get("setting_night_do_not_disturb"));
    }

    @Override
    public void onClick(View v) {
        // The back button finishes the screen, and each row id hands its own key and toggle to
        // setData; other ids do nothing.
        switch (v.getId()) {
            case R.id.imgbtn_setting_back:
                finish();
                break;
            case R.id.layout_setting_about:
                setData("setting_about", setting_about);
                break;
            case R.id.layout_setting_shock:
                setData("setting_shock", setting_shock);
                break;
            case R.id.layout_setting_at:
                setData("setting_at", setting_at);
                break;
            case R.id.layout_setting_my_topic:
                setData("setting_my_topic", setting_my_topic);
                break;
            case R.id.layout_setting_collect_topic:
                setData("setting_collect_topic", setting_collect_topic);
                break;
            case R.id.layout_setting_recommend:
                setData("setting_recommend", setting_recommend);
                break;
            case R.id.layout_setting_ly_dynamic:
                setData("setting_ly_dynamic", setting_ly_dynamic);
                break;
            case R.id.layout_setting_notice:
                setData("setting_notice", setting_notice);
                break;
            case R.id.layout_setting_game_do_not_disturb:
                setData("setting_game_do_not_disturb", setting_game_do_not_disturb);
                break;
            case R.id.layout_setting_night_do_not_disturb:
                setData("setting_night_do_not_disturb", setting_night_do_not_disturb);
                break;
            default:
                break;
        }
    }
}
