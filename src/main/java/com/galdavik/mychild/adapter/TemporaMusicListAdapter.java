/*
 * Supplies a fixed-length list of temporary-music rows to an AdapterView. getCount always reports
 * three rows, and items and ids are just the row positions. getView inflates a new row or recycles
 * an old one, keeping a ViewHolder in the view's tag, and every row opens the music playback
 * screen when tapped.
 */
package com.galdavik.mychild.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.lib.util.ActivityGoUtils;
import com.galdavik.mychild.R;
import com.galdavik.mychild.activity.MusicPlayActive;

public class TemporaMusicListAdapter extends BaseAdapter {

    private Context mContext;

    public TemporaMusicListAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list supplies one, so the findViewById lookups run
        // only once per inflated view; the holder travels with the view in its tag.
        ViewHolder viewHolder = null;
        if (null == convertView) {
            // Passing parent with attachToRoot false keeps the layout's own LayoutParams and
            // leaves attaching the row to the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_temporary_music_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is set on every call, not only at inflation, so a recycled view always gets
        // a fresh one. It ignores position, so all rows lead to the same screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to have been built with an Activity context; any
                // other Context throws ClassCastException here.
                ActivityGoUtils.getInstance().readyGo((Activity) mContext,MusicPlayActive.class);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        ImageView iv_music_status;
        ImageView iv_add_mark;
        ImageView iv_down_mark;
        TextView tv_name;
        ImageButton ib_delete;

        public ViewHolder(View itemView) {
            iv_music_status = (ImageView) itemView.findViewById(R.id.iv_music_status);
            iv_add_mark = (ImageView) itemView.findViewById(R.id.iv_add_mark);
            iv_down_mark = (ImageView) itemView.findViewById(R.id.iv_down_mark);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            ib_delete = (ImageButton) itemView.findViewById(R.id.ib_delete);
        }
    }

}
