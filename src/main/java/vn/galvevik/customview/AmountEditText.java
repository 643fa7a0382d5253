package vn.galvevik.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import vn.galvevik.utils.Util;

/**
 * EditText for an amount of money: while typing, the digits are grouped by thousands with dots
 * ("1500000" shows as "1.500.000"), and every other character is dropped.
 */
public class AmountEditText extends EditText {

    public AmountEditText(Context context) {
        super(context);
        init();
    }

    public AmountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AmountEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String formatted = Util.zenMoney(s.toString().replaceAll("[^0-9]", ""));
                // Replacing calls this watcher again, which then finds nothing to change.
                if (!formatted.equals(s.toString())) {
                    s.replace(0, s.length(), formatted);
                }
            }
        });
    }

    /**
     * The amount as plain digits, without the grouping dots.
     */
    public String getMyText() {
        return getText().toString().replaceAll("[^0-9]", "");
    }
}
