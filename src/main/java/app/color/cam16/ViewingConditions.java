package app.color.cam16;

import colorspace.ColorSpaceMatrices;

/**
 * The surroundings a colour is seen in, with the CAM16 factors derived from them. DEFAULT is the
 * standard set: D65 white, an adapting luminance of 200/pi times the luminance of L* 50 grey, an
 * L* 50 background and an average surround.
 */
public class ViewingConditions {
    public static final ViewingConditions DEFAULT = new ViewingConditions(new float[] {95.047f, 100.0f, 108.883f},
        (float) (200.0 / Math.PI * 18.418651851244416 / 100.0), 18.418651851244416f, 2.0f);

    public final float aw, nbb, ncb, nc, n, fl, flRoot, z, surroundFactor;
    public final float[] rgbD = new float[3];

    /** whitePoint in XYZ, adaptingLuminance in cd/m2, backgroundY in Y (0-100), surround 0-2. */
    public ViewingConditions(float[] whitePoint, float adaptingLuminance, float backgroundY, float surround) {
        float[][] matrix = ColorSpaceMatrices.xyzToCam16Rgb;
        float[] rgbW = new float[3];
        for (int i = 0; i < 3; i++) {
            rgbW[i] = whitePoint[0] * matrix[i][0] + whitePoint[1] * matrix[i][1] + whitePoint[2] * matrix[i][2];
        }
        float f = 0.8f + surround / 10.0f;
        surroundFactor = f >= 0.9f ? lerp(0.59f, 0.69f, (f - 0.9f) * 10.0f) : lerp(0.525f, 0.59f, (f - 0.8f) * 10.0f);
        float d = f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        d = Math.max(0.0f, Math.min(1.0f, d));
        nc = f;
        for (int i = 0; i < 3; i++) {
            rgbD[i] = d * (100.0f / rgbW[i]) + 1.0f - d;
        }
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        n = backgroundY / whitePoint[1];
        z = 1.48f + (float) Math.sqrt(n);
        nbb = 0.725f / (float) Math.pow(n, 0.2);
        ncb = nbb;
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            float factor = (float) Math.pow(fl * rgbD[i] * rgbW[i] / 100.0, 0.42);
            rgbA[i] = 400.0f * factor / (factor + 27.13f);
        }
        aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
        flRoot = (float) Math.pow(fl, 0.25);
    }

    public static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }
}
