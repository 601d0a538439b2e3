/*
 * Shows the team of one building and lets the current user change it according to their role.
 * onCreate reads the building id from the host activity's intent; onViewCreated asks the server
 * whether the team is locked and loads its members. The loaded team is stored in the TeamMapState
 * singleton, and the list is always rebuilt from that store, not from server responses directly.
 * Role changes, removals, ownership transfer and lock toggling each call the server first and then
 * update the store and the list. onResume rebuilds the list again once an adapter exists, for
 * example after CreateTeamActivity has added users.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.adapters.UserCheckableAdapter;
import com.melvolor.sdk.internal.api.models.UserWrapperWithRole;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.ui.activities.CreateTeamActivity;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.TeamMapState;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Show team and option for editing it.
 */
public class EditTeamSectionFragment extends TrackableFragment implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Intent extra keys sent to CreateTeamActivity: the building id and the set of server ids
     * already on the team.
     */
    public static final String CURRENT_MAP_ID = "map_id";
    public static final String EXTRA_KEY_IGNORE_USERS = "IGNORE_USERS";

    /**
     * Values passed to setLockTeamMapImage; only LOCK_KEY_LOCK is turned into true for the lock
     * request, so any other value unlocks.
     */
    public static final int LOCK_KEY_LOCK = 1;
    public static final int LOCK_KEY_UNLOCK = 0;

    private static final String LOG_KEY = "Edit Team Fragment";

    /**
     * Team entries in the same order as the adapter rows, so a list position can index this list
     * directly; it is replaced with the store's list on each sync.
     */
    private List<UserWrapperWithRole> userWrapperWithRoleList;
    private FragmentActivity activity;
    /**
     * Team entry of the present owner; its server id is the old-owner argument of every ownership
     * transfer.
     */
    private UserWrapperWithRole curentOwner;
    /**
     * Building id used for every request and store lookup; -1 when the host intent lacks the
     * extra.
     */
    private long mId;
    private Menu optionsMenu;
    private ListView headerListView;
    private View mProgressBar;
    private TeamMapState teamMapState;
    /**
     * Set by the owner dialog; while true, a normal tap on a row makes that user the new owner,
     * and a successful transfer clears it.
     */
    private boolean changeOwner = false;
    private UserCheckableAdapter adapter = null;
    /**
     * Role id of the signed-in user for this building; it decides the menu items and which
     * long-press dialogs appear.
     */
    private int curentUserRole;
    /**
     * Last known lock state from the server; it starts false until getIsLockTeamMapImage or a lock
     * request succeeds.
     */
    private boolean lock;


    public EditTeamSectionFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so later callbacks and dialogs have the host activity; onCreate reads the intent
        // through it, which works because onAttach always runs before onCreate.
        activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        teamMapState = TeamMapState.getInstance();
        // The extra key is written out here, not shared with the sender, so it must match whatever
        // the launching code puts in the intent.
        mId = activity.getIntent().getLongExtra("com.melvolor.sdk.EXTRA_BUILDING_ID", -1);
        userWrapperWithRoleList = new ArrayList<>();
    }

    /**
     * Sync current map state with {@link TeamMapState} module and receive role id of current user to determine
     * actions which are available to it.
     */
    private void getCurrentMapInfo() {
        // Reads the owner and role only from the store, so this gives useful values after initTeam
        // has saved the team there.
        curentOwner = teamMapState.getOwnerForMap(mId);
        final CUser currentUser = CUser.current();
        if (currentUser != null) {
            curentUserRole = teamMapState.getUserRole(mId, currentUser.getServerId());
            // Admin builds always act as owner, whatever role the store holds; with no signed-in
            // user the role keeps its old value.
            if (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
                curentUserRole = Roles.OWNER.getId();
            }
        }
        refreshMenuItems();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is looked up in the host activity's layout, not in this fragment's view, so the
        // activity must supply a ListView with this id.
        headerListView = (ListView) activity.findViewById(R.id.headersList);
        headerListView.setOnItemLongClickListener(this);
        headerListView.setOnItemClickListener(this);
        headerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mProgressBar = view.findViewById(R.id.progress_bar);
        // Both requests start at once and finish in any order; the lock reply only sets the flag
        // and does not redraw the menu.
        getIsLockTeamMapImage();
        initTeam(mId);
    }

    @Override
    protected String getScreenName() {
        return "Edit Team Screen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_team_section, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_team, menu);
        optionsMenu = menu;
    }

    /**
     * Based on current curentUserRole shows or hides various action buttons (lock button, add user button)
     * from options menu.
     */
    private void refreshMenuItems() {
        // Before onCreateOptionsMenu has run there is no menu, and the call does nothing.
        if (null != optionsMenu) {
            if (canMakeChanges(curentUserRole)) {
                // Items are addressed by position, so this depends on the order in
                // R.menu.edit_team; the two items are hidden or shown together.
                optionsMenu.getItem(0).setVisible(true);
                optionsMenu.getItem(1).setVisible(true);
            } else {
                optionsMenu.getItem(0).setVisible(false);
                optionsMenu.getItem(1).setVisible(false);
            }
            // canMakeChanges is false whenever the team is locked, so this shows the items again
            // for an owner or leader, letting them reach the unlock action. Example: leader with
            // lock true, first hidden, then shown here.
            if ((curentUserRole == Roles.OWNER.getId() ||
                    curentUserRole == Roles.LEADER.getId()) && lock) {
                optionsMenu.getItem(0).setVisible(true);
                optionsMenu.getItem(1).setVisible(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after initTeam succeeds; before that there is nothing to
        // refresh.
        if (adapter != null) {
            refreshListView();
        }
    }

    private void synchronizeWithTeamMapState() {
        // Without a stored team the adapter is left as is, and only the owner and role are looked
        // up if the owner is not yet known.
        if (teamMapState.getTeamByCurrentMap(mId) != null) {
            userWrapperWithRoleList = teamMapState.getTeamByCurrentMap(mId);
            // Sorted before the CUser list is built, so adapter row i and userWrapperWithRoleList
            // entry i always name the same user.
            sortUserList();
            final List<CUser> users = new ArrayList<>(userWrapperWithRoleList.size());
            for (int i = 0; i < userWrapperWithRoleList.size(); i++) {
                users.add(userWrapperWithRoleList.get(i).getUser());
            }
            Log.d("CREATION", userWrapperWithRoleList.toString());
            // Clears and refills the adapter so removed users disappear and new ones appear in
            // sorted order; this needs a non-null adapter, so callers run it after initList.
            adapter.clear();
            adapter.addAll(users);
            adapter.addUserRoles(userWrapperWithRoleList);
            // Fetches the owner once; if the store still has none, getCurrentMapInfo also
            // refreshes the role and the menu.
            if (curentOwner == null) {
                curentOwner = teamMapState.getOwnerForMap(mId);
                if (null == curentOwner) {
                    getCurrentMapInfo();
                }
            }
        } else {
            if (curentOwner == null) {
                getCurrentMapInfo();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_to_indoor_user) {
            if (!lock) {
                // Current members' server ids, sent so the add-user screen can leave out people
                // already on the team.
                final HashSet<Long> ignoredUserIds = new HashSet<>();
                for (int i = 0; i < userWrapperWithRoleList.size(); i++) {
                    ignoredUserIds.add(userWrapperWithRoleList.get(i).getUser().getServerId());
                }
                final Intent intent = new Intent(activity, CreateTeamActivity.class);
                intent.putExtra(CURRENT_MAP_ID, mId);
                intent.putExtra(EXTRA_KEY_IGNORE_USERS, ignoredUserIds);
                startActivity(intent);
            } else {
                // While locked, adding users is refused with a toast and nothing is launched.
                CApplication.BUS.post(new ToastEvent("Element is blocked!", Toast.LENGTH_SHORT));
            }
            return true;
        }

        if (item.getItemId() == R.id.action_block_indoor) {
            // Requests the opposite of the current lock flag; the flag changes only when the
            // server confirms.
            if (!lock) {
                setLockTeamMapImage(LOCK_KEY_LOCK);
            } else {
                setLockTeamMapImage(LOCK_KEY_UNLOCK);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Init ListView for team
     */
    private void initList() {
        sortUserList();
        // When detached, no adapter is created, so later refreshes, which need one, are skipped by
        // the onResume null check.
        if (isAdded()) {
            adapter = new UserCheckableAdapter(activity, true, null);
            adapter.addUserRoles(userWrapperWithRoleList);
            headerListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Current user can make any changes in list if CMap is not locked and its role is Owner or Leader
     *
     * @param roleId - current user role
     * @return true if user can make any changes
     */
    private boolean canMakeChanges(final int roleId) {
        // True only when the team is unlocked and the role id equals the owner or the leader id;
        // any other role, or a locked team, gives false.
        return !lock && (roleId == Roles.OWNER.getId() || (roleId == Roles.LEADER.getId() && roleId >= Roles.LEADER.getId()));
    }

    private void sortUserList() {
        // Ascending by role id; Collections.sort is stable, so users with the same role keep their
        // relative order.
        Collections.sort(userWrapperWithRoleList, new Comparator<UserWrapperWithRole>() {
            @Override
            public int compare(UserWrapperWithRole lhs, UserWrapperWithRole rhs) {
                if (lhs.getRoleId() < rhs.getRoleId()) {
                    return -1;
                }

                if (lhs.getRoleId() > rhs.getRoleId()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Refresh User List
     */
    private void refreshListView() {
        // The list must sync before notifying, or the adapter would redraw with old rows.
        synchronizeWithTeamMapState();
        adapter.notifyDataSetChanged();
    }

    /**
     * Set new user role for current map
     *
     * @param idMap  - current mapId
     * @param idUser - user id whose role we need to change
     * @param role   - it can be {@link Roles#MEMBER}, {@link Roles#LEADER} etc.
     */
    public void updateUserRoleByCurrentMap(final Long idMap, final Long idUser, final int role) {
        // An id with no matching role sends no request at all.
        final Roles partnerRole = Roles.getById(role);

        if (partnerRole != null) {

            NetworkModule.v1().buildings()
                    .updateRole(idMap, idUser, partnerRole.getValue(), new Callback<Void>() {
                        @Override
                        public void success(Void updateRoleResponse) {
                            // The list is rebuilt only when the store reports an update and the
                            // fragment is still added; a server failure leaves the store unchanged
                            // and shows a toast.
                            if (teamMapState.updateUserRoleByCurrentMap(idMap, idUser, role) && isAdded()) {
                                refreshListView();
                            }
                        }

                        @Override
                        public void failure(Throwable error) {
                            CApplication.BUS.post(ToastEvent.from(error));
                        }

                    });
        }
    }

    /**
     * Remove user from team
     *
     * @param idMap  - current mapId
     * @param idUser - user id whose we need to remove
     */
    public void deleteUserByCurrentMap(final Long idMap, final Long idUser) {

        NetworkModule.v1().buildings()
                .deleteRole(idMap, idUser, new Callback<Void>() {
                    @Override
                    public void success(Void deleteRoleResponse) {
                        // The store is updated only after the server confirms, and the list is
                        // rebuilt only if the store reports that the user was removed.
                        if (teamMapState.deleteUserByCurrentMap(idMap, idUser)) {
                            refreshListView();
                        }
                    }

                    @Override
                    public void failure(Throwable error) {
                        CApplication.BUS.post(ToastEvent.from(error));
                    }
                });
    }

    /**
     * Change team owner
     *
     * @param idMap      - current mapId
     * @param idOldOwner - old map owner
     * @param idNewOwner - map owner whom we need to make owner in current map
     * @param realRole   - curentOwner role ({@link Roles#MEMBER}) to which we need to set old owner
     */
    public void changeOwner(final Long idMap, final Long idOldOwner, final Long idNewOwner, final int realRole) {
        // realRole is the role the old owner gets after the transfer; callers here always pass the
        // member role.
        final Roles partnerRole = Roles.getById(realRole);

        if (partnerRole != null) {

            NetworkModule.v1().buildings()
                    .changeOwner(idMap, idOldOwner, idNewOwner, partnerRole.getValue(), new Callback<Void>() {
                @Override
                public void success(Void response) {
                    // After a confirmed transfer the signed-in user may have lost owner rights, so
                    // owner, role and menu are read again before the list is redrawn.
                    if (teamMapState.changeOwner(idMap, idOldOwner, idNewOwner, realRole)) {
                        changeOwner = false;
                        getCurrentMapInfo();
                        refreshListView();
                        refreshMenuItems();
                    }
                }

                @Override
                public void failure(Throwable error) {
                    CApplication.BUS.post(ToastEvent.from(error));
                }
            });
        }
    }

    /**
     * Get team for mapId
     *
     * @param mapId - current cMap Id
     */
    public void initTeam(final long mapId) {
        // The progress bar stays visible until the request ends; on failure it is hidden only if
        // the fragment is still added.
        mProgressBar.setVisibility(View.VISIBLE);
        NetworkModule.v1().buildings()
                .getRoles(mapId, new Callback<List<UserWrapperWithRole>>() {
                    @Override
                    public void success(List<UserWrapperWithRole> response) {
                        // The team is stored even when the fragment is already detached, so the
                        // store is filled for later use.
                        TeamMapState.getInstance().addTeamToCurrentMap(mapId, response);
                        if (!isAdded()) {
                            return;
                        }
                        // Order matters: role and owner first, then initList creates the adapter,
                        // and only then can refreshListView fill it from the store.
                        getCurrentMapInfo();
                        Log.d(LOG_KEY, "Team init");
                        mProgressBar.setVisibility(View.GONE);
                        initList();
                        refreshListView();
                    }

                    @Override
                    public void failure(Throwable error) {
                        if (isAdded()) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        CApplication.BUS.post(ToastEvent.from(error));
                    }
                });
    }

    /**
     * Lock/Unlock CMap for all users
     *
     * @param lockImage {@link #LOCK_KEY_LOCK} or {@link #LOCK_KEY_UNLOCK}
     */
    private void setLockTeamMapImage(final int lockImage) {
        mProgressBar.setVisibility(View.VISIBLE);
        NetworkModule.v1().buildings()
                .lockTeam(mId, lockImage == LOCK_KEY_LOCK, new Callback<Void>() {
                            @Override
                            public void success(Void lockTeamResponse) {
                                if (!isAdded()) {
                                    return;
                                }
                                mProgressBar.setVisibility(View.GONE);
                                // The flag changes only on success, so a failed request keeps the
                                // old state and the old menu actions.
                                lock = lockImage == LOCK_KEY_LOCK;

                                // Not cancelable, so the user has to confirm the blocked or
                                // unblocked message with OK.
                                final AlertDialog.Builder builder = new AlertDialogPaddedBuilder(activity)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok, null);

                                if (lock) {
                                    builder.setMessage("Blocked");
                                } else {
                                    builder.setMessage("Unblocked");
                                }

                                builder.create().show();
                            }

                            @Override
                            public void failure(Throwable error) {
                                if (isAdded()) {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                                CApplication.BUS.post(ToastEvent.from(error));
                            }
                        }
                );
    }

    /**
     * Get is team for current map is blocked
     */
    private void getIsLockTeamMapImage() {
        NetworkModule.v1().buildings()
                .isTeamLocked(mId, new Callback<Boolean>() {
                    @Override
                    public void success(Boolean isTeamLockedResponse) {
                        // Only sets the flag; the menu and list are not redrawn here.
                        lock = isTeamLockedResponse;
                    }

                    @Override
                    public void failure(Throwable error) {
                        CApplication.BUS.post(ToastEvent.from(error));
                    }

                });
    }

    /**
     * Click on item in team list {@link #headerListView}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Acts only in change-owner mode: the tapped user becomes owner and the old owner becomes
        // a member; otherwise a tap does nothing.
        final CUser item = (CUser) parent.getAdapter().getItem(position);
        if (changeOwner) {
            changeOwner(mId, curentOwner.getUser().getServerId(), item.getServerId(), Roles.MEMBER.getId());
        }
    }

    /**
     * Long Click on item in {@link #headerListView}
     *
     * @return always false, so the long click is not consumed
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes the team list by row position, which works because synchronizeWithTeamMapState
        // keeps both in the same sorted order.
        final UserWrapperWithRole itemUser = userWrapperWithRoleList.get(position);
        if (lock) {
            CApplication.BUS.post(new ToastEvent(getString(R.string.edit_team_element_is_blocked), Toast.LENGTH_SHORT));
            return false;
        }

        // Owners and admin builds get the ownership dialog on the owner's row and the owner's role
        // list on any other row.
        if (curentUserRole == Roles.OWNER.getId() || BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
            if (itemUser.getRole() == Roles.OWNER) {
                showDialogForOwner();
            } else {
                showDialogForNotOwner(itemUser, R.array.edit_team_user_role_for_owner);
            }
        }

        // A leader can act on any row except the owner's, with the smaller leader role list; any
        // other role gets no dialog.
        if (curentUserRole == Roles.LEADER.getId() && itemUser.getRole() != Roles.OWNER) {
            showDialogForNotOwner(itemUser, R.array.edit_team_user_role_for_leader);
        }
        return false;
    }


    private void showDialogForOwner() {
        new AlertDialogPaddedBuilder(activity)
                .setItems(new String[]{getString(R.string.edit_team_change_role)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A transfer needs someone else on the team, so with one member only a
                        // hint toast is shown and change-owner mode is not entered.
                        if (userWrapperWithRoleList.size() > 1) {
                            changeOwner = true;
                            CApplication.BUS.post(
                                    new ToastEvent(getString(R.string.edit_team_select_new_owner), Toast.LENGTH_SHORT));
                        } else {
                            CApplication.BUS.post(
                                    new ToastEvent(getString(R.string.edit_team_add_new_users_first), Toast.LENGTH_SHORT));
                        }

                    }
                }).show();
    }

    private void showDialogForNotOwner(final UserWrapperWithRole userWrapperWithRole, final int resArray) {
        new AlertDialogPaddedBuilder(activity)
                .setItems(getResources().getStringArray(R.array.edit_team_popup_menu_items),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 opens the role picker and item 1 removes the user; any
                                // other index does nothing.
                                switch (which) {
                                    case 0:
                                        showSelectUserRoleDialog(userWrapperWithRole, resArray);
                                        return;
                                    case 1:
                                        deleteUserByCurrentMap(mId, userWrapperWithRole.getUser().getServerId());
                                        return;
                                }
                            }
                        }).show();
    }

    /**
     * Select new users role - Member, Leader.
     */
    private void showSelectUserRoleDialog(final UserWrapperWithRole userWrapperWithRole, final int resArray) {
        new AlertDialogPaddedBuilder(activity)
                .setItems(getResources().getStringArray(resArray),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // In the leader list, item index plus one is sent as the role id,
                                // e.g. item 0 becomes role id 1.
                                if (resArray == R.array.edit_team_user_role_for_leader) { // Leader view
                                    updateUserRoleByCurrentMap(mId, userWrapperWithRole.getUser().getServerId(), which + 1);
                                    return;
                                } else { // Owner view
                                    // In the owner list, item 0 transfers ownership to this user,
                                    // and any other index is sent as the role id unchanged.
                                    if (which == 0) {
                                        changeOwner(mId, curentOwner.getUser().getServerId(), userWrapperWithRole.getUser().getServerId(),
                                                Roles.MEMBER.getId());
                                    } else {
                                        updateUserRoleByCurrentMap(mId, userWrapperWithRole.getUser().getServerId(), which);
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).show();
    }
}
