/*
 * Lists help items as header and FAQ rows and filters them by search text. The question and answer
 * maps, shared with HelpContextualFragment, are keyed by each FAQ's running number. That number is
 * also the FAQ's index among the FAQ rows of the original list, and the filter relies on this to
 * turn matched keys back into items. Header positions decide which rows hide their divider; the
 * constructor and the filter both reset them. Filtering replaces the adapter contents with a
 * matched subset or with the full original list.
 */
package com.zaldalin.fac.help.contextual.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zaldalin.fac.help.contextual.model.HelpItem;
import com.shaw.wififinder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HelpContextualAdapter extends ArrayAdapter<HelpItem> {

    private List<HelpItem> items;
    private HashMap<Integer, HelpContextualFragment.QuestionText> questionTexts;
    private HashMap<Integer, HelpContextualFragment.QuestionText> answerTexts;
    private Filter filter;
    /**
     * Holds the indices of header rows plus the list size as a sentinel. A row whose next index is
     * listed ends its section or the list.
     */
    private ArrayList<Integer> headerPositions = new ArrayList<>();

    HelpContextualAdapter(Context context, int resource, List<HelpItem> objects,
                          HashMap<Integer, HelpContextualFragment.QuestionText> questionTexts, HashMap<Integer, HelpContextualFragment.QuestionText> answerTexts) {
        super(context, resource, objects);
        this.questionTexts = questionTexts;
        this.answerTexts = answerTexts;
        this.items = objects;

        computeHeaderPositions();
    }

    /**
     * For example, a header at 0 with three FAQs, then a header at 4 with two FAQs, gives [0, 4,
     * 7]; rows 3 and 6 lose their divider.
     */
    private void computeHeaderPositions() {
        headerPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == HelpItem.ItemType.HEADER_ROW){
                headerPositions.add(i);
            }
        }

        headerPositions.add(items.size());
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and then reused. It copies the items the adapter holds when
        // the filter is first requested.
        if (filter == null) {
            filter = new HelpContextualAdapter.FaqFilter<HelpItem>(items);
        }

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isHeaderDisabled = headerPositions.contains(position + 1);
        final HelpItem item = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and ignores convertView. A header row then replaces it with
        // the header layout.
        View rowView = inflater.inflate(R.layout.help_view_clickable_child_row, parent, false);
        if (item != null) {
            if (item.getType() == HelpItem.ItemType.FAQ_ROW) {
                TextView faqText = (TextView) rowView.findViewById(R.id.clickable_row_text);
                faqText.setText(item.getQuestion());

                // The click runs the item's action if it has one; FAQ rows built by the fragment
                // carry a ShowFaqRunnable.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.getAction() != null) {
                            item.getAction().run();
                        }
                    }
                };

                rowView.setOnClickListener(listener);
                if (isHeaderDisabled)
                    rowView.findViewById(R.id.help_row_divider).setVisibility(View.GONE);
            } else if (item.getType() == HelpItem.ItemType.HEADER_ROW) {
                rowView = inflater.inflate(R.layout.about_header_row, parent, false);
                TextView questionText = (TextView) rowView.findViewById(R.id.base_header_row_text);
                questionText.setText(item.getHeaderText());
            }
        }
        return rowView;
    }

    /**
     * Filters against its own copy of the source list, so the full set can be restored once the
     * query gets short again.
     */
    private class FaqFilter<T> extends Filter {

        private ArrayList<T> sourceObjects;

        FaqFilter(List<T> objects) {
            sourceObjects = new ArrayList<>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            // Matching is a case-insensitive substring search over question and answer text. Only
            // queries of three or more characters filter; shorter ones, including an empty query,
            // restore the full list.
            String value = chars.toString().toLowerCase();
            FilterResults result = new FilterResults();
            ArrayList<Integer> indexes = new ArrayList<>();

            if (value.length() > 2) {
                @SuppressWarnings({"unchecked", "rawtypes"})
                ArrayList<T> values = new ArrayList();
                for (Map.Entry<Integer, HelpContextualFragment.QuestionText> entry : questionTexts.entrySet()) {
                    if (entry.getValue().text.toLowerCase().contains(value)) {
                        indexes.add(entry.getKey());
                    }
                }

                // Answer matches are appended after question matches and skipped when that FAQ
                // already matched on its question. Because both maps are HashMaps, the results
                // follow map iteration order rather than list order.
                for (Map.Entry<Integer, HelpContextualFragment.QuestionText> entry : answerTexts.entrySet()) {
                    if (entry.getValue().text.toLowerCase().contains(value)) {
                            if (!indexes.contains(entry.getKey())) {
                                indexes.add(entry.getKey());
                            }
                    }
                }

                if (!indexes.isEmpty()) {
                    // Holds the FAQ rows in source order without headers, so entry n is the FAQ
                    // numbered n in the maps. For example, key 3 selects the fourth FAQ row even
                    // when headers sit between FAQ rows.
                    ArrayList<HelpItem> setItems = new ArrayList<>();
                    for (int b = 0; b < sourceObjects.size(); b++) {
                        HelpItem helpItem = (HelpItem) sourceObjects.get(b);
                        if (helpItem.getType() == HelpItem.ItemType.FAQ_ROW)
                            setItems.add(helpItem);
                    }

                    for (int i = 0; i < indexes.size(); i++) {
                        T t = (T) setItems.get(indexes.get(i));
                        values.add(t);
                    }
                }

                result.values = values;
                result.count = values.size();
                // Filtered results hold no headers, so the count is the only sentinel and only the
                // final row hides its divider.
                headerPositions.clear();
                headerPositions.add(result.count);
            } else {
                synchronized (this) {
                     result.values = sourceObjects;
                     result.count = sourceObjects.size();
                }
                computeHeaderPositions();
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null) {
                //noinspection unchecked
                ArrayList<T> values = (ArrayList<T>) results.values;
                // The adapter contents are cleared and refilled one item at a time from the
                // results.
                clear();
                int count = values.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        add((HelpItem) values.get(i));
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
