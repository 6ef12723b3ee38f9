/*
 * Topic and member counts held as strings, with getters, setters and value equality over both
 * fields, so two Stat objects with the same counts are equal and hash alike.
 */
package com.selrivio.model;

import java.io.Serializable;

/**
 * 统计
 * 
 */
public class Stat implements Serializable {

	private static final long serialVersionUID = 1L;

	public String topic_count = "";
	public String member_count = "";

	public Stat() {
		super();
	}

	/**
	 * Stores the arguments as given; null is allowed and handled by equals and hashCode.
	 */
	public Stat(String topic_count, String member_count) {
		super();
		this.topic_count = topic_count;
		this.member_count = member_count;
	}

	public String getTopic_count() {
		return topic_count;
	}

	public void setTopic_count(String topic_count) {
		this.topic_count = topic_count;
	}

	public String getMember_count() {
		return member_count;
	}

	public void setMember_count(String member_count) {
		this.member_count = member_count;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes member_count then topic_count; with both null the result is 31 * (31 * 1 + 0) + 0
		// = 961.
		result = prime * result
				+ ((member_count == null) ? 0 : member_count.hashCode());
		result = prime * result
				+ ((topic_count == null) ? 0 : topic_count.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a Stat.
		if (getClass() != obj.getClass())
			return false;
		Stat other = (Stat) obj;
		if (member_count == null) {
			if (other.member_count != null)
				return false;
		} else if (!member_count.equals(other.member_count))
			return false;
		if (topic_count == null) {
			if (other.topic_count != null)
				return false;
		} else if (!topic_count.equals(other.topic_count))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Stat [topic_count=" + topic_count + ", member_count="
				+ member_count + "]";
	}

}
