/*
 * Turns a media-store cursor into grid or list cells. getItem moves the one shared cursor to a
 * position and reads its title and _data columns into a new MediaItem, tagged with the type given
 * to setMediaType. getView builds each cell from that item and shapes it from the list-mode
 * setting in FolderStore and the width given to setColumnWidth. Taps look the item up again at the
 * cell's position and pass it to the ItemListener. getItem, getItemId and getString all move or
 * read the same cursor, so each read depends on the move just before it.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.soldenex.mediacast.R;

import app.media.FolderStore;
import model.MediaItem;

/**
 * The media-store rows of the open tab (video, audio or image) for MainActivity's GridView.
 * A null cursor (no storage access) gives an empty adapter.
 */
public class MediaListAdapter extends BaseAdapter {

    /**
     * Called from a cell's click handlers, and only with a non-null item.
     */
    public interface ItemListener {
        void onItemClick(MediaItem item);
        void onItemLongClick(MediaItem item);
    }

    private final Context context;
    private final Cursor cursor;
    private final ItemListener listener;
    /**
     * Until setMediaType is called, items are typed 0 and cells show the video placeholder.
     */
    private int mediaType = 0;
    /**
     * Stays 0 until setColumnWidth is called, and while it is 0 grid cells fill the parent's width
     * instead.
     */
    private int columnWidth = 0;

    public MediaListAdapter(Context context, Cursor cursor, ItemListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
    }

    /** 0 video, 1 audio, 2 image: the type of the MediaItems this adapter builds. */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /** Width in px of a cell in grid mode. */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        // A null cursor counts as zero rows, so the grid shows nothing and getItem or getView are
        // never asked for a row.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public MediaItem getItem(int position) {
        // moveToPosition returns false for a position outside the cursor, so an out-of-range
        // position gives null rather than stale data from the previous row.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        // A new MediaItem is built on every call and nothing is cached, so every click handler
        // gets a fresh object.
        MediaItem item = new MediaItem();
        item.setType(mediaType);
        item.setTitle(getString("title"));
        item.setPath(getString("_data"));
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Uses the row's _id when the cursor has that column, else the position: row 3 without an
        // _id column gives 3.
        if (cursor != null && cursor.moveToPosition(position)) {
            int idx = cursor.getColumnIndex("_id");
            if (idx >= 0) {
                return cursor.getLong(idx);
            }
        }
        return position;
    }

    /**
     * Reads from whatever row the cursor is on, so the caller must move it first; a column the
     * cursor lacks gives null.
     */
    private String getString(String column) {
        int idx = cursor.getColumnIndex(column);
        return idx >= 0 ? cursor.getString(idx) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // Passing parent without attaching gives the new cell layout params from the parent,
            // which the width code below then changes.
            cell = LayoutInflater.from(context).inflate(R.layout.media_list_cell, parent, false);
        }
        MediaItem item = getItem(position);

        // grid mode: a square picture as wide as the column with the title below;
        // list mode: a row of a small picture and the title, as wide as the list
        boolean listMode = FolderStore.isListMode(context);
        ViewGroup.LayoutParams cellParams = cell.getLayoutParams();
        if (cellParams != null) {
            // In grid mode with a column width of 240, the cell is 240 px wide; in list mode, or
            // while the width is 0, it matches the parent.
            cellParams.width = (!listMode && columnWidth > 0) ? columnWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ((LinearLayout) cell).setOrientation(listMode ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        // Assumes the media_list_cell root is a LinearLayout; any other root would fail the cast
        // on the line before.
        ImageView image = (ImageView) cell.findViewById(R.id.cellImage);
        // 64 dp converted to px: at density 2.0 this is 128 px, the width of the picture in list
        // mode.
        int rowImageSize = (int) (64 * context.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new LinearLayout.LayoutParams(
                listMode ? rowImageSize : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The default case covers 0 and any other unknown type, so every cell gets a placeholder.
        switch (mediaType) {
            case 1: image.setImageResource(R.drawable.placeholder_audio); break;
            case 2: image.setImageResource(R.drawable.placeholder_image); break;
            default: image.setImageResource(R.drawable.placeholder_video); break;
        }
        ((TextView) cell.findViewById(R.id.cellTitle)).setText(item != null ? item.getTitle() : null);

        // Listeners are set again on every bind because a recycled convertView may have shown
        // another position. Reading the item at click time uses the cursor as it is then.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem clicked = getItem(position);
                if (listener != null && clicked != null) {
                    listener.onItemClick(clicked);
                }
            }
        });
        cell.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaItem clicked = getItem(position);
                if (listener != null && clicked != null) {
                    listener.onItemLongClick(clicked);
                }
                // Returning true consumes the long press, so an ordinary click does not fire after
                // it.
                return true;
            }
        });
        return cell;
    }
}
