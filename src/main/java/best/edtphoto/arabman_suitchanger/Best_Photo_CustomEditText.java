package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// The text field of the add-text screen.
public class Best_Photo_CustomEditText extends EditText {

    /**
     * There is only the constructor that takes attributes, so this field is built from layout XML.
     */
    public Best_Photo_CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
