/*
 * Shows the help screen: a toolbar with back navigation and a search box above FAQ sections read
 * from nested typed-array resources. onCreateView creates the question and answer maps and fills
 * them through loadFaqs. It then hands the maps and the built items to HelpContextualAdapter,
 * whose filter searches them as the user types. Tapping an FAQ runs a ShowFaqRunnable that opens
 * it through FaqLauncher. Each resume records a "Help" screen view through the build flavor's
 * analytics tracker.
 */
package com.zaldalin.fac.help.contextual.views;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.zaldalin.fac.BaseDialogFragment;
import com.zaldalin.fac.help.FaqLauncher;
import com.zaldalin.fac.help.contextual.model.HelpItem;
import com.zaldalin.fac.di.UiFactories;
import com.zaldalin.fac.utils.keyboard.KeyboardUtils;
import com.shaw.wififinder.R;

import flavor.BuildFlavor;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpContextualFragment extends BaseDialogFragment {

    /**
     * Supplies the analytics tracker. The no-argument constructor takes it from the default UI
     * factory, so the fragment can be created without arguments.
     */
    private final BuildFlavor launcher;
    /**
     * Both maps are keyed by FAQ running number. They are created in onCreateView before loadFaqs
     * writes into them, and the adapter's filter reads them.
     */
    HashMap<Integer, QuestionText> questionTexts;
    HashMap<Integer, QuestionText> answerTexts;
    ListView helpList;
    HelpContextualAdapter adapter;

    public HelpContextualFragment() {
        this(UiFactories.createDefaultUiFactory());
    }

    @SuppressLint("ValidFragment")
    public HelpContextualFragment(final BuildFlavor launcher) {
        this.launcher = launcher;
    }

    /**
     * Reads the sections array, each entry naming a section array. A section's first value is the
     * header string, and each later value names a two-item array of question and answer strings.
     * For example, sections S1 (header plus two pairs) and S2 (header plus one pair) yield:
     * header, FAQ 0, FAQ 1, header, FAQ 2.
     */
    private ArrayList<HelpItem> loadFaqs(){
        ArrayList<HelpItem> items = new ArrayList<>();

        TypedArray faqArray = getResources().obtainTypedArray(getSectionsArrayId());
        if (faqArray.length() > 0) {
            int faqNum = 0;
            for (int i = 0; i < faqArray.length(); i++) {
                int id = faqArray.peekValue(i).resourceId;
                TypedArray sectionArray = getResources().obtainTypedArray(id);
                if (sectionArray.length() > 0) {
                    TypedValue tv = sectionArray.peekValue(0);
                    if (tv != null && tv.type == TypedValue.TYPE_STRING) {
                        String sectionHeader = sectionArray.getString(0);
                        items.add(new HelpItem(sectionHeader));

                        for (int a = 1; a < sectionArray.length(); a++) {
                            int id2 = sectionArray.peekValue(a).resourceId;
                            TypedArray sectionContent = getResources().obtainTypedArray(id2);
                            if (sectionContent.length() > 0) {
                                String question = null;
                                String answer = null;
                                TypedValue tvQ = sectionContent.peekValue(0);
                                if (tvQ != null && tvQ.type == TypedValue.TYPE_STRING) {
                                    question = sectionContent.getString(0);
                                }
                                TypedValue tvA = sectionContent.peekValue(1);
                                if (tvA != null && tvA.type == TypedValue.TYPE_STRING) {
                                    answer = sectionContent.getString(1);
                                }

                                // An FAQ is added only when both strings are present, and only
                                // then does the running number advance. This keeps the map keys
                                // aligned with FAQ row order.
                                if (question != null && answer != null) {
                                    // The resource ids are kept alongside the text so the FAQ can
                                    // later be opened from resources.
                                    int qResId = sectionContent.peekValue(0).resourceId;
                                    int aResId = sectionContent.peekValue(1).resourceId;
                                    items.add(new HelpItem(question, new ShowFaqRunnable(qResId, aResId, this)));
                                    questionTexts.put(faqNum, new QuestionText(question, qResId));
                                    answerTexts.put(faqNum, new QuestionText(answer, aResId));
                                    faqNum++;
                                } else { //Invalid FAQ item
                                    // Logs the pair's index within its section; that FAQ is
                                    // skipped and loading continues with the next pair.
                                    Timber.e("Invalid FAQ item found at index %d. Question or Answer cannot be null.", a);
                                }
                            }
                            // Each typed array is recycled once read, including the sections and
                            // section arrays below.
                            sectionContent.recycle();
                        }
                    } else { //No Section header found
                        Timber.e("NO FAQ section header found for index %d. All sections must include a header.", i);
                        // A section without a string header stops loading of all later sections,
                        // while rows already added are kept.
                        break;
                    }
                } else { //no FAQ in that Section array
                    // An empty section is skipped, and loading moves on to the next one.
                    Timber.e("Empty FAQ section found at index %d.", i);
                }
                sectionArray.recycle();
            }
        } else { //No FAQ's found
            Timber.e("NO FAQ's found... Displaying empty Help screen.");
        }
        faqArray.recycle();

        return items;
    }

    /**
     * When isXlarge() is true the fragment dismisses itself as a dialog; otherwise it finishes the
     * hosting activity if one is attached.
     */
    private void onNavigationClick(View view) {
        // Finish this activity if we are in an activity (ie. small form factors)
        if (isXlarge()) {
            dismiss();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showFaq(int question, int answer) {
        // Always passes removeCurrentDialog as false, so an FAQ shown as a dialog from here is not
        // marked retained.
        FaqLauncher.show(question, answer, getParentFragmentManager(), getActivity(), false);
    }

    /**
     * Overriding this changes which sections array loadFaqs reads.
     */
    protected int getSectionsArrayId() {
        return R.array.faq_sections;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fragment and its fields across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_fragment_layout, null);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help_activity_title);
        toolbar.inflateMenu(R.menu.help_menu);

        // When the menu lacks the search item, no search listener is attached and the list stays
        // unfiltered.
        MenuItem m = toolbar.getMenu().findItem(R.id.action_help_text_search);
        if (m != null) {
            final SearchView searchView = (SearchView) m.getActionView();
            searchView.setQueryHint(getString(R.string.help_keyword_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting hides the keyboard only while the fragment is attached, then
                    // clears focus and filters the same way a text change does.
                    if (isAdded()) KeyboardUtils.hideKeyboardFromView(getActivity(), searchView);
                    searchView.clearFocus();
                    adapter.getFilter().filter(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every text change refilters. Queries under three characters bring back the
                    // full list.
                    adapter.getFilter().filter(newText);
                    return true;
                }
            });
        }

        toolbar.setNavigationIcon(R.drawable.ab_back_arrow);
        toolbar.setNavigationContentDescription(R.string.back_button);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        helpList = (ListView) rootView.findViewById(R.id.help_list);
        View emptyView = rootView.findViewById(R.id.no_results_text);
        // The no-results text shows whenever the adapter has no rows, such as after a query
        // matching nothing.
        helpList.setEmptyView(emptyView);

        // Both maps must exist before loadFaqs runs, because it fills them while building the
        // rows.
        questionTexts = new HashMap<>();
        answerTexts = new HashMap<>();

        ArrayList<HelpItem> results = loadFaqs();
        adapter = new HelpContextualAdapter(getActivity(), R.id.help_list, results, questionTexts, answerTexts);
        helpList.setTextFilterEnabled(true);

        helpList.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records the screen, so returning from an opened FAQ counts again.
        launcher.getAnalyticsTracker().trackScreen("Help");
    }

    // Opens the FAQ for a question/answer resource pair when run
    private static class ShowFaqRunnable implements Runnable {
        /**
         * The two resource ids and the fragment used to open that FAQ when the row's action runs.
         */
        int questionResId;
        int answerResId;
        HelpContextualFragment owner;

        ShowFaqRunnable(int questionResId, int answerResId, HelpContextualFragment owner) {
            this.questionResId = questionResId;
            this.answerResId = answerResId;
            this.owner = owner;
        }

        @Override
        public void run() {
           owner.showFaq(questionResId, answerResId);
        }
    }

    // Wrapper class which holds all the information necessary to search by text for results
    static class QuestionText {
        String text;

        QuestionText(String question, int questionResId) {
            this.text = question;
        }
    }
}
