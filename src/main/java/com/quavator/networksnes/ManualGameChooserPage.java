/*
 * Browses directories for a game file and opens it in GamePage, passing the file path inside the
 * page's incoming arguments. The directory on screen is saved to "last_session" on pause and
 * reopened the next time the page starts without a directory.
 */
package com.quavator.networksnes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ManualGameChooserPage extends BaseFileListingPage {
    @Override
    protected void initViews(View rootLayout, Bundle savedInstanceState) {
        // Only when no directory is open yet. The saved value is null when nothing was stored, and
        // that null goes to openDirectory as is.
        if (getCurrentDir() == null) {
            Context context = getContext();

            SharedPreferences prefs = context.getSharedPreferences("last_session", Context.MODE_PRIVATE);

            openDirectory(prefs.getString("com.quavator.networksnes.LAST_MANUAL_DIR", null));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_manual_game_search));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFileItemClick(ArrayAdapter<FileListing.FileEntry> adapter, View view, int position) {
        FileListing.FileEntry selectedFile = adapter.getItem(position);

        // In this override, tapping a directory entry returns without opening a file.
        if (selectedFile.isDirectory()) return;

        openFile(selectedFile.getPath());
    }

    @Override
    protected void openFile(String absolutePath) {
        // Reuses the incoming arguments, creating a new Bundle if there are none. Any keys the
        // caller passed therefore reach GamePage alongside the GAME path.
        Bundle inBundle = getArguments();
        if (inBundle == null) inBundle = new Bundle();

        inBundle.putString("com.quavator.networksnes.GAME", absolutePath);

        BasePage page = BasePage.createPage(GamePage.class);

        page.setArguments(inBundle);

        goToPage(page);
    }

    @Override
    public void onPause() {
        super.onPause();

        Context context = getContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("last_session", Context.MODE_PRIVATE).edit();

        // Stores whatever getCurrentDir returns, including null.
        editor.putString("com.quavator.networksnes.LAST_MANUAL_DIR", getCurrentDir());

        editor.commit();
    }

    @Override
    protected int getItemLayoutRes() {
        return R.layout.game_file_item_layout;
    }

    @Override
    protected int getItemIconRes() {
        return R.drawable.play_black_drawable;
    }
}
