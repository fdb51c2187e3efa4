/*
 * Holds a context, a private preferences file opened from it, and one editor created on that file
 * at construction, for callers to use.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;

public class ActivityHelper {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;
    int editCount = 0;

    public ActivityHelper(Context context)
    {
        this.context=context;
        this.preferences= context.getSharedPreferences("xyz",Context.MODE_PRIVATE);
        this.editor=preferences.edit();
    }

}
