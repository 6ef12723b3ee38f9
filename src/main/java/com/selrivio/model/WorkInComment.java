/*
 * A reduced form of a work as embedded in a WorkComment: title, issue number, status, times, cover
 * id and object, the is_cover_sexy flag and its own score counts.
 */
package com.selrivio.model;

import com.selrivio.model.image.Cover;

import java.io.Serializable;

/**
 * workincomment
 * 
 */
public class WorkInComment implements Serializable {

	private static final long serialVersionUID = 1L;


	// update_time
	public String update_time = "";

	// create_time
	public String create_time = "";

	// cover_id
	public String cover_id = "";

	// status
	public String status = "";

	// title
	public String title = "";

	// id
	public String id = "";

	// cover
	public Cover cover = new Cover();

	// is_cover_sexy
	public boolean is_cover_sexy = false;

	public String issue_no = "";
	public WorkStat stat = new WorkStat();

	/**
	 * Separate from Work.WorkStat despite the same fields; counts are strings starting at "0", and
	 * each instance is tied to its WorkInComment.
	 */
	public class WorkStat implements Serializable {
		private static final long serialVersionUID = 1L;
		public String score_count = "0";
		public String avg_score = "0";
	}

}
