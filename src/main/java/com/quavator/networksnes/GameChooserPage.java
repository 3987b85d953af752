/*
 * Searches external storage for game files on a background thread each time the page resumes with
 * auto search on, and lists them sorted by path. Tapping a game opens GamePage with the file's
 * absolute path added to a copy of this page's arguments. The manual search button forwards the
 * same copied arguments, so the mode chosen by earlier pages, such as hosting from the lobby,
 * reaches the next page. A counter shared by onResume, onPause and the UI-thread callback lets
 * only the newest search, finished while the page stays resumed, fill the list.
 */
package com.quavator.networksnes;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the games that a search of the device's storage finds, for single player and every host
 * mode. The page's arguments go on to the game page, with the chosen game's path added.
 */
public class GameChooserPage extends BasePage {
    /**
     * Folders deeper than this below the storage root are not searched.
     */
    private static final int MAX_SEARCH_DEPTH = 8;

    private ArrayAdapter<File> adapter = null;
    private TextView emptyText = null;
    /**
     * Counts the searches; only the latest one's result is shown, and none after a pause.
     */
    private int searchCount = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.title_activity_game_chooser));

        View rootView = inflater.inflate(R.layout.page_game_chooser, container, false);
        emptyText = (TextView) rootView.findViewById(R.id.empty_games_txt_view);

        // Rows are recycled: a row is inflated only when no convertView is given, and the icon and
        // name are set on every bind so a reused row never shows an older file.
        adapter = new ArrayAdapter<File>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) convertView = inflater.inflate(R.layout.game_file_item_layout, parent, false);
                ((ImageView) convertView.findViewById(R.id.file_icon_view)).setImageResource(R.drawable.play_black_drawable);
                ((TextView) convertView.findViewById(R.id.file_name_txt_view)).setText(getItem(position).getName());
                return convertView;
            }
        };
        ListView listView = (ListView) rootView.findViewById(R.id.ui_game_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A copy is taken so adding the game path leaves this page's own arguments Bundle
                // unchanged.
                Bundle arguments = copyArguments();
                arguments.putString("com.quavator.networksnes.GAME", adapter.getItem(position).getAbsolutePath());
                BasePage page = BasePage.createPage(GamePage.class);
                page.setArguments(arguments);
                goToPage(page);
            }
        });

        Button manualButton = (Button) rootView.findViewById(R.id.btnManualSearch);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasePage page = BasePage.createPage(ManualGameChooserPage.class);
                page.setArguments(copyArguments());
                goToPage(page);
            }
        });
        return rootView;
    }

    private Bundle copyArguments() {
        // With no arguments set, an empty Bundle is returned so callers can always add keys to it.
        return getArguments() != null ? new Bundle(getArguments()) : new Bundle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With auto search off, no search runs and the list keeps whatever it already holds.
        if (!Settings.isAutoSearchEnabled()) return;

        final File root = Environment.getExternalStorageDirectory();
        // Each search takes the next number; the callback below shows its result only if no later
        // search started and no pause happened meanwhile, since both increment the counter.
        final int search = ++searchCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> games = new ArrayList<>();
                findGames(root, 0, games);
                // File's natural order compares full pathnames, so games are grouped by folder.
                Collections.sort(games);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (search == searchCount) {
                            adapter.clear();
                            adapter.addAll(games);
                            emptyText.setVisibility(games.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Bumping the counter makes any search still running drop its result when it completes.
        ++searchCount;
    }

    /**
     * Adds the files below dir whose extension is one of Settings.romExtensions.
     */
    private void findGames(File dir, int depth, List<File> games) {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that cannot be read; that folder is skipped.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                // The root is depth 0, so files in folders down to 8 levels below it are
                // collected, but subfolders at that level are not entered.
                if (depth < MAX_SEARCH_DEPTH) findGames(file, depth + 1, games);
            } else {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // The extension keeps its dot, e.g. "game.sfc" looks up ".sfc"; names without a
                // dot are skipped.
                if (dot >= 0 && Settings.romExtensions.contains(name.substring(dot))) games.add(file);
            }
        }
    }
}
