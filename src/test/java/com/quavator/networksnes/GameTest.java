/*
 * Tests single-player game handling. Before each case, a roms folder in external storage holds one
 * empty .sfc file beside a .txt file, and storage write permission is granted. The cases open the
 * game through the automatic search and through manual browsing, save and load state from the
 * options menu, ask before overwriting or deleting a save, and show the write error when the save
 * folder is gone. Helpers read list rows by their file-name view, pick menu items by id and read
 * the game page's status line.
 */
package com.quavator.networksnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The game file, recreated for each case; the game page must receive its absolute path.
     */
    private File game;

    @Before
    public void putGameInStorage() throws IOException {
        File roms = new File(Environment.getExternalStorageDirectory(), "roms");
        roms.mkdirs();
        game = new File(roms, "Quest.sfc");
        // Empty files are enough, because only names are listed; notes.txt is there to show that
        // non-game files are left out.
        new FileOutputStream(game).close();
        new FileOutputStream(new File(roms, "notes.txt")).close();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ListView list(BaseActivity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.file_name_txt_view)).getText().toString();
    }

    private static GamePage openGame(BaseActivity activity) {
        AppDriver.click(activity, R.id.btnSinglePlayer);
        final ListView games = list(activity, R.id.ui_game_list);
        // The list may fill later, so it is polled for up to 5 s; a count of exactly one proves
        // notes.txt was skipped.
        AppDriver.waitUntil(() -> games.getAdapter().getCount() == 1, 5000);
        assertEquals("Quest.sfc", rowText(games, 0));
        AppDriver.clickRow(games, 0);
        return (GamePage) AppDriver.shown(activity);
    }

    private static void menu(BaseActivity activity, int itemId) {
        // The id is passed straight to the shown page through a RoboMenu item that carries only
        // that id, so no options menu is inflated.
        AppDriver.shown(activity).onOptionsItemSelected(new RoboMenu(activity).add(0, itemId, 0, ""));
        AppDriver.idle();
    }

    private static String status(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.game_status_txt_view)).getText().toString();
    }

    @Test
    public void singlePlayerFindsTheGameAndOpensIt() {
        BaseActivity activity = AppDriver.start();
        GamePage page = openGame(activity);

        // The page receives the game's absolute path under this argument key.
        assertEquals(game.getAbsolutePath(), page.getArguments().getString("com.quavator.networksnes.GAME"));
        assertEquals("Quest.sfc", ((TextView) activity.findViewById(R.id.game_title_txt_view)).getText().toString());
    }

    @Test
    public void manualBrowsingOpensAFileInASubFolderAndRemembersTheFolder() {
        BaseActivity activity = AppDriver.start();
        AppDriver.click(activity, R.id.btnSinglePlayer);
        AppDriver.click(activity, R.id.btnManualSearch);

        ListView files = list(activity, R.id.ui_file_list);
        assertEquals("..", rowText(files, 0));
        // Row 0 is the parent entry; the roms row's place depends on what else storage holds, so
        // it is searched for from row 1.
        int roms = 1;
        while (!rowText(files, roms).equals("roms")) roms++;
        AppDriver.clickRow(files, roms);
        // Opening the folder replaces the rows with its contents, where Quest.sfc sits at row 2.
        assertEquals("Quest.sfc", rowText(files, 2));
        AppDriver.clickRow(files, 2);

        GamePage page = (GamePage) AppDriver.shown(activity);
        assertEquals(game.getAbsolutePath(), page.getArguments().getString("com.quavator.networksnes.GAME"));
        // The last_session preferences keep the folder the file was picked from, not the file
        // itself.
        assertEquals(game.getParent(), activity.getSharedPreferences("last_session", 0)
                .getString("com.quavator.networksnes.LAST_MANUAL_DIR", null));
    }

    @Test
    public void saveStateWritesTheFileAndLoadStateReadsItBack() {
        BaseActivity activity = AppDriver.start();
        openGame(activity);

        menu(activity, R.id.action_save_state);
        String name = ((EditText) activity.findViewById(R.id.txtSaveName)).getText().toString();
        // The save page proposes a name made of "save", digits and ".ns", and the test keeps it.
        assertTrue(name.matches("save\\d+\\.ns"));
        AppDriver.click(activity, R.id.btnSaveGame);
        // The save lands in the app's "save" storage folder under the proposed name.
        File save = new File(DialogHelper.getStorageDir(activity, "save"), name);
        // Saving returns to the game page, whose status names the full path, and the file now
        // holds data.
        assertTrue(AppDriver.shown(activity) instanceof GamePage);
        assertEquals("State saved to " + save.getAbsolutePath(), status(activity));
        assertTrue(save.length() > 0);

        menu(activity, R.id.action_load_state);
        Button load = (Button) activity.findViewById(R.id.btnLoadSave);
        // Load stays disabled until a row is picked; row 1 holds the save just written, as the
        // loaded path confirms.
        assertFalse(load.isEnabled());
        AppDriver.clickRow(list(activity, R.id.ui_file_list), 1);
        assertTrue(load.isEnabled());
        AppDriver.click(activity, R.id.btnLoadSave);
        assertEquals("State loaded from " + save.getAbsolutePath(), status(activity));
    }

    @Test
    public void savingOntoAnExistingNameAsksFirst() throws IOException {
        BaseActivity activity = AppDriver.start();
        openGame(activity);
        File existing = new File(DialogHelper.getStorageDir(activity, "save"), "old.ns");
        // An empty file with the name about to be typed makes the save collide.
        new FileOutputStream(existing).close();

        menu(activity, R.id.action_save_state);
        ((EditText) activity.findViewById(R.id.txtSaveName)).setText("old.ns");
        AppDriver.click(activity, R.id.btnSaveGame);
        // The collision raises the file-exists alert and keeps the save page open until it is
        // answered.
        assertEquals(activity.getString(R.string.file_exist_msg), AppDriver.alertMessage());
        assertTrue(AppDriver.shown(activity) instanceof SaveGamePage);

        // Confirming overwrites the empty file, which then has content.
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("State saved to " + existing.getAbsolutePath(), status(activity));
        assertTrue(existing.length() > 0);
    }

    @Test
    public void savingIntoAFolderThatCannotBeWrittenShowsTheError() {
        BaseActivity activity = AppDriver.start();
        openGame(activity);
        menu(activity, R.id.action_save_state);
        File saveDir = DialogHelper.getStorageDir(activity, "save");
        // Deleting the save folder after the save page is up makes the write fail.
        assertTrue(saveDir.delete());

        AppDriver.click(activity, R.id.btnSaveGame);
        assertEquals(activity.getString(R.string.file_write_permission_err_msg), AppDriver.alertMessage());
        assertTrue(AppDriver.shown(activity) instanceof SaveGamePage);
    }

    @Test
    public void deleteAsksFirstAndRemovesTheSave() throws IOException {
        BaseActivity activity = AppDriver.start();
        openGame(activity);
        File save = new File(DialogHelper.getStorageDir(activity, "save"), "gone.ns");
        new FileOutputStream(save).close();

        menu(activity, R.id.action_load_state);
        ListView files = list(activity, R.id.ui_file_list);
        AppDriver.clickRow(files, 1);
        AppDriver.click(activity, R.id.btnDeleteSave);
        // The first tap only asks for confirmation; the file goes once the confirmation is
        // accepted.
        assertTrue(save.exists());
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertFalse(save.exists());
        // One row is left after the delete, and delete is disabled again.
        assertEquals(1, files.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.btnDeleteSave).isEnabled());
    }
}
