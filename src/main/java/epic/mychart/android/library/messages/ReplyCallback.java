/*
 * Receives the server's answer on whether a message can be replied to, on behalf of the inbox
 * fragment whose reply tap started the check. Each outcome hides the progress view and clears the
 * fragment's replyInProgress flag so a later tap can check again. A yes opens the composer; a no
 * marks the message as not repliable and hides the reply button, which also schedules the reason
 * snackbar, before showing the reason here.
 */
package epic.mychart.android.library.messages;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.customobjects.ErrorInfo;

class ReplyCallback implements MessageService.ReplyCheckListener {
    final Message message;
    final InboxMessageFragment messageBodyFragment;

    ReplyCallback(InboxMessageFragment messageBodyFragment, Message message) {
        this.messageBodyFragment = messageBodyFragment;
        this.message = message;
    }

    @Override
    public void onCanReply(String replyId) {
        messageBodyFragment.replyProgressView.setVisibility(View.GONE);
        messageBodyFragment.replyInProgress.set(false);
        messageBodyFragment.startReply(message);
    }

    @Override
    public void onCannotReply(String replyId) {
        message.setCanReply(false);
        messageBodyFragment.replyProgressView.setVisibility(View.GONE);
        messageBodyFragment.replyInProgress.set(false);
        messageBodyFragment.hideReplyButton(message);
        View rootView = messageBodyFragment.getView();
        if (rootView != null) {
            Snackbar.make(rootView, messageBodyFragment.getCannotReplyReason(message), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        messageBodyFragment.replyProgressView.setVisibility(View.GONE);
        messageBodyFragment.replyInProgress.set(false);
    }
}
