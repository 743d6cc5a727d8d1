/*
 * Stand-in for the dialog library the app was built with (not served by any registry): a plain
 * android.app.Dialog without a title, showing the view the caller gives it across the screen's
 * width.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

public class ContentDialog extends Dialog {

    public ContentDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // as wide as the screen lets it, as tall as its content
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
