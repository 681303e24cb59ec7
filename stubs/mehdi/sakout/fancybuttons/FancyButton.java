// Stand-in for the FancyButtons library's button (not served by any registry here): a plain Button,
// which gives the text, colour, enabled state and click that the app uses.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
