/*
 * Shows filter tags as toggleable text chips. A tap flips the tag's selected state and text
 * colour, adds or removes its model in the selected list, and reports the position and the tag's
 * id to the listener. With no listener set, taps do nothing, not even toggle. Binding reads the
 * state back from the selected list.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.models.FilterModel;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    List<FilterModel> list;
    Activity activity;
    int lastChecked ;
    // The picked tags, so a recycled view is bound with its own tag's state.
    List<FilterModel> selected = new ArrayList<>();


    public interface OnClickListener {
        void onItemSelected(View view, int position, String id);
    }

    private OnClickListener clicklistener = null;

    public void setClickListener(final OnClickListener clickListener) {
        this.clicklistener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tagText;

        public ViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tagText);
            tagText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clicklistener != null) {
                int pos = getAdapterPosition();
                // The view is toggled first, so isSelected below reads the new state and the list
                // follows it.
                ifSelected(tagText);
                if (tagText.isSelected())
                    selected.add(list.get(pos));
                else
                    selected.remove(list.get(pos));
                clicklistener.onItemSelected(view, pos, list.get(pos).getId());
            }
        }

        /**
         * Selected means white text and unselected means black, the same pair binding uses.
         */
        private void ifSelected(TextView tagText) {
            if (tagText.isSelected()){
                tagText.setSelected(false);
                tagText.setTextColor(activity.getResources().getColor(R.color.black));
            }else {
                tagText.setSelected(true);
                tagText.setTextColor(activity.getResources().getColor(R.color.colorWhite));

            }
        }
    }

    public FilterAdapter(Activity activity, List<FilterModel> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_property_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The title and whether the tag is picked.
        final FilterModel model = list.get(position);
        holder.tagText.setText(model.getTitle());
        holder.tagText.setSelected(selected.contains(model));
        // The colour must be set with the state, or a recycled view keeps its old colour.
        holder.tagText.setTextColor(activity.getResources().getColor(selected.contains(model) ? R.color.colorWhite : R.color.black));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
