package epic.mychart.android.library.clinical;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.sharedmodel.Provider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import portalserver.PortalServer;

/**
 * The signed-in patient's goals of a condition (with their readings, notes and wording) and
 * care team (without other organizations' providers unless the server offers them) come from the
 * portal; a patient the account doesn't hold gets no goals. GoalService has no caller in the app:
 * after signing in through the app, the test calls it as a screen would.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalServiceTest {

    @After
    public void signOut() {
        AppUser.signOut();
        PortalServer.shared().reset();
    }

    @Test
    public void theGoalsOfAConditionAndTheCareTeamAreRead() {
        AppUser.signInToHome("pat", "Sunny-Day-42");
        Context app = RuntimeEnvironment.getApplication();
        List<Object> answers = new ArrayList<>();
        GoalService.GoalsListener listener = new GoalService.GoalsListener() {
            @Override
            public void onGetGoals(List<Goal> goals, boolean areNotesEnabled) {
                answers.add(goals);
                answers.add(areNotesEnabled);
            }

            @Override
            public void onNotGetGoals() {
                answers.add("failed");
            }
        };
        GoalService.getGoals("C7", listener);
        awaitOnMain(() -> !answers.isEmpty());
        @SuppressWarnings("unchecked") List<Goal> goals = (List<Goal>) answers.get(0);
        assertEquals(1, goals.size());
        assertEquals("Weight at most 180 lb", goals.get(0).getDescription(app).replaceAll("[\u200e\u200f\u202a-\u202e\u2066-\u2069]", ""));
        assertEquals("186 lb", goals.get(0).getReadings().get(0).getValue());
        assertEquals(true, answers.get(1));

        GoalService.getGoals(7, "", listener);
        awaitOnMain(() -> answers.size() == 3);
        assertEquals("failed", answers.get(2));

        List<Object> team = new ArrayList<>();
        GoalService.getCareTeam(new GoalService.CareTeamListener() {
            @Override
            public void onGetCareTeam(List<Provider> careTeamMembers, List<String> statusMessages) {
                for (Provider provider : careTeamMembers) {
                    team.add(provider.getName());
                }
                team.addAll(statusMessages);
            }

            @Override
            public void onNotGetCareTeam() {
                team.add("failed");
            }
        });
        awaitOnMain(() -> !team.isEmpty());
        assertEquals("[Dana Lee, MD, Care team from your other organizations may be incomplete.]", team.toString());
    }
}
