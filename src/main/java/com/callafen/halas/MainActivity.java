/*
 * Runs the app's main screen: a navigation drawer whose list items map to title strings, and
 * loadMenu turns each title into a fragment placed in R.id.content. The title on screen is kept in
 * current, which is saved across recreation; loadMenu uses it to skip reloading the same screen,
 * and onBackPressed rewinds it from the back stack entry names. Other screens can switch the page
 * by sending a LOAD_MENU local broadcast with a "menu" extra; the receiver is registered in
 * onCreate and unregistered in onDestroy. afterViews also shows the tutorial once, calls
 * Tools.setAlarmManager and runs a one-time reset of the stored city.
 */
package com.callafen.halas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;

import com.callafen.halas.adapter.list.MainActivityMenuAdapter;
import com.callafen.halas.fragment.ArticleFragment_;
import com.callafen.halas.fragment.CitiesFragment_;
import com.callafen.halas.fragment.ContactFragment_;
import com.callafen.halas.fragment.MyMeasurmentsFragment_;
import com.callafen.halas.fragment.PreferencesFragment_;
import com.callafen.halas.fragment.StartFragment_;
import com.callafen.halas.util.AppPreferences_;
import com.callafen.halas.util.Broadcast;
import com.callafen.halas.util.DividerItemDecoration;
import com.callafen.halas.util.ItemClickListener;
import com.callafen.halas.util.Tools;
import com.callafen.halas.util.UserManager;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {
    @ViewById
    DrawerLayout drawerLayout;
    @ViewById
    RecyclerView menu;
    @ViewById
    Toolbar toolbar;
    ActionBarDrawerToggle drawerToggle;
    @Pref
    AppPreferences_ preferences;

    /**
     * Title string of the screen now shown, or "" before any screen is loaded; saved in and
     * restored from the instance state bundle.
     */
    @InstanceState
    String current = "";

    /**
     * Turns a LOAD_MENU broadcast into a screen change; the intent is handed to loadMenu, which
     * does not read it.
     */
    BroadcastReceiver menuChangeRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a "menu" extra are ignored.
            if (intent != null && intent.hasExtra("menu")) {
                String menu = intent.getStringExtra("menu");
                loadMenu(menu, intent);
            }
        }
    };

    @AfterViews
    void afterViews() {
        //showing tutorial
        if (preferences.showTutorial().get()) {
            // The flag is cleared before the tutorial starts, so the tutorial opens only on the
            // first run that sees it set.
            preferences
                    .edit()
                    .showTutorial()
                    .put(false)
                    .apply();
            TutorialActivity_.intent(this).start();
        }

        //toolbar
        setSupportActionBar(toolbar);

        //menu items
        String[] menuItems = getResources().getStringArray(R.array.menu_items);
        // Builds an array of icon resource ids parallel to menu_items; an entry that is not a
        // resource yields 0.
        TypedArray typedResArray = getResources().obtainTypedArray(R.array.menu_icons); // get the handle
        int[] menuIcons = new int[typedResArray.length()];
        for (int i = 0; i < typedResArray.length(); i++) {
            menuIcons[i] = typedResArray.getResourceId(i, 0);
        }
        // TypedArray must be recycled after use; the ids copied into menuIcons stay valid.
        typedResArray.recycle(); // release the handle

        //drawer toggle
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        //menu
        menu.setHasFixedSize(true);
        menu.setLayoutManager(new LinearLayoutManager(this));
        menu.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.divider_drawer), false));
        // Positions 0 to 8 map to screen titles and must follow the order of the menu_items and
        // menu_icons arrays; 9 logs out and 10 closes the app. Any other position changes nothing
        // but still closes the drawer.
        menu.setAdapter(new MainActivityMenuAdapter(this, menuItems, menuIcons, new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                switch (position) {
                    case 0:
                        loadMenu(getString(R.string.start), null);
                        break;
                    case 1:
                        loadMenu(getString(R.string.about_action), null);
                        break;
                    case 2:
                        loadMenu(getString(R.string.prizes), null);
                        break;
                    case 3:
                        loadMenu(getString(R.string.rankings), null);
                        break;
                    case 4:
                        loadMenu(getString(R.string.my_measurements), null);
                        break;
                    case 5:
                        loadMenu(getString(R.string.cities), null);
                        break;
                    case 6:
                        loadMenu(getString(R.string.contact), null);
                        break;
                    case 7:
                        loadMenu(getString(R.string.terms), null);
                        break;
                    case 8:
                        loadMenu(getString(R.string.turn_on_notification), null);
                        break;
                    case 9:
                        //logout
                        UserManager.logoutUser(preferences);
                        // Logout also forgets the last city and turns notifications off, then
                        // opens login and finishes so Back cannot return here.
                        preferences
                                .edit()
                                .lastUsedCity()
                                .put(null)
                                .apply();
                        preferences
                                .edit()
                                .lastUsedCityId()
                                .put(-1)
                                .apply();
                        preferences
                                .edit()
                                .notificationsActive()
                                .put(false)
                                .apply();
                        LoginActivity_.intent(MainActivity.this).start();
                        MainActivity.this.finish();
                        break;
                    case 10:
                        //close
                        MainActivity.this.finish();
                        break;
                }

                // Runs after every click, including logout and close.
                drawerLayout.closeDrawer(Gravity.START);
            }
        }));

        //home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A fresh start shows the start screen. After recreation current holds a title, and
        // loadMenu returns early when the title equals current, so that branch commits no
        // transaction.
        if (current.equals("")) {
            loadMenu(getString(R.string.start), null);
        } else {
            loadMenu(current, null);
        }

        // Called on every afterViews run, including after recreation.
        Tools.setAlarmManager(this);

        // One-time reset: clears the stored city name and id, then sets the flag so later starts
        // skip this block.
        if (!preferences.wasFixForBadCityIdApplied().get()) {
            preferences
                    .edit()
                    .lastUsedCity()
                    .put(null)
                    .apply();
            preferences
                    .edit()
                    .lastUsedCityId()
                    .put(-1)
                    .apply();
            preferences
                    .edit()
                    .wasFixForBadCityIdApplied()
                    .put(true)
                    .apply();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle icon in line with the drawer's state; it needs drawerToggle, which
        // afterViews assigns.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button by opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a title to a screen. The article screens differ only by id: about_action 2, prizes 3,
     * terms 5. A null title, the current title or an unknown title does nothing. Rankings only
     * shows a dialog and leaves fragment null, so nothing is committed and current keeps its old
     * value.
     */
    void loadMenu(String menu, Intent intent) {
        if (menu != null && !current.equals(menu)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = null;
            // Set as the fragment's arguments even when nothing is put in it.
            Bundle bundle = new Bundle();
            if (menu.equals(getString(R.string.start))) {
                fragment = new StartFragment_();
            } else if (menu.equals(getString(R.string.about_action))) {
                fragment = new ArticleFragment_();
                bundle.putInt(ArticleFragment_.BUNDLE_ARTICLEID, 2);
            } else if (menu.equals(getString(R.string.cities))) {
                fragment = new CitiesFragment_();
            } else if (menu.equals(getString(R.string.rankings))) {
                new AlertDialog.Builder(this).setTitle(
                        getResources().getString(R.string.app_name)).setMessage(
                        getResources().getString(R.string.action_completed)).setNeutralButton(
                        "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else if (menu.equals(getString(R.string.prizes))) {
                fragment = new ArticleFragment_();
                bundle.putInt(ArticleFragment_.BUNDLE_ARTICLEID, 3);
            } else if (menu.equals(getString(R.string.turn_on_notification))) {
                fragment = new PreferencesFragment_();
            } else if (menu.equals(getString(R.string.my_measurements))) {
                fragment = new MyMeasurmentsFragment_();
            } else if (menu.equals(getString(R.string.contact))) {
                fragment = new ContactFragment_();
            } else if (menu.equals(getString(R.string.terms))) {
                fragment = new ArticleFragment_();
                bundle.putInt(ArticleFragment_.BUNDLE_ARTICLEID, 5);
            }

            if (fragment != null) {
                fragment.setArguments(bundle);
                transaction.replace(R.id.content, fragment);
                // The entry is named by the title so onBackPressed can read current back from the
                // stack.
                transaction.addToBackStack(menu);
                // Allows the commit after the activity state has been saved, for example when a
                // broadcast arrives while the activity is in the background.
                transaction.commitAllowingStateLoss();
                current = menu;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            try {
                // Reads the second-to-last entry, the screen Back will reveal; for the stack
                // start, cities, contact the count is 3, so index 1 gives cities. With one entry
                // the index is -1, the lookup throws, the exception is caught and current is
                // unchanged.
                FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(
                        getSupportFragmentManager().getBackStackEntryCount() - 2);
                current = entry.getName();
                Log.d("item", "item: " + current);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A single entry finishes the activity instead of popping it, so the content area is
            // never left empty.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than when visible, so broadcasts arrive for as long as the
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(menuChangeRequest,
                new IntentFilter(Broadcast.LOAD_MENU));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(menuChangeRequest);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed key and value to outState before the framework saves view and fragment
        // state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
}
