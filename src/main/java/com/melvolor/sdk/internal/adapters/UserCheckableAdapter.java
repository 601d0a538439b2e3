/*
 * Backs a list of users with optional checkboxes for picking several users, optional role section
 * headers, and a search filter on names and e-mail. getView draws each user row from getItem,
 * which reads either the adapter's own list or the filtered copy that UsersFilter builds. The
 * current selection lives in selectedUser: checkElement adds and removes users, and toggleCheckBox
 * and clear empty it. Once addUserRoles has filled headersAndUsers, list positions index that list
 * too, and its String entries are drawn as section headers by getHeaderView. Avatars load
 * asynchronously through the shared ImageLoader, using the rounded display options built in init.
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
import android.widget.TextView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.api.models.UserWrapperWithRole;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.ui.widgets.LetterImageView;
import com.melvolor.sdk.internal.utils.RoundImageDecoder;
import com.melvolor.sdk.models.CUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UserCheckableAdapter extends ArrayAdapter<CUser> {

  /**
   * Matches from the last non-empty search; read only while isFiltered is true.
   */
  private final List<CUser> filteredUsers = new ArrayList<>();
  private ISelectionListener listener;
  private boolean showCB;
  /**
   * Users ticked so far; contains and remove on an ArrayList use equals, so selection depends on
   * CUser equality.
   */
  private ArrayList<CUser> selectedUser;
  private ArrayList<UserWrapperWithRole> userRoles;
  private boolean idNeedShowHeader;

  /**
   * Mixes String section labels with UserWrapperWithRole entries; when it is non-empty, getView
   * treats each position as an index into this list as well.
   */
  private List<Object> headersAndUsers = new ArrayList<>();

  private LayoutInflater inflater;

  private DisplayImageOptions options;

  /**
   * Set by UsersFilter; switches getCount and getItem between the full list and filteredUsers.
   */
  private boolean isFiltered;
  private final Filter filter = new UsersFilter();

  public UserCheckableAdapter(Context context, ISelectionListener isl) {
    super(context, 0);
    listener = isl;
    init();
  }

  public UserCheckableAdapter(Context context, boolean isNeedShowHeader, ISelectionListener isl) {
    super(context, 0);
    idNeedShowHeader = isNeedShowHeader;
    listener = isl;
    init();
  }

  /**
   * Flips the checkbox inside the tapped row, copies the new state into selectedUser, then reports
   * the new count. getItem resolves the position against the filtered list while a search is
   * active, so the user added or removed is the one shown in that row.
   */
  public void checkElement(int position, View row) {
    CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
    cb.setChecked(!cb.isChecked());
    if (cb.isChecked()) {
      selectedUser.add(getItem(position));
    } else {
      selectedUser.remove(getItem(position));
    }
    if (listener != null) {
      listener.onSelectionChange(selectedUser.size());
    }
  }

  /**
   * Called from both constructors. The image options cache in memory and on disk, draw through
   * RoundImageDecoder, and reset the target view before each load.
   */
  private void init() {
    selectedUser = new ArrayList<>();
    userRoles = new ArrayList<>();
    inflater = LayoutInflater.from(getContext());
    options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .displayer(new RoundImageDecoder())
        .cacheOnDisk(true)
        .showImageOnLoading(null)
        .resetViewBeforeLoading(true)
        .build();
  }

  @Override
  public int getCount() {
    if (isFiltered) {
      return filteredUsers.size();
    }
    return super.getCount();
  }

  @Override
  public CUser getItem(int position) {
    if (isFiltered) {
      return filteredUsers.get(position);
    }
    return super.getItem(position);
  }

  /**
   * These bypass the filter so UsersFilter always scans the complete list, not its own previous
   * result.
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

  /**
   * Drops the selection, role data and filter flag before the base clear, so none of them outlives
   * the items.
   */
  @Override
  public void clear() {
    selectedUser.clear();
    userRoles.clear();
    headersAndUsers.clear();
    isFiltered = false;
    super.clear();
  }

  public void removeAllUserRoles() {
    userRoles.clear();
    headersAndUsers.clear();
  }

  /**
   * Appends the members to both userRoles and headersAndUsers, then walks neighbouring entries of
   * userRoles and adds a "Leader", "Member" or "Customer" label where the role id changes to 1, 2
   * or 3; any other id gets no label.
   */
  public void addUserRoles(Collection<UserWrapperWithRole> members) {
    userRoles.addAll(members);
    headersAndUsers.addAll(members);
    for (int i = 0; i < userRoles.size() - 1; i++) {
      headersAndUsers.add(userRoles.get(i));
      if (userRoles.get(i).getRole().getId() != userRoles.get(i + 1).getRole().getId()) {
        switch (userRoles.get(i + 1).getRole().getId()) {
          case 1:
            headersAndUsers.add("Leader");
            break;
          case 2:
            headersAndUsers.add("Member");
            break;
          case 3:
            headersAndUsers.add("Customer");
            break;
        }
      }
      if (i == members.size() - 1) {
        headersAndUsers.add(userRoles.get(i + 1));
      }
    }
  }

  /**
   * Gives back the entry as UserWrapperWithRole, or null for header strings and any other type.
   */
  public UserWrapperWithRole returnUser(Object item) {
    if (item instanceof UserWrapperWithRole) {
      return (UserWrapperWithRole) item;
    }
    return null;
  }

  @Override
  public View getView(final int position, View row, ViewGroup parent) {
    // Header rows can only appear once headersAndUsers has content; until then every position is a
    // user row.
    if (headersAndUsers.size() > 0) {
      if (headersAndUsers.get(position) instanceof String) {
        return getHeaderView(position, row, parent);
      }
    }
    ViewHolder holder;
    // A recycled header row carries a HeaderViewHolder tag, so a new row is inflated instead of
    // casting that tag to ViewHolder.
    if (row == null || (row.getTag() instanceof HeaderViewHolder)) {
      row = inflater.inflate(R.layout.item_checkable_user, parent, false);
      holder =  new ViewHolder();
      holder.tvUser = (TextView) row.findViewById(R.id.tvUser);
      holder.tvUserRole = (TextView) row.findViewById(R.id.tvUserRole);
      holder.ivProfilePic = (LetterImageView) row.findViewById(R.id.ivProfilePic);
      holder.checkBox = (CheckBox) row.findViewById(R.id.checkBox);
      row.setTag(holder);
    } else {
      holder = (ViewHolder) row.getTag();
    }

    final CUser current =  getItem(position);
    if (current != null) {
      String lastNameFirst = "";
      // Only the initial of the last name is shown: "Smith" becomes "S.".
      if (current.getLastName() != null && !current.getLastName().equals("")) {
        lastNameFirst = current.getLastName().charAt(0) + ".";
      }
      // The checked state is set again from selectedUser on every bind, because a recycled row may
      // have shown another user.
      holder.checkBox.setChecked(selectedUser.contains(current));

      // Removes the previous user's avatar from a recycled row before any new image is requested.
      holder.ivProfilePic.setImageDrawable(null);
      if (TextUtils.isEmpty(current.getFirstName()) && TextUtils.isEmpty(lastNameFirst)) {
        if (!TextUtils.isEmpty(current.getEmail())) {
          holder.tvUser.setText(current.getEmail());
          holder.ivProfilePic.setLetter(current.getEmail().toUpperCase().charAt(0));
        } else {
          holder.tvUser.setText(R.string.no_info);
          holder.ivProfilePic.setLetter('?');
        }
      } else {
        String firstName = TextUtils.isEmpty(current.getFirstName()) ? "" : current.getFirstName();
        holder.ivProfilePic.setLetter((firstName + lastNameFirst).toUpperCase().charAt(0));
        holder.tvUser.setText(firstName.isEmpty() ? lastNameFirst : firstName + " " + lastNameFirst);
      }
      if (!TextUtils.isEmpty(current.getAvatar())) {
        String url = NetworkModule.get().generateImageUrl(current.getAvatar());
        ImageLoader.getInstance().displayImage(url, holder.ivProfilePic, options);
      }
    }

    // Whether checkboxes show follows toggleCheckBox, not whether this user is selected.
    if (showCB) {
      holder.checkBox.setVisibility(View.VISIBLE);
    } else {
      holder.checkBox.setVisibility(View.GONE);
    }

    // With headers enabled, owners get the owner label and no checkbox, which overrides the
    // visibility set just above.
    if (idNeedShowHeader && returnUser(headersAndUsers.get(position)).getRole() == Roles.OWNER) {
      holder.tvUserRole.setText(R.string.edit_team_owner);
      holder.tvUserRole.setVisibility(View.VISIBLE);
      holder.checkBox.setVisibility(View.GONE);
    } else {
      holder.tvUserRole.setVisibility(View.GONE);
    }
    return row;
  }

  /**
   * Turning selection mode on or off empties the selection and redraws every row.
   */
  public void toggleCheckBox(boolean isActive) {
    selectedUser.clear();
    this.showCB = isActive;
    if (!isActive) {
      selectedUser.clear();
    }
    notifyDataSetChanged();
  }

  public ArrayList<CUser> getSelectedUsers() {
    return selectedUser;
  }

  public boolean isToggleEnabled() {
    return this.showCB;
  }

  public interface ISelectionListener {
    void onSelectionChange(int selectedCount);
  }

  class HeaderViewHolder {
    TextView text;
  }

  /**
   * Uses the same recycling check as getView, turned around: a user row is never reused as a
   * header. The label text picks a string resource by comparing the stored String.
   */
  public View getHeaderView(int position, View row, ViewGroup parent) {
    HeaderViewHolder holder;
    if (row == null || (row.getTag() instanceof ViewHolder)) {
      holder = new HeaderViewHolder();
      row = inflater.inflate(R.layout.row_edit_team_section_list, parent, false);
      holder.text = (TextView) row.findViewById(R.id.tvUserRole);
      row.setTag(holder);
    } else {
      holder = (HeaderViewHolder) row.getTag();
    }

    holder.text.setVisibility(View.VISIBLE);
    row.setVisibility(View.VISIBLE);

    int resid = 0;
    if (headersAndUsers.get(position).equals("Leader")) {
      resid = R.string.txt_list_leader;
    }
    if (headersAndUsers.get(position).equals("Member")) {
      resid = R.string.txt_list_member;
    }
    if (headersAndUsers.get(position).equals("Customer")) {
      resid = R.string.txt_list_customer;
    }
    if (headersAndUsers.get(position).equals("Owner")) {
      resid = R.string.txt_list_owner;
    }
    holder.text.setText(resid);
    return row;
  }

  /**
   * Gives the role id of the entry at this index in userRoles, or -1 past its end; it indexes
   * userRoles, not headersAndUsers.
   */
  public long getHeaderId(int position) {
    if (userRoles.size() > position) {
      return userRoles.get(position).getRoleId();
    }
    return -1;
  }

  public class ViewHolder {
    TextView tvUser, tvUserRole;
    LetterImageView ivProfilePic;
    CheckBox checkBox;

    public CheckBox getCheckBox() {
      return checkBox;
    }
  }

  /**
   * Ids are positions, so an id names a different user after filtering changes the list.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  private class UsersFilter extends Filter {

    /**
     * Scans the unfiltered list and fills filteredUsers directly instead of returning results, so
     * publishResults only has to trigger a redraw. A null or empty constraint turns filtering off.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      filteredUsers.clear();

      if (TextUtils.isEmpty(constraint)) {
        isFiltered = false;
        return null;
      }

      isFiltered = true;
      String str = constraint.toString().toLowerCase().trim();

      // Match on name or e-mail prefix, or anywhere in the full name
      for (int i = 0, count = getCountSuper(); i < count; i++) {
        CUser user = getItemSuper(i);
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        String email = user.getEmail();

        if (!TextUtils.isEmpty(firstName)) {
          firstName = firstName.toLowerCase();
        }
        if (!TextUtils.isEmpty(lastName)) {
          lastName = lastName.toLowerCase();
        }
        if (!TextUtils.isEmpty(email)) {
          email = email.toLowerCase();
        }

        // The full name is built only when both parts exist, so a user with one name part can
        // match by prefix only.
        String fullName = "";
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
          fullName = firstName + " " + lastName;
        }

        if ((firstName != null && firstName.startsWith(str))
                || (lastName != null && lastName.startsWith(str))
                || fullName.contains(str)
                || (email != null && email.startsWith(str))) {
          filteredUsers.add(user);
        }
      }
      // Results take CUser's natural ordering, not the order of the list.
      Collections.sort(filteredUsers);

      return null;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      notifyDataSetChanged();
    }
  }
}
