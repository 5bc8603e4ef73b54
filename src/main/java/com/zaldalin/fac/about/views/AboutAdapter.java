/*
 * Turns a list of AboutItem rows into views for the About list, choosing the layout and the
 * widgets to fill from each item's type. The constructor scans the items once for header rows, so
 * getView can tell which row closes a section and hide that row's divider. Clickable rows run the
 * item's action on tap. Image and header rows get no divider handling and are returned as soon as
 * their content is set.
 */
package com.zaldalin.fac.about.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldalin.fac.about.item.AboutItem;
import com.shaw.wififinder.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/*
 * This class is used to populate the rows of the About list.
 */
public class AboutAdapter extends ArrayAdapter<AboutItem> {

    // Positions of the header rows, followed by the list size; the row before each marks the end of a section.
    private ArrayList<Integer> headerPositions;

    /**
     * Records each HEADER index in ascending order. The list is built only here, so items added to
     * the adapter later do not change the section boundaries.
     */
    AboutAdapter(Context context, int textViewResourceId, List<AboutItem> objects) {
        super(context, textViewResourceId, objects);
        headerPositions = new ArrayList<>();
        for (int i=0; i < objects.size(); i++) {
            if (objects.get(i).getType() == AboutItem.ItemType.HEADER) {
                headerPositions.add(i);
            }
        }
        // The list size is appended as a final boundary so that the last row of the last section
        // is also detected; for items HEADER, row, row, HEADER, row the list becomes 0, 3, 5.
        headerPositions.add(objects.size());
    }



    @NotNull
    public View getView(final int position, View convertView, @NotNull ViewGroup parent) {
        // A row ends its section when the next index is a header or the end of the list: with
        // boundaries 0, 3, 5, positions 2 and 4 are last and position 1 is not.
        boolean isLastInSection = headerPositions.contains(position + 1);
        final AboutItem aboutItem = getItem(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated from the item's own layout on every call instead of reusing
        // convertView, so a row never receives a view built for another item type.
        View row = inflater.inflate(aboutItem.getLayoutRes(), parent, false);

        if (aboutItem.getType() == AboutItem.ItemType.IMAGE) {
            ImageView imageView = row.findViewById(R.id.about_image_view);
            imageView.setImageResource(aboutItem.getDrawableRes());

            return row;
        }

        if (aboutItem.getType() == AboutItem.ItemType.TWO_TEXT_ROW) {
            TextView title = row.findViewById(R.id.about_row_header_text);
            title.setText(aboutItem.getTitle());

            TextView subtext = row.findViewById(R.id.about_row_child_text);
            subtext.setText(aboutItem.getSubtext());

            if (isLastInSection) {
                row.findViewById(R.id.about_row_divider).setVisibility(View.GONE);
            }

            return row;
        }

        if (aboutItem.getType() == AboutItem.ItemType.CLICKABLE_ROW) {
            TextView text = row.findViewById(R.id.clickable_row_text);
            text.setText(aboutItem.getText());

            // The action is read at tap time and may be null; in that case the row still takes the
            // click but does nothing.
            row.setOnClickListener(v -> {
                if (aboutItem.getAction() != null) {
                    aboutItem.getAction().run();
                }
            });

            if (isLastInSection) {
                row.findViewById(R.id.about_row_divider).setVisibility(View.GONE);
            }

            return row;
        }

        if (aboutItem.getType() == AboutItem.ItemType.CLICKABLE_ROW_SUBTEXT) {
            TextView text = row.findViewById(R.id.title_text);
            text.setText(aboutItem.getTitle());

            TextView subText = row.findViewById(R.id.sub_text);
            subText.setText(aboutItem.getSubtext());

            row.setOnClickListener(v -> {
                if (aboutItem.getAction() != null) {
                    aboutItem.getAction().run();
                }
            });

            if (isLastInSection) {
                row.findViewById(R.id.about_row_divider).setVisibility(View.GONE);
            }

            return row;
        }

        if (aboutItem.getType() == AboutItem.ItemType.HEADER) {
            TextView headerTitle = row.findViewById(R.id.base_header_row_text);
            headerTitle.setText(aboutItem.getText());

            return row;
        }

        // An item type not matched above still gets its inflated layout, but none of its widgets
        // are filled.
        return row;
    }
}
