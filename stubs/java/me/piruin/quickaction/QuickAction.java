// Stand-in for QuickAction's QuickAction (the library is not served); named in README.md.
package me.piruin.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of action items in a row (orientation as LinearLayout's: 0 horizontal, 1 vertical)
 * shown above its anchor view, or below it when there is no room above. Tapping an item closes
 * the popup and hands the item to the listener.
 */
public class QuickAction {
    public interface OnActionItemClickListener {
        void onItemClick(ActionItem item);
    }

    private static int defaultColor = Color.BLACK;
    private static int defaultTextColor = Color.WHITE;

    private final Context context;
    private final int orientation;
    private final List<ActionItem> items = new ArrayList<>();
    private int color = defaultColor;
    private int textColor = defaultTextColor;
    private int dividerColor = Color.GRAY;
    private OnActionItemClickListener listener;
    private PopupWindow popupWindow;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public static void setDefaultColor(int color) {
        defaultColor = color;
    }

    public static void setDefaultTextColor(int color) {
        defaultTextColor = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setBackgroundColor(color);

        for (ActionItem item : items) {
            if (layout.getChildCount() > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(dividerColor);
                boolean horizontal = orientation == LinearLayout.HORIZONTAL;
                layout.addView(divider, new LinearLayout.LayoutParams(
                        horizontal ? Math.max(1, (int) density) : ViewGroup.LayoutParams.MATCH_PARENT,
                        horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : Math.max(1, (int) density)));
            }
            TextView textView = new TextView(context);
            textView.setText(item.getTitle());
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(v -> {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
            layout.addView(textView);
        }

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(color));
        popupWindow.setOutsideTouchable(true);

        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int height = layout.getMeasuredHeight();
        if (location[1] >= height) {
            popupWindow.showAsDropDown(anchor, 0, -(anchor.getHeight() + height));
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }
}
