/*
 * Static client-side cache of book data: a tag with a final-book flag, plus the sets of legend ids
 * whose clues are unlocked and those that are completed. The query methods are plain set lookups,
 * and clearData resets all four fields to their empty state.
 */
package com.bridetro.client;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

public class ClientNamelessBookData {
    private static CompoundTag bookTag = null;
    private static boolean isFinalBook = false;
    private static final Set<String> clueUnlockedLegends = new HashSet<>();
    private static final Set<String> completedLegends = new HashSet<>();

    public static void setBookData(CompoundTag tag, boolean finalBook) {
        bookTag = tag;
        isFinalBook = finalBook;
    }

    /**
     * Replaces the contents rather than merging, so passing an empty set leaves no clues unlocked;
     * the set objects themselves are final and never swapped.
     */
    public static void setUnlockedLegends(Set<String> ids) {
        clueUnlockedLegends.clear();
        clueUnlockedLegends.addAll(ids);
    }

    public static void setCompletedLegends(Set<String> ids) {
        completedLegends.clear();
        completedLegends.addAll(ids);
    }

    public static boolean isClueUnlocked(String id) {
        return clueUnlockedLegends.contains(id);
    }

    public static boolean isLegendCompleted(String id) {
        return completedLegends.contains(id);
    }

    public static void clearData() {
        bookTag = null;
        isFinalBook = false;
        clueUnlockedLegends.clear();
        completedLegends.clear();
    }
}
