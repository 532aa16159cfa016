// Stand-in for the host (Minecraft 1.20.1 / Forge): finds what a moving entity hits along its motion.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /** The first block on this tick's move, or the nearest entity box (grown by 0.3) the move enters before it. */
    public static HitResult m_278158_(Entity entity, Predicate<Entity> filter) {
        Level level = entity.m_9236_();
        Vec3 motion = entity.m_20184_();
        Vec3 from = entity.m_20182_();
        HitResult hit = level.m_45547_(new ClipContext(from, from.m_82549_(motion), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        Vec3 to = hit.m_82450_();
        AABB box = entity.m_20191_();
        AABB swept = new AABB(Math.min(box.f_82288_, box.f_82288_ + motion.f_82479_), Math.min(box.f_82289_, box.f_82289_ + motion.f_82480_),
                Math.min(box.f_82290_, box.f_82290_ + motion.f_82481_), Math.max(box.f_82291_, box.f_82291_ + motion.f_82479_),
                Math.max(box.f_82292_, box.f_82292_ + motion.f_82480_), Math.max(box.f_82293_, box.f_82293_ + motion.f_82481_));
        double nearest = Double.MAX_VALUE;
        for (Entity e : level.m_6249_(entity, swept.m_82400_(1.0), filter)) {
            Optional<Vec3> at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < nearest) {
                nearest = from.m_82557_(at.get());
                hit = new EntityHitResult(e, at.get());
            }
        }
        return hit;
    }
}
