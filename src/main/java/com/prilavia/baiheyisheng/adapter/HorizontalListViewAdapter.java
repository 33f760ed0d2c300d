/*
 * Adapter for a horizontal strip of thumbnails, each loaded from a URL by xUtils' image loader.
 * The chosen position is kept in selectIndex and shown through the row view's selected state.
 * setSelectIndex and updateData both trigger a redraw.
 */
package com.prilavia.baiheyisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prilavia.baiheyisheng.R;
import com.prilavia.baiheyisheng.utils.SystemUtils;

import java.util.List;

import org.xutils.x;

/**
 * 横向缩略图列表：每项是一张网络图片，选中的一项加绿色边框
 */
public class HorizontalListViewAdapter extends BaseAdapter {
    private List<String> urls;
    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so no thumbnail starts out selected.
     */
    private int selectIndex = -1;

    public HorizontalListViewAdapter(Context context, List<String> urls) {
        this.urls = urls;
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectIndex(int i) {
        selectIndex = i;
        notifyDataSetChanged();
    }

    public void updateData(List<String> list) {
        // Swaps in the new list without copying it; later changes to that list show on the next
        // redraw.
        this.urls = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every row and convertView is ignored, so each call also binds
        // the image again.
        convertView = mInflater.inflate(R.layout.item_hlistview_image, parent, false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.item_hlistview_img);
        // Only the row at selectIndex is selected; e.g. with selectIndex 2 only the third
        // thumbnail gets the selected look from its layout.
        convertView.setSelected(position == selectIndex);
        x.image().bind(imageView, urls.get(position), SystemUtils.getImageOptionsBuffer());
        return convertView;
    }
}
