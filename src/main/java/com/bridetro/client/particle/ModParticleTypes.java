/*
 * Defines client-side particle behaviour: one custom render type, GLOWING, that draws with
 * additive blending, and fourteen TextureSheetParticle subclasses, each with a nested Provider
 * that builds it from the spawn position and the three spawn doubles. Each constructor sets
 * starting values and usually scales or randomises them with f_107223_. Each m_5989_ override
 * calls super first and then recomputes fields from the life fraction t = f_107224_ / f_107225_,
 * so the look follows the particle's age rather than piling up frame by frame. Four classes return
 * GLOWING from m_7556_ and the rest return ParticleRenderType.f_107431_. GenericGlowParticle asks
 * its level to spawn one ModParticles.GENERIC_GLOW particle near the end of its life.
 * PurpleEnergyRingParticle keeps its sprite set and picks a sprite again every tick.
 */
package com.bridetro.client.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.bridetro.init.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.SimpleParticleType;

public class ModParticleTypes {

    // ================================================================
    // 发光粒子自定义渲染类型（加法混合，产生发光效果）
    // 本类型使用 SRC_ALPHA + ONE 加法混合，颜色叠加产生发光感
    // ================================================================
    public static final ParticleRenderType GLOWING = new ParticleRenderType() {
        // Opens a GLOWING batch: it turns depth writes off, sets the shader and the atlas texture,
        // turns on additive blending and begins the buffer in QUADS mode. The blend and depth
        // changes stay in force until m_6294_ undoes them, so the two calls must come as a pair.
        @Override
        public void m_6505_(BufferBuilder buffer, TextureManager textureManager) {
            // With depth writes off, a quad drawn later in the batch is not rejected by the depth
            // of one drawn before it at the same spot, so overlapping glow quads still add
            // together.
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::m_172829_);
            RenderSystem.setShaderTexture(0, TextureAtlas.f_118260_);
            RenderSystem.enableBlend();
            // SRC_ALPHA with ONE adds each fragment's colour, scaled by its alpha, onto what is
            // already drawn, so overlaps brighten and never darken. For the same reason a
            // near-black colour adds almost nothing.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        // Runs m_85914_ on the tesselator before blending and the depth mask are reset. It undoes
        // the blend and depth-mask changes made in m_6505_, so render types that follow start from
        // the default blend function with depth writes on.
        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
        }

        // Only a readable label for this anonymous render type; no drawing logic reads it.
        @Override
        public String toString() {
            return "PARTICLE_SHEET_GLOWING";
        }
    };

    // ================================================================
    // 通用发光粒子（速度参数传入尺寸与灰度，寿命将尽时再生成一个接力粒子）
    // ================================================================
    public static class GenericGlowParticle extends TextureSheetParticle {
        /**
         * Set once so each particle spawns at most one relay; a relay starts with it set, so it
         * does not relay again.
         */
        private boolean hasRelayed = false;

        /**
         * The velocity arguments carry appearance, not motion: vx becomes f_107663_ and vy goes
         * into all three of f_107227_..f_107229_ as an equal grey. The super call gets zero
         * velocity, and vz only marks a relay: NaN there means this particle is one.
         */
        protected GenericGlowParticle(ClientLevel level, double x, double y, double z,
                                      double vx, double vy, double vz) {
            // The three spawn doubles are kept out of super, so this particle starts with no
            // velocity from them and stays at its spawn point unless something else moves it.
            super(level, x, y, z, 0, 0, 0);
            this.f_107663_ = (float) vx;
            // A fixed lifetime of 60 puts the relay check in m_5989_ at about age 54, since 54 /
            // 60 = 0.9.
            this.f_107225_ = 60;
            this.f_107219_ = false;
            this.f_107226_ = 0.0f;
            this.f_107227_ = (float) vy;
            this.f_107228_ = (float) vy;
            this.f_107229_ = (float) vy;
            // The constructor value matches what m_5989_ gives at t = 0, 0.8 × (1 − 0), so there
            // is no jump on the first tick.
            this.f_107230_ = 0.8f;
            this.hasRelayed = Double.isNaN(vz);
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // The cast to float keeps the ratio fractional; integer division would give 0 until
            // the last tick.
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // The value falls quadratically from 0.8: at t = 0.5 it is 0.8 × 0.75 = 0.6, and at t
            // = 0.9 it is 0.8 × 0.19 = 0.152. The drop is slow early and quick near the end.
            this.f_107230_ = 0.8f * (1.0f - t * t);
            // The flag is set before the spawn call, so even a later tick with t still ≥ 0.9
            // cannot spawn a second particle. The spawned particle starts a fresh 60-tick life at
            // this position, which carries the glow past this particle's own end.
            if (!hasRelayed && t >= 0.9f) {
                hasRelayed = true;
                // The relay is spawned at the current position, and the two values sit in the
                // velocity slots that the constructor reads back as appearance; NaN marks it a relay.
                this.f_107208_.m_7106_(ModParticles.GENERIC_GLOW.get(),
                        this.f_107212_, this.f_107213_, this.f_107214_, this.f_107663_, this.f_107227_, Double.NaN);
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            // Returning GLOWING puts these quads in the additive batch opened by m_6505_ and
            // closed by m_6294_.
            return ModParticleTypes.GLOWING;
        }

        @Override
        protected int m_6355_(float partialTick) {
            // The same constant is returned whatever partialTick or position is, so the value does
            // not change with the particle's surroundings.
            return 0xF000F0;
        }

        /**
         * Holds the SpriteSet it was built with and hands the same set to every particle it
         * creates.
         */
        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                // The spawn doubles go through unchanged, so anyone spawning this type must put
                // the f_107663_ value in xd and the grey in yd, and should leave NaN in zd only
                // for relays.
                GenericGlowParticle p = new GenericGlowParticle(level, x, y, z, xd, yd, zd);
                // The particle does not keep the set, and nothing in m_5989_ calls m_108335_
                // again.
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 黑色孢子粒子
    // 旋转漂浮 + 飞散，形似孢子飘散
    // ================================================================
    public static class BlackSporeParticle extends TextureSheetParticle {
        /**
         * Drawn once as (r − 0.5) × 0.4 from f_107223_.m_188501_() and added to f_107231_ every
         * tick, so each spore turns at its own steady rate; r = 0.75 gives 0.1 per tick.
         */
        private final float angularVelocity;
        /**
         * The three base fields are fixed at spawn, and m_5989_ derives the tinted colour from
         * them each tick, so tint and shimmer do not compound from one tick to the next.
         */
        private final float baseR;
        private final float baseG;
        private final float baseB;

        protected BlackSporeParticle(ClientLevel level, double x, double y, double z,
                                      double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // Scales whatever super set by 0.2 + r × 0.3; for example r = 0.5 gives 0.35.
            this.f_107663_ *= 0.2f + this.f_107223_.m_188501_() * 0.3f;
            this.f_107225_ = 30 + f_107223_.m_188503_(20);
            this.angularVelocity = (this.f_107223_.m_188501_() - 0.5f) * 0.4f;

            // 紫黑色基础调（偏紫而非纯黑）
            this.baseR = 0.25f;
            this.baseG = 0.1f;
            this.baseB = 0.3f;
            this.f_107227_ = baseR;
            this.f_107228_ = baseG;
            this.f_107229_ = baseB;
            this.f_107230_ = 1.0f;
            this.f_107219_ = false;
            this.f_107226_ = 0.0f;
            // Clears the vertical component passed in through yd; the other two components keep
            // what super set from xd and zd.
            this.f_107216_ = 0.0;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // f_107204_ is copied before f_107231_ advances, so it holds the previous tick's
            // value.
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.angularVelocity;

            float t = (float) this.f_107224_ / (float) this.f_107225_;

            // 先膨胀后萎缩
            this.f_107663_ *= t < 0.3f ? 1.03f : 0.98f;

            // 淡入迅速，保持一段时间后淡出
            this.f_107230_ = t < 0.15f ? t / 0.15f : Math.max(0.3f, 1.0f - t * 0.7f);

            // 颜色随寿命偏向紫红并脉动
            float shimmer = 1.0f + (float) Math.sin(this.f_107224_ * 0.5f) * 0.2f;
            float bt = (float) this.f_107224_ / (float) this.f_107225_;
            // At t = 0.5 with shimmer 1.2 this gives R = (0.25 + 0.175) × 1.2 = 0.51, G = 0.125 ×
            // 1.2 = 0.15 and B = 0.25 × 1.2 = 0.3. Red rises and blue falls with age.
            this.f_107227_ = Math.min(1.0f, (baseR + bt * 0.35f) * shimmer);
            this.f_107228_ = Math.min(0.4f, (baseG + bt * 0.05f) * shimmer);
            this.f_107229_ = Math.min(0.6f, (baseB - bt * 0.1f) * shimmer);

            // 轻微飘散
            if (this.f_107223_.m_188501_() < 0.3f) {
                this.f_107215_ += (this.f_107223_.m_188501_() - 0.5f) * 0.02f;
                this.f_107217_ += (this.f_107223_.m_188501_() - 0.5f) * 0.02f;
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            // Uses ParticleRenderType.f_107431_ rather than GLOWING, so spores are not drawn in
            // the additive batch and their dark colour is not lost to additive blending.
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                BlackSporeParticle p = new BlackSporeParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 金色碎片
    // 旋转上浮并闪烁
    // ================================================================
    public static class GoldDebrisParticle extends TextureSheetParticle {
        private final float angularVelocity;

        protected GoldDebrisParticle(ClientLevel level, double x, double y, double z,
                                      double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // Scales super's value by 0.08 + r × 0.12, the same range StoneDebrisParticle uses.
            this.f_107663_ *= 0.08f + this.f_107223_.m_188501_() * 0.12f;
            this.f_107225_ = 20 + f_107223_.m_188503_(10);
            this.angularVelocity = (this.f_107223_.m_188501_() - 0.5f) * 0.3f;

            // 亮金色
            this.f_107227_ = 1.0f;
            this.f_107228_ = 0.9f;
            this.f_107229_ = 0.4f;
            this.f_107230_ = 1.0f;
            this.f_107219_ = false;
            // Set only here and never changed by m_5989_; the steady upward push comes from the
            // increment below instead.
            this.f_107226_ = -0.01f;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.angularVelocity;

            float t = (float) this.f_107224_ / (float) this.f_107225_;

            // 高亮衰减
            this.f_107230_ = Math.min(1.0f, 1.5f * (1.0f - t));

            // 轻微上浮
            this.f_107216_ += 0.005f;

            // 闪烁效果
            float flicker = (float) Math.sin(this.f_107224_ * 0.8) * 0.2f + 0.8f;
            // Colour is recomputed from constants each tick. At age 2, sin(1.6) ≈ 1, so the colour
            // is about (1.0, 0.9, 0.4); near the trough it is about (0.6, 0.54, 0.24).
            this.f_107227_ = Math.min(1.0f, 1.0f * flicker);
            this.f_107228_ = Math.min(1.0f, 0.9f * flicker);
            this.f_107229_ = 0.4f * flicker;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ModParticleTypes.GLOWING;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                GoldDebrisParticle p = new GoldDebrisParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 金色裂缝（静止不动，先膨胀后收缩并脉动）
    // ================================================================
    public static class GoldCrackParticle extends TextureSheetParticle {
        private final float angularVelocity;
        /**
         * Holds the spawn value of f_107663_; m_5989_ builds every tick's value from it instead of
         * from the previous tick's.
         */
        private final float baseSize;

        protected GoldCrackParticle(ClientLevel level, double x, double y, double z,
                                     double xd, double yd, double zd) {
            // Zero is passed in place of xd, yd and zd, so the spawn doubles do not reach super
            // and the crack stays where it spawned.
            super(level, x, y, z, 0, 0, 0);
            // Assigned rather than scaled, so whatever super set for f_107663_ is overwritten by
            // 0.02 + r × 0.04.
            this.f_107663_ = 0.02f + this.f_107223_.m_188501_() * 0.04f;
            this.baseSize = this.f_107663_;
            // The fixed 20-tick life gives every crack the same timing; only its starting value
            // and spin are random.
            this.f_107225_ = 20;
            this.angularVelocity = (this.f_107223_.m_188501_() - 0.5f) * 0.3f;

            // 金色
            this.f_107227_ = 1.0f;
            this.f_107228_ = 0.85f;
            this.f_107229_ = 0.3f;
            this.f_107230_ = 0.9f;
            this.f_107219_ = false;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.angularVelocity;

            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // 先膨胀再收缩（模拟裂开又合拢）
            float pulseMid = 0.4f;
            // sizeStart is the size at spawn, so sizeMax and the curve do not compound across
            // ticks.
            float sizeStart = this.baseSize;
            float sizeMax = sizeStart * 1.5f;
            // Piecewise curve: a linear rise to 1.5 × base at t = 0.4, then a linear fall to 0 at
            // t = 1. With base 0.04, t = 0.2 gives 0.05 and t = 0.7 gives 0.06 × 0.5 = 0.03.
            if (t < pulseMid) {
                this.f_107663_ = sizeStart + (t / pulseMid) * (sizeMax - sizeStart);
            } else {
                this.f_107663_ = sizeMax * (1.0f - ((t - pulseMid) / (1.0f - pulseMid)));
            }
            // A triangle from 0 up to 0.9 at t = 0.5 and back to 0 at t = 1; t = 0.25 gives 0.45.
            this.f_107230_ = 0.9f * (t < 0.5f ? t / 0.5f : 1.0f - (t - 0.5f) / 0.5f);

            // 轻微脉动颜色
            float flicker = (float) Math.sin(this.f_107224_ * 0.5f) * 0.15f + 0.85f;
            this.f_107227_ = Math.min(1.0f, 1.0f * flicker);
            this.f_107228_ = Math.min(1.0f, 0.85f * flicker);
            this.f_107229_ = 0.3f * flicker;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ModParticleTypes.GLOWING;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                GoldCrackParticle p = new GoldCrackParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 金色蛛丝
    // 缓慢漂浮 + 淡出
    // ================================================================
    public static class GoldenSilkParticle extends TextureSheetParticle {
        protected GoldenSilkParticle(ClientLevel level, double x, double y, double z,
                                      double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // Scales super's value by a flat 0.3, with no random factor.
            this.f_107663_ *= 0.3f;
            this.f_107225_ = 20 + f_107223_.m_188503_(10);

            // 金色
            this.f_107227_ = 1.0f;
            this.f_107228_ = 0.85f;
            this.f_107229_ = 0.3f;
            this.f_107230_ = 0.7f;
            this.f_107219_ = false;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();

            // 缓慢淡出
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // Falls from the constructor's 0.7 to 0 at t = 1, slowly at first: t = 0.5 gives
            // 0.525.
            this.f_107230_ = 0.7f * (1.0f - t * t);

            // 极慢漂浮+随机微颤
            this.f_107215_ += (this.f_107223_.m_188501_() - 0.5f) * 0.03f;
            // A constant +0.01 each tick, so the upward speed keeps growing for the whole life.
            this.f_107216_ += 0.01f;
            this.f_107217_ += (this.f_107223_.m_188501_() - 0.5f) * 0.03f;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                GoldenSilkParticle p = new GoldenSilkParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 星尾粒子
    // 短寿命拖尾，减速并淡出
    // ================================================================
    public static class StarTailParticle extends TextureSheetParticle {
        protected StarTailParticle(ClientLevel level, double x, double y, double z,
                                    double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // Scales super's value by a flat 0.2, like GoldenStarsParticle.
            this.f_107663_ *= 0.2f;
            this.f_107225_ = 15 + f_107223_.m_188503_(10);

            // 亮金色
            this.f_107227_ = 0.9f;
            this.f_107228_ = 0.7f;
            this.f_107229_ = 0.2f;
            this.f_107230_ = 0.8f;
            this.f_107219_ = false;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();

            // 快速衰减
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // A linear fade from 0.8 to 0; halfway through the life it is 0.4.
            this.f_107230_ = 0.8f * (1.0f - t);

            // 减速
            this.f_107215_ *= 0.97f;
            this.f_107217_ *= 0.97f;
            // A small steady upward push of 0.002 per tick, separate from the horizontal damping.
            this.f_107216_ += 0.002f;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                StarTailParticle p = new StarTailParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 审判纹章粒子
    // 红色纹章，旋转并脉动后淡出
    // ================================================================
    public static class JudgmentRuneParticle extends TextureSheetParticle {
        private final float angularVelocity;

        protected JudgmentRuneParticle(ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            this.f_107663_ *= 0.2f + this.f_107223_.m_188501_() * 0.3f;
            this.f_107225_ = 15 + f_107223_.m_188503_(12);
            // Spin rate (r − 0.5) × 0.5, a wider range than the other spinning classes in this
            // file.
            this.angularVelocity = (this.f_107223_.m_188501_() - 0.5f) * 0.5f;

            // 红色基础调
            this.f_107227_ = 0.85f;
            this.f_107228_ = 0.12f;
            this.f_107229_ = 0.15f;
            this.f_107230_ = 1.0f;
            this.f_107219_ = false;
            // A positive 0.01 here, unlike the negative values in GoldDebrisParticle,
            // BlackFogParticle and DarkSmokeParticle.
            this.f_107226_ = 0.01f;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.angularVelocity;

            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // 先膨胀后萎缩
            this.f_107663_ *= t < 0.5f ? 1.02f : 0.98f;
            // 淡入→淡出
            this.f_107230_ = t < 0.2f ? t / 0.2f : 1.0f - t * t;
            // 红色脉冲
            float pulse = 1.0f + (float) Math.sin(this.f_107224_ * 0.8f) * 0.2f;
            this.f_107227_ = Math.min(1.0f, 0.85f * pulse);
            // Green and blue rise linearly with age and do not pulse, reaching 0.22 and 0.30 at t
            // = 1.
            this.f_107228_ = 0.12f + t * 0.1f;
            this.f_107229_ = 0.15f + t * 0.15f;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ModParticleTypes.GLOWING;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                JudgmentRuneParticle p = new JudgmentRuneParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 石头碎片粒子
    // 灰色碎裂 + 重力坠落
    // ================================================================
    public static class StoneDebrisParticle extends TextureSheetParticle {
        protected StoneDebrisParticle(ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // Scales super's value by 0.08 + r × 0.12, so each chip differs in this value.
            this.f_107663_ *= 0.08f + this.f_107223_.m_188501_() * 0.12f;
            this.f_107225_ = 20 + f_107223_.m_188503_(15);

            // 灰色调
            this.f_107227_ = 0.7f;
            this.f_107228_ = 0.7f;
            this.f_107229_ = 0.7f;
            this.f_107230_ = 0.8f;
            // The only class in this file that sets f_107219_ to true.
            this.f_107219_ = true;
            // 0.12 is the largest f_107226_ in the file, and m_5989_ never changes it.
            this.f_107226_ = 0.12f;

            // 保持水平速度，压低竖直速度
            this.f_107215_ *= 1.0;
            this.f_107217_ *= 1.0;
            // Only the vertical component is cut, to 30% of what super set; the two horizontal
            // ones keep their value.
            this.f_107216_ *= 0.3;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // This tick formula starts at 0.9, so the constructor's 0.8 is replaced on the first
            // tick; it then falls to 0 at t = 1 (0.675 at t = 0.5).
            this.f_107230_ = 0.9f * (1.0f - t * t);
            // 缓慢旋转
            this.f_107231_ += 0.1f;
            // 水平减速
            this.f_107215_ *= 0.97f;
            this.f_107217_ *= 0.97f;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                StoneDebrisParticle p = new StoneDebrisParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 金色星屑粒子
    // 柔和金色星点，闪烁淡出
    // ================================================================
    public static class GoldenStarsParticle extends TextureSheetParticle {
        protected GoldenStarsParticle(ClientLevel level, double x, double y, double z,
                                    double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // Scales super's value by a flat 0.2.
            this.f_107663_ *= 0.2f;
            this.f_107225_ = 15 + f_107223_.m_188503_(10);

            // 柔和金色
            this.f_107227_ = 1.0f;
            this.f_107228_ = 0.9f;
            this.f_107229_ = 0.4f;
            this.f_107230_ = 0.8f;
            this.f_107219_ = false;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // 缓慢闪烁淡出
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // A linear fade from 0.8; at t = 0.75 it is 0.2.
            this.f_107230_ = 0.8f * (1.0f - t);
            // 温柔的颜色变化
            float shimmer = (float) Math.sin(this.f_107224_ * 0.8) * 0.2f + 0.8f;
            this.f_107227_ = 1.0f * shimmer;
            this.f_107228_ = 0.9f * shimmer;
            this.f_107229_ = 0.4f * shimmer;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                GoldenStarsParticle p = new GoldenStarsParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 黑色雾气粒子
    // 深沉黑色，上升 + 渐隐 + 消散
    // ================================================================
    public static class BlackFogParticle extends TextureSheetParticle {
        protected BlackFogParticle(ClientLevel level, double x, double y, double z,
                                    double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // The factor 0.8 + r × 0.6 can be above 1, so some fog starts larger than super set
            // it.
            this.f_107663_ *= 0.8f + this.f_107223_.m_188501_() * 0.6f;
            this.f_107225_ = 30 + f_107223_.m_188503_(20);

            // 深沉黑色
            this.f_107227_ = 0.05f;
            this.f_107228_ = 0.05f;
            this.f_107229_ = 0.06f;
            this.f_107230_ = 0.5f;
            this.f_107219_ = false;
            // A negative value that is never changed, unlike the per-tick upward increment in
            // m_5989_.
            this.f_107226_ = -0.01f;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // 持续膨胀
            this.f_107663_ *= 1.03f;
            // 先淡入后淡出
            this.f_107230_ = 0.5f * (t < 0.2f ? t / 0.2f : 1.0f - t * t);
            // 持续上升
            this.f_107216_ += 0.001f;
            // 水平飘散减速
            this.f_107215_ *= 0.99f;
            this.f_107217_ *= 0.99f;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                BlackFogParticle p = new BlackFogParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 深色烟雾粒子
    // 深色烟雾，上升并扩散淡出
    // ================================================================
    public static class DarkSmokeParticle extends TextureSheetParticle {
        protected DarkSmokeParticle(ClientLevel level, double x, double y, double z,
                                     double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // Scales super's value by 0.5 + r × 0.5, so it is never larger than what super set.
            this.f_107663_ *= 0.5f + this.f_107223_.m_188501_() * 0.5f;
            this.f_107225_ = 25 + f_107223_.m_188503_(15);

            // 深色调
            this.f_107227_ = 0.1f;
            this.f_107228_ = 0.08f;
            this.f_107229_ = 0.12f;
            this.f_107230_ = 0.7f;
            this.f_107219_ = false;
            this.f_107226_ = -0.03f;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // 逐渐膨胀
            this.f_107663_ *= 1.02f;
            // 先淡入后淡出
            this.f_107230_ = 0.7f * (t < 0.3f ? t / 0.3f : 1.0f - t);
            // 持续上升
            this.f_107216_ += 0.002f;
            // 水平扩散减速
            this.f_107215_ *= 0.98f;
            this.f_107217_ *= 0.98f;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                DarkSmokeParticle p = new DarkSmokeParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 蓝色波纹粒子
    // 蓝色波纹，逐渐扩大并快速淡出
    // ================================================================
    public static class SculkBlueWaveParticle extends TextureSheetParticle {
        protected SculkBlueWaveParticle(ClientLevel level, double x, double y, double z,
                                          double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // Assigned outright, 0.6 + r × 0.6, so super's value is dropped; this is one of the
            // largest starting values in the file.
            this.f_107663_ = 0.6f + this.f_107223_.m_188501_() * 0.6f;
            this.f_107225_ = 15 + f_107223_.m_188503_(10);

            // 蓝色调
            this.f_107227_ = 0.2f;
            this.f_107228_ = 0.8f;
            this.f_107229_ = 1.0f;
            this.f_107230_ = 0.9f;
            this.f_107219_ = false;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            // 快速淡出
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // A linear fade from 0.9 over the short 15-odd-tick life.
            this.f_107230_ = 0.9f * (1.0f - t);
            // 逐渐扩大
            this.f_107663_ *= 1.03f;
            // 轻微闪烁
            float wave = (float) Math.sin(this.f_107224_ * 0.5) * 0.15f + 0.85f;
            this.f_107227_ = 0.2f * wave;
            this.f_107228_ = 0.8f * wave;
            this.f_107229_ = Math.min(1.0f, 1.0f * wave);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                SculkBlueWaveParticle p = new SculkBlueWaveParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 脉冲粒子
    // 蓝色，快速扩散淡出
    // ================================================================
    public static class SculkPulseParticle extends TextureSheetParticle {
        protected SculkPulseParticle(ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            // Fixed value and fixed lifetime: every pulse looks and lasts the same, with no draws
            // from f_107223_.
            this.f_107663_ = 0.4f;
            this.f_107225_ = 30;

            // 蓝色调
            this.f_107227_ = 0.3f;
            this.f_107228_ = 0.8f;
            this.f_107229_ = 1.0f;
            this.f_107230_ = 0.9f;
            this.f_107219_ = false;
        }

        @Override
        public void m_5989_() {
            super.m_5989_();
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // 快速扩散
            this.f_107663_ = 0.4f + t * 2.5f;
            // 快速淡出
            this.f_107230_ = 0.9f * (1.0f - t * t);
            // 颜色逐渐变浅
            this.f_107227_ = 0.3f + t * 0.2f;
            this.f_107228_ = 0.8f + t * 0.15f;
            // Clamped, so f_107229_ holds at 1.0 for any t ≥ 0.
            this.f_107229_ = Math.min(1.0f, 1.0f + t * 0.1f);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                SculkPulseParticle p = new SculkPulseParticle(level, x, y, z, xd, yd, zd);
                p.m_108335_(this.sprites);
                return p;
            }
        }
    }

    // ================================================================
    // 紫色能量环粒子
    // 旋转上升，随寿命切换贴图并闪烁淡出
    // ================================================================
    public static class PurpleEnergyRingParticle extends TextureSheetParticle {
        /**
         * Kept so that m_5989_ can pass it to m_108339_ on every tick, which the other classes do
         * not do.
         */
        private final SpriteSet sprites;
        private final float angularVelocity;

        protected PurpleEnergyRingParticle(ClientLevel level, double x, double y, double z,
                                            double xd, double yd, double zd,
                                            SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd);
            this.sprites = sprites;
            this.f_107663_ *= 0.15f + this.f_107223_.m_188501_() * 0.35f;
            this.f_107225_ = 25 + f_107223_.m_188503_(20);
            // Spin rate (r − 0.5) × 0.3, drawn once and added to f_107231_ each tick.
            this.angularVelocity = (this.f_107223_.m_188501_() - 0.5f) * 0.3f;

            // 深紫色基础调
            this.f_107227_ = 0.15f;
            this.f_107228_ = 0.05f;
            this.f_107229_ = 0.25f;
            this.f_107230_ = 0.9f;
            this.f_107219_ = false;
            this.f_107226_ = -0.01f;

            // Called here because this class's Provider does not call m_108335_; without it no
            // sprite would be set before the first tick.
            m_108339_(sprites);
        }

        @Override
        public void m_5989_() {
            // 缓慢上升 + 旋转
            super.m_5989_();
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.angularVelocity;
            // Runs after super.m_5989_ and the rotation update on every tick, so the sprite is
            // picked again throughout the life.
            m_108339_(sprites);

            // 颜色随生命周期分三段变化
            float t = (float) this.f_107224_ / (float) this.f_107225_;
            // Three phases by t: brightening up to 0.3, flickering up to 0.7, then fading. The
            // colour is continuous at both boundaries because the flicker factor is 1 when bt is 0
            // and when bt is 1.
            if (t < 0.3f) {
                // 渐亮
                float bt = t / 0.3f;
                this.f_107227_ = 0.15f + bt * 0.4f;
                this.f_107228_ = 0.05f + bt * 0.1f;
                this.f_107229_ = 0.25f + bt * 0.45f;
                this.f_107230_ = 0.9f;
            } else if (t < 0.7f) {
                // 闪烁
                float bt = (t - 0.3f) / 0.4f;
                // sin(bt × 4π) makes two full flicker cycles across this phase, keeping the factor
                // between 0.8 and 1.2. The f_107230_ term below makes 1.5 cycles, between 0.65 and
                // 0.95.
                float flicker = 1.0f - (float) Math.sin(bt * Math.PI * 4) * 0.2f;
                this.f_107227_ = 0.55f * flicker;
                this.f_107228_ = 0.15f * flicker;
                this.f_107229_ = 0.7f * flicker;
                this.f_107230_ = 0.8f + (float) Math.sin(bt * Math.PI * 3) * 0.15f;
            } else {
                // 消散——紫色渐淡
                float bt = (t - 0.7f) / 0.3f;
                this.f_107227_ = 0.55f * (1 - bt);
                this.f_107228_ = 0.15f * (1 - bt);
                this.f_107229_ = 0.7f * (1 - bt * 0.5f);
                this.f_107230_ = 0.6f * (1 - bt);
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107431_;
        }

        @Override
        protected int m_6355_(float partialTick) {
            return 0xF000F0;
        }

        /**
         * Unlike the other providers, it hands the sprite set to the constructor, which keeps it,
         * instead of calling m_108335_ on the new particle.
         */
        public static class Provider implements ParticleProvider<SimpleParticleType> {
            private final SpriteSet sprites;

            public Provider(SpriteSet sprites) {
                this.sprites = sprites;
            }

            @Override
            public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                    double x, double y, double z,
                                    double xd, double yd, double zd) {
                return new PurpleEnergyRingParticle(level, x, y, z, xd, yd, zd, sprites);
            }
        }
    }
}
