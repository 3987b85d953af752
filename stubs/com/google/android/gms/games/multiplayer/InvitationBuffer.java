/* Stand-in for Google Play Games' InvitationBuffer: a snapshot list of invitations. */
package com.google.android.gms.games.multiplayer;

import java.util.ArrayList;
import java.util.List;

public class InvitationBuffer {
    private final List<Invitation> items;

    /**
     * Built from a copied list in this stub; Play Games builds it from a DataHolder.
     */
    public InvitationBuffer(List<Invitation> items) {
        this.items = new ArrayList<>(items);
    }

    public synchronized int getCount() {
        return items.size();
    }

    public synchronized Invitation get(int index) {
        return items.get(index);
    }

    public synchronized void release() {
        items.clear();
    }
}
