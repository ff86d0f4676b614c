/*
 * Builds one item_contact_us row for each string of the list and shows the string in contactTV.
 * Each ViewHolder is its row's click listener and passes the row's position and string to the
 * GoTOCallOrEmail callback. The list is kept by reference, so when the caller changes it the
 * caller must notify the adapter.
 */
package galrevio.my_designer.ui.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galrevio.my_designer.R;

import java.util.List;

/**
 * One row per contact string (phone, email or WhatsApp number). The caller decides what a tap
 * does through GoTOCallOrEmail.
 */
public class ContactUsAdapter extends RecyclerView.Adapter<ContactUsAdapter.ViewHolder> {
    List<String> list;
    Activity activity;

    public interface GoTOCallOrEmail {
        void GoTOCallOrEmail(int position, String item);
    }

    private GoTOCallOrEmail goTOCallOrEmail = null;

    public void setGoTOCallOrEmail(GoTOCallOrEmail goTOCallOrEmail) {
        this.goTOCallOrEmail = goTOCallOrEmail;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView contactTV;

        public ViewHolder(View itemView) {
            super(itemView);
            contactTV = itemView.findViewById(R.id.contactTV);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The callback is read at click time, so it may be set after the rows are built.
            if (goTOCallOrEmail != null) {
                // The position is read at click time, so it follows the row's current place after
                // inserts or moves.
                int pos = getAdapterPosition();
                goTOCallOrEmail.GoTOCallOrEmail(pos, list.get(pos));
            }
        }
    }

    public ContactUsAdapter(Activity activity, List<String> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies layout params, and RecyclerView attaches the
        // row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_contact_us, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Recycled holders are rebound here, so the text always comes from the current position.
        holder.contactTV.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's size on every call.
        return list.size();
    }
}
