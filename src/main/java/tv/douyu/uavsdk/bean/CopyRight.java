/*
 * Exposes one public, mutable static string with a fixed default value.
 */
package tv.douyu.uavsdk.bean;

public class CopyRight {


    public static String copyright = "vendor";

}
