// Stand-in for SaveBitmapAndShare (not served here): saves the bitmap as a JPEG in the app's
// pictures folder and offers it to other apps through the share chooser.
package in.myinnos.savebitmapandsharelib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class SaveAndShare {

    private SaveAndShare() {
    }

    /**
     * Writes "<fileName>.jpg" and starts a chooser titled title that shares it as image/jpeg, with
     * text as the message when it is given. Files are served by the app's FileProvider, whose
     * authority is the package name followed by ".share".
     */
    public static void save(Activity activity, Bitmap bitmap, String fileName, String title, String text) throws IOException {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File file = new File(folder, fileName + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }

        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) {
            share.putExtra(Intent.EXTRA_TEXT, text);
        }
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, title));
    }
}
