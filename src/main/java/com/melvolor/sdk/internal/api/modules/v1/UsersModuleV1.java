/*
 * Maps the users part of the SDK API onto Retrofit calls from the wrapped IUsersModule. Each
 * public operation has a private generate...Call method that builds a fresh Call. The blocking
 * overload runs it with execute(), and the Callback overload runs it with enqueue(). Responses are
 * turned into CUser objects in two ways. The login and password paths load the locally stored
 * user, update it, write it through MelvolorDatabase's userDao and, for login, make it current.
 * The list paths build detached CUser objects that are never saved. trackEvent is fire-and-forget
 * and only logs the outcome.
 */
package com.melvolor.sdk.internal.api.modules.v1;

import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.CListResponse;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.ModuleUsers;
import com.melvolor.sdk.internal.api.AbstractModule;
import com.melvolor.sdk.internal.api.models.ImageMapInfo;
import com.melvolor.sdk.internal.api.models.User;
import com.melvolor.sdk.internal.api.modules.IUsersModule;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Adapts the IUsersModule calls to ModuleUsers. Every operation has a blocking form, which returns
 * null or an empty list when the request fails (register throws instead), and a Callback form,
 * which reports transport errors through callback.failure.
 */
public class UsersModuleV1 extends AbstractModule<IUsersModule> implements ModuleUsers {

    /**
     * Default look-back passed as fromTimestamp by the two short nearby overloads: 172800 = 2 × 24
     * × 3600, the number of seconds in two days. The value is passed unchanged, not subtracted
     * from the current time.
     */
    private static final long TWO_DAYS = 172800;

    /**
     * The IUsersModule given here is held by AbstractModule as module, and every generate...Call
     * method builds its request from it.
     */
    public UsersModuleV1(IUsersModule module) {
        super(module);
    }

    @Override
    public CUser login(String email, String password, String deviceToken) {
        // Returns null when the request throws an IOException, the body is empty or the server
        // answers with an error, as the callback form reports a failure then.
        try {
            IUsersModule.LoginEmailResponse loginEmailResponse = generateLoginCall(email, password, deviceToken).execute().body();
            // TextUtils.isEmpty is true for both null and "", so a body whose error is absent or
            // blank counts as a successful login.
            if (loginEmailResponse != null && TextUtils.isEmpty(loginEmailResponse.getError())) {
                return parseUser(loginEmailResponse);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void login(String email, String password, String deviceToken, final Callback<CUser> callback) {
        // A Retrofit Call runs only once, so each invocation builds a new one through
        // generateLoginCall. The anonymous callback runs when Retrofit delivers the response.
        generateLoginCall(email, password, deviceToken).enqueue(new retrofit2.Callback<IUsersModule.LoginEmailResponse>() {
            @Override
            public void onResponse(Call<IUsersModule.LoginEmailResponse> call, Response<IUsersModule.LoginEmailResponse> response) {
                IUsersModule.LoginEmailResponse body = response.body();
                // Only a non-empty error string in the body becomes a failure. An HTTP error
                // status leaves response.body() null in Retrofit, so that case falls through to
                // success(null) below rather than to failure.
                if (body != null && body.getError() != null && !body.getError().isEmpty()) {
                    Log.e("UsersModuleV1", "Failed to login: " + body.getError());
                    callback.failure(new Throwable(body.getError()));
                    return;
                }
                // parseUser saves the user and sets it as current, so this happens before the
                // caller's callback sees the result.
                CUser user = body == null ? null : parseUser(body);
                callback.success(user);
            }

            @Override
            public void onFailure(Call<IUsersModule.LoginEmailResponse> call, Throwable t) {
                Log.e("UsersModuleV1", "Login Error: " + t.getMessage());
                callback.failure(t);
            }
        });
    }

    /**
     * Builds the email login request without running it. Both login overloads above decide whether
     * it is executed or enqueued.
     */
    private Call<IUsersModule.LoginEmailResponse> generateLoginCall(String email, String password, String deviceToken) {
        IUsersModule.LoginEmailData data = new IUsersModule.LoginEmailData(email, password, deviceToken);
        return module.login(data);
    }

    /**
     * Reuses the stored CUser with this server id when one exists, otherwise creates one carrying
     * that id. The profile fields and auth token from the response then overwrite the stored
     * values, including with null when the response lacks them.
     */
    private CUser parseUser(IUsersModule.LoginEmailResponse response) {
        CUser user = CUser.load(response.getUserId());
        if (user == null) {
            user = new CUser();
            user.setServerId(response.getUserId());
        }
        user.setFirstName(response.getFirstName());
        user.setLastName(response.getLastName());
        user.setUsername(response.getUsername());
        user.setAvatar(response.getImageURL());
        user.setEmail(response.getEmail());
        user.setAuthToken(response.getAuthToken());
        // The user is written to the database before it is made current, so the current user is
        // one that has already been stored.
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).userDao().add(user);
        CUser.setCurrent(user);
        return user;
    }

    @Override
    public void register(String username, String email, String password, String deviceToken, String imageBase64) {
        try {
            // An error status, an error in the body or an IOException is thrown to the caller as a
            // RuntimeException.
            Response<IUsersModule.RegisterEmailResponse> response = generateRegisterCall(username, email, password, deviceToken, imageBase64).execute();
            if (!response.isSuccessful()) {
                throw new RuntimeException("Registration failed with HTTP status " + response.code());
            }
            // A successful status with a null body passes both checks and returns normally, which
            // counts as a registration with no error.
            if (response.body() != null && !TextUtils.isEmpty(response.body().getError())) {
                throw new RuntimeException(response.body().getError());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapping the IOException in a RuntimeException lets register keep a signature
            // without checked exceptions while still failing loudly.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void register(String username, String email, String password, String deviceToken, String imageBase64, final Callback<Void> callback) {
        // Each step of this callback reports exactly one outcome: a failure for an error status, a
        // failure for a non-empty error in the body, or success(null) otherwise. Each branch
        // returns after its report.
        generateRegisterCall(username, email, password, deviceToken, imageBase64).enqueue(new retrofit2.Callback<IUsersModule.RegisterEmailResponse>() {
            @Override
            public void onResponse(Call<IUsersModule.RegisterEmailResponse> call, Response<IUsersModule.RegisterEmailResponse> response) {
                // Retrofit calls onResponse for every HTTP response, including error status codes.
                // An error status, or an error in the body, is therefore reported as a failure.
                if (!response.isSuccessful()) {
                    callback.failure(new Throwable("Registration failed with HTTP status " + response.code()));
                    return;
                }
                if (response.body() != null && !TextUtils.isEmpty(response.body().getError())) {
                    callback.failure(new Throwable(response.body().getError()));
                    return;
                }
                // The callback is typed Void, so null is the only value success can carry.
                callback.success(null);
            }

            @Override
            public void onFailure(Call<IUsersModule.RegisterEmailResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Builds the registration request from the five arguments. imageBase64 is passed through as
     * given, with no encoding done here.
     */
    private Call<IUsersModule.RegisterEmailResponse> generateRegisterCall(String username, String email, String password, String deviceToken, String imageBase64) {
        IUsersModule.RegisterEmailData data = new IUsersModule.RegisterEmailData(username, email, password, deviceToken, imageBase64);
        return module.register(data);
    }

    /**
     * Returns null on an IOException or a null body. The response's contents are not checked for
     * an error field, so any non-null body is parsed, stored and made current.
     */
    @Override
    public CUser login(String facebookId, String firstName, String lastName, String email, String imageUrl, String deviceToken, String wifiMac, Double latitude, Double longitude, String fbAbout, String fbBio, String fbBirthday, String fbGender, String fbLink, String fbLocale, String fbMiddleName, String fbName, String fbQuotes, String fbNameFormat, String fbRelationshipStatus, String fbWebsite, Float fbTimezone) {
        try {
            IUsersModule.RegisterFacebookResponse loginResponse = generateLoginCall(facebookId, firstName, lastName, email, imageUrl, deviceToken, wifiMac, latitude,
                    longitude, fbAbout, fbBio, fbBirthday, fbGender, fbLink, fbLocale, fbMiddleName, fbName, fbQuotes, fbNameFormat, fbRelationshipStatus, fbWebsite, fbTimezone)
                    .execute().body();
            if (loginResponse != null) {
                return parseUser(loginResponse, deviceToken, facebookId, fbRelationshipStatus, fbBirthday);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates the stored user in the same way as the email form. deviceToken, facebookId,
     * relationship status and birthday come from the caller's arguments rather than from the
     * response, so they are stored exactly as sent.
     */
    private CUser parseUser(IUsersModule.RegisterFacebookResponse response, String deviceToken, String facebookId, String fbRelationshipStatus, String fbBirthday) {
        CUser user = CUser.load(response.getUserId());
        if (user == null) {
            user = new CUser();
            user.setServerId(response.getUserId());
        }
        user.setFirstName(response.getFirstName());
        user.setLastName(response.getLastName());
        user.setEmail(response.getEmailAddress());
        user.setAvatar(response.getImageURL());
        user.setAuthToken(response.getToken());
        // These four values are the only ones taken from the arguments. A later nearby or facebook
        // lookup reads them back from the server's User data instead.
        user.setDeviceToken(deviceToken);
        user.setFacebookId(facebookId);
        user.setRelationshipStatus(fbRelationshipStatus);
        user.setBirthDay(fbBirthday);
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).userDao().add(user);
        CUser.setCurrent(user);
        return user;
    }

    /**
     * The parameters used inside the anonymous callback are final because Java requires captured
     * locals to be effectively final.
     */
    @Override
    public void login(final String facebookId, String firstName, String lastName, String email, String imageUrl, final String deviceToken, String wifiMac, Double latitude, Double longitude, String fbAbout, String fbBio, final String fbBirthday, String fbGender, String fbLink, String fbLocale, String fbMiddleName, String fbName, String fbQuotes, String fbNameFormat, final String fbRelationshipStatus, String fbWebsite, Float fbTimezone, final Callback<CUser> callback) {
        generateLoginCall(facebookId, firstName, lastName, email, imageUrl, deviceToken, wifiMac, latitude,
                longitude, fbAbout, fbBio, fbBirthday, fbGender, fbLink,
                fbLocale, fbMiddleName, fbName, fbQuotes, fbNameFormat,
                fbRelationshipStatus, fbWebsite, fbTimezone).enqueue(new retrofit2.Callback<IUsersModule.RegisterFacebookResponse>() {
            @Override
            public void onResponse(Call<IUsersModule.RegisterFacebookResponse> call, Response<IUsersModule.RegisterFacebookResponse> response) {
                IUsersModule.RegisterFacebookResponse response1 = response.body();
                // A null body, which includes an HTTP error status, reaches success as a null user
                // rather than as a failure.
                CUser user = response1 == null ? null : parseUser(response1, deviceToken, facebookId, fbRelationshipStatus, fbBirthday);
                callback.success(user);
            }

            @Override
            public void onFailure(Call<IUsersModule.RegisterFacebookResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The first nine arguments go to the RegisterFacebookData constructor, and the optional
     * profile fields are set afterwards.
     */
    private Call<IUsersModule.RegisterFacebookResponse> generateLoginCall(String facebookId, String firstName, String lastName, String email, String imageUrl, String deviceToken, String wifiMac, Double latitude, Double longitude, String fbAbout, String fbBio, String fbBirthday, String fbGender, String fbLink, String fbLocale, String fbMiddleName, String fbName, String fbQuotes, String fbNameFormat, String fbRelationshipStatus, String fbWebsite, Float fbTimezone) {
        IUsersModule.RegisterFacebookData params = new IUsersModule.RegisterFacebookData(facebookId, firstName, lastName, email, imageUrl, deviceToken, wifiMac, latitude, longitude);
        // The chained calls only work because each setter returns the same data object. The Call
        // is then built from that fully filled object.
        params.setFbAbout(fbAbout)
                .setFbBio(fbBio)
                .setFbBirthday(fbBirthday)
                .setFbGender(fbGender)
                .setFbLink(fbLink)
                .setFbLocale(fbLocale)
                .setFbMiddleName(fbMiddleName)
                .setFbName(fbName)
                .setFbQuotes(fbQuotes)
                .setFbNameFormat(fbNameFormat)
                .setFbRelationshipStatus(fbRelationshipStatus)
                .setFbWebsite(fbWebsite)
                .setFbTimezone(fbTimezone);

        return module.login(params);
    }

    /**
     * Looks up users by their Facebook ids. An IOException or a null body gives an empty list, so
     * callers cannot tell a failed request from no matches.
     */
    @Override
    public List<CUser> facebook(List<String> fbIds) {
        try {
            CListResponse<User> userCListResponse = generateFacebookCall(fbIds).execute().body();

            if (userCListResponse != null) {
                return parseUsers(userCListResponse.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The list is newly created on each call, so a caller may modify it without affecting
        // other calls.
        return new ArrayList<>();
    }

    /**
     * Follows the same rules as the blocking form: a null body gives an empty list through
     * success, and only transport errors reach failure.
     */
    @Override
    public void facebook(List<String> fbIds, final Callback<List<CUser>> callback) {
        generateFacebookCall(fbIds).enqueue(new retrofit2.Callback<CListResponse<User>>() {
            @Override
            public void onResponse(Call<CListResponse<User>> call, Response<CListResponse<User>> response) {
                CListResponse<User> response1 = response.body();
                List<CUser> users = new ArrayList<>();
                if (response1 != null) {
                    users = parseUsers(response1.getList());
                }
                callback.success(users);
            }

            @Override
            public void onFailure(Call<CListResponse<User>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Wraps the id list in the request body as given. An empty list is sent unchanged.
     */
    private Call<CListResponse<User>> generateFacebookCall(List<String> fbIds) {
        IUsersModule.GetFacebookUsersData data = new IUsersModule.GetFacebookUsersData(fbIds);
        return module.facebook(data);
    }

    /**
     * distance and fromTimestamp go to the server unchanged, and their units are whatever
     * IUsersModule.nearby expects. Failures give an empty list, as in facebook.
     */
    @Override
    public List<CUser> nearby(long userId, LatLng latLng, double distance, long fromTimestamp) {
        try {
            CListResponse<User> nearby = generateNearbyCall(userId, latLng, distance, fromTimestamp).execute().body();
            if (nearby != null) {
                return parseUsers(nearby.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * This is the callback form of the full nearby call, and the short overload below delegates to
     * it.
     */
    @Override
    public void nearby(long userId, LatLng latLng, double distance, long fromTimestamp, final Callback<List<CUser>> callback) {
        generateNearbyCall(userId, latLng, distance, fromTimestamp).enqueue(new retrofit2.Callback<CListResponse<User>>() {
            @Override
            public void onResponse(Call<CListResponse<User>> call, Response<CListResponse<User>> response) {
                CListResponse<User> response1 = response.body();
                List<CUser> users = new ArrayList<>();
                if (response1 != null) {
                    users = parseUsers(response1.getList());
                }
                callback.success(users);
            }

            @Override
            public void onFailure(Call<CListResponse<User>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<User>> generateNearbyCall(long userId, LatLng latLng, double distance, long fromTimestamp) {
        // latLng is unpacked here before any request is made, so a null latLng throws
        // NullPointerException to the caller instead of reaching the callback.
        return module.nearby(userId, latLng.latitude, latLng.longitude, distance, fromTimestamp);
    }

    /**
     * This shortcut fixes distance at 0.5 and fromTimestamp at TWO_DAYS, so a call with (id,
     * point) equals nearby(id, point, 0.5, 172800).
     */
    @Override
    public List<CUser> nearby(long userId, LatLng latLng) {
        return nearby(userId, latLng, 0.5, TWO_DAYS);
    }

    @Override
    public void nearby(long userId, LatLng latLng, final Callback<List<CUser>> callback) {
        nearby(userId, latLng, 0.5, TWO_DAYS, callback);
    }

    /**
     * A null server list gives an empty result. Order is kept, and each element becomes a new
     * CUser that is neither saved nor made current.
     */
    private List<CUser> parseUsers(List<User> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        List<CUser> users = new ArrayList<>();
        for (User user : list) {
            users.add(parseUser(user));
        }
        return users;
    }

    /**
     * This method is static and package-visible, so other classes in this package can convert a
     * User without an instance. It always builds a new CUser and never loads the stored one, so
     * the result carries no auth token or local state.
     */
    static CUser parseUser(User user) {
        CUser u = new CUser();
        u.setServerId(user.getUserId());
        u.setFirstName(user.getFirstName());
        u.setLastName(user.getLastName());
        u.setUsername(user.getUsername());
        u.setFacebookId(user.getFacebookId());
        u.setAvatar(user.getImageUrl());
        u.setBirthDay(user.getFbBirthday());
        // The gender codes are: null or empty gives 0, exactly "female" gives 2, and any other
        // text gives 1. For example "male" gives 1, and so does "Female", because TextUtils.equals
        // is case-sensitive.
        u.setGender(TextUtils.isEmpty(user.getFbGender()) ? 0 : TextUtils.equals("female", user.getFbGender()) ? 2 : 1);
        u.setEmail(user.getEmailAddress());
        u.setRelationshipStatus(user.getFbRelationshipStatus());
        u.setLatitude(user.getLat());
        u.setLongitude(user.getLng());
        u.setDeviceToken(user.getDeviceToken());
        return u;
    }

    /**
     * Runs the paged search with query, offset and limit sent unchanged. An IOException or a null
     * body gives an empty list.
     */
    @Override
    public List<CUser> all(String query, int offset, int limit) {
        try {
            CListResponse<User> loadResponse = generateAllCall(query, offset, limit).execute().body();
            if (loadResponse != null) {
                return parseUsers(loadResponse.getList());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public void all(String query, int offset, int limit, final Callback<List<CUser>> callback) {
        generateAllCall(query, offset, limit).enqueue(new retrofit2.Callback<CListResponse<User>>() {
            @Override
            public void onResponse(Call<CListResponse<User>> call, Response<CListResponse<User>> response) {
                CListResponse<User> response1 = response.body();
                List<CUser> users = new ArrayList<>();
                if (response1 != null) {
                    users = parseUsers(response1.getList());
                }
                callback.success(users);
            }

            @Override
            public void onFailure(Call<CListResponse<User>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * Works like the callback form of all, but it keeps the Call it enqueued and hands it to the
     * returned CancelableTask. The caller's handle therefore refers to this very request.
     */
    @Override
    public CancelableTask allTask(String query, int offset, int limit, final Callback<List<CUser>> callback) {
        final Call<CListResponse<User>> call = generateAllCall(query, offset, limit);
        call.enqueue(new retrofit2.Callback<CListResponse<User>>() {
            @Override
            public void onResponse(Call<CListResponse<User>> call, Response<CListResponse<User>> response) {
                CListResponse<User> response1 = response.body();
                List<CUser> users = new ArrayList<>();
                if (response1 != null) {
                    users = parseUsers(response1.getList());
                }
                callback.success(users);
            }

            @Override
            public void onFailure(Call<CListResponse<User>> call, Throwable t) {
                callback.failure(t);
            }
        });
        // The task is returned right after enqueue, so the callback may run before or after the
        // caller receives it.
        return new CancelableTask(call);
    }

    private Call<CListResponse<User>> generateAllCall(String query, int offset, int limit) {
        return module.all(query, offset, limit);
    }

    /**
     * A non-null body goes to newToken, which may still return null when no user with this id is
     * stored locally. An IOException also gives null.
     */
    @Override
    public CUser changePassword(long userId, String oldPassword, String newPassword) {
        try {

            IUsersModule.ChangePasswordResponse response = generateChangePasswordCall(userId, oldPassword, newPassword).execute().body();
            if (response != null) {
                // The password change has already been accepted by the server at this point. Only
                // the token update of the local record depends on the user being stored.
                return newToken(userId, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void changePassword(final long userId, String oldPassword, String newPassword, final Callback<CUser> callback) {
        // A null body and a missing local user both reach callback.success as null. Only transport
        // errors go to failure.
        generateChangePasswordCall(userId, oldPassword, newPassword).enqueue(new retrofit2.Callback<IUsersModule.ChangePasswordResponse>() {
            @Override
            public void onResponse(Call<IUsersModule.ChangePasswordResponse> call, Response<IUsersModule.ChangePasswordResponse> response) {
                IUsersModule.ChangePasswordResponse result = response.body();
                CUser user = result == null ? null : newToken(userId, result);
                callback.success(user);
            }

            @Override
            public void onFailure(Call<IUsersModule.ChangePasswordResponse> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    /**
     * The user id and both passwords travel together in one ChangePasswordData body.
     */
    private Call<IUsersModule.ChangePasswordResponse> generateChangePasswordCall(long userId, String oldPassword, String newPassword) {
        IUsersModule.ChangePasswordData data = new IUsersModule.ChangePasswordData(userId, oldPassword, newPassword);
        return module.changePassword(data);
    }

    /**
     * Only the auth token changes, and the current user set by login is not touched here. For
     * example, if the user with id 5 is stored, it gets the new token and is written back. If it
     * is not stored, nothing is written and null is returned.
     */
    private CUser newToken(long userId, IUsersModule.ChangePasswordResponse response) {
        CUser user = CUser.load(userId);
        if (user != null) {
            user.setAuthToken(response.getToken());
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).userDao().add(user);
        }
        return user;
    }

    /**
     * The server's list is returned as it comes, without conversion. An IOException or a null body
     * gives null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<ImageMapInfo> getParticipation(long userId) {
        try {
            CListResponse<ImageMapInfo> response = generateGetParticipationCall(userId).execute().body();
            if (response != null) {
                return response.getList();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void getParticipation(long userId, final Callback<List<ImageMapInfo>> callback) {
        generateGetParticipationCall(userId).enqueue(new retrofit2.Callback<CListResponse<ImageMapInfo>>() {
            @Override
            public void onResponse(Call<CListResponse<ImageMapInfo>> call, Response<CListResponse<ImageMapInfo>> response) {
                CListResponse<ImageMapInfo> res = response.body();
                // A null body gives null here too, matching the blocking form.
                List<ImageMapInfo> maps = res == null ? null : res.getList();
                callback.success(maps);
            }

            @Override
            public void onFailure(Call<CListResponse<ImageMapInfo>> call, Throwable t) {
                callback.failure(t);
            }
        });
    }

    private Call<CListResponse<ImageMapInfo>> generateGetParticipationCall(long userId) {
        return module.getParticipation(userId);
    }

    /**
     * The request is enqueued and the method returns at once. No result or error reaches the
     * caller, and both outcomes are only logged.
     */
    @Override
    public void trackEvent(String domain, String category, String action, String label) {
        module.trackEvent(new IUsersModule.CTrackEventData(domain, category, action, label))
                .enqueue(new retrofit2.Callback<IUsersModule.CTrackEventResponse>() {
                    @Override
                    public void onResponse(Call<IUsersModule.CTrackEventResponse> call, Response<IUsersModule.CTrackEventResponse> response) {
                        // Success is judged by the status code inside the body, not by the HTTP
                        // status. A 200 HTTP response whose body reports another code is logged as
                        // a failure.
                        if (response.body() != null && response.body().getStatusCode() == 200) {
                            Log.v("TrackEvent", "Event " + category + ":" + action + ":" + label + " was successfully tracked.");
                        } else {
                            Log.e("TrackEvent", "Could not track event.");
                        }
                    }

                    @Override
                    public void onFailure(Call<IUsersModule.CTrackEventResponse> call, Throwable throwable) {
                        // The Throwable is not logged or rethrown, so the cause of a network
                        // failure is not recorded anywhere.
                        Log.e("TrackEvent", "Track event network call failed.");
                    }
                });
    }
}
