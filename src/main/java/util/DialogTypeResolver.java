package util;

/**
 * Maps a DialogBuilder style number (1 system alert, 2 iOS, 3 standard, 4 success, 5 failed,
 * 6 warning) to the case of DialogBuilder.display that draws it; 0 draws nothing.
 */
public class DialogTypeResolver {
    public static final int[] TYPES = {0, 2, 1, 3, 5, 6, 7};

    public static int resolveType(int themeId) {
        return themeId > 0 && themeId < TYPES.length ? TYPES[themeId] : 0;
    }
}
