/*
 * Shows a titled block of text with a back button, either as a dialog or inside an activity. The
 * title and text come from the textKey and titleKey arguments, which onCreate reads before
 * onCreateView uses them. Text that contains a tag is rendered as HTML, and links in it are then
 * made clickable.
 */
package com.zaldalin.fac.about.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.util.LinkifyCompat;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.utils.strings.StringUtils;
import com.shaw.wififinder.R;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class TextViewerFragment extends BaseDialogFragment  {
    // ***** Private Members *****
    private String text;
    private String title;


    // ***** Private Methods *****
    private void onNavigateBack(View v){
        // As a dialog the fragment dismisses itself; otherwise back finishes the hosting activity.
        if(isXlarge()){
            dismiss();
        }else if(getActivity() != null) {
            getActivity().finish();
        }
    }

    // ***** Lifecycle Methods *****
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("titleKey");
            text = bundle.getString("textKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create layout.
        View rootView = inflater.inflate(R.layout.text_viewer_layout, null);

        Toolbar header = rootView.findViewById(R.id.toolbar);

        header.setTitle(title);
        header.setNavigationIcon(R.drawable.ab_back_arrow);
        header.setNavigationContentDescription(R.string.back_button);
        header.setNavigationOnClickListener(view -> onNavigateBack(view));


        TextView textView = rootView.findViewById(R.id.simple_text);
        // Text containing a < followed by one or more non-> characters and a > is passed through
        // StringUtils.fromHtml, so "<b>Note</b>" is rendered as HTML while "a < b" stays plain.
        textView.setText(text.matches(".*\\<[^>]+>.*") ?
                StringUtils.fromHtml(text) : text);
        // Make web addresses and e-mail addresses clickable
        LinkifyCompat.addLinks(textView, 3);

        return rootView;
    }
}
