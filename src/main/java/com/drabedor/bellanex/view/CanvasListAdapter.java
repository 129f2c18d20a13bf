/*
 * Shows the pages held by PageManager as list rows in reverse order, so the last page appears at
 * the top. Each row shows a thumbnail, a title, a last-modified date and a selection marker, all
 * read through PageManager for the mapped page index. Inflated rows keep a ViewHolder in their tag
 * so recycled views skip the view lookups. setup() must be called before rows are built, because
 * context and listener start null. A tap on a row's menu area passes the page index, not the list
 * position, to the listener.
 */
package com.drabedor.bellanex.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellanex.pixel.PageManager;
import com.bellanex.pixel.PixelGrid;
import com.drabedor.bellanex.R;

public class CanvasListAdapter extends BaseAdapter {

    private Context context = null;
    private int backgroundColor;
    private OnMenuClickListener listener;

    /**
     * With 5 pages, position 0 maps to page 4 and position 4 maps to page 0. The mapping is its
     * own inverse.
     */
    public int reversePosition(int p) {
        return PageManager.getPageCount() - (p + 1);
    }

    public void setup(Context context, OnMenuClickListener listener) {
        Resources r = context.getResources();
        this.backgroundColor = r.getColor(R.color.canvas_bg_color);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Takes a page index, already reversed, not a list position.
     */
    public PixelGrid getCanvas(int p) {
        return PageManager.getGrid(p);
    }

    @Override
    public int getCount() {
        return PageManager.getPageCount();
    }

    @Override
    public Object getItem(int position) {
        return getCanvas(reversePosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int pos = reversePosition(position);
        PixelGrid grd = getCanvas(pos);

        if (grd != null) {
            ViewHolder viewHolder;
            // The holder is built only for a newly inflated view. A recycled view already carries
            // its holder in its tag.
            if (convertView == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.inc_album_list, null, false);
                viewHolder = new ViewHolder();
                viewHolder.thumbnail = (ImageView)view.findViewById(R.id.img_canvas);
                viewHolder.titleView = (TextView)view.findViewById(R.id.txt_title);
                viewHolder.updatedView = (TextView)view.findViewById(R.id.txt_update);
                viewHolder.menuFrame = (FrameLayout)view.findViewById(R.id.frm_menu);
                viewHolder.selectFrame = (FrameLayout)view.findViewById(R.id.frm_select_delete);
                // The listener is attached once per inflated view, but it reads the tag that each
                // getView call sets further down. A recycled row therefore reports the page it
                // currently shows.
                viewHolder.menuFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onMenuClick((Integer)view.getTag());
                    }
                });
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }

            viewHolder.thumbnail.setImageBitmap(PageManager.getThumbnail(pos));
            String title = grd.getTitle();
            // A null or empty title falls back to a string resource.
            if (title == null || title.length() == 0) {
                viewHolder.titleView.setText(context.getResources().getString(R.string.album_list_no_title));
            } else {
                viewHolder.titleView.setText(title);
            }
            java.sql.Date lu = grd.getUpdateDate();
            if (lu == null) {
                viewHolder.updatedView.setText("----");
            } else {
                // Formats the date in the device's short date style for the current locale.
                java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(this.context);
                viewHolder.updatedView.setText(context.getResources().getString(R.string.album_list_modified) + ": " + df.format(lu));
            }
            // This tag is what the click listener hands to onMenuClick.
            viewHolder.menuFrame.setTag(pos);

            if (PageManager.isSelected(pos)) {
                viewHolder.selectFrame.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the marker's space in the layout, so rows keep the same size
                // whether or not they are selected.
                viewHolder.selectFrame.setVisibility(View.INVISIBLE);
            }
        } else {
            // A missing grid yields a null row view, even when a convertView was passed in.
            view = null;
        }

        return view;
    }

    public static interface OnMenuClickListener {
        public void onMenuClick(int pos);
    }

    class ViewHolder {
        public ImageView thumbnail;
        public TextView titleView;
        public TextView updatedView;
        public FrameLayout menuFrame;
        public FrameLayout selectFrame;
    }
}
