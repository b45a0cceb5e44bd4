/*
 * Lists the entries of one directory, newest modification first, as rows grouped under day
 * headers, with a check box in multi-select mode and per-row chart and upload buttons.
 * loadDirectory fills the entry list and records the directory in the static currentPath, which
 * getPathAt and getSelectedPaths join with each file name, so it must run before those paths mean
 * anything. Selection lives on each entry; toggleSelection switches the adapter into multi-select
 * mode and exitMultiSelect leaves it and clears every flag. getView decides button visibility from
 * files on disk (an uploadSetting.json inside the entry, an upload.tmp marker) and from whether a
 * token preference existed when the adapter was built.
 */
package iflytek.testTech.propertytool.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import iflytek.testTech.propertytool.R;
import iflytek.testTech.propertytool.activity.ChartActivity;
import iflytek.testTech.propertytool.util.Logger;
import iflytek.testTech.propertytool.util.PrefsCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataFileAdapter extends BaseAdapter {

    /**
     * Null both before the first load and after a load that finds a missing or empty directory;
     * getCount and getEntry treat null as zero rows.
     */
    private List<FileEntry> entries = null;
    private LayoutInflater inflater = null;
    /**
     * Day header text; consecutive rows whose formatted day is equal share a single header.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);

    /**
     * Decides whether getView shows the row check boxes; only toggleSelection turns it on and only
     * exitMultiSelect turns it off.
     */
    private boolean multiSelectMode = false;

    /**
     * Read once in the constructor: true when the "token" preference is non-empty. A token stored
     * later is not seen until a new adapter is built.
     */
    private boolean uploadEnabled;

    /**
     * Static, so every instance shares it; the last loadDirectory call from any adapter decides
     * the prefix used for all paths.
     */
    public static String currentPath;

    /**
     * The activity is later cast to AppListAdapter.SelectionListener when a row check box changes,
     * so in multi-select use it must implement that interface.
     */
    public DataFileAdapter(FragmentActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        uploadEnabled = !TextUtils.isEmpty(PrefsCache.getString("token"));
    }

    public void setOnFileUploadClickListener(OnFileUploadClickListener fileUploadListener){
        this.fileUploadListener = fileUploadListener;
    }

    private FragmentActivity activity;

    private OnFileUploadClickListener fileUploadListener;

    /**
     * Rebuilds the list from the directory listing but does not call notifyDataSetChanged, so the
     * caller must refresh the view. A missing path, an unreadable one (listFiles returns null) and
     * an empty one all leave entries null.
     */
    public void loadDirectory(String path) {
        currentPath = path;
        File itestFile = new File(path);
        if (!itestFile.exists()) {
            entries = null;
            Logger.warn("iTest数据目录不存在：" + path);
        } else {
            File[] listTestFile = itestFile.listFiles();
            if (listTestFile == null || listTestFile.length == 0) {
                entries = null;
                Logger.warn("iTest目录下没有内容：" + path);
            } else {
                // Reuses the existing synchronized list rather than creating a new one on each
                // reload.
                if (entries != null) {
                    entries.clear();
                } else {
                    entries = Collections.synchronizedList(new ArrayList<FileEntry>());
                }
                for (File eachFile : listTestFile) {
                    FileEntry entry = new FileEntry();
                    entry.fileName = eachFile.getName();
                    entry.modifiedTime = eachFile.lastModified();
                    entries.add(entry);
                }
                // newest first
                Collections.sort(entries, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareEntries((FileEntry) o1, (FileEntry) o2);
                    }

                    public int compareEntries(FileEntry f1, FileEntry f2) {
                        if (f1.modifiedTime > f2.modifiedTime) {
                            return -1;
                        } else if (f1.modifiedTime < f2.modifiedTime) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets every entry's flag without entering multi-select mode, so the check boxes stay hidden
     * if the mode is off.
     */
    public void selectAll() {
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            FileEntry fileEntry = getEntry(i);
            if (fileEntry != null) {
                fileEntry.selected = true;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Any call, even with an out-of-range index, turns multi-select mode on; only a valid index
     * flips a flag and refreshes the view. A negative index gets null from getEntry and changes
     * nothing.
     */
    public void toggleSelection(int idx) {
        if (!multiSelectMode) {
            multiSelectMode = true;
        }
        if (idx < getCount()) {
            FileEntry entry = getEntry(idx);
            if (entry != null) {
                entry.selected = !entry.selected;
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Each path is currentPath, the separator and the name, e.g. "/sdcard/data" and "run1" give
     * "/sdcard/data/run1"; the order follows the newest-first list.
     */
    public List<String> getSelectedPaths() {
        int count = getCount();
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            FileEntry fileEntry = getEntry(i);
            if (fileEntry != null) {
                if (fileEntry.selected) {
                    selected.add(currentPath + File.separator + fileEntry.fileName);
                }
            }
        }
        return selected;
    }

    /**
     * Returns null for an index outside the list.
     */
    public String getPathAt(int idx) {
        FileEntry fileEntry = getEntry(idx);
        return fileEntry != null ? currentPath + File.separator + fileEntry.fileName : null;
    }

    /**
     * Flags are cleared only when actually leaving the mode; calling this while already out of it
     * leaves selections untouched.
     */
    public void exitMultiSelect() {
        if (multiSelectMode) {
            multiSelectMode = false;
            clearSelection();
        }
    }

    public void clearSelection() {
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            FileEntry fileEntry = getEntry(i);
            if (fileEntry != null) {
                fileEntry.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (entries == null) ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    /**
     * Bounds-checked lookup that every accessor in this class goes through.
     */
    public FileEntry getEntry(int idx) {
        if (entries != null) {
            if (0 <= idx && idx < getCount()) {
                return entries.get(idx);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Compares with the entry just above; because the list is sorted newest first, entries of one
     * day are adjacent, so a header shows only on the first row of each day. Position 0 always
     * gets a header.
     */
    private boolean isSameDayAsPrevious(int idx, String day) {
        if (idx <= 0) {
            return false;
        } else {
            FileEntry entry = entries.get(idx - 1);
            Date fileDate = new Date(entry.modifiedTime);
            return day.equals(dayFormat.format(fileDate));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FileEntry entry = getEntry(position);
        DataViewHolder holder;
        if (convertView == null) {
            holder = new DataViewHolder();
            convertView = inflater.inflate(R.layout.item_data_manage, null);
            holder.checkBox = convertView.findViewById(R.id.check_data);
            holder.nameView = convertView.findViewById(R.id.textView_data_name);
            holder.detailView = convertView.findViewById(R.id.textView_data_detail);
            holder.chartButton = convertView.findViewById(R.id.button_data_chart);
            holder.uploadButton = convertView.findViewById(R.id.button_upload_data);
            holder.titleView = convertView.findViewById(R.id.textView_data_title);
            convertView.setTag(holder);
        } else {
            holder = (DataViewHolder) convertView.getTag();
        }

        // Checked on every bind from disk; both the chart and the upload button require this
        // settings file inside the entry.
        boolean settingsExists = new File(getPathAt(position) + "/uploadSetting.json").exists();
        if (multiSelectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is replaced before setChecked so the callback that setChecked fires
            // writes to this row's entry, not to the entry the recycled view showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    entry.selected = isChecked;
                    AppListAdapter.SelectionListener listener = (AppListAdapter.SelectionListener) activity;
                    listener.onChanged();
                }
            });
            holder.checkBox.setChecked(entry.selected);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Removing the listener keeps hidden check boxes from reporting changes.
            holder.checkBox.setOnCheckedChangeListener(null);
        }

        Date fileDate = new Date(entry.modifiedTime);
        String day = dayFormat.format(fileDate);
        if (isSameDayAsPrevious(position, day)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(day);
        }
        holder.detailView.setText(timeFormat.format(fileDate));
        String fileName = entry.fileName;
        holder.nameView.setText(fileName);
        // An entry is log-only if its name ends in .txt or Tool, or does not start with handTest;
        // e.g. "handTest_01" is not log-only, while "handTestTool" and "auto_01" are. Log-only
        // entries never get chart or upload buttons.
        boolean logOnlyFile = false;
        if (fileName != null) {
            logOnlyFile = fileName.endsWith(".txt") ||
                    fileName.endsWith("Tool") ||
                    !fileName.startsWith("handTest");
        }

        // INVISIBLE rather than GONE keeps the row layout the same whether or not the button
        // shows; the chart also needs the entry to be a directory rather than a plain file.
        holder.chartButton.setVisibility(settingsExists && !logOnlyFile
                && !new File(getPathAt(position)).isFile() ? View.VISIBLE : View.INVISIBLE);
        // The click listener is set even when the button is hidden; it opens ChartActivity with
        // the entry path as the "path" extra.
        holder.chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itestPath = getPathAt(position);
                if (!TextUtils.isEmpty(itestPath)) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ChartActivity.class);
                    intent.putExtra("path", itestPath);
                    activity.startActivity(intent);
                }
            }
        });

        // Same requirements as the chart button plus the token captured in the constructor.
        if (uploadEnabled && !logOnlyFile
                && settingsExists
                && !new File(getPathAt(position)).isFile()) {
            holder.uploadButton.setVisibility(View.VISIBLE);
            // An upload.tmp marker inside the entry means an upload is in progress, so the button
            // shows blank and disabled instead.
            boolean bUploading = new File(getPathAt(position) + "/upload.tmp").exists();
            if (!bUploading) {
                holder.uploadButton.setText("上传");
                holder.uploadButton.setEnabled(true);
                holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fileUploadListener != null) {
                            fileUploadListener.onFileUploadClick(getPathAt(position));
                        }
                    }
                });
            } else {
                holder.uploadButton.setText("");
                holder.uploadButton.setEnabled(false);
                holder.uploadButton.setOnClickListener(null);
            }
        } else {
            holder.uploadButton.setEnabled(false);
            holder.uploadButton.setText("");
            holder.uploadButton.setVisibility(View.INVISIBLE);
            holder.uploadButton.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Name and last-modified time are captured at load time; the selection flag lives here, not in
     * the view, so it survives view recycling.
     */
    private class FileEntry {
        public String fileName = null;
        public long modifiedTime;
        public boolean selected = false;
    }

    /**
     * Stored in each row view's tag so a recycled row skips the findViewById lookups.
     */
    public static class DataViewHolder {
        public CheckBox checkBox = null;
        public TextView nameView = null;
        public TextView detailView = null;
        public View chartButton = null;
        public TextView uploadButton = null;
        public TextView titleView = null;
    }


    /**
     * Receives the full path of the entry whose upload button was clicked.
     */
    public interface OnFileUploadClickListener{
        void onFileUploadClick(String path);
    }

}
