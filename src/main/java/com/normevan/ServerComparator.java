/*
 * Orders ServerEntry objects for the server list by AppConfig's sort order, read on every
 * comparison: 0 sorts by speed and then display name, any other value by display name alone.
 */
package com.normevan;

import java.util.Comparator;

class ServerComparator implements Comparator{

    final MainActivity activity;

    ServerComparator(MainActivity activity) {
        this.activity = activity;
    }

    public int compareServers(ServerEntry serv1, ServerEntry serv2) {
        int sortOrder = AppConfig.app.getSortOrder();
        if (sortOrder == 0) {      //sort by speed, then by name
            if (serv1.getSpeed() == serv2.getSpeed()) {
                return serv1.getDisplayName().compareTo(serv2.getDisplayName());
            } else {
                // Ascending speed: speeds 10 and 25 give -15, so the server with 10 comes first.
                return serv1.getSpeed() - serv2.getSpeed();
            }
        } else {
            return serv1.getDisplayName().compareTo(serv2.getDisplayName());
        }

    }

    @Override
    public int compare(Object serv1, Object serv2) {
        // Casts both arguments, so only ServerEntry objects can be sorted with it.
        return compareServers((ServerEntry) serv1, (ServerEntry) serv2);
    }
}
