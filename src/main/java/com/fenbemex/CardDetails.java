/*
 * Plain holder for one note row: an int id and string fields, each set after construction and read
 * back unchanged, with no checks, so any field may be null. ExampleAdapter builds one per query
 * row and binds each getter to one TextView of a list item.
 */
package com.fenbemex;

/**
 * 这个实体类是用来 存放 从 数据库提取的信息
 * 用数据 填充 notelist_itemformat
 *
 * @see ExampleAdapter.ViewHolder
 */
public class CardDetails {

    /**
     * Read from the tid column; ExampleAdapter stores it as the row view's tag and passes it to
     * OnItemClickListener on click.
     */
    private int tid;

    /**
     * Kept as text, since it is read with getString rather than as a number.
     */
    private String textcount;


    private String preview;   //内容
    private String backgroundhead;


    /**
     * Filled from the same preview column as preview, so both hold the same text; the adapter
     * shows them in two different views.
     */
    private String preview2;   //内容
    private String createtime; //创建时间
    /**
     * Also filled from the createtime column: createtime goes to lv_time and this one to
     * lv_createtime.
     */
    private String createtime2;
    private String weather;    //天气
    private String backgroundmusic;  //ToDoList
    private String starstate;    //喜欢
    /**
     * ExampleAdapter shows this in lv_title and shows title in lv_subtitle, so the two cross over
     * on screen.
     */
    private String subtitle;    //title
    private String category;    //分组名
    private String title;

    //  <!--数据库的ID-->
    public int getTid() {
        return tid;
    }

    //文字计数
    public String getTextcount() {
        return textcount;
    }

    //内容
    public String getPreview() {
        return preview;
    }

    public String getBackgroundhead() {
        return backgroundhead;
    }

    //内容
    public String getPreview2() {
        return preview2;
    }

    //创建时间
    public String getCreatetime() {
        return createtime;
    }

    //创建时间
    public String getCreatetime2() {
        return createtime2;
    }

    //天气
    public String getWeather() {
        return weather;
    }

    //待办事项
    public String getBackgroundmusic() {
        return backgroundmusic;
    }

    //喜欢
    public String getStarstate() {
        return starstate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }


    //  <!--数据库的ID-->
    public void setTid(int tid) {
        this.tid = tid;
    }

    //文字计数
    public void setTextcount(String textcount) {
        this.textcount = textcount;
    }

    //内容
    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setBackgroundhead(String backgroundhead) {
        this.backgroundhead = backgroundhead;
    }

    //内容
    public void setPreview2(String preview2) {
        this.preview2 = preview2;
    }

    //创建时间
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    //创建时间
    public void setCreatetime2(String createtime2) {
        this.createtime2 = createtime2;
    }

    //天气
    public void setWeather(String weather) {
        this.weather = weather;
    }

    //待办事项
    public void setBackgroundmusic(String backgroundmusic) {
        this.backgroundmusic = backgroundmusic;
    }

    //喜欢
    public void setStarstate(String starstate) {
        this.starstate = starstate;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
