package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.components.ComponentActivity;

/**
 * The screen a message opens in (from a messagedetail link): it shows the message fragment and
 * tells the screen that opened it (by its result) when the message was read, deleted or its tasks
 * done, so that a list there can refresh.
 */
public class MessageDetailActivity extends ComponentActivity implements MessageFragment.MessageFragmentListener {

    public static Intent createIntent(Context context, MessageFragment fragment) {
        return makeIntent(context, fragment).setClass(context, MessageDetailActivity.class);
    }

    @Override
    public void onMessageRead(Message message) {
        setResult(RESULT_OK);
    }

    @Override
    public void onMessageDeleted(Message message, MessageService.MessageFolder folder) {
        setResult(RESULT_OK);
    }

    @Override
    public void onAllTasksCompleted(Message message) {
        setResult(RESULT_OK);
    }
}
