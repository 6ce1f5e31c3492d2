// Stand-in for the image slider library (com.smarteist.autoimageslider), which no registry serves:
// the members the app calls. The slides follow each other every scroll time; there are no page
// dots, so the indicator animation has nothing to style.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class SliderLayout extends ViewFlipper {

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoStart(true);
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
    }

    public void setScrollTimeInSec(int seconds) {
        setFlipInterval(seconds * 1000);
    }

    public void addSliderView(DefaultSliderView sliderView) {
        addView(sliderView);
    }
}
