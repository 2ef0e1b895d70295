/*
 * Main screen that hosts one fragment at a time under a custom bar with a drop-down top menu. The
 * create_pool launch extra decides whether it opens on PoolsFragment or HomeFragment, and which of
 * the six labels the menu leaves out. The toggle slides the fragment container down by the menu's
 * height to reveal the menu, and back up to just under the bar. setTopMenuItem maps a label to a
 * fragment, sets the title and rebuilds the menu without that label, and onActivityResult and
 * onBackPressed also route through it. Signing out clears the stored token, the stored user id and
 * the current user.
 */
package com.zalvadex.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.zalvadex.adapter.TopMenuItemAdapter;
import com.zalvadex.fragment.ContestsFragment;
import com.zalvadex.fragment.GameFragment;
import com.zalvadex.fragment.HomeFragment;
import com.zalvadex.fragment.MyWagersFragment;
import com.zalvadex.fragment.PoolsFragment;
import com.zalvadex.fragment.ProfileFragment;
import com.zalvadex.ui.GothamHTFCondensedBoldTextView;
import com.zalvadex.utility.Constants;
import com.zalvadex.utility.Utility;
import com.zalvadex.zalvadex.ZalvadexApp;

import java.util.ArrayList;
import java.util.HashSet;

public class HomeActivity extends ActionBarActivity {

    private final String TAG = "HomeActivity";
    private Context context;
    private FragmentManager fragmentManager;
    private FrameLayout flFragmentView;
    private RelativeLayout rlActionBar;
    public ListView lvTopMenu;
    private GothamHTFCondensedBoldTextView tvTitleMenu, tvRightMenuButton;
    private ToggleButton tbHamburgerMenu;
    private ArrayList<String> menuItems;
    /**
     * Holds the raw menu position last passed to setTopMenuItem, not a label.
     */
    private int selectedMenuItem = 0;
    private TopMenuItemAdapter menuItemAdapter;

    private String create_pool = "";
    private String findgame = "";
    public static HashSet<Integer> selected_conferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);
        this.context = this;

        // Both stored flags are reset to "false" on every creation, before the extras are read.
        Utility.savePrefs(context, "create_pool", "false");
        if(getIntent().getExtras() != null) {
            // The "" default keeps create_pool non-null, so the contains checks below are false
            // when the extra is missing.
            create_pool = getIntent().getExtras().getString("create_pool", "");
        }

        Utility.savePrefs(context, "findGame", "false");
        if(getIntent().getExtras() != null) {
            findgame = getIntent().getExtras().getString("findGame");
        }

        flFragmentView = (FrameLayout) findViewById(R.id.container);
        rlActionBar = (RelativeLayout) findViewById(R.id.rlActionBar);
        tbHamburgerMenu = (ToggleButton) findViewById(R.id.tbHamburgerMenu);
        tvRightMenuButton = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvRightMenuButton);
        tvRightMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });

        tvTitleMenu = (GothamHTFCondensedBoldTextView) findViewById(R.id.tvTitleMenu);
        // contains matches any value holding "true", not only the exact word.
        if(create_pool.contains("true")) {
            tvTitleMenu.setText("POOLS");
        } else {
            tvTitleMenu.setText("HOME");
        }
        menuItems = new ArrayList<String>();
        menuItems.add("HOME");
        menuItems.add("CONTESTS");
        menuItems.add("GAMES");
        menuItems.add("MY WAGERS");
        menuItems.add("PROFILE");
        menuItems.add("POOLS");
        lvTopMenu = (ListView)findViewById(R.id.lvMenu);
        // The shown list is a clone, so removing a label here leaves menuItems with all six labels
        // in their fixed order.
        ArrayList<String> selectedMenuList = (ArrayList<String>) menuItems.clone();
        // The pools start shows POOLS as the title, so the menu drops POOLS and keeps HOME. The
        // normal start drops HOME.
        if(create_pool.contains("true")) {
            selectedMenuList.remove("POOLS");
        } else {
            selectedMenuList.remove("HOME");
        }
        menuItemAdapter = new TopMenuItemAdapter(selectedMenuList);
        lvTopMenu.setAdapter(menuItemAdapter);

        lvTopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setTopMenuItem(position, "");
            }
        });

        fragmentManager = getFragmentManager();

        tbHamburgerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Measured heights are read at tap time, after layout, because before the first
                // layout pass they are zero.
                int height = lvTopMenu.getMeasuredHeight() ;
                int actionBarHeight = rlActionBar.getMeasuredHeight();
                if (((ToggleButton) v).isChecked()) {
                    tbHamburgerMenu.setChecked(true);
                    // Opening moves the container's top to the menu height plus the bar height, so
                    // it sits below the menu. Closing moves it back to the bar height.
                    ObjectAnimator animY = ObjectAnimator.ofFloat(flFragmentView, "y", height+actionBarHeight);
                    animY.start();

                } else {
                    tbHamburgerMenu.setChecked(false);
                    ObjectAnimator animY = ObjectAnimator.ofFloat(flFragmentView, "y", actionBarHeight);
                    animY.start();
                }
            }
        });
        // The fragment is chosen only on a fresh start. After recreation the FragmentManager
        // restores the one that was showing.
        if(savedInstanceState == null){
            if(create_pool.contains("true")) {
                Utility.savePrefs(context, "create_pool", "false");
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new PoolsFragment()).commit();
            } else {
                // add is used because the container is empty on a fresh start. The pools branch
                // uses replace, which behaves the same on an empty container.
                fragmentManager.beginTransaction()
                        .add(R.id.container, new HomeFragment()).commit();
            }
        }
    }

    private void signOut() {
        // Clearing the token, user id and current user is the signed-out state. finish keeps back
        // from returning here.
        Utility.savePrefs(this, Constants.kAccessToken, null);
        Utility.savePrefs(this, Constants.kUserId, null);
        ((ZalvadexApp) getApplication()).setCurrentUser(null);

        Intent i = new Intent(this, LoginOrRegisterActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Position is an index into the menu as currently shown. A title of "GAMES" overrides whatever
     * item sits there. selectedMenuItem keeps the raw position.
     */
    public void setTopMenuItem(int position, String title){
        selectedMenuItem = position;
        // The new menu always starts from all six labels, minus the chosen one. For example,
        // choosing PROFILE gives HOME, CONTESTS, GAMES, MY WAGERS, POOLS, whatever was shown
        // before.
        ArrayList<String> items = (ArrayList<String>) menuItems.clone();
        // This lookup must run before the new adapter is set at the end of the method, because it
        // reads the menu as currently shown.
        String selectedItem = (String) lvTopMenu.getItemAtPosition(position);
        if(title.length() > 0) {
            if(title.contentEquals("GAMES"))
                selectedItem = "GAMES";
        }
        items.remove(selectedItem);
        tvTitleMenu.setText(selectedItem);
        // The sign-out button is hidden first, and only the PROFILE case shows it again.
        tvRightMenuButton.setVisibility(View.INVISIBLE);
        switch (selectedItem) {
            case "HOME":

                fragmentManager.beginTransaction()
                        .replace(R.id.container, new HomeFragment()).commit();

                break;
            case "CONTESTS":

                fragmentManager.beginTransaction()
                        .replace(R.id.container, new ContestsFragment()).commit();

                break;
            case "GAMES":

                fragmentManager.beginTransaction()
                        .replace(R.id.container, new GameFragment()).commit();

                break;
            case "MY WAGERS":

                fragmentManager.beginTransaction()
                        .replace(R.id.container, new MyWagersFragment()).commit();

                break;
            case "POOLS":

                fragmentManager.beginTransaction()
                        .replace(R.id.container, new PoolsFragment()).commit();

                break;
            case "PROFILE":

                // Your own profile uses the stored user id with self set to true, unlike a
                // friend's profile opened with an id from its intent.
                String user_id = Utility.getPrefs(this, Constants.kUserId);
                Bundle bundle = new Bundle();
                bundle.putString("user_id", user_id);
                bundle.putBoolean("self", true);

                ProfileFragment fragment = new ProfileFragment();
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment).commit();
                tvRightMenuButton.setVisibility(View.VISIBLE);

                break;
        }
        // Every selection closes the menu: the container returns to just below the bar and the
        // toggle is unchecked, so the next tap opens the menu again.
        int actionBarHeight = rlActionBar.getMeasuredHeight();
        ObjectAnimator animY = ObjectAnimator.ofFloat(flFragmentView, "y", actionBarHeight);
        animY.start();
        tbHamburgerMenu.setChecked(false);

        menuItemAdapter = new TopMenuItemAdapter(items);
        // When already on the UI thread, runOnUiThread runs the Runnable at once. The Runnable
        // reads the menuItemAdapter field when it runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lvTopMenu.setAdapter(menuItemAdapter);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 104 and 105: cancelled pick screens fall back to the games menu
        if(requestCode == 104 && resultCode == RESULT_CANCELED){
            setTopMenuItem(2, "GAMES");
        } else if (requestCode == 105 && resultCode == RESULT_CANCELED) {
            setTopMenuItem(2, "GAMES");
        } else if(resultCode == RESULT_OK) {
            Log.d(TAG, "on Activity Result ");
            int position= data.getExtras().getInt("fragment_no");
            // Position 2 is forced to GAMES, the same override the cancel branches use, because
            // what sits at 2 depends on the current menu.
            if(position == 2){
                setTopMenuItem(position, "GAMES");
            } else {
                Log.d("FRAGMENT", "fragment_no : " + position);
                setTopMenuItem(position, "");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the home screen back asks before exiting. Anywhere else, back returns to position 0,
        // which is HOME in every menu but the home screen's own.
        if (tvTitleMenu.getText().toString().equals("HOME")) {
            new AlertDialog.Builder(this)
                    .setMessage("Do you want to exit the app?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // finishAffinity closes this activity and those below it in the task.
                            // Before Jelly Bean the support library's version is used.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                finishAffinity();
                            } else {
                                ActivityCompat.finishAffinity(HomeActivity.this);
                            }
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();

        } else {
            // For example, with PROFILE showing the menu is HOME, CONTESTS, GAMES, MY WAGERS,
            // POOLS, so position 0 opens HomeFragment.
            setTopMenuItem(0, "");
        }
    }
}
