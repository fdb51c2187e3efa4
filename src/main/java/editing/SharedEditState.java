package editing;

import android.graphics.Bitmap;

/** Path, name and bitmap of the last saved edit, shared between editing screens. */
public class SharedEditState {
    /**
     * The strings start empty rather than null; savedBitmap starts null.
     */
    public static String savedPath = "";
    public static String savedName = "";
    public static Bitmap savedBitmap;
}
