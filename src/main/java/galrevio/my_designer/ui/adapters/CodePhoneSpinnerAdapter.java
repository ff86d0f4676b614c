/*
 * Feeds a spinner with country entries, showing only each entry's code in the closed spinner view.
 * The count comes from the same list given to the ArrayAdapter superclass, and each item id is
 * simply its position.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.CounteryModel;

import java.util.List;

public class CodePhoneSpinnerAdapter extends ArrayAdapter<CounteryModel> {
    private Activity context;
    private List<CounteryModel> items;
    LayoutInflater flater;

    public CodePhoneSpinnerAdapter(Activity context, int resourceId, List<CounteryModel> objects) {
        super(context, resourceId, objects);
        flater = context.getLayoutInflater();
        this.context = context;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when given one; otherwise it inflates a new one.
        if (convertView == null) {
            convertView = flater.inflate(R.layout.simple_spinner_item, parent, false);
        }
        // The layout must hold a TextView with id text1, or findViewById returns null and setText
        // fails.
        TextView view = convertView.findViewById(R.id.text1);
        view.setText(items.get(position).getCode());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
