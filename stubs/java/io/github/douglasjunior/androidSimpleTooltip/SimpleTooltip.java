// Small working replacement for the SimpleTooltip library, not served by the registry: a popup
// showing a content view below its anchor (above it when there is no room), with an arrow to it.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class SimpleTooltip {

    public static class Builder {
        private final Context context;
        private View anchorView, contentView;
        private boolean dismissOnInsideTouch = true, dismissOnOutsideTouch = true, showArrow = true;
        private int backgroundColor = Color.WHITE, arrowColor = Color.BLACK;

        public Builder(Context context) { this.context = context; }

        public Builder anchorView(View view) { anchorView = view; return this; }

        public Builder contentView(View view) { contentView = view; return this; }

        public Builder dismissOnInsideTouch(boolean dismiss) { dismissOnInsideTouch = dismiss; return this; }

        public Builder dismissOnOutsideTouch(boolean dismiss) { dismissOnOutsideTouch = dismiss; return this; }

        public Builder showArrow(boolean show) { showArrow = show; return this; }

        public Builder backgroundColor(int color) { backgroundColor = color; return this; }

        public Builder arrowColor(int color) { arrowColor = color; return this; }

        public SimpleTooltip build() {
            if (anchorView == null) throw new IllegalArgumentException("Anchor view not specified.");
            return new SimpleTooltip(this);
        }
    }

    private final View anchor;
    private final PopupWindow popup;
    private final LinearLayout layout;
    private final ImageView arrow;
    private final int arrowColor;

    private SimpleTooltip(Builder b) {
        anchor = b.anchorView;
        arrowColor = b.arrowColor;
        float density = b.context.getResources().getDisplayMetrics().density;
        layout = new LinearLayout(b.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        arrow = new ImageView(b.context);
        arrow.setImageDrawable(new ArrowDrawable(arrowColor, ArrowDrawable.TOP));
        arrow.setVisibility(b.showArrow ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams((int) (16 * density), (int) (8 * density));
        arrowParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(arrow, arrowParams);
        View content = b.contentView != null ? b.contentView : new View(b.context);
        content.setBackgroundColor(b.backgroundColor);
        layout.addView(content);
        if (b.dismissOnInsideTouch) layout.setOnClickListener(v -> dismiss());
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(b.dismissOnOutsideTouch);
    }

    public void show() {
        popup.showAsDropDown(anchor);
        boolean above = popup.isAboveAnchor();
        arrow.setImageDrawable(new ArrowDrawable(arrowColor, above ? ArrowDrawable.BOTTOM : ArrowDrawable.TOP));
        layout.removeView(arrow);
        layout.addView(arrow, above ? layout.getChildCount() : 0);
    }

    public void dismiss() { popup.dismiss(); }

    public boolean isShowing() { return popup.isShowing(); }

    public <T extends View> T findViewById(int id) { return layout.findViewById(id); }
}
