/*
 * Adds the main options menu to a page and opens the credits or settings page when one of those
 * items is chosen, passing any other item to the base class. onCreate turns the options menu on so
 * the framework calls onCreateOptionsMenu.
 */
package com.quavator.networksnes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class BaseMenuPage extends BasePage {
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> newPage = null;

        switch (item.getItemId()) {
            case R.id.action_credits:
                newPage = CreditsPage.class;
                break;
            case R.id.action_settings:
                newPage = SettingsPage.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Only reached for the two known items, so newPage is never null here.
        goToPage(BasePage.createPage(newPage));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
