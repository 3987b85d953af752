/* Stand-in for the public lobby server: an in-memory list of public rooms, no network. */
package com.quavator.networksnes;

import java.util.ArrayList;
import java.util.List;

public class PublicLobby {
    public static class Room {
        public final String name;
        public final String game;

        public Room(String name, String game) {
            this.name = name;
            this.game = game;
        }
    }

    private static final List<Room> rooms = new ArrayList<>();

    public static synchronized void addRoom(Room room) {
        rooms.add(room);
    }

    public static synchronized void removeRoom(Room room) {
        rooms.remove(room);
    }

    public static synchronized List<Room> listRooms() {
        return new ArrayList<>(rooms);
    }
}
