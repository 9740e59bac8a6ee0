/*
 * Fixes the order in which every screen is created: the detail style goes onto the theme, then
 * super.onCreate runs, then the subclass's setContentView, then the toolbar. Reachable screens
 * that are not parents also get the Up arrow. Up always goes to the first entry of
 * getParentClassNamesArray, by class name, and finishes the current screen.
 */
package com.mivorio.dev230101.app317229;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: the detail style, the content view, the toolbar with its Up arrow, and
 * the hooks each screen fills in.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    /**
     * Class names of the screens that have no parent; the first is the home screen that Up returns
     * to.
     */
    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    /**
     * The style a detail screen lays over the theme; this app has no background image.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The style must be applied before super.onCreate and before the content view, so the
            // views are inflated with it.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // This is the subclass's hook. The toolbar is looked up only afterwards, so the layout
        // must contain R.id.toolbar whenever isToolbarEnabled is true.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            // Compares the full runtime class name, so a parent must be listed by its exact
            // getName string; a listed screen never shows Up.
            boolean isParent = Arrays.asList(getParentClassNamesArray()).contains(getClass().getName());
            if (isParentReachable() && !isParent) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            // The target is named by class within this package. FLAG_ACTIVITY_CLEAR_TOP closes any
            // screens above an existing instance of it, and finish closes this one.
            intent.setClassName(this, getParentClassNamesArray()[0]);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing when no support action bar is set, for example when isToolbarEnabled is false.
     */
    public void setToolbarTitle(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    /**
     * Called when a screen may load its banner again.
     */
    public void onDelayedAdLoad() {
    }

    /**
     * Tells whether a named theme is the app's own.
     */
    public static class ThemeHelper {

        public boolean isThemeActive(Context context, String theme) {
            // Matches the app's theme string exactly, including case.
            return theme.equals(context.getString(R.string.app_theme));
        }
    }
}
