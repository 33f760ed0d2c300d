// Stand-in for GalleryFinal's own file provider: shares the file a camera shot is written into
// with the system's camera app (declared in the app's manifest with the authority
// "<package>.galleryfinal.provider" and the paths in res/xml/galleryfinal_paths.xml).
package cn.finalteam.galleryfinal;

import android.support.v4.content.FileProvider;

public class GalleryFileProvider extends FileProvider {
}
