/*
 * Shared, mutable static typeface slots; each one holds null until code assigns it.
 */
package hu.fenravo.wugly;

import android.graphics.Typeface;

public class Typefaces {

    public static Typeface SansNormal;
    public static Typeface SansLight;
    public static Typeface SansSemibold;
    public static Typeface SansItalic;
    public static Typeface RobotoNormal ;
    public static Typeface RobotoBold;
}
