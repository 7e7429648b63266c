/*
 * Plain holder for one stream's optics and frame size: focal length, pixel pitch, width and
 * height, plus a slope, an intercept and a multiple for focal length. All seven values are set
 * once in the constructor, and the class has no getters, so only code in this package reads the
 * package-private fields.
 */
package dalladex.lib;

public class StreamParam {
    float focalLength;
    float pixelPitch;
    int width;
    int height;
    float focalLengthSlope;
    float focalLengthIntercept;
    float focalLengthMultiple;

    /**
     * Parameters follow field order, and width and height are the only ints, so swapping two float
     * arguments still compiles and goes unnoticed.
     */
    public StreamParam(float focalLength, float pixelPitch, int width, int height, float focalLengthSlope, float focalLengthIntercept, float focalLengthMultiple) {
        this.focalLength = focalLength;
        this.pixelPitch = pixelPitch;
        this.width = width;
        this.height = height;
        this.focalLengthSlope = focalLengthSlope;
        this.focalLengthIntercept = focalLengthIntercept;
        this.focalLengthMultiple = focalLengthMultiple;
    }

    @Override
    public String toString() {
        return "StreamParam { " +
                "focalLength=" + focalLength +
                ", pixelPitch=" + pixelPitch +
                ", width=" + width +
                ", height=" + height +
                ", focalLengthSlope=" + focalLengthSlope +
                ", focalLengthIntercept=" + focalLengthIntercept +
                ", focalLengthMultiple=" + focalLengthMultiple +
                '}';
    }
}
