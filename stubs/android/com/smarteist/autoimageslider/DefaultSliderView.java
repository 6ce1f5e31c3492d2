// Stand-in for the image slider's slide (see SliderLayout): a picture with its description below.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefaultSliderView extends LinearLayout {
    private final ImageView image;
    private final TextView description;

    public DefaultSliderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        image = new ImageView(context);
        description = new TextView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(description);
    }

    public void setImageDrawable(int resId) {
        image.setImageResource(resId);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        image.setScaleType(scaleType);
    }
}
