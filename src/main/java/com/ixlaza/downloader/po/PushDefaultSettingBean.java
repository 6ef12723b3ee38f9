/*
 * Holds push-notification settings as a map from the KEY_ strings to boxed booleans, filled once
 * from the private fields when an instance is created. The private fields have no accessors and
 * are never read after construction, so the map is where settings are read and changed.
 */
package com.ixlaza.downloader.po;

import java.util.HashMap;
import java.util.Map;

public class PushDefaultSettingBean {
	public static final String KEY_ABOUT = "setting_about";//与'我'相关通知
	public static final String KEY_SHOCH = "setting_shock";//勋章震动通知
	public static final String KEY_AT = "setting_at";//@你        的消息
	public static final String KEY_MY_TOPIC = "setting_my_topic";//我发起的话题部分提醒
	public static final String KEY_COLLECT_TOPIC = "setting_collect_topic";//收藏的话题部分提醒

	public static final String KEY_RECOMMENA = "setting_recommend";//推荐的话题部分提醒
	public static final String KEY_LY_DYNAMIC = "setting_ly_dynamic";//动态
	public static final String KEY_NOTICE = "setting_notice";//      官方通知
	public static final String KEY_GAME_DISTURB = "setting_game_do_not_disturb";//游戏勿扰
	public static final String KEY_NIGHT_DISTURB = "setting_night_do_not_disturb";//晚间勿扰

	private boolean setting_about=true;
	private boolean setting_shock=true;
	private boolean setting_at=true;
	private boolean setting_my_topic=true;
	private boolean setting_collect_topic=true;
	private boolean setting_recommend=true;
	private boolean setting_ly_dynamic=true;
	private boolean setting_notice=true;
	private boolean setting_game_do_not_disturb=false;
	private boolean setting_night_do_not_disturb=false;
	/**
	 * Field initializers run in textual order before the block below, so the map and the boolean
	 * values already exist when the block copies them in.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	{		
		map.put(KEY_ABOUT, setting_about);
		map.put(KEY_SHOCH, setting_shock);
		map.put(KEY_AT, setting_at);
		map.put(KEY_MY_TOPIC, setting_my_topic);
		map.put(KEY_COLLECT_TOPIC, setting_collect_topic);
		map.put(KEY_RECOMMENA, setting_recommend);
		map.put(KEY_LY_DYNAMIC, setting_ly_dynamic);
		map.put(KEY_NOTICE, setting_notice);
		map.put(KEY_GAME_DISTURB, setting_game_do_not_disturb);
		map.put(KEY_NIGHT_DISTURB, setting_night_do_not_disturb);
	}
	/**
	 * Returns the live map, so a caller's put changes this bean's settings.
	 */
	public Map<String, Object> getMap() {
		return map;
	}
	/**
	 * Replaces the whole map; keys absent from the new map are not restored.
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
	
}
