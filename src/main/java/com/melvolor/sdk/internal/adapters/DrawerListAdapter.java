/*
 * Backs a list of CUser rows that switches between a normal mode, where each row shows
 * send-message and share buttons, and a selection mode, where tapping anywhere on a row toggles
 * its checkbox and adds or removes that user from a shared selection list. A Filter scans the full
 * backing list, fills a separate filtered list and flips isFiltered. While that flag is set,
 * getCount and getItem read the filtered list instead of the ArrayAdapter's own items. Row actions
 * go out through two callback interfaces: one for selection-count changes and one for per-user
 * send or share taps. toggleCheckBox switches modes and empties the selection.
 */
package com.melvolor.sdk.internal.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.ui.widgets.LetterImageView;
import com.melvolor.sdk.internal.utils.RoundImageDecoder;
import com.melvolor.sdk.models.CUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class DrawerListAdapter extends ArrayAdapter<CUser> {
    /**
     * Holds the matches from the last non-empty filter query; it is only read while isFiltered is
     * true.
     */
    private final List<CUser> filteredUsers = new ArrayList<CUser>();

    private LayoutInflater inflater;
    /**
     * When true, getCount and getItem read filteredUsers; UsersFilter sets it and clear resets it.
     */
    private boolean isFiltered;
    private DisplayImageOptions options;
    private Filter filter;
    private boolean showCB;
    /**
     * Users ticked in selection mode; getView reads it to restore checkbox state on recycled rows,
     * and getSelectedUsers hands out this same list.
     */
    private ArrayList<CUser> selectedUser=new ArrayList<>();
    private ISelectionListener listener;
    private DrawerListListener drawerListListener;
    /**
     * Passed unchanged to onShareLocation when a row's share button is tapped.
     */
    private boolean facebookMode;

    public DrawerListAdapter(final Context context, final ISelectionListener listener) {
        super(context,0);
        this.filter = new UsersFilter();
        this.listener=listener;
        this.inflater = LayoutInflater.from(context);
        // Image options shared by every row: images are cached in memory and on disk and drawn
        // round by RoundImageDecoder, and the view is reset before each load so a recycled row
        // does not briefly show the previous user's picture.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new RoundImageDecoder())
                .cacheOnDisk(true)
                .showImageOnLoading(null)
                .resetViewBeforeLoading(true)
                .build();
    }

    public void setDrawerListListener(DrawerListListener drawerListListener) {
        this.drawerListListener = drawerListListener;
    }

    public void setFacebookMode(boolean facebookMode) {
        this.facebookMode = facebookMode;
    }

    @Override
    public int getCount() {
        if (isFiltered)
            return filteredUsers.size();
        return super.getCount();
    }

    @Override
    public CUser getItem(int position) {
        if (isFiltered)
            return filteredUsers.get(position);
        return super.getItem(position);
    }

    /**
     * Skips the filtered view so UsersFilter can scan every item, not just the current matches.
     */
    private int getCountSuper() {
        return super.getCount();
    }

    private CUser getItemSuper(int position) {
        return super.getItem(position);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public void clear() {
        // Selection and filter state are dropped along with the items, since both refer to users
        // that are being removed.
        selectedUser.clear();
        isFiltered = false;
        super.clear();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // Child views are looked up only when a new row is inflated; recycled rows reuse the
        // ViewHolder kept in the view's tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_chat_user_list, parent, false);
            holder = new ViewHolder();
            holder.buttonsHolder = (LinearLayout) view.findViewById(R.id.buttonsHolder);
            holder.tvUser = (TextView) view.findViewById(R.id.tvUser);
            holder.ivProfilePic = (LetterImageView)view.findViewById(R.id.ivProfilePic);
            holder.checkBox=(CheckBox)view.findViewById(R.id.checkBox);
            holder.sendMessage = view.findViewById(R.id.btnSendMessage);
            holder.share = view.findViewById(R.id.btnShareToUser);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // In selection mode the row, name and picture all forward clicks to the checkbox, so the
        // checkbox listener does the selection bookkeeping; the other branch clears these
        // listeners because a recycled view may still carry them.
        if(showCB){
            holder.buttonsHolder.setVisibility(View.GONE);

            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkBox.performClick();
                }
            };

            holder.tvUser.setOnClickListener(clickListener);
            holder.ivProfilePic.setOnClickListener(clickListener);
            view.setOnClickListener(clickListener);
        }else {
            holder.buttonsHolder.setVisibility(View.VISIBLE);

            holder.tvUser.setOnClickListener(null);
            holder.ivProfilePic.setOnClickListener(null);
            view.setOnClickListener(null);
        }


        final CUser user = getItem(position);

        if (user != null) {
            String lastName = "";
            // Only the initial of the last name is shown, e.g. a last name of Smith becomes "S.".
            if(!user.getLastName().equals("")) {
                    lastName = user.getLastName().charAt(0)+ ".";
            }

            // Checked state is set on every bind because recycled views keep the previous row's
            // state.
            if(selectedUser.contains(user)){
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }

            // When there is no name, the label and letter fall back to the username, then the
            // email, then the no_info string with a question mark.
            if (TextUtils.isEmpty(user.getFirstName()) && TextUtils.isEmpty(lastName)) { // there is no first nor last name
                if (!TextUtils.isEmpty(user.getUsername())) {
                    holder.tvUser.setText(user.getUsername());
                    holder.ivProfilePic
                            .setLetter(user.getUsername().toUpperCase().charAt(0));
                } else if (TextUtils.isEmpty(user.getEmail())) {
                    holder.tvUser.setText(R.string.no_info);
                    holder.ivProfilePic.setLetter('?');
                } else {
                    holder.tvUser.setText(user.getEmail());
                    holder.ivProfilePic.setLetter(user.getEmail().toUpperCase().charAt(0));
                }

            } else {
                // The letter comes from the first name, or from the last-name initial when the
                // first name is empty; e.g. an empty first name and last name Lee gives L.
                holder.ivProfilePic.setLetter((TextUtils.isEmpty(user.getFirstName()) ? lastName : user.getFirstName())
                        .toUpperCase().charAt(0));
                holder.tvUser.setText(user.getFirstName() + " " + lastName );

            }

            // Facebook users get a picture URL built from their Facebook id; others get an avatar
            // URL from NetworkModule, and a failed load clears the image drawable.
            if (user.isFacebookUser()) {
                ImageLoader.getInstance().displayImage("https://graph.facebook.com/" + user.getFacebookId() + "/picture?type=large", holder.ivProfilePic, options);
            } else {
                final String avatarUrl = NetworkModule.get().generateImageUrl(user.getAvatar());
                ImageLoader.getInstance().displayImage(avatarUrl, holder.ivProfilePic, options, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.ivProfilePic.setImageDrawable(null);
                    }
                });
            }
         if (showCB) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }else{
                holder.checkBox.setVisibility(View.GONE);
            }

            // A new listener is created on each bind so it captures the current position; it reads
            // through getItem, so it follows the filtered list while a filter is active.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox1 = (CheckBox) v;
                    if (checkBox1.isChecked()) {
                        selectedUser.add(getItem(position));
                    } else {
                        selectedUser.remove(getItem(position));
                    }

                    // Reports the new selection size, e.g. 3 after a third user is ticked.
                    if (listener != null)
                        listener.onSelectionChange(selectedUser.size());
                }
            });

            // Both action buttons capture the bound user and do nothing until a DrawerListListener
            // is set.
            holder.sendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerListListener != null)
                        drawerListListener.onSendMessage(user);
                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerListListener != null)
                        drawerListListener.onShareLocation(user, facebookMode);
                }
            });
        }


        return view;
    }

    /**
     * Switches between selection mode and button mode, empties the selection in either direction,
     * then rebinds all rows so checkbox visibility and click handling follow the new mode.
     */
    public void toggleCheckBox(boolean state){
        selectedUser.clear();
        showCB=state;
        if(!state) {
            selectedUser.clear();
        }
        notifyDataSetChanged();
    }
    /**
     * Returns the live list, so later ticks and clears show through to callers.
     */
    public ArrayList<CUser> getSelectedUsers(){
        return selectedUser;
    }

    public boolean isToggleEnabled(){

        return showCB;
    }
    /**
     * Class private for caching row items.
     */
    private class ViewHolder {
        LinearLayout buttonsHolder;
        TextView tvUser;
        LetterImageView ivProfilePic;
        CheckBox checkBox;
        View sendMessage;
        View share;
    }

    /**
     * Custom filter for friend list
     * Filter content in friend list according to the search text
     */
    private class UsersFilter extends Filter {

        /**
         * Writes matches straight into filteredUsers and returns null instead of FilterResults; an
         * empty query turns filtering off so the full list shows again.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            filteredUsers.clear();
            if (TextUtils.isEmpty(charSequence)) {
                isFiltered = false;
                return null;
            }

            isFiltered = true;
            // Matching ignores case: the query and the names are all lower-cased.
            final String filterString = charSequence.toString().toLowerCase();

            final int len = getCountSuper();
            CUser user;
            for (int i = 0; i < len; i++) {
                user = getItemSuper(i);
                String firstName = user.getFirstName();
                String lastName = user.getLastName();
                String username = user.getUsername();

                if (!TextUtils.isEmpty(firstName))
                    firstName = firstName.toLowerCase();

                if (!TextUtils.isEmpty(lastName))
                    lastName = lastName.toLowerCase();

                if (!TextUtils.isEmpty(username))
                    username = username.toLowerCase();

                String fullName = "";
                if(!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)){
                    fullName = firstName + " " +lastName;
                }
                // A user matches when the query starts the first name, last name or username, or
                // appears anywhere in "first last"; e.g. query "n sm" matches John Smith through
                // the full name only.
                if (firstName.startsWith(filterString)
                        || lastName.startsWith(filterString)
                        || fullName.contains(filterString)
                        || username.startsWith(filterString)) {
                    filteredUsers.add(user);
                }

            }
            return null;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Rebinds the list so getCount and getItem pick up the new filteredUsers and
            // isFiltered.
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the number of selected users after each checkbox click.
     */
    public interface ISelectionListener {
        void onSelectionChange(int selectionCount);
    }

    /**
     * Receives per-row actions from the send-message and share buttons.
     */
    public interface DrawerListListener {
        void onSendMessage(CUser user);
        void onShareLocation(CUser user, boolean facebookMode);
    }

}
