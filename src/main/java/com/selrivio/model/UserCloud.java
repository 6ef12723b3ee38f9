/*
 * One user's share purchase: copies bought, purchase time, external order id, codes, and the User
 * and Cloud objects; codes starts null.
 */
package com.selrivio.model;

import com.selrivio.model.topic.AdObject;
import com.selrivio.model.user.User;

import java.io.Serializable;

public class UserCloud extends AdObject implements Serializable {
	public String total_copies = "";
	public User user = new User();
	public String buy_time = "";
	public String extern_order_id = "";
	public Cloud cloud = new Cloud();
	public String[] codes;

	public int buy_copies;

}
