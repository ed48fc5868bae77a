/*
 * Holds one note as a BmobObject, with text, alarm, display and ownership fields, each reached
 * through a plain getter and setter pair. Nearly every value is a String, the alarm settings and
 * star state included, so callers parse and format them. Ownership is kept three ways: a MyUser
 * author, a userid and a useremail. ListFragment loads these records by matching author against
 * the logged-in user and shows each one's inherited object id.
 */
package com.velvotor.test.clouddata;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobRelation;

public class PrivateCloudNote extends BmobObject {
    private String title;
    private String content;
    private String useremail;
    /**
     * The alarm fields (active, days, vibrate, tone, time, name) are all plain Strings with no
     * checks. Any format a caller relies on is kept by the code that writes them, not here.
     */
    private String alarm_active;
    private String subtitle;
    private String weather;
    /**
     * This is a String the app sets for itself. ListFragment sorts on the inherited createdAt
     * instead, so changing createtime does not reorder that list.
     */
    private String createtime;
    private String mode;
    private String category;
    private String alarm_days;
    private String todolist;
    private String alarm_vibrate;
    private String alarm_tone;
    private String alarm_time;
    private String alarm_name;
    private String preview;
    /**
     * The star state is a String, not a boolean, so readers must agree on the values that are
     * written.
     */
    private String starstate;
    /**
     * Kept alongside author and useremail; the setters store each one on its own and never sync
     * the others.
     */
    private String userid;
    private String updatetime;
    /**
     * ListFragment's query filters on this field being equal to the current user. A note saved
     * without an author never appears in that list.
     */
    private MyUser author;
    /**
     * The image is an attached BmobFile reference; setting it here does not upload anything by
     * itself.
     */
    private BmobFile image;
    /**
     * Likes are held as a BmobRelation to other objects rather than as a stored count.
     */
    private BmobRelation likes;
    private String modifiedname;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAlarm_active() {
        return alarm_active;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getAlarm_time() {
        return alarm_time;
    }

    public String getAlarm_tone() {
        return alarm_tone;
    }

    public String getAlarm_vibrate() {
        return alarm_vibrate;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getTodolist() {
        return todolist;
    }

    public String getAlarm_days() {
        return alarm_days;
    }

    public String getCreatetime() {
        return createtime;
    }
    public String getWeather() {
        return weather;
    }

    public String getMode() {
        return mode;
    }

    public String getAlarm_name() {
        return alarm_name;
    }

    public String getPreview() {
        return preview;
    }

    public String getStarstate() {
        return starstate;
    }

    public String getUserid() {
        return userid;
    }

    public String getCategory() {
        return category;
    }

    public BmobRelation getLikes() {
        return likes;
    }

    public BmobFile getImage() {
        return image;
    }

    public String getModifiedname() {
        return modifiedname;
    }

    public MyUser getAuthor() {
        return author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAlarm_active(String alarm_active) {
        this.alarm_active = alarm_active;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAlarm_time(String alarm_time) {
        this.alarm_time = alarm_time;
    }

    public void setAlarm_tone(String alarm_tone) {
        this.alarm_tone = alarm_tone;
    }

    public void setAlarm_vibrate(String alarm_vibrate) {
        this.alarm_vibrate = alarm_vibrate;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setTodolist(String todolist) {
        this.todolist = todolist;
    }

    public void setAlarm_days(String alarm_days) {
        this.alarm_days = alarm_days;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setAlarm_name(String alarm_name) {
        this.alarm_name = alarm_name;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setStarstate(String starstate) {
        this.starstate = starstate;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAuthor(MyUser author) {
        this.author = author;
    }

    public void setImage(BmobFile image) {
        this.image = image;
    }

    public void setLikes(BmobRelation likes) {
        this.likes = likes;
    }

    public void setModifiedname(String modifiedname) {
        this.modifiedname = modifiedname;
    }
}
