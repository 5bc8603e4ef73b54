/*
 * Opens a popup screen listing the user's favourites by placing a new FavouriteFragment into the
 * fragment container, replacing whatever is there.
 */
package com.zaldalin.fac.finder;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.zaldalin.fac.BasePopupActivity;
import com.zaldalin.fac.finder.views.FavouriteFragment;
import com.shaw.wififinder.R;

public class FavouritesActivity extends BasePopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FavouriteFragment favouriteFragment = new FavouriteFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag lets other code find this fragment through the fragment manager.
        transaction.replace(R.id.fragment_container,favouriteFragment,"favourite_fragment");
        transaction.commit();
    }
}
