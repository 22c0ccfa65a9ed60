/*
 * Shows one BannerEntry's image and, on tap, opens HabitIntroduceActivity for the habit it points
 * to. newInstance puts the entry into the fragment's arguments, and onActivityCreated reads it
 * back, loads the big image with Picasso and wires the click. The click builds the HabitEntry that
 * is passed to the next screen under the key entry.
 */
package com.obdelix.habits.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdelix.habits.R;
import com.obdelix.habits.activity.HabitIntroduceActivity;
import com.obdelix.habits.models.entry.BannerEntry;
import com.obdelix.habits.models.entry.HabitEntry;
import com.obdelix.habits.utils.ImageUtils;
import com.squareup.picasso.Picasso;

/**
 * One banner of the discover page. A tap opens the introduction of the banner's habit.
 */
public class BannerFragment extends BaseFragment {

    public static BannerFragment newInstance(BannerEntry entry) {
        Bundle args = new Bundle();
        // Kept in the arguments rather than in a field, so the entry is still there when the
        // framework recreates the fragment.
        args.putSerializable("entry", entry);
        BannerFragment fragment = new BannerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_banner, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after onCreateView, because getView() must already return the inflated
        // layout.
        final BannerEntry entry = (BannerEntry) getArguments().getSerializable("entry");
        ImageView iv_banner = (ImageView) getView().findViewById(R.id.iv_banner);
        // The default habit drawable shows while loading and stays if the load fails.
        Picasso.with(getActivity())
                .load(ImageUtils.getBigImageURL(getContext(), entry.getImg()))
                .placeholder(R.drawable.ic_habit_default)
                .error(R.drawable.ic_habit_default)
                .into(iv_banner);
        iv_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner's id and name are those of its habit.
                HabitEntry habitEntry = new HabitEntry(entry.getId());
                habitEntry.setName(entry.getName());
                Intent intent = new Intent(getActivity(), HabitIntroduceActivity.class);
                intent.putExtra("entry", habitEntry);
                startActivity(intent);
            }
        });
    }
}
