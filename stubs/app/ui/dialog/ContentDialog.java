/*
 * Stand-in for the dialog library the app was built with (not served by any registry): a plain
 * android.app.Dialog without a title, showing the view the caller gives it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class ContentDialog extends Dialog {

    public ContentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
