/*
 * Supplies navigation drawer rows to an animated expandable list: group rows come from
 * parentItems, and each group's children come from the ArrayList<String> at the same index of
 * childItems. Group positions 0 to 4 are fixed rows (account, settings, about, submit and a menu
 * header), and later positions are category rows titled from parentItems. The child row matching
 * Constants.navGroupPosition and navChildPosition is drawn bold in MainActivity.themeColor. Each
 * row view is inflated anew per call; getChild and getGroup return null and every id is 0, so rows
 * are known only by position.
 */
package com.melberel.singlesite.com.melberel.singlesite.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melberel.singlesite.Constants;
import com.melberel.singlesite.MainActivity;
import com.melberel.singlesite.R;
import com.melberel.singlesite.util.AnimatedExpandableListView;

import java.util.ArrayList;

public class NavDrawerExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * child is overwritten on each getRealChildView call and only holds the most recently read
     * group's list.
     */
    private ArrayList<String> parentItems, child;
    /**
     * Each element must be an ArrayList<String>, since the unchecked casts below throw
     * ClassCastException otherwise, and there must be an element for every group index that gets
     * counted or expanded.
     */
    private ArrayList<Object> childItems;

    public NavDrawerExpandableAdapter(Context context, ArrayList<String> parents,
                                      ArrayList<Object> children) {

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mContext = context;
        parentItems = parents;
        childItems = children;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // Pulls this group's titles; childPosition must be below that list's size.
        child = (ArrayList<String>) childItems.get(groupPosition);
        // A new row is inflated on every call and convertView is not reused.
        View view = mInflater.inflate(R.layout.nav_sub_row, null);

        TextView textView = (TextView) view.findViewById(R.id.row_title);
        textView.setText(child.get(childPosition));
        // The default color is set first so only the selected pair ends up highlighted.
        textView.setTextColor(mContext.getResources().getColor(R.color.black_eighty_seven));

        // Both indices must match, e.g. navGroupPosition 5 and navChildPosition 2 highlight only
        // the third child of the sixth group.
        if (groupPosition == Constants.navGroupPosition && childPosition == Constants.navChildPosition) {
            textView.setTextColor(MainActivity.themeColor);
            textView.setTypeface(null, Typeface.BOLD);
        }

        return view;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Same unchecked cast as in getRealChildView; a null or wrongly typed element throws here.
        return ((ArrayList<String>) childItems.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return parentItems.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String item = parentItems.get(groupPosition);
        // The layout holds every row style, and each case below hides the parts it does not use.
        View view = mInflater.inflate(R.layout.nav_row, null);
        ViewHolder holder = new ViewHolder();
        holder.urlRow = (LinearLayout) view.findViewById(R.id.categoryLayout);
        holder.rowAccount = (RelativeLayout) view.findViewById(R.id.accountLayout);
        holder.accountImage = (ImageView) view.findViewById(R.id.accountImage);
        holder.accountText = (TextView) view.findViewById(R.id.accountText);
        holder.expandImage = (ImageView) view.findViewById(R.id.accountChooserImage);
        holder.menuItem = (LinearLayout) view.findViewById(R.id.menuLayout);
        holder.menuText = (TextView) view.findViewById(R.id.menuText);
        holder.menuImage = (ImageView) view.findViewById(R.id.menuImage);
        holder.listHeader = (RelativeLayout) view.findViewById(R.id.listHeader);
        holder.listHeaderText = (TextView) view.findViewById(R.id.headerText);
        holder.listHeaderImage = (ImageView) view.findViewById(R.id.headerImage);
        holder.txtTitle = (TextView) view.findViewById(R.id.row_title);
        view.setTag(holder);

        switch (groupPosition) {
            case 0: // Account layout
                holder.rowAccount.setVisibility(View.VISIBLE);
                // The text checked comes from the just-inflated layout, so the branch depends only
                // on the layout's default account text: if it holds that string, the account text
                // and image are hidden, otherwise the app name is shown.
                if (holder.accountText.getText().toString().contains("examplestudio")) {
                    holder.accountText.setVisibility(View.GONE);
                    holder.accountImage.setVisibility(View.GONE);
                } else {
                    holder.accountText.setText(R.string.app_name);
                }
                // The arrow is rotated 180 degrees while the drawer header is expanded.
                holder.expandImage.setRotation(MainActivity.isHeaderExpanded ? 180 : 0);
                holder.menuItem.setVisibility(View.GONE);
                holder.listHeader.setVisibility(View.GONE);
                holder.urlRow.setVisibility(View.GONE);
                break;
            // Positions 1 to 3 are menu rows that differ only in icon and label.
            case 1: // Settings
                holder.rowAccount.setVisibility(View.GONE);
                holder.menuImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_settings));
                holder.menuText.setText(R.string.action_settings);
                holder.listHeader.setVisibility(View.GONE);
                holder.urlRow.setVisibility(View.GONE);
                break;
            case 2: // About
                holder.rowAccount.setVisibility(View.GONE);
                holder.menuImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_info));
                holder.menuText.setText(R.string.action_about);
                holder.listHeader.setVisibility(View.GONE);
                holder.urlRow.setVisibility(View.GONE);
                break;
            case 3: // Submit
                holder.rowAccount.setVisibility(View.GONE);
                holder.menuImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_attachment));
                holder.menuText.setText(R.string.action_submit);
                holder.listHeader.setVisibility(View.GONE);
                holder.urlRow.setVisibility(View.GONE);
                break;
            // Header row: shows the menu header text over a top spacer background, with its image
            // hidden.
            case 4: // Menu Header
                holder.rowAccount.setVisibility(View.GONE);
                holder.menuItem.setVisibility(View.GONE);
                holder.listHeaderText.setText(R.string.menu_header);
                holder.listHeaderImage.setVisibility(View.GONE);
                holder.listHeader.setBackground(mContext.getResources().getDrawable(R.drawable.line_spacer_top));
                holder.urlRow.setVisibility(View.GONE);
                break;
            // Positions 5 and up are categories; urlRow is left as inflated to show the
            // parentItems title.
            default: // Categories
                holder.rowAccount.setVisibility(View.GONE);
                holder.menuItem.setVisibility(View.GONE);
                holder.listHeader.setVisibility(View.GONE);
                break;
        }
        // The title is set for every position but lives in urlRow, which cases 0 to 4 hide.
        holder.txtTitle.setText(item);
        holder.txtTitle.setAllCaps(true);
        holder.txtTitle.setTextSize(14);
        holder.txtTitle.setTextColor(mContext.getResources().getColor(R.color.black_eighty_seven));
        return view;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

    /**
     * Holds the row's subviews; it is tagged on the view even though each call inflates a new one.
     */
    class ViewHolder {
        public TextView txtTitle;
        public RelativeLayout rowAccount;
        public ImageView accountImage;
        public TextView accountText;
        public LinearLayout urlRow;
        public ImageView expandImage;
        public LinearLayout menuItem;
        public ImageView menuImage;
        public TextView menuText;
        public RelativeLayout listHeader;
        public TextView listHeaderText;
        public ImageView listHeaderImage;
    }
}
