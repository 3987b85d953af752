/*
 * Shows the files of one folder in a ListView and tracks one selected file. The folder, the
 * selection and the sort order live in fields, so they outlast the view: createFileListView builds
 * a new adapter each time the view is made and refills it when a folder was already open.
 * openDirectory sets the folder and calls refreshFileList, which rebuilds the entries, clears the
 * selection and reports it through onFileCleared. A tap on a file goes through onFileItemClick to
 * openFile, which marks the path and calls onFileSelected. Subclasses adjust behaviour through
 * initViews, the hooks, and the item layout and icon.
 */
package com.quavator.networksnes;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavator.networksnes.FileListing.FileEntry;
import com.quavator.networksnes.FileListing.SortOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists one folder, its parent first. A tap on a folder opens it; a tap on a file goes to
 * onFileItemClick, which by default selects it.
 */
public class BaseFileListingPage extends BasePage {
    /**
     * Null until openDirectory runs; while it is null, refreshFileList lists nothing.
     */
    private String currentDir = null;
    /**
     * The absolute path of the highlighted row, compared with each entry's path when rows are
     * drawn.
     */
    private String selectedPath = null;
    private SortOrder sortOrder = SortOrder.BY_NAME;
    private ArrayAdapter<FileEntry> adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createFileListView(inflater, container, savedInstanceState, SortOrder.BY_NAME, R.layout.page_file_listing);
    }

    /**
     * Inflates the layout, whose list is ui_file_list, and lists the current folder in the given
     * order.
     */
    protected View createFileListView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,
                                      SortOrder sortOrder, int layoutRes) {
        this.sortOrder = sortOrder;
        View rootView = inflater.inflate(layoutRes, container, false);

        adapter = new ArrayAdapter<FileEntry>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused, so the icon, name and background are set on every call;
                // otherwise a reused row would keep the previous file's highlight.
                if (convertView == null) convertView = inflater.inflate(getItemLayoutRes(), parent, false);
                FileEntry entry = getItem(position);
                ((ImageView) convertView.findViewById(R.id.file_icon_view))
                        .setImageResource(entry.isDirectory() ? R.drawable.folder_drawable : getItemIconRes());
                ((TextView) convertView.findViewById(R.id.file_name_txt_view)).setText(entry.getName());
                convertView.setBackgroundResource(entry.getPath().equals(selectedPath)
                        ? android.R.color.darker_gray : android.R.color.transparent);
                return convertView;
            }
        };
        ListView listView = (ListView) rootView.findViewById(R.id.ui_file_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileEntry entry = adapter.getItem(position);
                // Folders, including the .. entry, are opened here and never reach
                // onFileItemClick.
                if (entry.isDirectory()) openDirectory(entry.getPath());
                else onFileItemClick(adapter, view, position);
            }
        });

        // A page that comes back keeps its folder, read again.
        boolean hadDir = currentDir != null;
        // hadDir is read before initViews because initViews may open a folder itself, which
        // already fills the new adapter; reading the folder again after that would repeat the
        // work.
        initViews(rootView, savedInstanceState);
        if (hadDir) refreshFileList();
        return rootView;
    }

    /**
     * Runs once the view exists.
     */
    protected void initViews(View rootView, Bundle savedInstanceState) {
    }

    public String getCurrentDir() {
        return currentDir;
    }

    /**
     * Opens the folder; null, or a folder that is gone, opens the storage's root.
     */
    public void openDirectory(String path) {
        // Example: a path whose folder has been deleted opens the external storage root instead.
        if (path == null || !new File(path).isDirectory()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        currentDir = path;
        refreshFileList();
    }

    /**
     * Reads the current folder again and clears the selection.
     */
    public void refreshFileList() {
        // Taken before clearing, so onFileCleared gets the previous selection, or null when there
        // was none.
        String cleared = selectedPath;
        selectedPath = null;

        ArrayList<FileEntry> entries = new ArrayList<>();
        // listFiles gives null for a folder that cannot be read, which leaves only the .. entry.
        File[] files = currentDir != null ? new File(currentDir).listFiles() : null;
        if (files != null) {
            for (File file : files) {
                entries.add(new FileEntry(file, file.getName()));
            }
        }
        // Sorted before the parent is added, so .. always stays first.
        Collections.sort(entries, sortOrder.comparator());

        // A root folder has no parent, so it gets no .. entry.
        File parent = currentDir != null ? new File(currentDir).getParentFile() : null;
        if (parent != null) entries.add(0, new FileEntry(parent, ".."));

        // Before the view exists there is no adapter; the fields still change, and
        // createFileListView fills the list later.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(entries);
        }
        // Runs on every refresh, whether or not something was selected.
        onFileCleared(cleared);
    }

    protected void onFileItemClick(ArrayAdapter<FileEntry> adapter, View view, int position) {
        openFile(adapter.getItem(position).getPath());
    }

    /**
     * Selects the file.
     */
    protected void openFile(String absolutePath) {
        selectedPath = absolutePath;
        // Redraws the rows so that the highlight moves to the new file.
        if (adapter != null) adapter.notifyDataSetChanged();
        onFileSelected(absolutePath);
    }

    protected void onFileSelected(String filePath) {
    }

    /**
     * The selection, which may have been null, is gone.
     */
    protected void onFileCleared(String filePath) {
    }

    protected int getItemLayoutRes() {
        return R.layout.file_item_layout;
    }

    protected int getItemIconRes() {
        return R.drawable.file_drawable;
    }
}
