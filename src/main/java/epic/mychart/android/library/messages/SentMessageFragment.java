/*
 * Shows one message from the sent folder, using the shared MessageFragment loading with the reply
 * button always hidden. Instances are built only from a Parcelable message. The host must
 * implement MessageFragmentListener; the reference is kept from attach to detach and used to
 * report deletion.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;

/**
 * A {@link MessageFragment} subclass showing a message from the sent folder.
 *
 */
public class SentMessageFragment extends MessageFragment {
    /**
     * Set in onAttach and cleared in onDetach, so a deletion that finishes after detach is
     * ignored.
     */
    private MessageFragmentListener callback;

    /**
     * Creates a new instance of SentMessageFragment.
     *
     * @param message The message you wish to show.
     * @return A new instance of SentMessageFragment.
     */
    public static SentMessageFragment newInstance(Message message) {
        SentMessageFragment fragment = new SentMessageFragment();

        Bundle args = new Bundle();
        args.putParcelable(".messages.MessageService#KEY_MESSAGE", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixes the folder so the shared load and delete logic targets sent messages.
        folder = MessageService.MessageFolder.SENT;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time because deletion reports back through this listener.
        if (!(context instanceof MessageFragmentListener)) {
            throw new IllegalArgumentException(context.toString()
                    + " must implement " + MessageFragmentListener.class.getName());
        }

        this.callback = (MessageFragmentListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.callback = null;
    }

    @Override
    protected void deleteMessage(Message message) {
        MessageService.deleteMessage(getContext(), message,
                MessageService.MessageFolder.SENT,
                new MessageService.DeleteMessageListener() {
                    @Override
                    public void onSuccess(String newMessageID) {
                        // A null listener means the fragment has left its host, so neither the
                        // notification nor the back-stack pop happens.
                        if (callback == null) {
                            return;
                        }
                        callback.onMessageDeleted(currentMessage, MessageService.MessageFolder.SENT);
                        // Unlike the inbox screen, there is no case that finishes the activity;
                        // success always pops the back stack.
                        getFragmentManager().popBackStack();
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        View snackBarAnchor = getView();
                        if (snackBarAnchor != null) {
                            Snackbar.make(snackBarAnchor, R.string.wp_generic_servererror,
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    @Override
    protected void onMessageLoaded() {
        super.onMessageLoaded();

        // Sent messages are never replied to from this screen, so the button is hidden after every
        // load.
        replyButton.setVisibility(View.GONE);
    }
}
