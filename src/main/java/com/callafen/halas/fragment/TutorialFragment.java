/*
 * Builds one tutorial page from the page number in its arguments: page 0 gets the first layout and
 * any other number gets the second. Its buttons drive the hosting activity: Next moves it to page
 * 1 and Finish closes it.
 */
package com.callafen.halas.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callafen.halas.R;
import com.callafen.halas.TutorialActivity_;

public class TutorialFragment extends Fragment {

    /**
     * Stays 0 when no "page" argument is given, so a fragment created without arguments shows the
     * first layout.
     */
    int page;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("page")) {
            page = getArguments().getInt("page", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout;
        if (page == 0) {
            layout = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
        } else {
            layout = inflater.inflate(R.layout.fragment_tutorial_2, container, false);
        }


        // Each button is looked up in whichever layout was inflated and wired only if it exists,
        // so either layout may leave out either button.
        View buttonNext = layout.findViewById(R.id.buttonNext);
        if (buttonNext != null) {
            buttonNext.setOnClickListener(new View.OnClickListener() {
                // Requires the host to be TutorialActivity_ for the cast to hold; the target page
                // is fixed at 1, so Next always leads to the second page.
                @Override
                public void onClick(View view) {
                    ((TutorialActivity_) getActivity()).setPage(1);
                }
            });
        }

        View buttonFinish = layout.findViewById(R.id.buttonFinish);
        if (buttonFinish != null) {
            buttonFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }

        return layout;
    }
}
