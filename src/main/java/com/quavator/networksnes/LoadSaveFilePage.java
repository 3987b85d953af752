/*
 * Provides a page for picking a save file. It lists files newest first and enables the load and
 * delete buttons only while a file is selected. Deleting asks for confirmation, removes the file
 * and refreshes the list, or shows an alert if that fails. Loading stores the current directory in
 * the "last_session" preferences, returns the selected path in a bundle with result code 1, and
 * closes the page. The next opening starts from that stored directory, or from the default "save"
 * storage directory if none is stored.
 */
package com.quavator.networksnes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavator.networksnes.FileListing.SortOrder;

import java.io.File;
import java.io.IOException;

public class LoadSaveFilePage extends BaseFileListingPage implements View.OnClickListener
{
    private Button loadButton = null, deleteButton = null;
    /**
     * Holds the path of the selected file, or null when nothing is selected; both click handlers
     * do nothing while it is null.
     */
    private String savePath = null;

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState)
    {
        setTitle(getString(R.string.title_activity_load_save));

        loadButton = (Button)rootView.findViewById(R.id.btnLoadSave);
        deleteButton = (Button)rootView.findViewById(R.id.btnDeleteSave);
        loadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // This only runs when no directory is open yet, so a directory that is already set is not
        // replaced by the stored one.
        if (getCurrentDir() == null)
        {
            SharedPreferences prefs = getContext().getSharedPreferences("last_session", Context.MODE_PRIVATE);
            String lastSaveDir = prefs.getString("com.quavator.networksnes.LAST_SAVE_DIR", null);
            // No remembered directory yet: start in the default save directory
            if (lastSaveDir == null)
            {
                File saveDir = DialogHelper.getStorageDir(getContext(), "save");
                lastSaveDir = saveDir.getAbsolutePath();
            }

            openDirectory(lastSaveDir);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // NEWEST_FIRST puts the most recently listed save files at the top of the page.
        return super.createFileListView(inflater, container, savedInstanceState, SortOrder.NEWEST_FIRST, R.layout.page_load_save_file);
    }

    @Override
    protected void onFileCleared(String filePath)
    {
        loadButton.setEnabled(false);
        deleteButton.setEnabled(false);
        // Clearing the path, along with disabling the buttons, keeps a stale file from being
        // loaded or deleted.
        savePath = null;
    }

    @Override
    protected void onFileSelected(String filePath)
    {
        loadButton.setEnabled(true);
        deleteButton.setEnabled(true);
        savePath = filePath;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnDeleteSave:
                DialogHelper.showConfirmDialog(
                    getContext(),
                    getString(R.string.delete),
                    getString(R.string.delete_file_msg),
                    null,
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The path is checked again when the user confirms, because the
                            // selection may have been cleared while the dialog was open.
                            if (savePath != null)
                            {
                                try
                                {
                                    File file = new File(savePath);
                                    // File.delete reports failure by returning false instead of
                                    // throwing, so it is turned into an IOException and handled by
                                    // the same alert path.
                                    if (!file.delete())
                                    {
                                        throw new IOException(getString(R.string.delete_file_err_msg));
                                    }
                                    // The list is reloaded so the deleted file no longer appears
                                    // in it.
                                    refreshFileList();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                    DialogHelper.showAlert(
                                        getContext(),
                                        getString(R.string.generic_err_title),
                                        e.getLocalizedMessage(),
                                        null
                                    );
                                }
                            }
                        }
                    },
                    new Runnable()
                    {
                        // Cancelled: nothing to do
                        @Override
                        public void run()
                        {
                        }
                    }
                );
                break;

            case R.id.btnLoadSave:
                if (savePath != null)
                {
                    SharedPreferences prefs = getContext().getSharedPreferences("last_session", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Remembering the directory makes the next initViews open the page where the
                    // user last loaded from.
                    editor.putString("com.quavator.networksnes.LAST_SAVE_DIR", getCurrentDir());
                    // commit writes synchronously, so the value is stored before the page closes.
                    editor.commit();

                    Bundle bundle = new Bundle();
                    bundle.putString("com.quavator.networksnes.SAVE_PATH", savePath);

                    // Result code 1, with the path under the SAVE_PATH key, marks a successful
                    // pick for the page that opened this one.
                    setResult(1, bundle);
                    closePage();
                }
                break;
        }
    }
}
