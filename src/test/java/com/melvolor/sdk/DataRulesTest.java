/*
 * Checks, under Robolectric, the SDK's building cache, the rows its DAOs keep, how it builds image
 * and tile URLs, what the outside-service modules return through the maps host, and how refused
 * server calls come back to the caller. Most tests first load the campus through MapsTestSupport,
 * which clears every table before loading, so the rows a test reads are the ones that load just
 * stored plus what the test itself adds. The test that deletes an employee on the maps server
 * resets the server in a finally block, so later tests see its full data.
 */
package com.melvolor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.LongSparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.melvolor.sdk.api.CacheModule;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RetailigenceSearchRequest;
import com.melvolor.sdk.internal.api.modules.IGoogleDirectionsModule;
import com.melvolor.sdk.internal.models.CSearchHistory;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CTour;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import mapsserver.MapsRequest;
import mapsserver.MapsServer;

/**
 * The rules the map jobs' data rests on: what the cache gives back, what the routes, tours, users
 * and search history keep, and where configuration, images and tiles come from.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Each test instance gets the database for the Robolectric application, and every check on
     * stored rows goes through this object's DAOs.
     */
    private final MelvolorDatabase db = MelvolorDatabase.getDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void theCacheGivesTheStoredBuildingsInsideTheBoxAroundAPoint() throws Exception {
        // The blocking loadFromCache below reads only what is already stored, so the campus has to
        // be loaded into the database first.
        MapsTestSupport.loadCampus();

        // With 0.001 as the radius, the lookup around this point holds one stored building, id
        // 30225, while the campus load used 0.01 and stored two.
        LongSparseArray<CBuilding> nearMoores = CacheModule.loadFromCache(new LatLng(32.8768, -117.2262), 0.001);

        assertEquals(1, nearMoores.size());
        assertEquals("Moores Cancer Center", nearMoores.get(30225).getName());
    }

    @Test
    public void aPlaceWithNoBuildingsAroundLoadsAsAnEmptyMap() throws Exception {
        // A point far from the campus with a 0.01 radius gets an empty map back, not null and not
        // an error, so callers can loop over the result without a check.
        assertEquals(0, MapsTestSupport.loadAround(new LatLng(40.0, -100.0), 0.01).size());
    }

    @Test
    public void aBuildingsRoutesAndToursAreStoredWithTheirFloorsAndWaypoints() throws Exception {
        CBuilding jacobs = MapsTestSupport.loadCampus().get(30221);

        // Routes and tours are fetched per building after the campus load, and they are stored
        // against the building's floors and its own id.
        CacheModule.checkAndLoadRoutes(jacobs);
        CacheModule.checkAndLoadTours(jacobs);

        // Floor 30222 belongs to building 30221 and holds one stored route; only the start of its
        // route string is checked.
        assertEquals(1, db.routeDao().getByFloor(30222).size());
        assertTrue(db.routeDao().getByFloor(30222).get(0).getRouteString().startsWith("1111"));
        List<CTour> tours = db.tourDao().getByBuilding(30221);
        assertEquals("Welcome tour", tours.get(0).getName());
        // The tour's waypoints are looked up by the tour's server id, not by its local row id:
        // three for the first tour.
        assertEquals(3, db.tourWaypointDao().getByTour(tours.get(0).getServerId()).size());
    }

    /** Nothing in the app deletes transits by id yet; this calls it as the SDK's caller would. */
    @Test
    public void deletingSomeTransitsKeepsTheOthers() throws Exception {
        MapsTestSupport.loadCampus();

        // The call takes a list of server ids, so one id removes one transit and leaves every
        // other stored transit in place.
        CTransit.deleteTransits(Collections.singletonList(61001L));

        assertNull(db.transitDao().getById(61001));
        assertEquals(61002, db.transitDao().getById(61002).getServerId());
    }

    @Test
    public void signingInKeepsTheUserAsTheCurrentOneAndAWrongPasswordSignsNobodyIn() {
        CUser user = NetworkModule.v1().users().login("visitor@example.org", "campus-map", "device-1");

        // A successful login writes the user row (server id 501) to the database and also makes
        // the returned object the current user.
        assertEquals("Rivera", db.userDao().get(501).getLastName());
        assertSame(user, CUser.current());
        assertTrue(user.getAuthToken().startsWith("token-"));
        // A wrong password gives null rather than throwing, and the earlier user's token is not
        // checked again here.
        assertNull(NetworkModule.v1().users().login("visitor@example.org", "wrong", "device-1"));
        // Sets the current user back to the guest so this sign-in does not carry into later tests.
        CUser.setCurrent(CUser.GUEST);
    }

    @Test
    public void aRepeatedSearchCountsOnceMoreAndTheNewestComesFirst() {
        // Both queries belong to user 77; each first add counts as one use.
        db.searchHistoryDao().add(new CSearchHistory(77, "pharmacy"));
        db.searchHistoryDao().add(new CSearchHistory(77, "radiology"));
        CSearchHistory again = CSearchHistory.load("pharmacy");
        // Loading the stored pharmacy entry and marking it used before adding it again raises its
        // count from 1 to 2 and makes it the newest entry.
        again.markUsed();
        db.searchHistoryDao().add(again);

        assertEquals(2, db.searchHistoryDao().get("pharmacy", 77L).getCount());
        // % matches any query, so the first result is the newest across all stored searches, which
        // is pharmacy after its repeat.
        assertEquals("pharmacy", db.searchHistoryDao().get("%", 5).get(0).getQuery());
    }

    @Test
    public void theConfigurationNeedsAnApplicationIdAndDefaultsItsCacheTimeToAnHour() {
        try {
            new CConfiguration.Builder("").build();
            // This AssertionError is not an IllegalArgumentException, so the catch below does not
            // swallow it and the test fails if build() accepts the empty id.
            throw new AssertionError("An empty application id was accepted");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        // Any non-empty id builds, and a builder given no cache time keeps
        // DEFAULT_CACHE_EXPIRATION.
        assertEquals(CConfiguration.DEFAULT_CACHE_EXPIRATION, new CConfiguration.Builder("app").build().getCacheExpiration());
    }

    @Test
    public void imagesAndTilesComeFromTheMapsServerTheSettingNames() {
        String statics = MapsServer.shared().baseUrl() + "/static/";

        // A relative path is trimmed of surrounding spaces and put after the maps server's
        // /static/ base.
        assertEquals(statics + "floors/30221.png", NetworkModule.get().generateImageUrl(" floors/30221.png "));
        // A path that is already an absolute https URL comes back unchanged.
        assertEquals("https://example.org/a.png", NetworkModule.get().generateImageUrl("https://example.org/a.png"));
        // The arguments are building, x, y and zoom, but the URL orders them zoom, x, y: (30221,
        // 3, 7, 18) becomes tiles/30221_labels/18/3/7.png.
        assertEquals(statics + "tiles/30221_labels/18/3/7.png", NetworkModule.get().getTileUrl(30221, 3, 7, 18));
    }

    @Test
    public void theOutsideServicesAnswerThroughTheMapsHostInTheirOwnFormats() {
        double metres = NetworkModule.v1_1().googleDirections().getDirectionBetweenGeopoints(new LatLng(32.879, -117.2247),
                new LatLng(32.8768, -117.2262), IGoogleDirectionsModule.TravelMode.WALKING, true).getMinRoute().getDistance();
        List<RProduct> bottles = NetworkModule.v1_1().retailigence().searchProducts(new RetailigenceSearchRequest.Builder()
                .setKeywords("bottle").setPage(1).setPageSize(10).setRetailerIds(new String[]{"campus-store"}).build()).getResult();

        // The walking route between the two points measures 282 metres, give or take one.
        assertEquals(282, metres, 1);
        assertEquals("Reusable water bottle", bottles.get(0).getName());
        assertEquals("Campus Store", bottles.get(0).getLocation().getRetailer().getName());
        // Of the devices last seen in the last 60 for jacobs, with no id filter, two are on floor
        // 1 and inside.
        assertEquals(2, NetworkModule.v1_1().ruckus().getLastKnownDevicesLocations("jacobs", 60, new String[0]).stream()
                .filter(device -> device.getFloorNumber() == 1 && device.isLocatedInside()).count());
    }

    @Test
    public void walkingDirectionsAskForWalkingOnATurkishDevice() {
        // The default locale is global to the JVM, so it is saved and put back in the finally
        // block even if the request throws.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            NetworkModule.v1_1().googleDirections().getDirectionBetweenGeopoints(new LatLng(32.879, -117.2247),
                    new LatLng(32.8768, -117.2262), IGoogleDirectionsModule.TravelMode.WALKING, true);
        } finally {
            Locale.setDefault(before);
        }
        List<MapsRequest> asked = MapsServer.shared().requests("GET", "/google/directions/json");

        assertEquals("walking", asked.get(asked.size() - 1).query("mode"));
    }

    /** The editor saves a moved or edited employee through this call; the test calls it as the editor does. */
    @Test
    public void anEmployeeUpdateTheServerRefusesIsReportedAsAFailure() throws Exception {
        CBuilding jacobs = MapsTestSupport.loadCampus().get(30221);
        CEmployee kim = NetworkModule.v1().employees().get(jacobs).get(0);
        // Links the employee to its floor and that floor to the building before the update, the
        // way an employee the editor saves carries them.
        kim.setFloor(jacobs.getFloor(kim.getFloorId()));
        kim.getFloor().setBuilding(jacobs);
        AtomicReference<Object> answer = new AtomicReference<>();
        try {
            // Removes the employee on the server first, so the update that follows targets a
            // record the server no longer holds.
            NetworkModule.v1().employees().delete(kim.getServerId()); // another editor removed it meanwhile
            NetworkModule.v1().employees().update(kim, new Callback<Void>() {
                @Override
                public void success(Void nothing) {
                    answer.set("success");
                }

                @Override
                public void failure(Throwable error) {
                    answer.set(error);
                }
            });
            // Polls for up to 10 seconds, idling the main looper every 20 ms so the callback can
            // run if the SDK posts it there.
            for (long end = System.currentTimeMillis() + 10000; answer.get() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The delete changed the server's data, so it is reset here, even when the wait
            // throws.
            MapsServer.shared().reset();
        }

        // The message carries whatever the callback delivered, so a wrong "success" shows up in
        // the failure report.
        assertTrue("answered " + answer.get(), answer.get() instanceof Throwable);
    }

    /** Nothing in the app registers through the blocking call; this calls it as the SDK's caller would. */
    @Test
    public void aRegistrationWithAnEmailAlreadyTakenIsNotPassedOffAsDone() {
        try {
            // The email is one the server already holds, so the blocking register has to throw
            // instead of returning as if it had registered.
            NetworkModule.v1().users().register("visitor2", "visitor@example.org", "secret", "device-1", null);
            throw new AssertionError("The refused registration returned as if done");
        } catch (RuntimeException expected) {
            // The exception's own message is passed as the assertion message, so a mismatch shows
            // what the server said.
            assertTrue(expected.getMessage(), expected.getMessage().contains("already registered"));
        }
    }

    /** The region editor deletes through the callback form; this calls the blocking one as the SDK's caller would. */
    @Test
    public void deletingRegionsTheServerDoesNotHoldIsNotPassedOffAsDone() {
        try {
            // Region 71001 is not on the server, and the blocking delete has to surface the
            // server's 404 as an exception.
            NetworkModule.v1().regions().delete(new long[]{71001});
            throw new AssertionError("The failed delete returned as if done");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
        }
    }
}
