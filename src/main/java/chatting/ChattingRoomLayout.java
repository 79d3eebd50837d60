package chatting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The room's message area, which shrinks and grows as the soft keyboard opens and closes; it
 * tells its listener each time its height changes.
 */
public class ChattingRoomLayout extends LinearLayout {
    public interface OnResizeEventListener {
        void onResize();
    }

    private OnResizeEventListener onResizeEventListener;

    public ChattingRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeEventListener(OnResizeEventListener listener) {
        onResizeEventListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, so the initial size is not reported. A change in width
        // alone is ignored.
        if (oldh != 0 && h != oldh && onResizeEventListener != null) {
            onResizeEventListener.onResize();
        }
    }
}
