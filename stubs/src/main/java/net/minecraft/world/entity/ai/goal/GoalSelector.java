// Stand-in for the host (Minecraft 1.20.1 / Forge): a mob's prioritised goals (kept, not run).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoalSelector {
    public record Entry(int priority, Goal goal) {
    }

    private final List<Entry> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
    }

    public List<Entry> entries() {
        return Collections.unmodifiableList(goals);
    }
}
