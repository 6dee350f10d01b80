/*
 * Looks up names of colours held as ARGB ints. At class load a static block walks the name/hex
 * table two entries at a time and fills a map from opaque ARGB to name. indexToIntColorConstant
 * reads that table by colour index, and intColorConstantToString maps any int back through the
 * map, falling back to RGB text when no name matches. The AWT constants at the top stand on their
 * own; neither method reads them.
 */
package com.miremex.engine.presentation;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Named colours: the palette's AWT constants and the 140 standard web colours, each held as one
 * ARGB int (alpha 255).
 */
public class UtilitiesColor {
    /**
     * Built with the AWT Color(int) constructor, which takes only the low 24 bits as RGB and makes
     * the colour opaque, so getRGB on these gives alpha 255 and, for example, MEDIUM_ORCHID equals
     * the table's mediumOrchid entry.
     */
    public static final Color MEDIUM_ORCHID = new Color(0xBA55D3);
    public static final Color YELLOW_GREEN = new Color(0x9ACD32);
    public static final Color DODGER_BLUE = new Color(0x1E90FF);
    public static final Color PERU = new Color(0xCD853F);
    public static final Color GREEN = new Color(0x008000);
    public static final Color MAGENTA = new Color(0xFF00FF);
    public static final Color BROWN = new Color(0xA52A2A);
    public static final Color defaultGisFillColor = new Color(0x99CCFF);
    public static final Color GOLD = new Color(0xFFD700);
    public static final Color LAVENDER = new Color(0xE6E6FA);

    /**
     * Name and RGB hex of the standard colours, in alphabetical order.
     */
    private static final String[] STANDARD_COLORS = {
            "aliceBlue", "F0F8FF", "antiqueWhite", "FAEBD7", "aqua", "00FFFF",
            "aquamarine", "7FFFD4", "azure", "F0FFFF", "beige", "F5F5DC", "bisque", "FFE4C4",
            "black", "000000", "blanchedAlmond", "FFEBCD", "blue", "0000FF", "blueViolet", "8A2BE2",
            "brown", "A52A2A", "burlyWood", "DEB887", "cadetBlue", "5F9EA0", "chartreuse", "7FFF00",
            "chocolate", "D2691E", "coral", "FF7F50", "cornflowerBlue", "6495ED",
            "cornsilk", "FFF8DC", "crimson", "DC143C", "cyan", "00FFFF", "darkBlue", "00008B",
            "darkCyan", "008B8B", "darkGoldenRod", "B8860B", "darkGray", "A9A9A9",
            "darkGreen", "006400", "darkKhaki", "BDB76B", "darkMagenta", "8B008B",
            "darkOliveGreen", "556B2F", "darkOrange", "FF8C00", "darkOrchid", "9932CC",
            "darkRed", "8B0000", "darkSalmon", "E9967A", "darkSeaGreen", "8FBC8F",
            "darkSlateBlue", "483D8B", "darkSlateGray", "2F4F4F", "darkTurquoise", "00CED1",
            "darkViolet", "9400D3", "deepPink", "FF1493", "deepSkyBlue", "00BFFF",
            "dimGray", "696969", "dodgerBlue", "1E90FF", "fireBrick", "B22222",
            "floralWhite", "FFFAF0", "forestGreen", "228B22", "fuchsia", "FF00FF",
            "gainsboro", "DCDCDC", "ghostWhite", "F8F8FF", "gold", "FFD700", "goldenRod", "DAA520",
            "gray", "808080", "green", "008000", "greenYellow", "ADFF2F", "honeyDew", "F0FFF0",
            "hotPink", "FF69B4", "indianRed", "CD5C5C", "indigo", "4B0082", "ivory", "FFFFF0",
            "khaki", "F0E68C", "lavender", "E6E6FA", "lavenderBlush", "FFF0F5",
            "lawnGreen", "7CFC00", "lemonChiffon", "FFFACD", "lightBlue", "ADD8E6",
            "lightCoral", "F08080", "lightCyan", "E0FFFF", "lightGoldenRodYellow", "FAFAD2",
            "lightGray", "D3D3D3", "lightGreen", "90EE90", "lightPink", "FFB6C1",
            "lightSalmon", "FFA07A", "lightSeaGreen", "20B2AA", "lightSkyBlue", "87CEFA",
            "lightSlateGray", "778899", "lightSteelBlue", "B0C4DE", "lightYellow", "FFFFE0",
            "lime", "00FF00", "limeGreen", "32CD32", "linen", "FAF0E6", "magenta", "FF00FF",
            "maroon", "800000", "mediumAquaMarine", "66CDAA", "mediumBlue", "0000CD",
            "mediumOrchid", "BA55D3", "mediumPurple", "9370DB", "mediumSeaGreen", "3CB371",
            "mediumSlateBlue", "7B68EE", "mediumSpringGreen", "00FA9A", "mediumTurquoise", "48D1CC",
            "mediumVioletRed", "C71585", "midnightBlue", "191970", "mintCream", "F5FFFA",
            "mistyRose", "FFE4E1", "moccasin", "FFE4B5", "navajoWhite", "FFDEAD", "navy", "000080",
            "oldLace", "FDF5E6", "olive", "808000", "oliveDrab", "6B8E23", "orange", "FFA500",
            "orangeRed", "FF4500", "orchid", "DA70D6", "paleGoldenRod", "EEE8AA",
            "paleGreen", "98FB98", "paleTurquoise", "AFEEEE", "paleVioletRed", "DB7093",
            "papayaWhip", "FFEFD5", "peachPuff", "FFDAB9", "peru", "CD853F", "pink", "FFC0CB",
            "plum", "DDA0DD", "powderBlue", "B0E0E6", "purple", "800080", "red", "FF0000",
            "rosyBrown", "BC8F8F", "royalBlue", "4169E1", "saddleBrown", "8B4513",
            "salmon", "FA8072", "sandyBrown", "F4A460", "seaGreen", "2E8B57", "seaShell", "FFF5EE",
            "sienna", "A0522D", "silver", "C0C0C0", "skyBlue", "87CEEB", "slateBlue", "6A5ACD",
            "slateGray", "708090", "snow", "FFFAFA", "springGreen", "00FF7F", "steelBlue", "4682B4",
            "tan", "D2B48C", "teal", "008080", "thistle", "D8BFD8", "tomato", "FF6347",
            "turquoise", "40E0D0", "violet", "EE82EE", "wheat", "F5DEB3", "white", "FFFFFF",
            "whiteSmoke", "F5F5F5", "yellow", "FFFF00", "yellowGreen", "9ACD32"
    };
    /**
     * Keys always carry alpha 0xFF, because the static block builds them that way; filled once at
     * class load and afterwards only read.
     */
    private static final Map<Integer, String> NAMES = new HashMap<>();
    static {
        // Where two names share one colour the later one is kept: cyan, magenta.
        for (int i = 0; i < STANDARD_COLORS.length; i += 2) {
            // i steps over names only, so i / 2 is the colour index; for example i = 2 gives index
            // 1, whose hex "FAEBD7" becomes key 0xFFFAEBD7 for antiqueWhite.
            NAMES.put(indexToIntColorConstant(i / 2), STANDARD_COLORS[i]);
        }
    }

    /**
     * No instances; every member is static.
     */
    private UtilitiesColor() {
    }

    public static Integer indexToIntColorConstant(int index) {
        // Index n reads entry 2n + 1, the hex after the nth name, and ORs in alpha 255; index 0
        // gives 0xFFF0F8FF. A negative index or one past the last colour throws
        // ArrayIndexOutOfBoundsException.
        return 0xFF000000 | Integer.parseInt(STANDARD_COLORS[2 * index + 1], 16);
    }

    /**
     * The standard name of the colour, whatever its alpha, or its RGB values where it has none.
     */
    public static String intColorConstantToString(int argb) {
        // Forcing alpha to 0xFF lets any alpha find the opaque key: 0x80FF0000 becomes 0xFFFF0000
        // and gives "red". Unmatched values print their low three bytes, so 0x00102030 gives
        // "RGB(16, 32, 48)".
        String name = NAMES.get(0xFF000000 | argb);
        return name != null ? name
                : String.format("RGB(%d, %d, %d)", argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF);
    }
}
