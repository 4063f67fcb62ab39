/*
 * Base for setup screens that have an optional toolbar and a next menu action. Subclasses supply
 * the content and the title, and decide whether next is enabled.
 */
package com.norvanor.setup;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;

public abstract class SetupBaseActivity extends BaliWatchedActivity {

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the toolbar lookup because findViewById searches the current content view,
        // which subclasses set up here. A layout without main_toolbar simply gets no toolbar.
        initContent();

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        if (toolbar != null) {
            setupToolbar(toolbar, getToolbarTitle(), false, false);
        }

        getActivityComponent().inject(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item comes from menu_setup, which onCreateOptionsMenu inflates. Its enabled state is
        // recomputed only when the menu is prepared, so a change to isNextEnabled shows once the
        // menu is prepared again.
        MenuItem nextMenuItem = menu.findItem(R.id.action_setup_next);
        if (nextMenuItem != null) {
            nextMenuItem.setEnabled(isNextEnabled());
        }
        return true;
    }

    /**
     * Keeps next disabled by default; subclasses override this.
     */
    protected boolean isNextEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_setup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void initContent();

    protected abstract String getToolbarTitle();
}
