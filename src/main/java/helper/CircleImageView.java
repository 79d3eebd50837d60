/*
 * Only forwards the three standard view constructors to the library class, so the view can be
 * declared in layouts under this package's name with the library's drawing unchanged.
 */
package helper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round profile image; the drawing comes from de.hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
