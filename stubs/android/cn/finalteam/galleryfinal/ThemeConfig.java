// Stand-in for GalleryFinal's cn.finalteam.galleryfinal.ThemeConfig: only the DARK theme the app
// names; the stand-in uses the system's own camera and picker screens, so it carries no colours.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static final ThemeConfig DARK = new ThemeConfig();
}
