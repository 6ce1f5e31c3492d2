// Stand-in for the image slider's indicator styles (see SliderLayout).
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    FILL
}
