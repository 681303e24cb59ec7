// Stand-in for the CustomEditText library's field (not served by any registry here): a plain EditText.
package com.lib.customedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
