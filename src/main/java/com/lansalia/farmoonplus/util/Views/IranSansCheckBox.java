/*
 * Sets the shared typeface from FontUtil on every check box, whether it is built in code or
 * inflated from XML.
 */
package com.lansalia.farmoonplus.util.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.lansalia.farmoonplus.util.FontUtil;

/** A check box in the app's font. */
public class IranSansCheckBox extends AppCompatCheckBox {
    public IranSansCheckBox(Context context) {
        // Passes on to the two-argument constructor, so both paths set the font.
        this(context, null);
    }

    public IranSansCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skips the font lookup in the layout editor preview.
        if (!isInEditMode())
            setTypeface(FontUtil.getInstance(context).getRegularFont());
    }
}
