/*
 * Lists font names, each shown as a sample word drawn in that typeface from FontProvider. Names
 * containing "ar" get an Arabic sample and all others get "Design". A tap records the position as
 * selected, reports it and the font name to the listener, and rebinds every row so only the chosen
 * row is marked. selectedPos starts at -1, which matches no row.
 */
package galrevio.my_designer.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galrevio.my_designer.R;
import galrevio.my_designer.utilities.utils.FontProvider;

import java.util.List;

public class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    List<String> fontNames;
    private final FontProvider fontProvider;
    OnFontSelect onFontSelect;
    int selectedPos = -1;

    public void setOnFontSelect(OnFontSelect onFontSelect) {
        this.onFontSelect = onFontSelect;
    }

    public FontsAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        this.inflater = LayoutInflater.from(context);
        this.fontProvider = fontProvider;
        this.fontNames = fontNames;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_font_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String fontName = fontNames.get(position);
        Log.e("Font_name", fontName);
        // contains is a case-sensitive substring test: "Roboto-Regular" ends in "ar" and gets the
        // Arabic sample, while a name with only "Ar" does not.
        if (fontName.contains("ar")) {
            holder.textView.setText("صمم");
        } else {
            holder.textView.setText("Design");
        }
        holder.textView.setTypeface(fontProvider.getTypeface(fontName));

        // Both branches are needed because a recycled view may still be selected.
        if (selectedPos == position) {
            holder.textView.setSelected(true);
        } else {
            holder.textView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return fontNames.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text1);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection changes only when a listener is set.
                    if (onFontSelect != null) {
                        selectedPos = getAdapterPosition();
                        onFontSelect.onFontItemSelect(view, getAdapterPosition(), fontNames.get(getAdapterPosition()));
                        // Rebinding every row clears the mark on the previously selected row.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public interface OnFontSelect {
        void onFontItemSelect(View view, int position, String fontName);
    }
}
