// Stand-in for the host (Minecraft 1.20.1 / Forge): random numbers, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        // Backed by java.util.Random; the game's create() uses its own generator.
        return new JavaRandom(new Random());
    }

    int m_188503_(int bound);

    double m_188500_();

    float m_188501_();

    double m_188583_();

    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override
        public int m_188503_(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }

        @Override
        public double m_188583_() {
            return random.nextGaussian();
        }
    }
}
