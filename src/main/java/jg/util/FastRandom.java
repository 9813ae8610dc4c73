package jg.util;

import java.util.Random;

public class FastRandom extends Random {
    private long seed;

    public FastRandom() {
        this.setSeed(System.currentTimeMillis());
    }

    /**
     * Generator initialization with a long seed.
     * The seed value must be greater than zero.
     *
     * @param seed the seed
     */
    public FastRandom(long seed) {
        this.setSeed(seed);
    }

    /**
     * Get a specified number of random bits
     *
     * @param numberOfBits Number of bits to return - must be positive
     * @return Random value consisting of the specified number of bits
     */
    @Override
    protected int next(int numberOfBits){
        if( numberOfBits <= 0 ){
            throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
        }
        return (int)(nextLong() & ((1l << numberOfBits) - 1));
    }

    @Override
    public int nextInt(){
        return (int)nextLong();
    }

    @Override
    public long nextLong(){
        long s = seed;
        s ^= s << 21;
        s ^= s >>> 35;
        s ^= s << 4;

        return seed = s;
    }

    /**
     * reinitializes the generator with a seed value
     */
    @Override
    public void setSeed(long seed){
        this.seed = seed;
    }

    @Override
    public int nextInt(int bound) {
        return Math.abs(nextInt() % bound);
    }

    /**
     * Returns the next pseudo random, uniformly distributed
     * <tt>double</tt> value between <tt>0.0</tt> and
     * <tt>1.0</tt> from this random number generator's sequence.
     *
     * @return  the next pseudo random, uniformly distributed
     *          <tt>double</tt> value between <tt>0.0</tt> and
     *          <tt>1.0</tt> from this random number generator's sequence
     *
     * see #next(int)
     */
    @Override
    public double nextDouble(){
        // uses 53 bits of next
        return (( ((long)next(26) ) << 27) + next(27) ) / (double)(1l << 53);
    }

    @Override
    public float nextFloat(){
        return next(24) / ((float)(1 << 24));
    }

}
