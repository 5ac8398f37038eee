package org.synorel.iset.isetdisplayer.graph;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws a smooth curve through three or more points, returning it pixel by
 * pixel. Points are sorted by x; two points with the same x are an error.
 */
public class CurvDraw {

    /**
     * Negative codes are errors. Once status leaves statusNone it never changes back, and every
     * public call returns it at once.
     */
    private final int statusNone = 0; // continue drawing normally

    private final int statusComplete = 1; // curve is fully drawn

    private final int statusTooFewPoints = -1; // too few points to draw curve

    private final int statusDuplicateX = -2; // points with equal x

    private final int segmentCountLimit = 3;

    private final int modeStart = 0;

    private final int degreeLinear = 1; // first order polynomial

    private final int degreeQuadratic = 1;

    private final int degreeCubic = 2;

    private final double searchStep = 0.1; // parameter increment of the
                                           // coarse search

    private final double arcLengthTolerance = 0.001; // tolerance of the
                                                     // bisection on arc
                                                     // length

    private final double zero = 0.0;

    private final double one = 1.0;

    private final double two = 2.0;

    private final double powerExponent = 1.5;

    private final double half = 0.5;

    private final double epsilon = 0.0000001;

    private int status = statusNone;

    private int pointCount;

    private int[][] points;

    private int[] sortedIndex;

    private int segmentIndex;

    private int dimension;

    private double lineWidth;

    private double[] knots;

    private double parameter;

    private int[] segmentDegree;

    private double[][] segmentPoints;

    private double[][] polyCoefficients;

    private double[][] derivatives;

    private double[] tempValues;

    private double endSlope;

    private double[] slopeRatios;

    private int phase;

    private static final Logger logger = LoggerFactory.getLogger(CurvDraw.class);

    /**
     * Sorts point indices in ascending order of x. If two points have the
     * same x, the status is set to the duplicate-x error.
     */
    private void sortPointsByX() {

        // Only the index array is reordered; the coordinates stay where they are. Every pair is
        // compared, so an equal x anywhere sets the duplicate error. Sorting still finishes, but
        // the constructor stops right after.
        for (int i = 0; i < pointCount - 1; i++) {
            for (int k = i + 1; k < pointCount; k++) {
                if (points[0][sortedIndex[i]] == points[0][sortedIndex[k]]) {
                    status = statusDuplicateX;
                }
                if (points[0][sortedIndex[i]] > points[0][sortedIndex[k]]) {
                    int temporary = sortedIndex[i]; // swap
                    sortedIndex[i] = sortedIndex[k];
                    sortedIndex[k] = temporary;
                }
            }
        }
    }

    /**
     * Store the points and set up the coefficient arrays.
     *
     * @param numberOfPoints
     *            int, points to be interpolated, three or more.
     * @param xPoints
     *            array with x coordinates of points
     * @param yPoints
     *            array with y coordinates of points
     */
    public CurvDraw(int numberOfPoints, int[] xPoints, int[] yPoints) {

        pointCount = numberOfPoints;
        // With fewer than three points nothing is allocated. The negative status makes both public
        // methods return before touching the arrays.
        if (pointCount < 3) {
            status = statusTooFewPoints;

            return;

        }
        // Row 0 holds x and row 1 holds y. The caller's arrays must have at least numberOfPoints
        // entries.
        points = new int[2][pointCount]; 
        sortedIndex = new int[pointCount];
        for (int i = 0; i < numberOfPoints; i++) {
            sortedIndex[i] = i;
            points[0][i] = xPoints[i]; // x values
            points[1][i] = yPoints[i]; // y values
        }
        sortPointsByX();
        if (status != statusNone) {
            return; // invariant fail

        }
        // Phase 1 means the next call must set up the coefficients of the current segment. Phase 2
        // means pixels are being stepped along it.
        phase = 1; // next call computes the first segment
        segmentIndex = 0;
        knots = new double[3]; // scaled parameter
        knots[0] = 0;
        knots[1] = half; // middle parameter
        knots[2] = 1.0;
        segmentDegree = new int[2]; // segment order
        segmentPoints = new double[2][4]; // point values
        polyCoefficients = new double[2][4]; // polynomial terms
        derivatives = new double[2][3]; // terminal and midpoint slopes
        tempValues = new double[2]; // temporary storage
        slopeRatios = new double[3]; // slope ratios, terminal and middle

    }

    /**
     * Compute coefficients of a linear segment through three points and set
     * the middle knot to the relative position of the middle point.
     */
    private void initSegment3Linear() {

        // Uses three consecutive sorted points from segmentIndex, so segmentIndex+2 must be a
        // valid index. computeSegmentSlopes skips this fit on the last segment to keep that true.
        segmentPoints[dimension][0] = points[dimension][sortedIndex[segmentIndex]];
        segmentPoints[dimension][1] = points[dimension][sortedIndex[segmentIndex + 1]];
        segmentPoints[dimension][2] = points[dimension][sortedIndex[segmentIndex + 2]];

        segmentDegree[dimension] = degreeLinear;

        knots[0] = 0;

        // The middle knot is the fraction of the x span reached by the middle point. For x 10, 40,
        // 110 it is 30/100 = 0.3. Because x values are sorted and distinct, it lies strictly
        // between 0 and 1, which keeps the quadratic denominator below nonzero.
        knots[1] = (segmentPoints[dimension][1] - segmentPoints[dimension][0])
                / (segmentPoints[dimension][2] - segmentPoints[dimension][0]);
        knots[2] = one;

        polyCoefficients[dimension][0] = segmentPoints[dimension][0]; // constant
                                                                      // term
        polyCoefficients[dimension][1] = segmentPoints[dimension][2]
                - segmentPoints[dimension][0]; // linear term
        // Linear x means dx/dt is the same at all three knots, and it is never zero for distinct
        // x.
        derivatives[dimension][0] = polyCoefficients[dimension][1]; // initialize
        derivatives[dimension][1] = polyCoefficients[dimension][1];
        derivatives[dimension][2] = polyCoefficients[dimension][1];
    }

    /**
     * Compute coefficients of a quadratic segment through three points and
     * its slopes at the knots. Slopes are set to zero where neighbouring
     * points are equal, at turning points, and where an end slope would go
     * against a monotone run.
     */
    private void initSegment3Quadratic() {

        segmentPoints[dimension][0] = points[dimension][sortedIndex[segmentIndex]];
        segmentPoints[dimension][1] = points[dimension][sortedIndex[segmentIndex + 1]];
        segmentPoints[dimension][2] = points[dimension][sortedIndex[segmentIndex + 2]];

        segmentDegree[dimension] = 2; // quadratic
        polyCoefficients[dimension][0] = segmentPoints[dimension][0];

        // Quadratic through (0,y0), (k,y1) and (1,y2). Example: y 0, 10, 0 with k 0.5 gives c2 =
        // 10/(0.5*-0.5) = -40 and c1 = 40. The slopes are then 40 at the start, 0 in the middle
        // and -40 at the end.
        polyCoefficients[dimension][2] = (segmentPoints[dimension][1]
                - segmentPoints[dimension][0] - (segmentPoints[dimension][2] - segmentPoints[dimension][0])
                        * knots[1]) / (knots[1] * (knots[1] - 1));

        polyCoefficients[dimension][1] = segmentPoints[dimension][2]
                - polyCoefficients[dimension][0] - polyCoefficients[dimension][2];

        derivatives[dimension][0] = polyCoefficients[dimension][1];
        derivatives[dimension][1] = polyCoefficients[dimension][1] + 2
                * (polyCoefficients[dimension][2] * knots[1]);
        derivatives[dimension][2] = polyCoefficients[dimension][1] + 2
                * (polyCoefficients[dimension][2]);
        // Equal neighbouring values get flat slopes, so the curve does not bulge between points at
        // the same height.
        if (segmentPoints[dimension][0] == segmentPoints[dimension][1]) {
            derivatives[dimension][0] = zero;

            derivatives[dimension][1] = zero; 

        }
        if (segmentPoints[dimension][1] == segmentPoints[dimension][2]) {
            derivatives[dimension][1] = zero;
            derivatives[dimension][2] = zero;

        }
        // On a monotone run, an end slope pointing the other way is flattened, so the curve cannot
        // overshoot past a point.
        if ((segmentPoints[dimension][0] < segmentPoints[dimension][1])
                && (segmentPoints[dimension][1] < segmentPoints[dimension][2])) {
            if (derivatives[dimension][0] < zero) {
                derivatives[dimension][0] = zero;

            }

            if (derivatives[dimension][2] < zero) {
                derivatives[dimension][2] = zero;
            }

        } else if ((segmentPoints[dimension][0] > segmentPoints[dimension][1])
                && (segmentPoints[dimension][1] > segmentPoints[dimension][2])) {
            if (derivatives[dimension][0] > zero) {
                derivatives[dimension][0] = zero;

            }

            if (derivatives[dimension][2] > zero) {
                derivatives[dimension][2] = zero;
            }

        } else if (((segmentPoints[dimension][0] < segmentPoints[dimension][1])
                && (segmentPoints[dimension][1] > segmentPoints[dimension][2]))
                || ((segmentPoints[dimension][0] > segmentPoints[dimension][1])
                        && (segmentPoints[dimension][1] < segmentPoints[dimension][2]))) {
            derivatives[dimension][1] = zero; // turning point

        }
    }

    /**
     * Compute the ratios of y slopes to x slopes at the three knots.
     */

    private void computeSlopeRatios() {
        // The ratios are dy/dx at the knots. The x slope is the three-point x span, so for
        // distinct x it is never zero.
        slopeRatios[0] = derivatives[1][0] / derivatives[0][0];
        slopeRatios[1] = derivatives[1][1] / derivatives[0][1];
        slopeRatios[2] = derivatives[1][2] / derivatives[0][2];
    }

    /**
     * Replace the y slopes with the product of ratio and x slope.
     */
    private void applySlopeRatios() {
        // After initSegment2Linear the x slope is the two-point span. The y slope is rescaled to
        // keep the direction: a ratio of 0.5 with a span of 30 gives a y slope of 15.
        derivatives[1][0] = slopeRatios[0] * derivatives[0][0];
        derivatives[1][1] = slopeRatios[1] * derivatives[0][1];
        derivatives[1][2] = slopeRatios[2] * derivatives[0][2];
    }

    /**
     * Fill internal arrays with parameters for a linear segment between two
     * points.
     */
    private void initSegment2Linear() {

        segmentPoints[dimension][0] = points[dimension][sortedIndex[segmentIndex]];
        segmentPoints[dimension][1] = points[dimension][sortedIndex[segmentIndex + 1]];

        segmentDegree[dimension] = degreeLinear;
        polyCoefficients[dimension][0] = segmentPoints[dimension][0];
        polyCoefficients[dimension][1] = segmentPoints[dimension][1]
                - segmentPoints[dimension][0];
        derivatives[dimension][0] = polyCoefficients[dimension][1];
        derivatives[dimension][1] = polyCoefficients[dimension][1];
    }

    /**
     * Fill internal arrays with the coefficients of a cubic segment between
     * two points with the slopes already stored at its ends.
     */
    private void initSegment2Cubic() {
        segmentPoints[dimension][0] = points[dimension][sortedIndex[segmentIndex]];
        segmentPoints[dimension][1] = points[dimension][sortedIndex[segmentIndex + 1]];

        segmentDegree[dimension] = 3; // cubic
        polyCoefficients[dimension][0] = segmentPoints[dimension][0];
        polyCoefficients[dimension][1] = derivatives[dimension][0];
        // Hermite cubic on t in 0..1 from the end values and end slopes. Example: p0 0, p1 10 and
        // both slopes 0 give c3 = -20 and c2 = 30, so the value at t = 1 is 10.
        polyCoefficients[dimension][3] = (derivatives[dimension][1]
                - derivatives[dimension][0])
                - (two * (segmentPoints[dimension][1] - segmentPoints[dimension][0]
                        - derivatives[dimension][0]));
        polyCoefficients[dimension][2] = (segmentPoints[dimension][1]
                - polyCoefficients[dimension][0] - polyCoefficients[dimension][1])
                - polyCoefficients[dimension][3];
    }

    /**
     * After the first segment, use the saved end slope ratio as the start
     * ratio; on the last segment, the end ratio also becomes the middle one.
     */
    private void adjustEndSlope() {
        // The start ratio of each segment equals the end ratio of the one before, so the tangent
        // direction matches at the shared point. The last segment has no three-point fit of its
        // own. slopeRatios[2] still holds the ratio at the last point from the previous window, so
        // it becomes the end ratio.
        if (segmentIndex != 0) {
            slopeRatios[0] = endSlope;
            if (segmentIndex == pointCount - 2) {
                slopeRatios[1] = slopeRatios[2];

            }
        }
    }

    /**
     * Return position at the parameter value.
     *
     * @param parameterValue
     *            double the parameter value in the range of 0.0 to 1.0
     * @param result
     *            array of two double
     */
    private void evaluatePosition(double parameterValue, double[] result) {
        // The loop variable shadows the field dimension, so evaluation leaves the field unchanged.
        for (int dimension = 0; dimension < 2; dimension++) {
            int term = segmentDegree[dimension] + 1;
            result[dimension] = polyCoefficients[dimension][0];
            double poly = parameterValue;
            for (int i = 1; i < term; i++) {
                result[dimension] += polyCoefficients[dimension][i] * poly;
                poly = poly * parameterValue;
            }
        }
    }

    /**
     * Return first derivative at the parameter value.
     *
     * @param parameterValue
     *            double the parameter value in the range of 0.0 to 1.0
     * @param result
     *            array of two double
     */
    private void evaluateFirstDerivative(double parameterValue, double[] result) {
        for (int dimension = 0; dimension < 2; dimension++) {
            int term = segmentDegree[dimension] + 1;
            result[dimension] = polyCoefficients[dimension][1];
            double poly = two;
            double tpower = parameterValue;
            for (int i = 2; i < term; i++) {
                result[dimension] += poly * polyCoefficients[dimension][i]
                        * tpower;
                poly += one;
                tpower = tpower * parameterValue;
            }
        }
    }

    /**
     * Return second derivative at the parameter value.
     *
     * @param parameterValue
     *            double the parameter value in the range of 0.0 to 1.0
     * @param result
     *            array of two double
     */
    private void evaluateSecondDerivative(double parameterValue,
            double[] result) {
        for (int dimension = 0; dimension < 2; dimension++) {
            int term = segmentDegree[dimension] + 1;
            // Segments below degree 2 have a zero second derivative.
            if (term < 3) {
                result[dimension] = zero;

            }

            else {
                result[dimension] = two * polyCoefficients[dimension][2];

            }

            double poly = two;
            double k = poly + one;
            double tpower = parameterValue;
            for (int i = 3; i < term; i++) {
                poly = poly * k;
                k += one;
                result[dimension] += poly * polyCoefficients[dimension][i]
                        * tpower;
                tpower = tpower * parameterValue;
            }
        }
    }

    /**
     * Find the parameter where the chord length from the start parameter
     * reaches the given length. Takes the start parameter in parameter[0] and
     * returns the result there. A coarse forward search is followed by a
     * bisection; the result is clamped to 1.
     */
    private void findParameterForArcLength(double length, double[] parameter) {

        double[] tempR = new double[2];
        // The result is measured by chords from the position at the start parameter.
        double t1 = parameter[0]; // get start
        evaluatePosition(t1, tempR);
        double x1 = tempR[0];
        double y1 = tempR[1];
        double x2 = x1; // position at t1
        double y2 = y1;
        double t2 = t1;
        double p = zero; // length up to t1
        double y = p; // length up to t2
        t2 = t1;

        // Coarse search in steps of 0.1. On exit, t1 is the last step still short of length, and
        // t2 is the first step at or past it. t2 can exceed 1, which the clamp below handles. If
        // length is never reached, t1 ends at or above 1, t2 equals t1, and the bisection is
        // skipped.
        while ((y < length) && (t1 < one)) { // length not yet reached

            t2 = t1 + searchStep;
            evaluatePosition(t2, tempR);
            double x3 = tempR[0];
            double y3 = tempR[1];
            double deltaX = x3 - x2;
            double deltaY = y3 - y2;
            y = p + Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            if (y < length) {
                t1 = t2;
                x2 = x3;
                y2 = y3;
                p = y;
            }
        }

        // Bisects between t1 and t2 until the chord lengths at the two ends differ by no more than
        // 0.001.
        while ((y - p) > arcLengthTolerance) {

            double tm = (t1 + t2) / two; // try the mid value next
            evaluatePosition(tm, tempR);
            double xm = tempR[0];
            double ym = tempR[1];
            double deltaX = xm - x2;
            double deltaY = ym - y2;
            double pm = p + (Math.sqrt(deltaX * deltaX + deltaY * deltaY));
            if (pm < length) // keep upper half
            {
                t1 = tm;
                p = pm;
                x2 = xm;
                y2 = ym;
            }

            else // pm >= length, keep lower half
            {
                t2 = tm;
                y = pm;

            }
        }
        double tAverage = (t1 + t2) / two;
        if (tAverage > one) {
            tAverage = one; // coerce back inside boundaries
        }
        parameter[0] = tAverage;

    }

    /**
     * Compute the step length at the parameter value from the radius of
     * curvature and the line width; returns a large value where the curve is
     * nearly straight. The result is stored in output[0].
     */
    private void computeCurvatureWidth(double parameter, double[] output) {
        double[] temp = new double[2];
        evaluateFirstDerivative(parameter, temp);
        double dXdt = temp[0];
        double dYdt = temp[1];
        evaluateSecondDerivative(parameter, temp);
        double d2Xdt2 = temp[0];
        double d2Ydt2 = temp[1];
        double numerator = Math.abs(dXdt * d2Ydt2 - dYdt * d2Xdt2);
        if (numerator < epsilon) {
            // On a nearly straight stretch the step is far longer than an on-screen segment, so
            // the search normally runs to parameter 1.
            output[0] = 10000000;

            return;

        }
        double vMagnitude = dXdt * dXdt + dYdt * dYdt;
        // Radius of curvature is |v|³/|x'y''-y'x''|. The chord at which a circle of radius r
        // strays by w is 2*sqrt(2rw-w²); r 50 and w 1 give about 19.9. If w is zero or at least
        // 2r, the square is forced to 1 and the step becomes 2.
        double radius = Math.abs(Math.pow(vMagnitude, powerExponent)
                / numerator);

        double w = lineWidth;

        double deltaXSquared = (two * radius * w) - w * w;
        if (deltaXSquared <= zero) {
            deltaXSquared = one;
        }
        output[0] = two * Math.sqrt(deltaXSquared);

    }

    /**
     * Compute slopes at the points of the current segment and the
     * coefficients of its cubic; saves the end slope ratio for the next
     * segment.
     */
    private void computeSegmentSlopes() {
        // Every segment except the last gets a fresh three-point fit to find slopes at its knots.
        // The field dimension must be set before each init call, because they index by it. The
        // linear fit must run first, since it sets the knot used by the quadratic.
        if (segmentIndex != pointCount - 2) {
            dimension = 0;
            initSegment3Linear();
            dimension = 1;
            initSegment3Quadratic();
            computeSlopeRatios();
        }
        dimension = 0;
        adjustEndSlope();
        initSegment2Linear();
        applySlopeRatios();
        dimension = 1;
        initSegment2Cubic();

        // Saved as the start ratio of the next segment. The x slope here is the two-point span,
        // which is never zero.
        endSlope = derivatives[1][1] / derivatives[0][1];
    }

    /**
     * Advance the parameter until the rounded position changes pixel.
     * result[0] is x, result[1] is y.
     */

    private void findNextPoint(int[] result) {
        double[] params = new double[1];
        double[] point = new double[2];
        evaluatePosition(parameter, point); // position at current t

        // Adding 0.5 and taking the floor rounds coordinates to the nearest pixel.
        int oldX = (int) Math.floor(point[0] + half);
        int oldY = (int) Math.floor(point[1] + half);
        int newX = oldX;
        int newY = oldY;

        // Steps repeat until the rounded position moves to another pixel, so each call yields a
        // new pixel.
        while ((newX == oldX) && (newY == oldY))
        {

            computeCurvatureWidth(parameter, params);
            double arcDistance = params[0];
            double t1 = parameter;
            params[0] = t1;
            findParameterForArcLength(arcDistance, params);
            double t2 = params[0];
            computeCurvatureWidth(t2, params);
            double arcDistanceRetry = params[0];
            // If the landing point curves more tightly, the step is redone from t1 with the
            // shorter length, so it fits the tighter of the two places.
            if (arcDistanceRetry < arcDistance)
            {
                params[0] = t1;
                findParameterForArcLength(arcDistanceRetry, params);
                t2 = params[0];
                computeCurvatureWidth(t2, params);
                double arcDistanceRetry2 = params[0];
            }
            parameter = t2;
            evaluatePosition(parameter, point); // next position at new t

            newX = (int) Math.floor(point[0] + half); // new point
            newY = (int) Math.floor(point[1] + half);
        }
        result[0] = newX;
        result[1] = newY;

    }

    /**
     * Compute the next pixel on the curve. When a segment starts, its
     * coefficients are computed first; when the end point of a segment is
     * reached, the next call moves on to the following segment.
     *
     * @param outputPointPair
     *            The returned point
     * @return int Status code
     */
    public int curvDrawGetPair(int[] outputPointPair)
    {

        if (status != statusNone)
        {
            return status; // there was an invariant fail

        }
        if (phase == 1)
        {
            // The index has passed the last point, so the whole curve is drawn.
            if (segmentIndex == pointCount - 1)
            {
                status = statusComplete;
                return status; // no more segments

            }

            // Coefficients are computed once per segment. The parameter restarts at 0 because each
            // segment uses its own 0..1 range.
            computeSegmentSlopes();
            parameter = zero; // must reinitialize parameter
            phase = 2;
        }
        findNextPoint(outputPointPair);

        // check if needs to go to next segment
        if ((outputPointPair[0] == points[0][sortedIndex[segmentIndex + 1]])
                && (outputPointPair[1] == points[1][sortedIndex[segmentIndex + 1]]))
        {

            // The segment ends only when the returned pixel equals the next point exactly. The
            // cubic passes through that integer point at t = 1.
            segmentIndex++;
            phase = 1;

        }

        return status;
    }
    
    /*
     * This method returns first point to be plotted.
     * 
     * @param outputPointPair The returned point
     * @return int Status code
     */
    public int curvDrawGetFirstPair(int[] outputPointPair) //returns first point to be plotted
    {
        if (status != statusNone) {
            return status; //there was an invariant fail
        }
        // The leftmost point. curvDrawGetPair never returns the starting pixel, so callers get it
        // here first.
        outputPointPair[0] = points[0][sortedIndex[0]]; //x value 
        outputPointPair[1] = points[1][sortedIndex[0]]; //y value
        return status;
    }

} // class curvedraw
