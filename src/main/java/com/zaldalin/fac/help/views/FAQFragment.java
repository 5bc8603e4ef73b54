package com.zaldalin.fac.help.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.util.LinkifyCompat;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.help.FaqLauncher;
import com.shaw.wififinder.R;

/**
 * One FAQ question and its answer, given as string ids in the "faqQuestionTag" and "faqAnswerTag"
 * arguments. Shown as a dialog on large screens, otherwise inside FAQActivity.
 */
public class FAQFragment extends BaseDialogFragment {
    private int questionId;
    private int answerId;

    private void onNavigateBack(View v) {
        // On large screens this fragment is a dialog and only it closes. Elsewhere it fills
        // FAQActivity, so that activity is finished.
        if (isXlarge()) {
            dismiss();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments both ids stay 0, and the texts are left as the layout has them.
        if (bundle != null) {
            questionId = bundle.getInt("faqQuestionTag");
            answerId = bundle.getInt("faqAnswerTag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.faq_layout, null);

        Toolbar header = rootView.findViewById(R.id.toolbar);
        header.setTitle(R.string.faq_question_activity_title);
        header.setNavigationIcon(R.drawable.ab_back_arrow);
        header.setNavigationContentDescription(R.string.back_button);
        header.setNavigationOnClickListener(this::onNavigateBack);

        TextView question = rootView.findViewById(R.id.faq_question);
        TextView answer = rootView.findViewById(R.id.faq_answer);
        // A resource id is never 0, so 0 here means the argument was not given.
        if (questionId != 0) {
            question.setText(questionId);
        }
        if (answerId != 0) {
            answer.setText(answerId);
            // Make web addresses and e-mail addresses clickable
            LinkifyCompat.addLinks(answer, 3);
        }

        return rootView;
    }

    /**
     * Lets FaqLauncher open the next FAQ once this one is gone, in a dialog or in FAQActivity.
     */
    @Override
    public void onDestroy() {
        FaqLauncher.setShowing(false);
        super.onDestroy();
    }
}
