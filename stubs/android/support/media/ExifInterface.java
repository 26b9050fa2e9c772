// Stand-in for the support library's android.support.media.ExifInterface, which Picasso 2.71828
// calls and no registry serves; it hands the work on to androidx's ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface extends androidx.exifinterface.media.ExifInterface {
    /**
     * This stub has only the file-name constructor. The support library class also takes an
     * InputStream.
     */
    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
