/*
 * Holds one ad break as a start time and a duration. Equality and hashing use the start time
 * alone, so two slots with the same start count as one slot in sets and maps, whatever their
 * durations.
 */
package ru.welsavia.channelone.tv1player.entities;

public class AdSlot {
    private long startTime;
    private double duration;

    public AdSlot(long startTime, double duration) {
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AdSlot) {
            return ((AdSlot) obj).getStartTime() == startTime;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of startTime into the low ones: for startTime 2^32 + 5 the hash
        // is 1 XOR 5, which is 4.
        return (int) (startTime ^ (startTime >>> 32));
    }

    public double getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "Ad starts at - "
                + startTime
                + " duration - "
                + duration;
    }
}
