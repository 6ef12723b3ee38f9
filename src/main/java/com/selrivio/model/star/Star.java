/*
 * Serializable star model with profile strings, tags, a favorite flag, an avatar and a poster,
 * each readable through a getter. It extends AdObject so it can serve as a recommendation target.
 * It overrides getPoster to return its own poster field.
 */
package com.selrivio.model.star;

import com.selrivio.model.image.Image;
import com.selrivio.model.image.Poster;
import com.selrivio.model.topic.AdObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 明星
 */
public class Star extends AdObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Like every String field here, this starts as "" rather than null, so the getters return an
	 * empty string until a value is assigned.
	 */
	public String id = "";
	/**
	 * 对应的小组
	 */
	public String group_id = "";
	public String names = "";
	public String nicks = "";
	public String birthday = "";
	public String constellation = "";
	public String birthplace = "";
	public String blood = "";
	public String height = "";
	public String weight = "";
	public String bwh = "";
	public String interest = "";
	public String shoe = "";
	public String active_year = "";
	public List<String> tags = new ArrayList<String>();
	public boolean is_favored;
	public Image avatar = new Image();
	/**
	 * This is the image Poster type; it has no initializer, so it is null until assigned and
	 * getPoster passes that null on.
	 */
	public Poster poster;

	public String getId() {
		return id;
	}

	public String getNames() {
		return names;
	}

	public String getNicks() {
		return nicks;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getBirthplace() {
		return birthplace;
	}

	public String getBlood() {
		return blood;
	}

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public String getBwh() {
		return bwh;
	}

	public String getInterest() {
		return interest;
	}

	public String getShoe() {
		return shoe;
	}

	public String getActive_year() {
		return active_year;
	}

	public List<String> getTags() {
		return tags;
	}

	/**
	 * The getter is named isIs_favored after the is_favored field, following the bean naming rule
	 * for boolean getters.
	 */
	public boolean isIs_favored() {
		return is_favored;
	}

	public Image getAvatar() {
		return avatar;
	}

	@Override
	public Poster getPoster() {
		return poster;
	}
}
