/*
 * Lets the user choose a directory and file name, then returns that path to the caller. It sets
 * result code 1 with the path under SAVE_PATH and closes the page, without writing any file
 * itself. initViews fills in a default name based on a timestamp and opens the last save
 * directory, or else the storage "save" directory. Tapping a listed file copies its name into the
 * field. The save button builds the path, asks for confirmation when the file exists, then calls
 * saveToPath. saveToPath checks that the directory is writable and stores it for next time before
 * returning the result.
 */
package com.quavator.networksnes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

public class SaveGamePage extends BaseFileListingPage
        implements View.OnClickListener {
    private Button saveButton = null;
    private EditText saveNameField = null;

    /**
     * Any exception while checking the parent directory is shown as an alert, and so is a
     * directory that cannot be written. In both cases no result is set and the page stays open.
     */
    private void saveToPath(final String absolutePath) {
        try {
            File saveFile = new File(absolutePath);
            File fileDirectory = saveFile.getParentFile();

            if (!fileDirectory.canWrite()) {
                DialogHelper.showAlert(getContext(), "Error", getString(R.string.file_write_permission_err_msg), null);
                return;
            }
        }
        catch (Exception e) {
            DialogHelper.showAlert(getContext(), "Error", e.getLocalizedMessage(), null);
            return;
        }

        SharedPreferences prefs = getContext().getSharedPreferences("last_session", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();

        // The directory now on screen is stored so that initViews reopens it next time.
        prefsEdit.putString("com.quavator.networksnes.LAST_SAVE_DIR", getCurrentDir());

        prefsEdit.commit();

        Bundle resultBundle = new Bundle();
        resultBundle.putString("com.quavator.networksnes.SAVE_PATH", absolutePath);

        // The result is set before closePage so the path is in place under SAVE_PATH when the
        // page closes.
        setResult(1, resultBundle);

        closePage();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Asks for storage write permission with request code 0 when the page is attached. The
        // check's result is not used here.
        DialogHelper.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getString(R.string.write_permission_msg), 0, true);
    }

    @Override
    protected void initViews(View rootLayout, Bundle savedInstanceState) {
        saveButton = rootLayout.findViewById(R.id.btnSaveGame);
        saveNameField = rootLayout.findViewById(R.id.txtSaveName);

        long systemTime = System.currentTimeMillis();
        // The default name is "save" plus the current millisecond time plus ".ns", so a time of
        // 12345 gives "save12345.ns".
        saveNameField.setText("save" + systemTime + ".ns");

        saveButton.setOnClickListener(this);

        if (getCurrentDir() == null) {
            SharedPreferences prefs = getContext().getSharedPreferences("last_session", Context.MODE_PRIVATE);

            String lastSaveDir = prefs.getString("com.quavator.networksnes.LAST_SAVE_DIR", null);
            // Falls back to the storage "save" directory when no save directory has been stored.
            if (lastSaveDir == null) lastSaveDir = DialogHelper.getStorageDir(getContext(), "save").getAbsolutePath();

            openDirectory(lastSaveDir);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_save_game));
        // The listing uses newest-first order and the save-page layout, which has the name field
        // and the save button.
        return super.createFileListView(inflater, container, savedInstanceState, FileListing.SortOrder.NEWEST_FIRST, R.layout.page_save_game);
    }

    @Override
    protected void openFile(String absolutePath) {
        // Before initViews has run the field is null, so taps on files are ignored.
        if (saveNameField == null) return;

        try {
            File f = new File(absolutePath);
            String fileName = f.getName();

            saveNameField.setText(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSaveGame:
                try {
                    String newSaveFileName = saveNameField.getText().toString();
                    File saveFile;

                    String workDir = getCurrentDir();

                    if (workDir != null) {
                        saveFile = new File(workDir, newSaveFileName);
                    }
                    else {
                        // With no directory open, the name is resolved against the filesystem
                        // root.
                        saveFile = new File("/", newSaveFileName);
                    }

                    // An existing file needs confirmation first. The empty cancel action leaves
                    // the page as it is.
                    if (saveFile.exists()) {
                        final String fileAbsolutePath = saveFile.getAbsolutePath();

                        DialogHelper.showConfirmDialog(getContext(), getString(R.string.file_exist_title),
                                getString(R.string.file_exist_msg),
                                null,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        saveToPath(fileAbsolutePath);
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }
                        );
                    }
                    else {
                        saveToPath(saveFile.getAbsolutePath());
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }
}
