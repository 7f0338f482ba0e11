/*
 * Main screen after login: a toolbar, tabs over a swipeable pager, and menu actions for settings,
 * adding a vehicle, switching user, refreshing and uploading stored video segments. onCreate finds
 * the views before the pager adapter is built, because setViewPagerAdapter uses both the tab host
 * and the pager; it then starts three background services. Tabs and pages are kept in step both
 * ways: a swipe selects the matching tab, and a tab tap moves the pager. The upload item is
 * visible only while the local database holds video entries.
 */
package com.telmevik.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.telmevik.android.adapters.UserListPagerAdapter;
import com.telmevik.android.dbhelper.DbHelper;
import com.telmevik.android.utilities.SessionPreferences;
import com.telmevik.android.utilities.Utilities;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

public class UserListActivity extends ActionBarActivity implements MaterialTabListener {

    MaterialTabHost tabHost;
    ViewPager viewPager;
    UserListPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        setupToolBar();
        initialiseAllViews();

        setViewPagerAdapter();

        // Runs on every creation, and again from the refresh menu item.
        getUserDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_list, menu);
        // Upload visibility is set only when the menu is built, so it reflects the database count
        // at that moment.
        checkVideoSegmentUploads(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base handler runs first for every item, and runs again for items not matched below.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.mSettings:
                startActivity(new Intent(getApplicationContext(), UserSettingsActivity.class));
                break;
            case R.id.mCreate_Video:
                Intent addInventoryIntent = new Intent(getApplicationContext(), AddVehicleActivity.class);
                startActivity(addInventoryIntent);
                break;
            case R.id.mSwitch_User:
                // Logs out by clearing loggedIn, setting both ids to "0" and blanking the role;
                // later request headers read these keys. The login screen is then opened with
                // request code 100.
                TelmeVik.sharedPreferences.edit().putBoolean("loggedIn", false).commit();
                TelmeVik.sharedPreferences.edit().putString("user_id", "0").commit();
                TelmeVik.sharedPreferences.edit().putString("business_id", "0").commit();
                TelmeVik.sharedPreferences.edit().putString("user_role", "").commit();
                Intent loginIntent = new Intent(getBaseContext(), LoginActivity.class);
                startActivityForResult(loginIntent, 100);
                break;

            case R.id.mRefresh:
                // Sets the pager adapter again, which reloads its pages and goes back to the first,
                // then returns to the selected tab's page, and restarts the user detail service.
                // The tabs stay as they are.
                int page = viewPager.getCurrentItem();
                initialiseAllViews();
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(page);

                getUserDetail();
                break;
            case R.id.mUpload:

                DbHelper dbHelper = new DbHelper(getApplicationContext());
                // An upload starts only when the database holds at least one video entry; with
                // none, the item does nothing.
                int fileCount=dbHelper.getVideoListFromDb().size();

                if(fileCount>0){

                    // The wifi requirement is parsed out of the stored User_Preference string.
                    boolean wifiRequiredInSettings = SessionPreferences.getWifiRequired(TelmeVik.sharedPreferences.getString("User_Preference", ""));

                    // With the setting on and no wifi connection, a message is shown and no upload
                    // starts.
                    if(wifiRequiredInSettings){
                        //wifi is required

                        if (Utilities.isConnectedToWifi(this)) {

                            startServiceIntent();

                        }
                        else
                        {
                            Utilities.showNoWifiMessage(this);
                        }

                    }
                    else
                    {
                        //no need for wifi

                        startServiceIntent();
                    }


                }

                break;
            case R.id.mQuestion:
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always closes this activity, bypassing the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Starts the segment upload service, then relaunches this activity with CLEAR_TOP, which
     * removes activities above it in the task, and an afterUpload extra of true.
     */
    private void startServiceIntent(){

        Intent msgIntent = new Intent(UserListActivity.this, VideoSegmentService.class);
        startService(msgIntent);

        Intent intent = new Intent(UserListActivity.this,
                UserListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("afterUpload",true);
        startActivity(intent);
    }

    private void getUserDetail(){
        // Starts three services, each from a plain intent with no extras.
        Intent intent = new Intent(this, UserSellerPreferenceService.class);
        startService(intent);
        startService(new Intent(this, BusinessVideoSegmentsService.class));
        startService(new Intent(this, ContactEmailService.class));
    }

    private void setViewPagerAdapter() {

        pagerAdapter = new UserListPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A swipe to another page selects that page's tab.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabHost.setSelectedNavigationItem(position);
            }
        });

        // One tab per page, titled from the adapter, with each tab reporting selections back to
        // this activity.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            tabHost.addTab(
                    tabHost.newTab()
                            .setText(pagerAdapter.getPageTitle(i))
                            .setTabListener(this)
            );
        }

    }

    @Override
    public void onTabSelected(MaterialTab materialTab) {

        // The key defaults to true, so the toast shows on every tab selection until a load has
        // stored false.
        if(TelmeVik.sharedPreferences.getBoolean("offline",true))
        {
            Toast.makeText(getApplicationContext(), "OFFLINE MODE...",
                    Toast.LENGTH_LONG).show();
        }

        viewPager.setCurrentItem(materialTab.getPosition());
    }


    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }

    private void initialiseAllViews() {

        tabHost = (MaterialTabHost) this.findViewById(R.id.materialTabHost);
        viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);

    }

    // To give a Title to ToolBar
    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("User Activity");
        setSupportActionBar(toolbar);

    }

    /// To check the file count in the local database. 0 means there are no files in the db
    private void checkVideoSegmentUploads(Menu menu){

        DbHelper dbHelper = new DbHelper(getApplicationContext());
        int size=dbHelper.getVideoListFromDb().size();

        MenuItem item = menu.findItem(R.id.mUpload);
        if (size != 0) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
    }
}
