/*
 * Derives a per-picture memory budget from the runtime's maximum heap.
 */
package memory;

public final class MemoryLimits {

    /**
     * Byte budget for one decoded picture: an eighth of the heap the app may grow to.
     */
    public static int getMemoryLimit() {
        // Example: a 256 MB maximum heap gives 32 MB. min caps a very large heap at
        // Integer.MAX_VALUE before the int cast.
        return (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
    }
}
