/*
 * Shows a directory listing as rows, each a label in a bundled font plus a checkbox icon.
 * reloadList turns the given parent directory and files into ModelItem snapshots. getView binds
 * those snapshots to recycled row views through a ViewHolder kept in each row's tag. The open flag
 * is fixed at construction and decides whether the icon column is used at all. When it is false
 * the icon is hidden once at inflation and never touched again; when it is true, files get a
 * checked or unchecked box from their selected state and every other entry gets no icon.
 */
package com.garbenia.games.capsracing.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenia.capsracing.R;
import com.garbenia.games.android.fonts.TypeFaceCached;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    public static class ViewHolder {
        public ImageView img;
        public TextView text;
        public ModelItem mi;
    }

    /**
     * Snapshot of one File taken at construction: the name, absolute path and file or directory
     * flags are read once, so later disk changes show only after reloadList runs again.
     */
    public static class ModelItem {
        private String fileName = "";
        private String filePath = "";
        private boolean selected = false;
        private boolean isFile = false;
        private boolean isDir = false;
        private boolean isParent = false;

        ModelItem(final File file) {
            this.fileName = file.getName();
            this.filePath = file.getAbsolutePath();
            this.isFile = file.isFile();
            this.isDir = file.isDirectory();
        }

        public void setParent(boolean isParent) {
            this.isParent = isParent;
        }

        public boolean isParent() {
            return this.isParent;
        }

        public boolean isDir() {
            return isDir;
        }

        public boolean isFile() {
            return isFile;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Nulls the strings of an item that clearItens is dropping; the list is cleared right
         * after, so the item is not bound again.
         */
        private void dispose() {
            this.fileName = null;
            this.filePath = null;
        }
    }

    private Context context;
    private List<ModelItem> values = new ArrayList<ModelItem>();
    /**
     * Fallback handed out by getItem when the list holds a null entry, and the holder's value for
     * a freshly inflated row before its first bind.
     */
    private final ModelItem emptyMI = new ModelItem(new File(""));
    private boolean open;

    public FileListAdapter(final Context context, final File parentDir, final File[] values, final boolean open ) {
        this.context = context;
        this.open = open;
        reloadList(parentDir, values);
    }

    public void clearItens(){
        for(ModelItem v: this.values) {
            v.dispose();
        }
        this.values.clear();
    }

    /**
     * Rebuilds the whole list. Old items are disposed, a '...' entry marked as parent goes first
     * when parentDir is non-null, then values are added in reverse, so files [a, b, c] read ...,
     * c, b, a. values must not be null. No change notification is sent here, so the caller must
     * refresh the list.
     */
    public void reloadList(final File parentDir, final File[] values){
        clearItens();
        if(parentDir != null){
            ModelItem mi = new ModelItem(parentDir);
            mi.setFileName("...");
            mi.setParent(true);
            this.values.add(mi);
        }
        for (int idx = values.length - 1; idx > -1; idx--) {
            this.values.add(new ModelItem(values[idx]));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_view_row_layout, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.label);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
            // With open false the icon is hidden here once, and the bind code below never makes it
            // visible again.
            if(!open){
                imageView.setVisibility(View.INVISIBLE);
            }
            ViewHolder vh = new ViewHolder();
            vh.text = textView;
            vh.img = imageView;
            vh.mi = emptyMI;
            rowView.setTag(vh);
            final Typeface tf = TypeFaceCached.getTypeFace(context, "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
            vh.text.setTypeface(tf);
        }else{
            rowView = convertView;
        }

        ViewHolder vh = (ViewHolder) rowView.getTag();
        vh.mi = (ModelItem)getItem(position);
        vh.text.setText(vh.mi.getFileName());
        // Visibility is set on every bind because a recycled row may last have shown a file or a
        // directory.
        if(open) {
            if (vh.mi.isFile()) {
                vh.img.setVisibility(View.VISIBLE);
                if (vh.mi.isSelected()) {
                    vh.img.setImageResource(R.drawable.check_box_selected_2_50x50);
                } else {
                    vh.img.setImageResource(R.drawable.check_box_unselected_50x50);
                }
            }else{
                vh.img.setVisibility(View.INVISIBLE);
            }
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        ModelItem mi = values.get(position);
        if(mi == null){
            mi = emptyMI;
        }
        return mi;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends after the current entries without notifying the list.
     */
    public void addItem(File file) {
        values.add(new ModelItem(file));
    }
}
