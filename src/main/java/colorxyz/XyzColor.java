package colorxyz;

import androidx.core.graphics.ColorUtils;

/**
 * CIE XYZ (D65, Y 0 to 100) to an opaque ARGB colour.
 */
public class XyzColor {

    public static int argbFromXyz(float x, float y, float z) {
        return ColorUtils.XYZToColor(x, y, z);
    }
}
