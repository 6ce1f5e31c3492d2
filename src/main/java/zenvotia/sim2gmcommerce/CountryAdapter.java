/*
 * Adapts a list of CountryItem values for a spinner, showing each entry's flag image and country
 * name in both the closed view and the drop-down rows.
 */
package zenvotia.sim2gmcommerce;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CountryAdapter extends ArrayAdapter<CountryItem> {
    public CountryAdapter(Context context, ArrayList<CountryItem> listItem){
        // Passes 0 as the layout resource because both view methods are overridden and inflate
        // their own layout, so ArrayAdapter's default text view is never used.
        super(context,0,listItem);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position,convertView,parent);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return initView(position,convertView,parent);
    }

    /**
     * Inflates spinner_pays_layout only when no recycled view is given, then refills the flag and
     * name whenever the item is present, so a recycled row does not keep another country's data.
     */
    private View initView(int position , View convertView, ViewGroup viewGroup){
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_pays_layout,viewGroup,false);
        }
        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView textView = convertView.findViewById(R.id.text_pays);

        CountryItem item = getItem(position);
        if(item != null){
            imageView.setImageResource(item.getmFlagImage());
            textView.setText(item.getmCountryname());
        }
        return convertView;
    }
}
