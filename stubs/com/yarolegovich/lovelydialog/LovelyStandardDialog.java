// Stand-in for the LovelyDialog library's standard dialog (not served by any registry here): a plain
// Dialog with a coloured top holding the icon and title, the message, and two buttons side by side.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {
    public enum ButtonLayout { HORIZONTAL }

    private final Dialog dialog;
    private final TextView title, message;
    private final LinearLayout buttons;
    private int buttonsColor;

    /**
     * The layout argument is ignored here, while the library builds its button layout from it.
     */
    public LovelyStandardDialog(Context context, ButtonLayout layout) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title = new TextView(context));
        root.addView(message = new TextView(context));
        root.addView(buttons = new LinearLayout(context));
        title.setPadding(24, 24, 24, 24);
        title.setTextColor(0xFFFFFFFF);
        message.setPadding(24, 24, 24, 24);
        dialog.setContentView(root);
    }

    public LovelyStandardDialog setTopColorRes(int color) {
        title.setBackgroundColor(dialog.getContext().getResources().getColor(color));
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int color) {
        buttonsColor = dialog.getContext().getResources().getColor(color);
        return this;
    }

    public LovelyStandardDialog setIcon(int icon) {
        title.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return this;
    }

    public LovelyStandardDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public LovelyStandardDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    /**
     * Positive and negative buttons are the same here and appear in call order, unlike the
     * library, which has a separate positive button in a fixed place.
     */
    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public LovelyStandardDialog setNegativeButton(String text, final View.OnClickListener listener) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        button.setTextColor(buttonsColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
