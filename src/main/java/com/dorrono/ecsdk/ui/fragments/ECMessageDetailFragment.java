/*
 * Shows one message and its relative age in a plain TextView built in code.
 */
package com.dorrono.ecsdk.ui.fragments;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorrono.ecsdk.api.model.event.ECEventData;

public class ECMessageDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold an ECEventData under item_message; without it item is null and
        // the next line throws.
        ECEventData item = getArguments().getParcelable("item_message");
        TextView view = new TextView(getActivity());
        view.setText(item.message + "\n" + DateUtils.getRelativeTimeSpanString(item.date));
        return view;
    }
}
