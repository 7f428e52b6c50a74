/*
 * Converts colors between sRGB ints and the CAM16 appearance model, using the matrices in
 * ColorSpaceMatrices and the adaptation values in ViewingConditions. fromArgb takes an int through
 * linear sRGB, XYZ, cone space and nonlinear compression, then derives hue, lightness, chroma and
 * the CAM16-UCS coordinates. fromJch builds the same fields straight from lightness, chroma and
 * hue. toArgb reverses the fromArgb steps and finishes through XyzColor.argbFromXyz. Both
 * factories use ViewingConditions.DEFAULT, so a round trip gives back the same color only when
 * toArgb is also given DEFAULT.
 */
package app.color.cam16;

import android.graphics.Color;

import colorxyz.XyzColor;
import colorspace.ColorSpaceMatrices;

/**
 * CAM16, a color appearance model. Colors are not just defined by their hex code, but rather, a hex
 * code and viewing conditions.
 *
 * <p>CAM16 instances also have coordinates in the CAM16-UCS color space.
 */
public class Cam16Color {
    /**
     * Hue in degrees; fromArgb always gives a value in [0, 360), while fromJch stores whatever hue
     * it was given.
     */
    public final float hue;
    public final float chroma;
    /**
     * CAM16-UCS lightness, a compressed form of lightness: J = 50 gives 1.7*50/(1+0.35) ≈ 62.96.
     */
    public final float jStar;

    public final float lightness;
    public final float aStar;
    public final float bStar;


    /**
     * Creates a CAM16 color from an ARGB int under the default viewing conditions.
     */
    public static Cam16Color fromArgb(int argb) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;

        // Transform ARGB int to XYZ
        float redL = ColorSpaceMatrices.linearize(Color.red(argb));
        float greenL = ColorSpaceMatrices.linearize(Color.green(argb));
        float blueL = ColorSpaceMatrices.linearize(Color.blue(argb));
        float x = redL * ColorSpaceMatrices.srgbToXyz[0][0] + greenL * ColorSpaceMatrices.srgbToXyz[0][1] + blueL * ColorSpaceMatrices.srgbToXyz[0][2];
        float y = redL * ColorSpaceMatrices.srgbToXyz[1][0] + greenL * ColorSpaceMatrices.srgbToXyz[1][1] + blueL * ColorSpaceMatrices.srgbToXyz[1][2];
        float z = redL * ColorSpaceMatrices.srgbToXyz[2][0] + greenL * ColorSpaceMatrices.srgbToXyz[2][1] + blueL * ColorSpaceMatrices.srgbToXyz[2][2];

        // Converts XYZ into the CAM16 cone-like RGB space where chromatic adaptation is applied.
        float xC = x * ColorSpaceMatrices.xyzToCam16Rgb[0][0] + y * ColorSpaceMatrices.xyzToCam16Rgb[0][1] + z * ColorSpaceMatrices.xyzToCam16Rgb[0][2];
        float yC = x * ColorSpaceMatrices.xyzToCam16Rgb[1][0] + y * ColorSpaceMatrices.xyzToCam16Rgb[1][1] + z * ColorSpaceMatrices.xyzToCam16Rgb[1][2];
        float zC = x * ColorSpaceMatrices.xyzToCam16Rgb[2][0] + y * ColorSpaceMatrices.xyzToCam16Rgb[2][1] + z * ColorSpaceMatrices.xyzToCam16Rgb[2][2];

        // Per-channel scaling by rgbD discounts the illuminant; toArgb divides by the same factors
        // to undo it.
        float rD = viewingConditions.rgbD[0] * xC;
        float gD = viewingConditions.rgbD[1] * yC;
        float bD = viewingConditions.rgbD[2] * zC;

        // The absolute value keeps Math.pow real for negative channels; the sign is put back in
        // the next step.
        float rAF = (float) Math.pow(
                (viewingConditions.fl * Math.abs(rD)) / 100.0,
                0.42);
        float gAF = (float) Math.pow(
                (viewingConditions.fl * Math.abs(gD)) / 100.0,
                0.42);
        float bAF = (float) Math.pow(
                (viewingConditions.fl * Math.abs(bD)) / 100.0,
                0.42);
        // x*400/(x+27.13) stays below 400 for any finite x, so each adapted response lies strictly
        // between -400 and 400; toArgb's inverse relies on this range.
        float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);
        // redness-greenness
        float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        // yellowness-blueness
        float b = (float) (rA + gA - 2.0 * bA) / 9.0f;
        // auxiliary components
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        // p2 weights red twice as much as green; it is the achromatic signal that lightness is
        // built from.
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;

        // hue
        float atan2 = (float) Math.atan2(b, a);
        // atan2 returns (-180, 180] degrees; the next step maps it to [0, 360), for example -90
        // becomes 270.
        float atanDegrees = atan2 * 180.0f / (float) Math.PI;
        float hue =
                atanDegrees < 0
                        ? atanDegrees + 360.0f
                        : atanDegrees >= 360 ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = hue * (float) Math.PI / 180.0f;

        // achromatic response to color
        float ac = p2 * viewingConditions.nbb;

        // CAM16 lightness and brightness
        float j =
                100.0f
                        * (float) Math.pow(ac / viewingConditions.aw, viewingConditions.surroundFactor * viewingConditions.z);
        // Brightness scales with the square root of J; for J = 0 it is 0.
        float brightness =
                (4.0f / viewingConditions.surroundFactor)
                        * (float) Math.sqrt(j / 100.0f)
                        * (viewingConditions.aw + 4.0f)
                        * viewingConditions.flRoot;

        // CAM16 chroma, colorfulness, chroma
        float huePrime = (hue < 20.14) ? hue + 360 : hue;
        // Eccentricity factor; fromArgb shifts hues below 20.14 up by 360 first, which is a full
        // turn, so the cosine is unchanged and toArgb can use the plain hue.
        float eHue = 0.25f * (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8);
        // p1 combines eccentricity with the surround and background induction factors of the
        // viewing conditions.
        float p1 =
                (50000.0f / 13.0f) * eHue * viewingConditions.nc * viewingConditions.ncb;
        // t grows with the opponent magnitude sqrt(a²+b²); for a neutral gray a and b are near 0,
        // so t and chroma are near 0.
        float t = p1 * (float) Math.sqrt(a * a + b * b) / (u + 0.305f);
        // alpha is chroma before the lightness scaling; toArgb inverts this formula to recover t.
        float alpha =
                (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73)
                        * (float) Math.pow(t, 0.9);
        // CAM16 chroma, colorfulness, and saturation.
        float chroma = alpha * (float) Math.sqrt(j / 100.0);
        // Colorfulness is chroma scaled by the fourth root of the adapting luminance (flRoot).
        float colorfulness = chroma * viewingConditions.flRoot;
        // Saturation is computed but not kept by the constructor.
        float saturation = 50.0f * (float) Math.sqrt((alpha * viewingConditions.surroundFactor) / (viewingConditions.aw + 4.0f));


        // CAM16-UCS components
        float jstar = (1.7f * j) / (1.0f + 0.007f * j);
        // 43.85965 is 1/0.0228, so M* is the natural log of (1 + 0.0228*M) divided by 0.0228; M =
        // 0 gives 0.
        float mstar = (float) Math.log(0.0228f * colorfulness + 1.0f) * 43.85965f;
        // a* and b* place M* on the hue angle, so Euclidean distance in (J*, a*, b*) acts as a
        // color difference.
        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);

        // Arguments go in constructor order: hue, chroma, J, brightness, colorfulness, saturation,
        // J*, a*, b*.
        return new Cam16Color(hue, chroma, j, brightness, colorfulness, saturation, jstar, astar, bstar);
    }

    /**
     * Builds a color from CAM16 J, C and h without going through an int, for example to search for
     * a color with a chosen chroma.
     */
    public static Cam16Color fromJch(float lightness, float chroma, float hue) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        float j = lightness;
        // Written without flRoot, unlike fromArgb; the return statement multiplies it in so both
        // factories give the same brightness formula.
        float brightness =
                (4.0f / viewingConditions.surroundFactor)
                        * (float) Math.sqrt(j / 100.0)
                        * (viewingConditions.aw + 4.0f);

        // Colorfulness from chroma, matching the relation used in fromArgb.
        float m = chroma * viewingConditions.flRoot;
        float s = 50.0f * (float) Math.sqrt(((chroma / (float) Math.sqrt(j / 100.0)) * viewingConditions.surroundFactor) / (viewingConditions.aw + 4.0f));

        float mstar = (float) Math.log(1.0 + 0.0228 * m) * 43.85965f;

        // Hue is used as given; values outside [0, 360) still give the same a* and b* because
        // cosine and sine repeat every full turn.
        float hueRadians = hue * (float) Math.PI / 180.0f;

        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);

        // J* uses the same formula as fromArgb.
        float jstar = (1.7f * j) / (1.0f + 0.007f * j);

        return new Cam16Color(hue, chroma, j, brightness * viewingConditions.flRoot, m, s, jstar, astar, bstar);
    }

    /**
     * Converts this color from its hue, chroma and lightness back to an int color under the given
     * viewing conditions.
     */
    public int toArgb(ViewingConditions viewingConditions) {
        // The stored chroma acts as the starting value for undoing the chroma formula in fromArgb.
        float m = chroma;
        float h = hue;
        float j = lightness;
        float hueRadians = h * (float) Math.PI / 180.0f;
        // When chroma or lightness is zero, alpha is forced to 0 instead of dividing by sqrt(0);
        // the result is then a gray.
        float alpha =
                m == 0.0f || j == 0.0f
                        ? 0.0f
                        : m / (float) Math.sqrt(j / 100.0);

        // Undoes alpha = k * t^0.9 from fromArgb by dividing by k and raising to 1/0.9.
        float t =
                (float) Math.pow(
                        alpha
                                / Math.pow(
                                1.64 - Math.pow(0.29, viewingConditions.n),
                                0.73),
                        1.0 / 0.9);
        float eHue = 0.25f * (float) (Math.cos(hueRadians + 2.0) + 3.8);
        // Undoes J = 100*(ac/aw)^(c*z): the achromatic response is aw*(J/100)^(1/(c*z)).
        float ac =
                viewingConditions.aw
                        * (float)
                        Math.pow(j / 100.0, 1.0 / viewingConditions.surroundFactor / viewingConditions.z);
        float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.nc * viewingConditions.ncb;
        // Undoes the background induction factor applied to p2 in fromArgb.
        float p2 = (ac / viewingConditions.nbb);
        // gamma is the magnitude of the (a, b) opponent vector that yields t for this hue and
        // achromatic response.
        float gamma =
                23.0f * (p2 + 0.305f) * t
                        / (23.0f * p1 + 11.0f * t * (float) Math.cos(hueRadians) + 108.0f * t * (float) Math.sin(hueRadians));
        // Splitting gamma along the hue angle gives back the a and b opponent values.
        float a = gamma * (float) Math.cos(hueRadians);
        float b = gamma * (float) Math.sin(hueRadians);
        // These three lines invert the linear mix of rA, gA and bA into p2, a and b from fromArgb.
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;

        // Undoes x*400/(x+27.13); when |rA| is above 400 the fraction turns negative and Math.max
        // clamps it to 0.
        float rCBase = (float) Math.max(0, (27.13 * Math.abs(rA)) / (400.0 - Math.abs(rA)));
        // Raising to 1/0.42 and scaling by 100/fl undoes the compression in fromArgb; signum
        // restores the sign.
        float rC = Math.signum(rA) * (100.0f / viewingConditions.fl) * (float) Math.pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) Math.max(0, (27.13 * Math.abs(gA)) / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0f / viewingConditions.fl) * (float) Math.pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) Math.max(0, (27.13 * Math.abs(bA)) / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0f / viewingConditions.fl) * (float) Math.pow(bCBase, 1.0 / 0.42);
        // Dividing by rgbD undoes the adaptation scaling applied in fromArgb.
        float rF = rC / viewingConditions.rgbD[0];
        float gF = gC / viewingConditions.rgbD[1];
        float bF = bC / viewingConditions.rgbD[2];

        // The inverse matrix takes the unadapted cone responses back to XYZ.
        float x = rF * ColorSpaceMatrices.cam16RgbToXyz[0][0] + gF * ColorSpaceMatrices.cam16RgbToXyz[0][1] + bF * ColorSpaceMatrices.cam16RgbToXyz[0][2];
        float y = rF * ColorSpaceMatrices.cam16RgbToXyz[1][0] + gF * ColorSpaceMatrices.cam16RgbToXyz[1][1] + bF * ColorSpaceMatrices.cam16RgbToXyz[1][2];
        float z = rF * ColorSpaceMatrices.cam16RgbToXyz[2][0] + gF * ColorSpaceMatrices.cam16RgbToXyz[2][1] + bF * ColorSpaceMatrices.cam16RgbToXyz[2][2];

        // XyzColor.argbFromXyz produces the final int from XYZ.
        return XyzColor.argbFromXyz(x, y, z);
    }

    /**
     * Only hue, chroma, lightness and the three UCS coordinates are kept; the brightness (q),
     * colorfulness (m) and saturation (s) arguments are accepted but not stored.
     */
    public Cam16Color(
            float hue,
            float chroma,
            float j,
            float q,
            float m,
            float s,
            float jstar,
            float astar,
            float bstar
    ) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = j;
        this.jStar = jstar;
        this.aStar = astar;
        this.bStar = bstar;
    }

}
