/*
 * Shows a single button as its whole view and reports clicks to the host activity through
 * OnFragmentInteractionListener.
 */
package com.dorrono.ecsdk.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.dorrono.ecsdk.ui.R;

/**
 * Its button asks the activity (code 1) to scroll to the newest message.
 */
public class ECChatBarFragment extends Fragment {

    /**
     * The thread is stored under the argument key thread, which the test reads back to check which
     * thread the bar belongs to.
     */
    public static ECChatBarFragment newInstance(String thread) {
        ECChatBarFragment fragment = new ECChatBarFragment();
        Bundle args = new Bundle();
        args.putString("thread", thread);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        button.setText(R.string.ec_chat_bar_newest);
        // The host activity must implement OnFragmentInteractionListener, otherwise a click fails
        // with ClassCastException.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnFragmentInteractionListener) getActivity()).onChatBarFragmentInteraction(1);
            }
        });
        return button;
    }

    public interface OnFragmentInteractionListener {
        void onChatBarFragmentInteraction(int code);
    }
}
