/*
 * Loads all notes with mode 0 whose createtime contains the search text into a list of
 * CardDetails, once, in the constructor, and serves that list to a RecyclerView.
 * onCreateViewHolder inflates each row and registers the adapter itself as the row's click
 * handler. onBindViewHolder copies a card's fields into the holder's TextViews and tags the row
 * view with the card's tid. onClick reads that tag back and hands it to the listener set through
 * setOnItemClickListener. Nothing in the adapter reloads the list, so fresh data needs a new
 * adapter.
 */
package com.fenbemex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartezo.lifer.R;
import com.gartezo.mydatabase.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the list with notes from the db,
 * handles item clicks via {@link OnItemClickListener}
 */
public class ExampleAdapter extends RecyclerView.Adapter<ExampleAdapter.ViewHolder> implements View.OnClickListener {


    private final Context context;

    /**
     * Filled only in the constructor; its order is the on-screen order, and the position given to
     * onBindViewHolder indexes into it.
     */
    private final List<CardDetails> mCardDetails = new ArrayList<>();

    /**
     * Null until setOnItemClickListener is called; while it is null, row clicks do nothing.
     */
    private OnItemClickListener mOnItemClickListener = null;

    private String search;

    private DBHelper dbHelper;


    /**
     * Constructor, fill dataset
     *
     * @param context to open {@link DBHelper}
     * @param search  text matched against createtime
     */
    public ExampleAdapter(final Context context, String search) {
        this.context = context;
        this.search = search;
        dbHelper = new DBHelper(context);
        // The database is closed at the end of the constructor, so nothing else in the adapter
        // reads from it.
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        //查询 日记
        String raw = "SELECT " +
                "tid as _id, " +
                "tid, " +
                "title, " +
                "subtitle, " +
                "content, " +
                "preview, " +
                "updatetime, " + //修改时间
                "mode, " +

                "createtime, " + //创建时间
                "textcount, " +  //记录字数
                "weather, " +
                "backgroundmusic, " +
                "backgroundhead, " +
                "category, " +
                "starstate " +
                "from mynote " +
                " where mode = 0 " +
                " and createtime  LIKE ? " +
                "ORDER BY tid DESC ";

        // The search text is a bound argument wrapped in % signs, so LIKE matches it anywhere in
        // createtime; for example "2017-05" matches "2017-05-03 10:20". An empty search gives
        // "%%", which matches every non-null createtime, and a null search becomes the text "null"
        // through string concatenation.
        final Cursor cursor =
                database.rawQuery(raw, new String[]{"%" + search + "%"});

        // Only rows with mode = 0 come back, newest tid first, and list order follows that. The
        // rows are copied, so the cursor and database are closed after this loop.
        while (cursor.moveToNext()) {
            // getColumnIndex returns -1 for a name that is not in the result, so each name read
            // here must appear in the SELECT list above.
            final int tid
                    = cursor.getInt(cursor.getColumnIndex("tid"));

            final String textcount
                    = cursor.getString(cursor.getColumnIndex("textcount"));


            final String preview
                    = cursor.getString(cursor.getColumnIndex("preview"));

            final String backgroundhead
                    = cursor.getString(cursor.getColumnIndex("backgroundhead"));

            // The preview column is read a second time, so preview2 always equals preview.
            final String preview2
                    = cursor.getString(cursor.getColumnIndex("preview"));

            final String createtime
                    = cursor.getString(cursor.getColumnIndex("createtime"));

            final String createtime2
                    = cursor.getString(cursor.getColumnIndex("createtime"));

            final String weather
                    = cursor.getString(cursor.getColumnIndex("weather"));

            final String backgroundmusic
                    = cursor.getString(cursor.getColumnIndex("backgroundmusic"));

            final String starstate
                    = cursor.getString(cursor.getColumnIndex("starstate"));

            final String subtitle
                    = cursor.getString(cursor.getColumnIndex("subtitle"));

            final String category
                    = cursor.getString(cursor.getColumnIndex("category"));

            final String title
                    = cursor.getString(cursor.getColumnIndex("title"));


            // One new card per row, so cards never share state; the setters copy each column value
            // into it.
            CardDetails mCardDetail = new CardDetails();
            mCardDetail.setTid(tid);
            mCardDetail.setTextcount(textcount);
            mCardDetail.setPreview(preview);
            mCardDetail.setBackgroundhead(backgroundhead);
            mCardDetail.setPreview2(preview2);
            mCardDetail.setCreatetime(createtime);
            mCardDetail.setCreatetime2(createtime2);
            mCardDetail.setWeather(weather);
            mCardDetail.setBackgroundmusic(backgroundmusic);
            mCardDetail.setStarstate(starstate);
            mCardDetail.setSubtitle(subtitle);
            mCardDetail.setCategory(category);
            mCardDetail.setTitle(title);
            mCardDetails.add(mCardDetail);


        }
        cursor.close();
        database.close();


    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself. The one
     * adapter listens to every row and tells rows apart by the tag that onBindViewHolder sets.
     */
    @Override
    public ExampleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // inflates notelist_itemformat
        // that is used to hold list items
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notelist_itemformat, parent, false);

        ViewHolder vh = new ViewHolder(view);

        //item单击事件
        view.setOnClickListener(this);

        return vh;
    }

    /**
     * Holders are reused, so each bind overwrites every view and the tag with the values of the
     * card at this position. Note the crossover: lv_title gets the subtitle and lv_subtitle gets
     * the title.
     */
    @Override
    public void onBindViewHolder(ExampleAdapter.ViewHolder holder, int position) {
        holder.lv_textcount.setText(mCardDetails.get(position).getTextcount());
        holder.lv_char_view.setText(mCardDetails.get(position).getPreview());
        holder.lv_char_view_color.setText(mCardDetails.get(position).getBackgroundhead());

        holder.lv_content.setText(mCardDetails.get(position).getPreview2());
        holder.lv_time.setText(mCardDetails.get(position).getCreatetime());
        holder.lv_createtime.setText(mCardDetails.get(position).getCreatetime2());
        holder.lv_weather.setText(mCardDetails.get(position).getWeather());  //底部 天气
        holder.lv_todolist.setText(mCardDetails.get(position).getBackgroundmusic());
        holder.lv_like.setText(mCardDetails.get(position).getStarstate());
        holder.lv_title.setText(mCardDetails.get(position).getSubtitle());//头部 Title
        holder.lv_category.setText(mCardDetails.get(position).getCategory());
        holder.lv_subtitle.setText(mCardDetails.get(position).getTitle());


        // Boxed as Integer here; onClick casts the tag back to Integer, so this must stay an
        // Integer.
        holder.itemView.setTag(mCardDetails.get(position).getTid());

    }

    /**
     * The listener receives the note's tid from the tag, not the adapter position, so it can look
     * the note up directly.
     */
    @Override
    public void onClick(final View v) {

        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
        }

    }


    // Define the listener interface
    public interface OnItemClickListener {
        /**
         * tid is the mynote row id of the clicked card, not its index in the list.
         */
        void onItemClick(View itemView, int tid);
    }


    // Define the method that allows the parent activity or fragment to define the listener
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    @Override
    public int getItemCount() {

        // The list is created with the adapter and is never null, so this returns its size, which
        // is 0 when no note matched.
        return (mCardDetails == null) ? 0 : mCardDetails.size();
    }


    /**
     * Caches references to the views of a single list item
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        TextView lv_textcount;

        TextView lv_char_view;
        TextView lv_char_view_color;


        TextView lv_content;
        TextView lv_time;
        TextView lv_createtime;
        TextView lv_weather;
        TextView lv_todolist;
        TextView lv_like;

        TextView lv_title;
        TextView lv_category;
        TextView lv_subtitle;

        /**
         * Each findViewById runs once per inflated row so that binding does not search the view
         * tree again. An id missing from the layout leaves that field null, and setText on it
         * would then fail in onBindViewHolder.
         */
        public ViewHolder(View view) {

            super(view);
            lv_textcount = (TextView) view.findViewById(R.id.lv_textcount);

            lv_char_view = (TextView) view.findViewById(R.id.lv_char_view);
            lv_char_view_color = (TextView) view.findViewById(R.id.lv_char_view_color);

            lv_content = (TextView) view.findViewById(R.id.lv_content);

            lv_time = (TextView) view.findViewById(R.id.lv_time);
            lv_createtime = (TextView) view.findViewById(R.id.lv_createtime);

            lv_weather = (TextView) view.findViewById(R.id.lv_weather);
            lv_todolist = (TextView) view.findViewById(R.id.lv_todolist);
            lv_like = (TextView) view.findViewById(R.id.lv_like);

            lv_title = (TextView) view.findViewById(R.id.lv_title);
            lv_category = (TextView) view.findViewById(R.id.lv_category);
            lv_subtitle = (TextView) view.findViewById(R.id.lv_subtitle);

        }


    }


}
