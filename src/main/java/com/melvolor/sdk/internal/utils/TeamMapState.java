package com.melvolor.sdk.internal.utils;

import com.melvolor.sdk.internal.api.models.ImageMapUser;
import com.melvolor.sdk.internal.api.models.UserWrapperWithRole;
import com.melvolor.sdk.internal.enums.Roles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The editing teams of the maps in this session: per map id, each member with a role. Map id -1
 * holds the team of a map that is not saved yet, sent with getUsersToSaveOnServer once it is.
 */
public final class TeamMapState {
    private static final TeamMapState INSTANCE = new TeamMapState();

    private final Map<Long, Map<Long, UserWrapperWithRole>> teams = new HashMap<>();

    private TeamMapState() {
    }

    public static TeamMapState getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the users to the map's team, replacing the role of members already on it. False when
     * there is nothing to add.
     */
    public synchronized boolean addTeamToCurrentMap(long mapId, List<UserWrapperWithRole> users) {
        if (users == null || users.isEmpty()) {
            return false;
        }
        Map<Long, UserWrapperWithRole> team = teams.get(mapId);
        if (team == null) {
            team = new LinkedHashMap<>();
            teams.put(mapId, team);
        }
        for (UserWrapperWithRole user : users) {
            if (user != null && user.getUser() != null) {
                team.put(user.getUser().getServerId(), user);
            }
        }
        return true;
    }

    /** A copy of the map's team, or null when no team was loaded for it. */
    public synchronized List<UserWrapperWithRole> getTeamByCurrentMap(long mapId) {
        Map<Long, UserWrapperWithRole> team = teams.get(mapId);
        return team == null ? null : new ArrayList<>(team.values());
    }

    public synchronized Set<Long> getTeamUserIdByMap(long mapId) {
        Map<Long, UserWrapperWithRole> team = teams.get(mapId);
        return team == null ? new java.util.HashSet<Long>() : new java.util.HashSet<>(team.keySet());
    }

    public synchronized UserWrapperWithRole getOwnerForMap(long mapId) {
        Map<Long, UserWrapperWithRole> team = teams.get(mapId);
        if (team != null) {
            for (UserWrapperWithRole user : team.values()) {
                if (user.getRole() == Roles.OWNER) {
                    return user;
                }
            }
        }
        return null;
    }

    /** The member's role id, or the customer role's id for someone outside the team. */
    public synchronized int getUserRole(long mapId, long userId) {
        Map<Long, UserWrapperWithRole> team = teams.get(mapId);
        UserWrapperWithRole user = team == null ? null : team.get(userId);
        return user != null && user.getRole() != null ? user.getRoleId() : Roles.CUSTOMER.getId();
    }

    public synchronized boolean updateUserRoleByCurrentMap(long mapId, long userId, int role) {
        Map<Long, UserWrapperWithRole> team = teams.get(mapId);
        UserWrapperWithRole user = team == null ? null : team.get(userId);
        if (user == null || Roles.getById(role) == null) {
            return false;
        }
        user.setRole(role);
        return true;
    }

    public synchronized boolean deleteUserByCurrentMap(long mapId, long userId) {
        Map<Long, UserWrapperWithRole> team = teams.get(mapId);
        return team != null && team.remove(userId) != null;
    }

    /**
     * Makes the new member the owner and gives the old owner oldOwnerRole.
     */
    public synchronized boolean changeOwner(long mapId, long oldOwnerId, long newOwnerId, int oldOwnerRole) {
        Map<Long, UserWrapperWithRole> team = teams.get(mapId);
        if (team == null || !team.containsKey(oldOwnerId) || !team.containsKey(newOwnerId)
                || Roles.getById(oldOwnerRole) == null) {
            return false;
        }
        team.get(oldOwnerId).setRole(oldOwnerRole);
        team.get(newOwnerId).setRole(Roles.OWNER);
        return true;
    }

    /**
     * The unsaved map's team as role rows of the now saved map, which then holds that team.
     */
    public synchronized List<ImageMapUser> getUsersToSaveOnServer(long mapId) {
        List<ImageMapUser> result = new ArrayList<>();
        Map<Long, UserWrapperWithRole> team = teams.remove(-1L);
        if (team == null) {
            return result;
        }
        for (UserWrapperWithRole user : team.values()) {
            result.add(new ImageMapUser(String.valueOf(user.getUser().getServerId()), String.valueOf(mapId),
                    user.getRoleValue()));
        }
        teams.put(mapId, team);
        return result;
    }

    public List<ImageMapUser> getUsersToSaveOnServer(String mapId) {
        return getUsersToSaveOnServer(Long.parseLong(mapId));
    }
}
