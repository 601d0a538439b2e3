package epic.mychart.android.library.messages;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.messaging.OutpatientConversationWebViewFragmentManager;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.PatAtHome;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import portalserver.PortalServer;

/**
 * The home page's feed item of a new message opens the inbox message (its messagedetail link),
 * which the portal then counts as read; its questionnaire task opens; a reply written on the compose
 * screen reaches the portal's sent folder. When the clinic has closed the conversation by the time the patient taps reply, the
 * reply button goes away and no compose screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MessageTest {

    @After
    public void signOut() {
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
    }

    @Test
    public void aLinkedMessageIsReadItsTaskOpensAndTheReplyReachesTheSentFolder() {
        MessageDetailActivity screen = open();
        assertEquals("Your lab results", ((TextView) screen.findViewById(R.id.wp_message_subject)).getText().toString());
        assertEquals("Dana Lee", ((TextView) screen.findViewById(R.id.wp_message_from)).getText().toString());
        JsonObject inbox = folder("INBOX").get(0).getAsJsonObject();
        assertEquals(true, inbox.get("IsRead").getAsBoolean());

        // The open questionnaire comes first among the tasks; it opens the portal's questionnaire.
        ViewGroup tasks = screen.findViewById(R.id.wp_Messagebody_Tasks_Container);
        assertEquals(2, tasks.getChildCount());
        tasks.getChildAt(0).performClick();
        assertEquals(WebMessageTasksActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.wp_message_reply).performClick();
        Intent[] started = new Intent[1];
        awaitOnMain(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class, started[0]).setup().get();
        ((EditText) compose.findViewById(R.id.wp_compose_body)).setText("Thanks, see you then.");
        compose.findViewById(R.id.wp_compose_send).performClick();
        awaitOnMain(compose::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        JsonObject reply = folder("SENT").get(0).getAsJsonObject();
        assertEquals("M1", reply.get("OriginalMessageID").getAsString());
        assertEquals("RE: Your lab results", reply.get("Subject").getAsString());
        assertEquals("Thanks, see you then.", reply.get("Body").getAsString());
        assertEquals("P1", reply.get("ProviderID").getAsString());
    }

    @Test
    public void aConversationClosedBeforeTheReplyHidesTheReplyButton() {
        MessageDetailActivity screen = open();
        folder("INBOX").get(0).getAsJsonObject().addProperty("CanReply", false);

        View reply = screen.findViewById(R.id.wp_message_reply);
        reply.performClick();
        awaitOnMain(() -> reply.getVisibility() == View.GONE);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The patient deletes the message and leaves its screen before the portal answers: the answer finds no screen, and the app goes on. */
    @Test
    public void leavingTheMessageWhileItsDeleteRunsDoesNotCrash() {
        ComponentActivity home = PatAtHome.signIn();
        ComposeScreen feed = new ComposeScreen(home);
        awaitOnMain(() -> feed.texts().contains("Read message"));
        feed.click("Read message");
        Intent[] started = new Intent[1];
        awaitOnMain(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        ActivityController<MessageDetailActivity> screen = Robolectric.buildActivity(MessageDetailActivity.class, started[0]).setup();
        View reply = screen.get().findViewById(R.id.wp_message_reply);
        awaitOnMain(() -> reply.getVisibility() == View.VISIBLE);

        screen.get().findViewById(R.id.wp_message_delete).performClick();
        screen.pause().stop().destroy();
        awaitOnMain(() -> folder("INBOX").size() == 1);
        // The portal's answer reaches the left screen's fragment on the main thread.
        long answered = System.currentTimeMillis() + 1000;
        awaitOnMain(() -> System.currentTimeMillis() > answered);
    }

    /** Signs pat in and opens the message of the home page's feed item, once the message is shown. */
    private static MessageDetailActivity open() {
        ComponentActivity home = PatAtHome.signIn();
        ComposeScreen feed = new ComposeScreen(home);
        awaitOnMain(() -> feed.texts().contains("Read message"));
        feed.click("Read message");
        MessageDetailActivity screen = (MessageDetailActivity) AppUser.next(home);
        View reply = screen.findViewById(R.id.wp_message_reply);
        awaitOnMain(() -> reply.getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * The home page's Messages item opens the portal's message center, and a conversation's
     * link its conversation, each with the messaging component's page manager.
     */
    @Test
    @Config(shadows = PortalWebEngine.class)
    public void theMessagesItemOpensTheMessageCenterAndAConversationLinkItsConversation() {
        ComponentActivity home = PatAtHome.signIn();
        for (Activity screen : new Activity[]{AppUser.openFromMenu(home, "Messages"),
                AppUser.openLink(home, "epichttp://app/communication-center/conversation?conversationId=C1")}) {
            MyChartWebViewFragment page = (MyChartWebViewFragment) ((ComponentActivity) screen).getSupportFragmentManager().getFragments().get(0);
            assertTrue(page.getManager() instanceof OutpatientConversationWebViewFragmentManager);
            assertEquals("Messages", screen.getTitle().toString());
        }
        awaitOnMain(() -> PortalServer.shared().requests().stream().anyMatch(r -> r.path.endsWith("/web/commcenter"))
                && PortalServer.shared().requests().stream().anyMatch(r -> r.path.endsWith("/web/conversation")));
    }

    private static JsonArray folder(String name) {
        JsonObject messages = PortalServer.shared().data().section("recordsMisc").getAsJsonObject().getAsJsonObject("messages");
        return messages.getAsJsonObject("A1001").getAsJsonArray(name);
    }
}
