/*
 * Holds one mutable static int named theme, set to a fixed initial value.
 */
package app.cyrerel;

public class darkMode {

    public static int theme = 2131886302;

}
