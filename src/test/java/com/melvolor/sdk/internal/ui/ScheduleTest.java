package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvolor.sdk.internal.ui.activities.CalendarActivity;
import com.melvolor.sdk.models.CLabel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import mapsserver.MapsServer;

/** The building's schedule lists today's showings of the cinema on its map. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void theScheduleListsTodaysShowingsOfTheCinema() throws Exception {
        JsonObject cinema = MapsServer.shared().data().find("floor_items", "savemap_pin_labels_id", 40202).deepCopy();
        cinema.addProperty("label_text", "Campus Cinema");
        MapsServer.shared().data().add("floor_items", cinema, "savemap_pin_labels_id");
        MapsServer.shared().data().add("theatres", JsonParser.parseString("{'theatreId': '9001', 'name': 'Campus Cinema'}").getAsJsonObject(), "id");
        Calendar today = Calendar.getInstance();
        MapsServer.shared().data().add("movies", JsonParser.parseString("{'title': 'The Long Walk', 'runTime': 'PT01H30M', 'showtimes': [{'dateTime': '"
                + new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()) + "T19:00', 'theatre': {'theatreId': '9001'}}]}").getAsJsonObject(), "id");
        editor.open().tapBuilding(EditorScreen.JACOBS);

        // The schedule's loader reads the floors' labels as it loads them, which the SDK's Rx
        // chain delivers through the main thread: here the chain runs in place.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        editor.screen.showSchedule(); // the overflow's Schedule item, which only ADMIN builds show
        CalendarActivity schedule = editor.follow(editor.home, CalendarActivity.class);
        EditorScreen.await(schedule::hasResults);

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // What the day's list (CalendarDetailsFragment) shows; the first commit's calendar draws
        // no dates to pick.
        List<String> shown = new ArrayList<>();
        for (CLabel label : schedule.getLabels(today.getTimeInMillis())) {
            shown.add(label.getText() + " " + label.getFloor().getServerId());
        }
        assertEquals(List.of("The Long Walk " + EditorScreen.JACOBS_FLOOR_2), shown);
    }

    /** After the device is turned, the schedule still has its results. */
    @Test
    public void afterTurningTheDeviceTheScheduleStillHasItsResults() throws Exception {
        editor.open().tapBuilding(EditorScreen.JACOBS);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        editor.screen.showSchedule();
        CalendarActivity schedule = editor.follow(editor.home, CalendarActivity.class);
        EditorScreen.await(schedule::hasResults);

        CalendarActivity turned = editor.rotate(schedule);
        EditorScreen.await(turned::hasResults);
    }
}
