/*
 * Builds a fixed set of 25 sample items once, when the class is first loaded, and exposes them
 * both as an ordered list and as a map from id to item. Each id is the item's position as text, so
 * looking up "7" in the map gives the same object as the list's seventh entry.
 */
package com.solviza.moviltracinggps.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for providing sample content.
 */
public class ItemCatalog {
    public static final List<Item> items = new ArrayList();
    public static final Map<String,Item> itemsById = new HashMap();

    static {
        // Positions start at 1, so ids run from "1" to "25" and an item's list index is one less
        // than its id.
        for (int i = 1; i <= 25; i++) {
            addItem(createItem(i));
        }
    }

    private static void addItem(Item item){
        items.add(item);
        itemsById.put(item.id, item);
    }

    private static Item createItem(int position){
        return new Item(String.valueOf(position), "Item " + position, buildDetails(position));
    }

    private static String buildDetails(int position){
        StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(position);
        for (int i = 0; i < position; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

    public static class Item{
        public final String id;
        public final String title;
        public final String details;

        public Item(String id, String title, String details){
            this.id = id;
            this.title = title;
            this.details = details;
        }

        @Override
        public String toString(){
            return title;
        }
    }
}
