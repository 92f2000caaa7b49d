package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

public class MediaFileUtils {

    /** File types of buildFileName, as Android's camera guide numbers them. */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * The app's pictures folder on external storage, created if missing; null when there is no
     * external storage or the folder can't be made.
     */
    public static String getPicturesDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * A name stamped with the current time, "IMG_....jpg" for images and "VID_....mp4" for
     * videos; null for any other type.
     */
    public static String buildFileName(int fileType) {
        String stamp = TimeUtils.formatCompactTimestamp(TimeUtils.nowMillis());
        if (fileType == MEDIA_TYPE_IMAGE) {
            return "IMG_" + stamp + ".jpg";
        } else if (fileType == MEDIA_TYPE_VIDEO) {
            return "VID_" + stamp + ".mp4";
        }
        return null;
    }

    /**
     * Hands a new file to the media scanner so that galleries list it.
     */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
