/*
 * Lists language names with a check box that is ticked only on the row at selectedIndex, so at
 * most one row is checked. setLanguages picks the starting row from the current language. A row
 * click moves the selection, tells the listener, and redraws just the old and the new rows.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnovel.android.pocketpro.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    public Context context;
    public LanguageSelectListener listener;
    public List<String> languages = new ArrayList<>();
    /**
     * Stays -1 until setLanguages runs, so no row is checked before then.
     */
    public int selectedIndex = -1;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    @Override
    @NonNull
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_language_view, parent, false);
        return new LanguageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, final int position) {
        holder.titleView.setText(languages.get(position));
        holder.checkBox.setChecked(selectedIndex == position);
        // Clicking the row that is already selected does nothing. Otherwise the listener is told
        // first, then the old row is redrawn unchecked and the new one checked. Placing the
        // assignment between the two notify calls lets each redraw read the right index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == position) {
                    return;
                }
                listener.onLanguageSelected(languages.get(position));
                notifyItemChanged(selectedIndex);
                selectedIndex = position;
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    /**
     * A null list is ignored. An unknown current language selects the first row: for ["en", "fr"],
     * "fr" gives 1 and "de" gives 0.
     */
    public void setLanguages(List<String> languages, String currentLang) {
        if (languages == null) {
            return;
        }
        this.languages = languages;
        selectedIndex = this.languages.indexOf(currentLang) == -1 ? 0 : this.languages.indexOf(currentLang);
        notifyDataSetChanged();

    }

    public void setListener(LanguageSelectListener listener) {
        this.listener = listener;
    }

    public interface LanguageSelectListener {
        void onLanguageSelected(String language);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CheckBox checkBox;

        public LanguageViewHolder(@NonNull View item) {
            super(item);
            titleView = item.findViewById(R.id.item_title_view);
            checkBox = item.findViewById(R.id.cb_check);
            // The check box ignores touches, so only the row's click handler changes the
            // selection.
            checkBox.setClickable(false);
        }
    }
}
