/** Stand-in for the Android Support Library's ContextCompat: getDrawable returns context.getDrawable(id) (plain stand-in). */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        // Calls Context.getDrawable on every API level, unlike the support library, which does so
        // only from API 21 and uses Resources.getDrawable below that.
        return context.getDrawable(id);
    }
}
