/*
 * Supplies row views for a drag-sortable list of StoryBean favourites, binding the name, type name
 * and a rounded cover image into reused rows. Every row shows the menu image and hides the menu
 * button.
 */
package com.galdavik.mychild_tw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galdavik.lib.bean.StoryBean;
import com.galdavik.lib.view.GlideRoundTransform;
import com.galdavik.mychild_tw.R;
import com.galdavik.mychild.drag.DragListViewAdapter;

import java.util.List;

public class SortMyFavoriteAdapter extends DragListViewAdapter<StoryBean> {
    /**
     * Shared Glide options: centre-crop, the default head placeholder and rounded corners of 4.
     * Field initializers run after the super constructor, so this reads mContext as that
     * constructor leaves it.
     */
    private RequestOptions myOptions = new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.icon_head_default)
            .transform(new GlideRoundTransform(mContext, 4));
    public SortMyFavoriteAdapter(Context context, List<StoryBean> list) {
        super(context, list);
    }

    /**
     * Inflates a row only when convertView is null and otherwise reuses the ViewHolder kept in its
     * tag; the bound data is mDragDatas at position.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_music_list,parent,false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvType = (TextView)convertView.findViewById(R.id.tv_type);
            holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.ivMenu = (ImageView) convertView.findViewById(R.id.iv_menu);
            holder.ibMenu = (ImageButton) convertView.findViewById(R.id.ib_menu);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        StoryBean storyBean = mDragDatas.get(position);
        holder.tvName.setText(storyBean.getName());
        holder.tvType.setText(storyBean.getType_name());
        holder.ivMenu.setVisibility(View.VISIBLE);
        holder.ibMenu.setVisibility(View.GONE);

        // The cover is loaded asynchronously into the reused ImageView, with the placeholder shown
        // until it arrives.
        Glide.with(mContext).load(storyBean.getBig_cover_path()).apply(myOptions).into(holder.ivImg);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    static class ViewHolder{
        TextView tvName;
        TextView tvType;
        ImageView ivImg;
        ImageView ivMenu;
        ImageButton ibMenu;//更多按钮可根据需求自己写显示与隐藏实现，以及点击事件处理
    }
}
