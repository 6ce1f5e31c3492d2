/*
 * Holds one country entry for CountryAdapter: a display name and mFlagImage, an Android drawable
 * resource id that the adapter passes to setImageResource.
 */
package zenvotia.sim2gmcommerce;

public class CountryItem {
    private String mCountryname;
    private int mFlagImage;

    public CountryItem(String mCountryname, int mFlagImage){
        this.mCountryname = mCountryname;
        this.mFlagImage = mFlagImage;
    }

    public String getmCountryname() {
        return mCountryname;
    }

    public void setmCountryname(String mCountryname) {
        this.mCountryname = mCountryname;
    }

    public int getmFlagImage() {
        return mFlagImage;
    }

    public void setmFlagImage(int mFlagImage) {
        this.mFlagImage = mFlagImage;
    }
}
