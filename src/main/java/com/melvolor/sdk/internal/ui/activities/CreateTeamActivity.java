/*
 * Lets the user pick other users and give them a team role on a map. A spinner switches one
 * checkable list between two caches: a Nearby list fetched for the current location, and an All
 * list fetched in pages of DEFAULT_LIMIT whenever the list is scrolled to its end or the search
 * text changes. Both fetches drop ids in usersIgnoreId before caching, and a response reaches the
 * adapter only while its own spinner position is selected. Choosing a role sends the selected
 * users to the server, or hands them to TeamMapState when no map id was passed, and ignoreUsers
 * then removes them from both caches.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.adapters.UserCheckableAdapter;
import com.melvolor.sdk.internal.api.models.ImageMapUser;
import com.melvolor.sdk.internal.api.models.UserWrapperWithRole;
import com.melvolor.sdk.internal.events.LocationChangedEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.TeamMapState;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class CreateTeamActivity extends AbstractMelvolorActivity {
    /**
     * Intent extra key for the map id. When it is absent, currentMapId keeps -1, and
     * addUsersToCurrentMap then makes no server call.
     */
    public static final String CURRENT_MAP_ID = "map_id";
    /**
     * Page size for allTask. The offset sent is allUsersOffset.
     */
    private static final int DEFAULT_LIMIT = 50;
    /**
     * One cache for each spinner mode. The adapter is refilled from the matching cache on every
     * spinner switch, so a cache that is already filled is not fetched again.
     */
    private final ArrayList<CUser> nearbyUserList = new ArrayList<>();
    private final ArrayList<CUser> allUserList = new ArrayList<>();
    /**
     * All users the server has sent for the query, including those left out of allUserList.
     */
    private int allUsersOffset;
    /**
     * The lastItem value that last started a page request. It starts at 0, so an empty list, where
     * 0 + 0 == 0, asks for nothing. It is set to -1 on each search change so that the next scroll
     * to the end can always request.
     */
    private int prevLastItem;
    private ProgressBar progressView;
    private UserCheckableAdapter drawerAdapter;
    /**
     * Null until the first search text change. It is passed unchanged to allTask.
     */
    private String query;
    /**
     * The pending allTask request. getAllUsers cancels it before starting a new one.
     */
    private CancelableTask future;
    private Location location;
    private Spinner spinner;
    private long currentMapId = -1;
    /**
     * Set in onCreateOptionsMenu and read by the selection listener.
     */
    private Menu optionsMenu;
    /**
     * Server ids dropped from both lists. When the intent carries none this stays null and nothing
     * is filtered until users are given a role here.
     */
    HashSet<Long> usersIgnoreId;

    /**
     * Shows the add action only while at least one row is checked. resetUserList calls it with 0
     * to hide the action after roles are given.
     */
    private UserCheckableAdapter.ISelectionListener listener = new UserCheckableAdapter.ISelectionListener() {
        @Override
        public void onSelectionChange(int selectedCount) {
            optionsMenu.findItem(R.id.action_add_to_indoor_user).setVisible(selectedCount > 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_nearby_users);

        if (getIntent() != null) {
            // The map id and the ignore set are read before the list and spinner are set up,
            // because their callbacks use both.
            currentMapId = getIntent().getLongExtra(CURRENT_MAP_ID, -1);
            usersIgnoreId = (HashSet<Long>)getIntent().getSerializableExtra("IGNORE_USERS");
        }
        initUserList();
        initSpinner();
        initToolbar();
        progressView = findViewById(R.id.loading_view);

        // Seeds location from the last known position so the Nearby fetch can run before any
        // LocationChangedEvent arrives. A null position leaves location null until an event comes.
        LatLng melvolorLatLng = PositioningModule.get().getPosition();
        if (melvolorLatLng != null) {
            location = new Location("");
            location.setLatitude(melvolorLatLng.latitude);
            location.setLongitude(melvolorLatLng.longitude);
        }

        // Registered at the end of onCreate and unregistered in onDestroy, so events arrive only
        // after the views exist.
        CApplication.BUS.register(this);
    }

    @Override
    protected void onDestroy() {
        CApplication.BUS.unregister(this);
        super.onDestroy();
    }

    private void initUserList() {
        ListView lv = findViewById(R.id.usersListView);
        drawerAdapter = new UserCheckableAdapter(this, listener);
        drawerAdapter.toggleCheckBox(true);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // A request is made only when the last row is on screen and the row count differs
                // from the one at the last request. For example, with 50 rows, first visible 40
                // and 10 visible, lastItem is 50, so one page is requested; later calls with 50 do
                // nothing until the list grows.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (prevLastItem != lastItem) {
                        prevLastItem = lastItem;
                        // Runs for either spinner mode, because the listener does not check which
                        // list is shown.
                        getAllUsers();
                    }
                }
            }
        });
        lv.setEmptyView(findViewById(R.id.empty_view));
        lv.setAdapter(drawerAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerAdapter.checkElement(position, view);
            }
        });
    }

    private void initSpinner() {
        spinner = findViewById(R.id.mode_selector);
        // Position 0 is Nearby and position 1 is All. Other methods test getSelectedItemPosition
        // against these values.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.spinner_item, new String[]{"Nearby", "All"}
        );
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Notify is turned off so that clear and addAll trigger no redraws.
                // ArrayAdapter.notifyDataSetChanged at the end turns it back on and redraws once.
                drawerAdapter.setNotifyOnChange(false);
                drawerAdapter.clear();
                if (position == 0) {
                    drawerAdapter.addAll(nearbyUserList);
                    // A fetch runs only when the cache is empty. For Nearby, a known location is
                    // also needed, and onLocationChangedEvent covers the case where none is known
                    // yet.
                    if (nearbyUserList.isEmpty()) {
                        if (location != null) {
                            getListOfNearbyUsers(new LatLng(location.getLatitude(), location.getLongitude()));
                        }
                    }
                } else {
                    drawerAdapter.addAll(allUserList);
                    if (allUserList.isEmpty()) {
                        getAllUsers();
                    }
                }
                drawerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is first turned off and then on again, so it ends up shown.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    /**
     * Always stores the new location, but fetches only if the Nearby cache is still empty and
     * Nearby is shown. The null checks cover events that arrive before the spinner exists.
     */
    @Subscribe
    public void onLocationChangedEvent(LocationChangedEvent event) {
        location = event.getLocation();
        if (nearbyUserList != null && spinner != null && location != null &&
                nearbyUserList.isEmpty() && spinner.getSelectedItemPosition() == 0) {
            getListOfNearbyUsers(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_team_menu, menu);
        optionsMenu = menu;
        initSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void initSearchView(Menu menu) {
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                prevLastItem = -1;
                // On a real text change the All list restarts from offset 0, and its rows are
                // cleared only while All is shown. With unchanged text it is kept, and getAllUsers
                // asks for the page after the All users loaded.
                if (!TextUtils.equals(newText, query)) {
                    query = newText;
                    allUserList.clear();
                    allUsersOffset = 0;
                    if (spinner.getSelectedItemPosition() == 1) {
                        drawerAdapter.clear();
                    }
                }
                // Runs on every change, even when the text is unchanged, and then fetches the next
                // page.
                getAllUsers();
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_add_to_indoor_user) {
            showSetRoleDialog();
            return true;
        } else if (id == R.id.action_block_indoor) {
            // Shows a fixed message and changes no state.
            new AlertDialogPaddedBuilder(this)
                    .setMessage("Blocked")
                    .setPositiveButton("OK", null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSetRoleDialog() {
        String[] teamRoles = getResources().getStringArray(R.array.team_roles);
        new AlertDialogPaddedBuilder(this)
                .setItems(teamRoles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Roles are counted from 1, so the first entry of team_roles gives role 1
                        // and the third gives role 3.
                        final int role_id = which + 1;
                        // Must run before the removal below, because both read getSelectedUsers.
                        setUserRole(drawerAdapter.getSelectedUsers(), role_id);
                        drawerAdapter.setNotifyOnChange(false);
                        for (CUser user : drawerAdapter.getSelectedUsers()) {
                            drawerAdapter.remove(user);
                        }
                        drawerAdapter.notifyDataSetChanged();
                        // Hides the add action. It runs at once, before the server request started
                        // above has answered.
                        resetUserList();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void setUserRole(List<CUser> selectedUsers, int role_id) {
        // Every selected user gets the same role in one batch.
        List<UserWrapperWithRole> userList = new ArrayList<>(selectedUsers.size());
        for (CUser user : selectedUsers) {
            UserWrapperWithRole userRole = new UserWrapperWithRole(user);
            userRole.setRole(role_id);
            userList.add(userRole);
        }
        addUsersToCurrentMap(userList);
    }

    private void resetUserList() {
        drawerAdapter.toggleCheckBox(true);
        listener.onSelectionChange(0);
    }

    /**
     * Public entry point. A null latLng returns before the progress bar is shown.
     */
    public void getListOfNearbyUsers(LatLng latLng) {
        if (latLng == null) {
            return;
        }
        progressView.setVisibility(View.VISIBLE);
        // Sends -1 as the current user id when no user is signed in.
        CUser chatUser = CUser.current();

        NetworkModule.v1().users().nearby(chatUser == null ? -1 : chatUser.getServerId(),
                latLng, new Callback<List<CUser>>() {
                    @Override
                    public void success(List<CUser> result) {
                        // Replaces the Nearby cache rather than adding to it. Each result is
                        // checked against every ignored id.
                        nearbyUserList.clear();
                        if (usersIgnoreId != null) {
                            for (CUser user: result) {
                                boolean isIgnore = false;
                                for (Long uid : usersIgnoreId) {
                                    if (user.getServerId() == uid) {
                                        isIgnore = true;
                                        break;
                                    }
                                }
                                if (!isIgnore) {
                                    nearbyUserList.add(user);
                                }
                            }
                        } else {
                            nearbyUserList.addAll(result);
                        }
                        // Sorted by CUser's natural order. The All list is kept in server order.
                        Collections.sort(nearbyUserList);
                        // The adapter is replaced only while Nearby is shown. Otherwise the cache
                        // is shown on the next switch to Nearby.
                        if (spinner.getSelectedItemPosition() == 0) {
                            drawerAdapter.clear();
                            drawerAdapter.addAll(nearbyUserList);
                        }
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(Throwable error) {
                        progressView.setVisibility(View.GONE);
                    }
                });
    }

    private void getAllUsers() {
        progressView.setVisibility(View.VISIBLE);
        if (future != null) {
            future.cancel();
        }
        // Offset is the All users the server already sent, whichever list is shown. With 100 sent
        // this requests offset 100, limit 50.
        future = NetworkModule.v1().users().allTask(query, allUsersOffset, DEFAULT_LIMIT,
                new Callback<List<CUser>>() {
                    @Override
                    public void success(List<CUser> result) {
                        // Counts results before filtering. For example, 50 returned with 3 ignored
                        // adds 47 rows but moves the offset by 50, so the next page does not
                        // overlap this one.
                        allUsersOffset += result.size();
                        List<CUser> resultList = new ArrayList<>();
                        if (usersIgnoreId != null) {
                            for (CUser user: result) {
                                boolean isIgnore = false;
                                for (Long uid : usersIgnoreId) {
                                    if (user.getServerId() == uid) {
                                        isIgnore = true;
                                        break;
                                    }
                                }
                                if (!isIgnore) {
                                    resultList.add(user);
                                }
                            }
                        } else {
                            resultList.addAll(result);
                        }
                        allUserList.addAll(resultList);
                        if (spinner.getSelectedItemPosition() == 1) {
                            // New rows are appended to the adapter only while All is shown.
                            // Otherwise they wait in allUserList.
                            drawerAdapter.addAll(resultList);
                        }
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(Throwable error) {
                        // The offset stays the same on failure, so the next call asks for the same
                        // page again.
                        progressView.setVisibility(View.GONE);
                    }
                });
    }

    public void addUsersToCurrentMap(final List<UserWrapperWithRole> users) {
        final TeamMapState teamMapState = TeamMapState.getInstance();
        // show on map
        if (currentMapId == -1) {
            TeamMapState.getInstance().addTeamToCurrentMap(currentMapId, users);
            ignoreUsers(users);
            resetUserList();
            return;
        }
        // send requests
        progressView.setVisibility(View.VISIBLE);
        List<ImageMapUser> mapUsers = new ArrayList<>();
        for (UserWrapperWithRole userRole : users) {
            // The user and map ids are sent as decimal strings, together with the role value taken
            // from each wrapper.
            ImageMapUser imageMapUser = new ImageMapUser(userRole.getUser().getServerId() + "",
                    currentMapId + "", userRole.getRoleValue());
            mapUsers.add(imageMapUser);
        }

        NetworkModule.v1().buildings().addRoles(mapUsers, new Callback<Void>() {
            @Override
            public void success(Void result) {
                // Filtering happens on success, whatever addTeamToCurrentMap returns. The
                // selection is reset only when that call returns true.
                ignoreUsers(users);
                if (teamMapState.addTeamToCurrentMap(currentMapId, users)) {
                    resetUserList();
                }
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable error) {
                Log.d("Create team", error + "");
                // The users got no role: the list shown is filled again from its cache, which
                // still holds them, and the error is shown.
                drawerAdapter.clear();
                drawerAdapter.addAll(spinner.getSelectedItemPosition() == 0 ? nearbyUserList : allUserList);
                CApplication.BUS.post(ToastEvent.from(error));
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Users given a role leave both cached lists and join usersIgnoreId, so that neither a switch
     * of the spinner nor a later page lists them again.
     */
    private void ignoreUsers(List<UserWrapperWithRole> users) {
        // Created on first use, so the fetches that follow start filtering even when the intent
        // carried no set.
        if (usersIgnoreId == null) {
            usersIgnoreId = new HashSet<>();
        }
        for (UserWrapperWithRole userRole : users) {
            final long id = userRole.getUser().getServerId();
            usersIgnoreId.add(id);
            // Both caches are pruned, so the next adapter refill from either cache leaves these
            // users out.
            nearbyUserList.removeIf(user -> user.getServerId() == id);
            allUserList.removeIf(user -> user.getServerId() == id);
        }
    }

}
