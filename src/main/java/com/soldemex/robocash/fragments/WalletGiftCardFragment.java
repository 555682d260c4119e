/*
 * Displays the gift card wallet screen by inflating fragment_wallet_gift_card, with no logic or
 * state of its own.
 */
package com.soldemex.robocash.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soldemex.robocash.R;

public class WalletGiftCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.fragment_wallet_gift_card, container, false);
    }

}
