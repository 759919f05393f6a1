/*
 * Toggles whether a row's server appears in a comma-separated bookmark list stored in shared
 * preferences under "bookmarks", and swaps the row's icon to match. ServerListAdapter creates one
 * listener per row and binds it to the row position and that row's icon. The recent-server entry
 * at that position supplies the address string that serves as the bookmark key.
 */
package com.normevan;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.normevan.hideme.R;

import java.util.Arrays;

class BookmarkClickListener implements View.OnClickListener {
    final ServerListAdapter adapter;
    final int position;
    final ImageView bookmarkIcon;

    BookmarkClickListener(ServerListAdapter adapter, int position, ImageView bookmarkIcon) {
        this.adapter = adapter;
        this.position = position;
        this.bookmarkIcon = bookmarkIcon;
    }

    @Override
    public void onClick(View view) {
        try {
            // A missing preference yields "", and "".split(",") gives one empty element, so the
            // contains test still works on an empty list.
            String bookString = adapter.activity.prefs.getString("bookmarks","");
            if(!Arrays.asList(bookString.split(",")).contains(AppConfig.app.getRecentServers().get(position).getAddresses())) {
                // This branch keeps a leading comma out of the list: "" plus "a" gives "a", while
                // "a" plus "b" gives "a,b".
                if(bookString.equals(""))
                {
                    bookString = AppConfig.app.getRecentServers().get(position).getAddresses();
                } else {
                    bookString = bookString+","+AppConfig.app.getRecentServers().get(position).getAddresses();
                }
                SharedPreferences.Editor editor = adapter.activity.prefs.edit();
                editor.putString("bookmarks",bookString);
                // commit writes synchronously, so the preference is stored before the icon
                // changes.
                editor.commit();
                bookmarkIcon.setImageResource(R.drawable.bookon);
                Log.v("XStream VPN","Setting bookmarks to : "+bookString);
            } else {
                // Rebuilds the list from every element not equal to this address, so duplicates
                // are all dropped; e.g. removing "a" from "a,b,a" gives "b".
                String [] parts = bookString.split(",");
                String res = "";
                for(int i=0;i<parts.length;i++) {
                    if(!parts[i].equals(AppConfig.app.getRecentServers().get(position).getAddresses())) {
                        if(res.equals("")) {
                            res = parts[i];
                        } else {
                            res = res+","+parts[i];
                        }
                    }
                }
                SharedPreferences.Editor editor = adapter.activity.prefs.edit();
                editor.putString("bookmarks",res);
                editor.commit();
                bookmarkIcon.setImageResource(R.drawable.bookoff);
                Log.v("XStream VPN","Setting bookmarks to : "+res);
            }

        } catch(Exception e) {
            // Any failure, such as a position beyond the recent-server list, is only logged.
            Log.e("XStream VPN","Couldn't store bookmarks : "+e.getMessage(), e);
        }
    }
}
