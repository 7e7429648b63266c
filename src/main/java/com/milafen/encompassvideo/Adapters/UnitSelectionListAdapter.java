/*
 * Shows unit codes as rows with a radio button, lets a text filter narrow the visible rows, and
 * reports a tapped unit to the listener given at construction. unitsList is the full set that the
 * filter searches; unitsListFiltered is what the rows show and what positions index into. The
 * selection is tracked by code in _selectedUnitCode. It is seeded from the globally selected unit
 * when a matching row is first bound and replaced on each tap. Every change redraws all rows, so
 * only one code stays checked.
 */
package com.milafen.encompassvideo.Adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.R;

import java.util.ArrayList;
import java.util.List;

public class UnitSelectionListAdapter extends RecyclerView.Adapter<UnitSelectionListAdapter.UnitSelectionViewHolder> implements Filterable {

    private UnitSelectionListAdapter.UnitSelectedListener unitSelectedListener;
    /**
     * Replaced by a fresh copy in setData rather than changed in place; volatile because the
     * filter reads it on a worker thread.
     */
    private volatile List<Unit> unitsList = new ArrayList<>();
    private List<Unit> unitsListFiltered = new ArrayList<>();
    /**
     * Empty means nothing is selected yet; matching is by exact code, so two units sharing a code
     * would both show as checked.
     */
    public String _selectedUnitCode = "";

    public interface UnitSelectedListener{
        void onUnitSelected(Unit unit);
    }

    public UnitSelectionListAdapter(UnitSelectedListener unitSelectedListener) {
        this.unitSelectedListener = unitSelectedListener;
    }

    @Override
    public UnitSelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.unit_selection_recycler_view_item, parent, false);
        UnitSelectionViewHolder unitSelectionViewHolder = new UnitSelectionViewHolder(view, unitSelectedListener);
        return unitSelectionViewHolder;
    }

    @Override
    public void onBindViewHolder(UnitSelectionViewHolder holder, int position) {
        holder.unitCodeTextView.setText(unitsListFiltered.get(position).code);

        // A row takes the global unit's code only while nothing is selected; once a tap sets the
        // code, the global unit no longer changes the selection.
        if (GlobalState.getInstance().getUnit() != null && TextUtils.isEmpty(_selectedUnitCode) && TextUtils.equals(GlobalState.getInstance().getUnit().code, unitsListFiltered.get(position).code)) {
            _selectedUnitCode = unitsListFiltered.get(position).code;
        }

        holder.rbSelected.setChecked(TextUtils.equals(_selectedUnitCode, unitsListFiltered.get(position).code));
    }

    @Override
    public int getItemCount() {
        return unitsListFiltered.size();
    }

    /**
     * A null list is ignored. The visible rows also get the full new list, so any filter text in
     * effect stops applying until the filter runs again.
     */
    public void setData(List<Unit> units) {
        if (units != null) {
            this.unitsListFiltered.clear();
            this.unitsListFiltered.addAll(units);
            this.unitsList = new ArrayList<>(units);
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // For example, the constraint "ab" keeps units whose code contains ab in any
                // letter case, such as XAB1; an empty constraint restores the full list.
                String charString = constraint.toString().toLowerCase();
                ArrayList<Unit> filteredList = new ArrayList<>();

                if(charString.isEmpty()) {
                    filteredList.addAll(unitsList);
                }
                else {
                    for(Unit unit : unitsList) {
                        if(unit.code.toLowerCase().contains(charString)) {
                            filteredList.add(unit);
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the new list object instead of copying into the old one; setData later
                // clears and refills whichever list is current.
                unitsListFiltered = (ArrayList<Unit>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class UnitSelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        @BindView(R.id.tvUnitCode)
        TextView unitCodeTextView;
        @BindView(R.id.rbSelected)
        RadioButton rbSelected;
        UnitSelectedListener unitSelectedListener;
        public UnitSelectionViewHolder(View itemView, UnitSelectedListener unitSelectedListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.unitSelectedListener = unitSelectedListener;
            itemView.setOnClickListener(this);
            rbSelected.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes the filtered list, so the reported unit is the one shown in the
            // tapped row; NO_POSITION occurs while the data is changing, and the tap is then
            // ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Unit unit = unitsListFiltered.get(position);
                // The listener is told before the selection code changes, and every row is then
                // redrawn so the previously checked radio button clears.
                unitSelectedListener.onUnitSelected(unit);
                _selectedUnitCode = unitsListFiltered.get(position).code;
                notifyDataSetChanged();
            }
        }
    }
}
