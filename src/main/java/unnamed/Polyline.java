/*
 * Moves a point along a looping path of x,y pairs whose distances are divided by scale. advance()
 * adds progress, wraps it at the cycle length and interpolates the position inside the segment it
 * reaches. buildCoords turns tile deltas into such coordinates and can double them back into a
 * there-and-back path.
 */
package unnamed;

public class Polyline {
    public int[] coords;
    
    public double scale;
    
    public int segmentIndex;
    
    public int mode;
    
    public double[] segmentLengths;
    
    public double totalLength;
    
    public double cycleLength;
    
    double progress;
    
    public int x;
    
    public int y;
    
    public Polyline(int[] coords, double scale) {
        this.coords = coords;
        this.scale = scale;
        segmentIndex = 0;
        // With two or more points, the last segment runs from the final point back to the first,
        // because nextIndex wraps. Example: coords {0,0,30,40} at scale 1 give two segments of 50
        // and a cycle length of 100. A single point stays fixed with a cycle length of 0.
        if (coords.length > 2) {
            mode = 2;
            segmentLengths = new double[this.coords.length >> 1];
            int length = segmentLengths.length;
            for (int i = 0; i < length; i++) {
                segmentLengths[i] = toNormalized(segmentLength(i << 1));
            }
        } else {
            mode = 0;
            x = coords[0];
            y = coords[1];
        }
        totalLength = computeLength(false);
        cycleLength = toNormalized(totalLength);
        progress = 0.0;
    }
    
    public static int[] buildCoords(GameMap map, int startX, int startY, int[] deltas, boolean closed) {
        int length = deltas.length;
        int[] coords = new int[length + 2];
        coords[0] = startX;
        coords[1] = startY;
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                // Each delta is in tiles and is added to the same axis of the previous point.
                // Example: start (0,0), deltas {2,0,0,3} and tile width 16 give {0,0,32,0,32,48};
                // closed, that becomes {0,0,32,0,32,48,32,0}.
                coords[i + 2] = coords[i] + deltas[i] * map.tileWidth;
            }
        }
        int length1 = coords.length;
        int[] result;
        if (closed && length1 / 2 > 2) {
            result = new int[length1 * 2 - 4];
            int k = 0;
            for (int i = 0; i < length1; i++) {
                result[i] = coords[i];
                k = i;
            }
            // append the inner points in reverse so the path leads back to the start
            for (int i = length1 - 3; i >= 2; i -= 2) {
                result[++k] = coords[i - 1];
                result[++k] = coords[i];
            }
        } else {
            result = coords;
        }
        return result;
    }
    
    public double getRemaining() {
        return cycleLength - progress;
    }
    
    public double toNormalized(double value) {
        return value / scale;
    }
    
    public void advance(double delta, boolean cached) {
        int index = 0;
        if (cycleLength > 0.0) {
            progress += delta;
            if (progress > cycleLength) {
                progress %= cycleLength;
            }
            // Only the first segment's length can come from the cache; later segments are
            // recomputed on each call.
            double segLength = cached ? cachedSegmentLength(0) : toNormalized(segmentLength(0));
            double remaining = progress;
            // Example: coords {0,0,30,40} at scale 1 and progress 75 pass the first segment of 50.
            // That leaves 25 of the 50 back to the start, so fraction 0.5 gives (15, 20).
            while (remaining > segLength) {
                remaining -= segLength;
                index += 2;
                segLength = toNormalized(segmentLength(index));
            }
            double fraction = remaining / segLength;
            int next = nextIndex(index);
            int dx = coords[next] - coords[index];
            int dy = coords[next + 1] - coords[index + 1];
            x = MathUtil.toInt((double) coords[index] + fraction * (double) dx);
            y = MathUtil.toInt((double) coords[index + 1] + fraction * (double) dy);
        }
    }
    
    /**
     * Copies coordinates into this instance's own array, which must be at least as long as the
     * other's. Segment lengths, total and cycle lengths, and x and y are not copied.
     */
    public void copyFrom(Polyline other) {
        int length = other.coords.length;
        for (int i = 0; i < length; i++) {
            coords[i] = other.coords[i];
        }
        segmentIndex = other.segmentIndex;
        mode = other.mode;
        scale = other.scale;
        progress = other.progress;
    }
    
    public double computeLength(boolean cached) {
        if (!cached) {
            totalLength = 0.0;
            int length = coords.length;
            if (length > 2) {
                for (int i = 0; i < length; i += 2) {
                    totalLength += segmentLength(i);
                }
            }
        }
        return totalLength;
    }
    
    public int getX() {
        return x;
    }
    
    public int getY() {
        return y;
    }
    
    public double segmentLength(int index) {
        int next = nextIndex(index);
        return MathUtil.distance(coords[index], coords[index + 1], coords[next], coords[next + 1]);
    }
    
    public int nextIndex(int index) {
        return index >= coords.length - 2 ? 0 : index + 2;
    }
    
    /**
     * Takes a segment number, whereas segmentLength takes the index of the segment's first x
     * coordinate.
     */
    public double cachedSegmentLength(int index) {
        return segmentLengths == null ? 0.0 : segmentLengths[index];
    }
}
