/*
 * The reply screen is filled entirely from the launching intent's extras: recipient name, subject,
 * and the date and text of the message being answered. Tapping send reads the patient's text and
 * hands it, the original message's ID, the recipient IDs and the organization to
 * MessageService.sendReply. The listener's three outcomes decide how the screen ends, so the
 * opener learns the result only through setResult.
 */
package epic.mychart.android.library.messages;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.IntentCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;

/**
 * Writes the reply to a message: who it goes to, the subject, the patient's text over the message
 * answered. Sending ends the screen with RESULT_OK; when the portal refuses the reply (the message
 * may no longer be answered) it ends cancelled with ExtraShouldDisableReply set.
 */
public class ComposeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_msg_compose_activity);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.wp_compose_to)).setText(intent.getStringExtra("extras_to_name"));
        ((TextView) findViewById(R.id.wp_compose_subject)).setText(intent.getStringExtra("extras_subject"));
        ((TextView) findViewById(R.id.wp_compose_original)).setText(
                getString(R.string.wp_compose_original, intent.getStringExtra("extras_datesent"), intent.getStringExtra("extras_body")));
        // Each tap calls send(). The button is disabled there while a reply is in flight.
        findViewById(R.id.wp_compose_send).setOnClickListener(v -> send());
    }

    private void send() {
        Intent intent = getIntent();
        String body = ((EditText) findViewById(R.id.wp_compose_body)).getText().toString();
        // Trimming makes whitespace-only text count as empty. Nothing is sent in that case, and
        // the button stays enabled.
        if (body.trim().isEmpty()) {
            Toast.makeText(this, R.string.wp_compose_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabling the button before the call stops a second tap from sending a duplicate reply.
        // Only onFailure turns it back on, because the other two outcomes finish the screen.
        findViewById(R.id.wp_compose_send).setEnabled(false);
        // The extra is null when the opener gave no providers. An empty list is passed instead so
        // sendReply always gets a list.
        ArrayList<String> recipients = intent.getStringArrayListExtra("extras_providers");
        MessageService.sendReply(intent.getStringExtra("extras_original"), intent.getStringExtra("extras_subject"), body,
                recipients == null ? new ArrayList<>() : recipients,
                IntentCompat.getParcelableExtra(intent, "extras_msgOrganization", OrganizationInfo.class),
                new MessageService.SendReplyListener() {
                    @Override
                    public void onReplySent(String newMessageId) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onCannotReply() {
                        // The extra's key is MessageFragment's name for it, so the opener can read
                        // the flag from the result intent and hide its reply button.
                        setResult(RESULT_CANCELED, new Intent().putExtra(
                                "epic.mychart.android.library.messages.MessageFragment#ExtraShouldDisableReply", true));
                        finish();
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        findViewById(R.id.wp_compose_send).setEnabled(true);
                        Toast.makeText(ComposeActivity.this, R.string.wp_generic_servererror, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
