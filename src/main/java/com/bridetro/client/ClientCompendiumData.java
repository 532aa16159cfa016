/*
 * Static client-side store for compendium page strings: setPages keeps a copy of the given list,
 * getPages returns the live list, and ClientEvents opens the compendium screen whenever hasPages
 * is true.
 */
package com.bridetro.client;

import java.util.ArrayList;
import java.util.List;

public class ClientCompendiumData {
    private static List<String> pages = new ArrayList<>();

    public static void setPages(List<String> newPages) {
        pages = new ArrayList<>(newPages);
    }

    public static List<String> getPages() {
        return pages;
    }

    public static boolean hasPages() {
        return !pages.isEmpty();
    }

    public static void clear() {
        pages.clear();
    }
}
