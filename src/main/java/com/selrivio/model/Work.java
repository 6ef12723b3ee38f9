/*
 * Describes one work tied to stars and a cover image, with title, issue number, status, dates and
 * the wanted and watched comments. The two nested classes hold a comment and score counts; both
 * are non-static, so each instance belongs to an enclosing Work. Getters, setters, the full
 * constructor, equals, hashCode and toString all use the same eleven fields, so star_ids, stars,
 * position, is_cover_sexy, stat and the wanted and watched state never affect equality.
 */
package com.selrivio.model;

import com.selrivio.model.image.Cover;
import com.selrivio.model.star.Star;
import com.selrivio.model.topic.AdObject;
import com.selrivio.model.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作品
 * 
 */
public class Work extends AdObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A comment on a work, carrying the work as a WorkInComment and the publisher as a User, both
     * built at construction; score is a string, not a number.
     */
    public class WorkComment implements Serializable {
        private static final long serialVersionUID = 1L;
        // id
        public String id = "";
        // 对应作品的ID
        public String work_id = "";
        // publisher_id
        public String publisher_id = "";
        // 评论的类型
        public String type = "";
        // 评论的时间
        public String create_time = "";
        // 评论内容
        public String content = "";
        // 评分
        public String score = "";
        // tags
        public List<String> tags = new ArrayList<String>();
        // update_time
        public String update_time = "";
        /**
         * WorkInComment is a separate top-level class, not Work, and carries its own WorkStat
         * type.
         */
        public WorkInComment work = new WorkInComment();
        public User publisher = new User();
    }

    /**
     * Score counts kept as strings that start at "0"; WorkInComment.WorkStat has the same fields
     * but is a distinct type, so one cannot be assigned to the other.
     */
    public class WorkStat implements Serializable {
        private static final long serialVersionUID = 1L;
        public String score_count = "0";
        public String avg_score = "0";
    }

    public String id = "";
    public String title = "";
    public String issue_no = "";
    public String status = "";
    public String create_time = "";
    public List<String> star_ids = new ArrayList<String>();
    public String position = "";
    public String release_date = "";
    public String update_time = "";
    public String star_id = "";
    public Star star = new Star();
    public String cover_id = "";
    public Cover cover = new Cover();
    public boolean is_cover_sexy = false;
    public List<Star> stars = new ArrayList<Star>();
    public WorkStat stat = new WorkStat();
    /**
     * Both flags start true and each pairs with a WorkComment built at construction, so wanted and
     * watched are non-null on a fresh Work.
     */
    public boolean is_wanted = true;
    public WorkComment wanted = new WorkComment();
    public boolean is_watched = true;
    public WorkComment watched = new WorkComment();

    /**
     * Leaves every field at its declared default: strings empty, lists and nested objects new,
     * both flags true.
     */
    public Work() {
    }

    /**
     * Sets only the eleven identity fields; star_ids, stars, stat and the wanted and watched pair
     * keep their defaults. Passing null for star or cover replaces the default objects with null,
     * which equals and hashCode accept.
     */
    public Work(String id, String title, String issue_no, String status,
            String create_time, String release_date, String update_time,
            String star_id, Star star, String cover_id, Cover cover) {
        // Field initialisers run after this call, so the assignments below overwrite the defaults.
        super();
        this.id = id;
        this.title = title;
        this.issue_no = issue_no;
        this.status = status;
        this.create_time = create_time;
        this.release_date = release_date;
        this.update_time = update_time;
        this.star_id = star_id;
        this.star = star;
        this.cover_id = cover_id;
        this.cover = cover;
    }

    /**
     * Each accessor below reads or writes one constructor field directly; setters store the value
     * as given, including null.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIssue_no() {
        return issue_no;
    }

    public void setIssue_no(String issue_no) {
        this.issue_no = issue_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getRelease_date() {
        return release_date;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getStar_id() {
        return star_id;
    }

    public void setStar_id(String star_id) {
        this.star_id = star_id;
    }

    public Star getStar() {
        return star;
    }

    public void setStar(Star star) {
        this.star = star;
    }

    public String getCover_id() {
        return cover_id;
    }

    public void setCover_id(String cover_id) {
        this.cover_id = cover_id;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    @Override
    public int hashCode() {
        // Folds the same eleven fields that equals compares into the hash by multiplying by 31 and
        // adding each field's hash, with null counted as 0; with all eleven null the result is 31
        // to the eleventh power, wrapped around to fit an int.
        final int prime = 31;
        int result = 1;
        // Changing any of these fields after the object is stored in a HashSet or used as a
        // HashMap key changes its hash, so the collection can no longer find it.
        result = prime * result + ((cover == null) ? 0 : cover.hashCode());
        result = prime * result + ((cover_id == null) ? 0 : cover_id.hashCode());
        result = prime * result
                + ((create_time == null) ? 0 : create_time.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result
                + ((issue_no == null) ? 0 : issue_no.hashCode());
        result = prime * result
                + ((release_date == null) ? 0 : release_date.hashCode());
        result = prime * result + ((star == null) ? 0 : star.hashCode());
        result = prime * result + ((star_id == null) ? 0 : star_id.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result
                + ((update_time == null) ? 0 : update_time.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity shortcut, then null and exact-class checks; a subclass instance never equals a
        // Work.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Work other = (Work) obj;
        // Each field matches when both are null or equal; cover and star go through their own
        // equals, so whether two separate Cover or Star objects match depends on those classes.
        if (cover == null) {
            if (other.cover != null)
                return false;
        } else if (!cover.equals(other.cover))
            return false;
        if (cover_id == null) {
            if (other.cover_id != null)
                return false;
        } else if (!cover_id.equals(other.cover_id))
            return false;
        if (create_time == null) {
            if (other.create_time != null)
                return false;
        } else if (!create_time.equals(other.create_time))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (issue_no == null) {
            if (other.issue_no != null)
                return false;
        } else if (!issue_no.equals(other.issue_no))
            return false;
        if (release_date == null) {
            if (other.release_date != null)
                return false;
        } else if (!release_date.equals(other.release_date))
            return false;
        if (star == null) {
            if (other.star != null)
                return false;
        } else if (!star.equals(other.star))
            return false;
        if (star_id == null) {
            if (other.star_id != null)
                return false;
        } else if (!star_id.equals(other.star_id))
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (update_time == null) {
            if (other.update_time != null)
                return false;
        } else if (!update_time.equals(other.update_time))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints the eleven identity fields, with star and cover shown through their own toString.
        return "Work [id=" + id + ", title=" + title + ", issue_no=" + issue_no
                + ", status=" + status + ", create_time=" + create_time
                + ", release_date=" + release_date + ", update_time="
                + update_time + ", star_id=" + star_id + ", star=" + star
                + ", cover_id=" + cover_id + ", cover=" + cover + "]";
    }

}
