// Stand-in for the host (Minecraft 1.20.1 / Forge): finds what a moving entity hits along its motion.
package net.minecraft.world.entity.projectile;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    public static HitResult m_278158_(Entity entity, Predicate<Entity> filter) {
        Level level = entity.m_9236_();
        Vec3 motion = entity.m_20184_();
        Vec3 from = entity.m_20182_();
        Vec3 to = from.m_82549_(motion);
        AABB box = entity.m_20191_();
        double minX = Math.min(box.f_82288_, box.f_82288_ + motion.f_82479_);
        double minY = Math.min(box.f_82289_, box.f_82289_ + motion.f_82480_);
        double minZ = Math.min(box.f_82290_, box.f_82290_ + motion.f_82481_);
        double maxX = Math.max(box.f_82291_, box.f_82291_ + motion.f_82479_);
        double maxY = Math.max(box.f_82292_, box.f_82292_ + motion.f_82480_);
        double maxZ = Math.max(box.f_82293_, box.f_82293_ + motion.f_82481_);
        List<Entity> candidates = level.m_6249_(entity, new AABB(minX - 1, minY - 1, minZ - 1, maxX + 1, maxY + 1, maxZ + 1), filter);
        double length = motion.m_82553_();
        int steps = Math.max(1, (int) Math.ceil(length / 0.1));
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 p = from.m_82549_(motion.m_82490_(t));
            BlockPos bp = new BlockPos((int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82480_), (int) Math.floor(p.f_82481_));
            if (i > 0 && !level.m_8055_(bp).m_60795_()) {
                return new BlockHitResult(p, Direction.UP, bp, false);
            }
            for (Entity e : candidates) {
                AABB eb = e.m_20191_();
                if (p.f_82479_ >= eb.f_82288_ && p.f_82479_ <= eb.f_82291_ && p.f_82480_ >= eb.f_82289_ && p.f_82480_ <= eb.f_82292_
                        && p.f_82481_ >= eb.f_82290_ && p.f_82481_ <= eb.f_82293_) {
                    return new EntityHitResult(e, p);
                }
            }
        }
        return BlockHitResult.miss(to, Direction.UP, new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_)));
    }
}
