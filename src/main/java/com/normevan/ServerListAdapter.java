/*
 * Builds each row of the server list from AppConfig's recent-server list. Header entries use a
 * section layout; other entries use an item layout with flag, lock, bookmark and selection
 * controls. The bookmark icon reflects the "bookmarks" preference and gets a BookmarkClickListener
 * bound to the row position. The lock icon depends on the license flag that LicenseCheckRunnable
 * stores as the server port.
 */
package com.normevan;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.normevan.hideme.R;

import java.util.Arrays;

class ServerListAdapter extends ArrayAdapter {

    public ServerListAdapter(MainActivity ma,Context context) {
        super(context, R.layout.server_list_item, AppConfig.app.getRecentServers());
        this.activity = ma;
        this.context = context;
        // The inflater is looked up once here and reused for every row.
        inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    private LayoutInflater inflater;
    Context context;
    final MainActivity activity;
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            // A new view is inflated on every call; convertView is not used.
            View rowView = null;
            if(AppConfig.app.getRecentServers().get(position).isHeader())
            {
                rowView = inflater.inflate(R.layout.server_list_section, parent,false);
            } else {
                rowView = inflater.inflate(R.layout.server_list_item, parent,false);
                ImageView flag = rowView.findViewById(R.id.server_icon);
                flag.setImageResource(AppConfig.app.getFlagResource(AppConfig.app.getRecentServers().get(position).getCategory()));
                ImageView lockedIcon = rowView.findViewById(R.id.locked);
                // The lock stays visible only when the license flag is 0 and the server's speed is
                // nonzero; a flag of 1 hides it on every row.
                if(AppConfig.app.getServerPort() != 0 || AppConfig.app.getRecentServers().get(position).getSpeed()==0) {
                    lockedIcon.setVisibility(View.GONE);
                }
                ImageView bookmark = rowView.findViewById(R.id.bookmark);
                String bookString = activity.prefs.getString("bookmarks","");
                if(Arrays.asList(bookString.split(",")).contains(AppConfig.app.getRecentServers().get(position).getAddresses())) {
                    bookmark.setImageResource(R.drawable.bookon);
                } else {
                    bookmark.setImageResource(R.drawable.bookoff);
                }
                bookmark.setOnClickListener(new BookmarkClickListener(this, position, bookmark));

            }
            RadioButton radioButton = (RadioButton) rowView
                    .findViewById(R.id.rbSelectedRow);
            // The null check covers layouts without this radio button; resetting to false first
            // makes the checked state follow only isSelected.
            if(radioButton!=null)
            {
                radioButton.setChecked(false);
                if(AppConfig.app.getRecentServers().get(position).isSelected())radioButton.setChecked(true);
            }
            TextView textEntry = (TextView) rowView.findViewById(R.id.server_title);
            textEntry.setText(AppConfig.app.getRecentServers().get(position).getDisplayName());

            return rowView;
        } catch (Exception e)
        {
            Log.e("XStream VPN","Couldn't get view : "+e.getMessage(), e);
        }
        return null;
    }
}
