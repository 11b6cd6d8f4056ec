/*
 * Turns four face points in image pixels (both eyes, mouth and chin) and the image size into the
 * measurements used to place a stache. The caller sets eyeLeft, eyeRight, mouth, chin and size,
 * then calls computeGeometry once, which fills every other field from them. All derived points
 * live in a y-up frame, flipped against size.height, so anyone drawing with them must flip y back
 * into image coordinates.
 */
package com.bravebex.mustache;

import com.bravebex.boothcore.utils.Size;
import com.bravebex.boothcore.utils.Vector2;

public class FaceLandmarks
{
    public Vector2 eyeLeft;
    public Vector2 eyeRight;
    public Vector2 mouth;
    public Vector2 chin;

    public Size size;

    public Vector2 leftEyeFlipped;
    public Vector2 rightEyeFlipped;
    public Vector2 mouthFlipped;
    public Vector2 chinFlipped;

    public float faceWidth;
    public float eyeDistance;
    public float chinLength;

    public Vector2 eyeAxis;
    public Vector2 mouthDirection;
    public Vector2 eyeDirection;
    public Vector2 chinOffset;

    public Vector2 faceCenter;

    public float leftEyeRatio;
    public float rightEyeRatio;
    public float tiltAngle;

    /**
     * Requires eyeLeft, eyeRight, mouth, chin and size to be set first; each derived field below
     * builds on the ones computed before it.
     */
    public void computeGeometry() {
        float imageHeight = size.height;

        // Flips y so it grows upward: with a height of 400, an eye at image y 150 becomes y 250.
        leftEyeFlipped = Vector2.of(eyeLeft.x, imageHeight - eyeLeft.y);
        rightEyeFlipped = Vector2.of(eyeRight.x, imageHeight - eyeRight.y);
        mouthFlipped = Vector2.of(mouth.x, imageHeight - mouth.y);
        chinFlipped = Vector2.of(chin.x, imageHeight - chin.y);

        faceWidth = Vector2.distance(leftEyeFlipped, rightEyeFlipped);

        eyeAxis = Vector2.subtract(rightEyeFlipped, leftEyeFlipped);

        // The line through the mouth and mouth plus this perpendicular crosses the eye line at
        // right angles, so their crossing is the foot of the perpendicular dropped from the mouth.
        Vector2 mouthToEyes = Vector2.perpendicular(eyeAxis);
        Vector2 mouthPerpendicularPoint = Vector2.add(mouthFlipped, mouthToEyes);

        Vector2 p0 = leftEyeFlipped;
        Vector2 p1 = rightEyeFlipped;
        Vector2 p2 = mouthFlipped;
        Vector2 p3 = mouthPerpendicularPoint;

        // Intersection of the eye line (p0, p1) with the line through p2 and p3
        faceCenter = new Vector2();
        // Both lines are written in slope-intercept form and solved for their common x, and y is
        // then read off the eye line.
        faceCenter.x = ((p3.y - (p2.y - p3.y) / (p2.x - p3.x) * p3.x) - (p0.y - (p1.y - p0.y) / (p1.x - p0.x) * p0.x)) / ((p1.y - p0.y) / (p1.x - p0.x) - (p2.y - p3.y) / (p2.x - p3.x));
        faceCenter.y = p0.y - p0.x * ((p1.y - p0.y) / (p1.x - p0.x)) + faceCenter.x * ((p1.y - p0.y) / (p1.x - p0.x));

        // A vertical line makes a slope divide by zero, which can leave NaN here; the eye midpoint
        // is then used instead.
        if (Float.isNaN(faceCenter.x) || Float.isNaN(faceCenter.y)) {
            faceCenter = Vector2.midpoint(leftEyeFlipped, rightEyeFlipped);
        }

        eyeDistance = Vector2.distance(faceCenter, mouthFlipped);

        mouthDirection = Vector2.subtract(mouthFlipped, faceCenter);

        // Points from the right eye to the left, so positive multiples of it step toward the left
        // eye.
        eyeDirection = Vector2.subtract(leftEyeFlipped, rightEyeFlipped);

        chinOffset = Vector2.subtract(chinFlipped, mouthFlipped);

        chinLength = Vector2.length(chinOffset);

        // Half the eye span, so a centred faceCenter gives both ratios 1.
        float meanEyeWidth = Vector2.length(eyeAxis) / 2.0F;

        float eyeOffsetRight = Vector2.length(Vector2.subtract(p1, faceCenter));
        float eyeOffsetLeft = Vector2.length(Vector2.subtract(p0, faceCenter));

        // Example: eyes 100 apart with faceCenter 30 from the left eye give meanEyeWidth 50,
        // leftEyeRatio 0.6 and rightEyeRatio 70 / 50 = 1.4, which is capped to 1 below.
        rightEyeRatio = (eyeOffsetRight / meanEyeWidth);
        leftEyeRatio = (eyeOffsetLeft / meanEyeWidth);

        if (rightEyeRatio > 1.0F) rightEyeRatio = 1.0F;
        if (leftEyeRatio > 1.0F) leftEyeRatio = 1.0F;

        // The renderer passes this to Math.toDegrees, so it is in radians.
        tiltAngle = Vector2.angle(eyeAxis);
    }
}
