/*
 * Orders countries by their description using a collator for the default locale in effect when the
 * comparator is built, so sorting follows that language's alphabetical rules rather than raw
 * character codes.
 */
package com.zaldalin.fac.finder;

import com.velvitia.hsflibrary.PublicClasses.ObjectClasses.HSFCountry;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class CountryComparator implements Comparator<HSFCountry> {

    private Collator collator;

    public CountryComparator() {
        collator = Collator.getInstance(Locale.getDefault());
    }

    @Override
    public int compare(HSFCountry country1, HSFCountry country2) {
        return collator.compare(country1.getDescription(), country2.getDescription());
    }
}
