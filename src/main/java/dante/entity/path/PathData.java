/*
 * Moves a point along a closed polyline of waypoints at a fixed speed, looping without end.
 * Waypoints are packed as x,y pairs, and the last point always connects back to the first. The
 * constructor precomputes segment durations, total distance and total duration from the speed.
 * update advances elapsed time, finds the current segment and interpolates x and y.
 * formatWaypoints builds the array from tile offsets and can mirror it so the path runs back and
 * forth.
 */
package dante.entity.path;

import dante.level.Level;

import tbs.scene.math.TMath;

public class PathData {
    public int[] waypoints;
    public int segmentIndex;
    public double speed;
    public int x;
    public int y;
    /**
     * Set to 2 for more than one waypoint and to 0 for a single stationary point.
     */
    public int pathMode;
    public double pathDuration;
    public double pathDistance;
    /**
     * Duration of each segment, indexed by point rather than by array offset; null for a single
     * waypoint.
     */
    public double[] waypointDurations;
    double elapsedTime;

    public PathData(int[] waypoints, double speed) {
        this.waypoints = waypoints;
        this.speed = speed;

        this.segmentIndex = 0;

        if (waypoints.length > 2) {
            this.pathMode = 2;

            this.waypointDurations = new double[this.waypoints.length >> 1];

            int length = this.waypointDurations.length;

            for (int index = 0; index < length; index++) {
                this.waypointDurations[index] = getPathDuration(getWaypointDistance(index << 1));
            }
        } else {
            // A single point yields zero distance and duration, so update skips its work and x, y
            // stay on that point.
            this.pathMode = 0;

            this.x = waypoints[0];
            this.y = waypoints[1];
        }

        this.pathDistance = getPathDistance(false);

        this.pathDuration = getPathDuration(this.pathDistance);

        this.elapsedTime = 0.0D;
    }

    public void update(double elapsedSeconds, boolean constantWaypointDuration) {
        if (this.pathDuration > 0.0D) {
            this.elapsedTime += elapsedSeconds;

            // Wraps time into the current loop; on a 12 s path, an elapsed time of 14 s continues
            // at 2 s.
            if (this.elapsedTime > this.pathDuration) this.elapsedTime %= this.pathDuration;

            int segmentIndex = 0;

            // With constantWaypointDuration, only the first segment uses the precomputed table;
            // every later segment is recomputed from its distance and the current speed.
            double segmentDuration = constantWaypointDuration ? getWaypointPathDurationByIndex(0) : getPathDuration(getWaypointDistance(0));

            double segmentTime = this.elapsedTime;

            // find the segment the elapsed time falls into
            while (segmentTime > segmentDuration) {
                segmentTime -= segmentDuration;

                segmentIndex += 2;

                segmentDuration = getPathDuration(getWaypointDistance(segmentIndex));
            }

            // Worked case: points (0,0), (30,0), (30,40) at speed 10 give segments of 3, 4 and 5
            // s. At 5 s the loop skips the 3 s segment and leaves 2 s in the 4 s one, so progress
            // is 0.5 and the position is (30, 20).
            double progress = segmentTime / segmentDuration;

            int nextWaypointIndex = getNextWaypointIndex(segmentIndex);
            int deltaX = this.waypoints[nextWaypointIndex] - this.waypoints[segmentIndex];
            int deltaY = this.waypoints[nextWaypointIndex + 1] - this.waypoints[segmentIndex + 1];

            this.x = TMath.roundToNearestInt(this.waypoints[segmentIndex] + deltaX * progress);
            this.y = TMath.roundToNearestInt(this.waypoints[segmentIndex + 1] + deltaY * progress);
        }
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    /**
     * Time left until the current loop ends, not counting later loops.
     */
    public double getTimeToCompletePath() {
        return this.pathDuration - this.elapsedTime;
    }

    /**
     * Writes into this object's existing waypoint array, which must be at least as long as the
     * source's; distance, duration and segment durations are not recomputed.
     */
    public void copyPathData(PathData sourcePathData) {
        int length = sourcePathData.waypoints.length;

        for (int index = 0; index < length; index++) {
            this.waypoints[index] = sourcePathData.waypoints[index];
        }

        this.segmentIndex = sourcePathData.segmentIndex;

        this.pathMode = sourcePathData.pathMode;

        this.speed = sourcePathData.speed;

        this.elapsedTime = sourcePathData.elapsedTime;
    }

    public double getPathDuration(double pathDistance) {
        return pathDistance / this.speed;
    }

    /**
     * When useCached is true, the cached distance is returned without recomputing.
     * Otherwise every segment is summed, including the one that closes the loop.
     */
    public double getPathDistance(boolean useCached) {
        if (!useCached) {
            double distance = 0.0D;

            int length = this.waypoints.length;

            if (length > 2) {
                for (int index = 0; index < length; index += 2) {
                    distance += getWaypointDistance(index);
                }
            }

            this.pathDistance = distance;
        }

        return this.pathDistance;
    }

    public double getWaypointDistance(int waypointIndex) {
        int nextWaypointIndex = getNextWaypointIndex(waypointIndex);

        return TMath.getDistance(this.waypoints[waypointIndex], this.waypoints[waypointIndex + 1], this.waypoints[nextWaypointIndex], this.waypoints[nextWaypointIndex + 1]);
    }

    public int getNextWaypointIndex(int waypointIndex) {
        // The last pair wraps back to offset 0; with six ints, offset 4 leads to offset 0.
        return (waypointIndex >= this.waypoints.length - 2) ? 0 : (waypointIndex + 2);
    }

    public double getWaypointPathDurationByIndex(int waypointIndex) {
        return (this.waypointDurations == null) ? 0.0D : this.waypointDurations[waypointIndex];
    }

    public static int[] formatWaypoints(Level level, int offsetX, int offsetY, int[] points, boolean loop) {
        int pointsLength = points.length;
        int[] resultPoints = new int[pointsLength + 2];

        int index;

        resultPoints[0] = offsetX;
        resultPoints[1] = offsetY;

        // points are tile offsets relative to the previous point
        if (pointsLength > 0) {
            for (index = 0; index < pointsLength; index++) {
                // Each value adds a tile count to the same coordinate of the previous point;
                // offset (100,50), points [2,0,0,-1] and tileWidth 16 give (100,50), (132,50),
                // (132,34).
                resultPoints[index + 2] = resultPoints[index] + points[index] * level.tileWidth;
            }
        }

        int resultLength = resultPoints.length;

        // append the inner points in reverse so the path runs back and forth
        if (loop && resultLength / 2 > 2) {
            // Needs at least three points. The inner points are appended again in reverse, so
            // A,B,C,D becomes A,B,C,D,C,B, and wrapping to A completes the return trip.
            int[] loopedPoints = new int[resultLength * 2 - 4];

            int loopIndex = 0;

            for (index = 0; index < resultLength; index++) {
                loopIndex = index;

                loopedPoints[loopIndex] = resultPoints[index];
            }

            for (index = resultLength - 3; index >= 2; index -= 2) {
                loopIndex++;

                loopedPoints[loopIndex] = resultPoints[index - 1];

                loopIndex++;

                loopedPoints[loopIndex] = resultPoints[index];
            }

            resultPoints = loopedPoints;
        }

        return resultPoints;
    }
}
