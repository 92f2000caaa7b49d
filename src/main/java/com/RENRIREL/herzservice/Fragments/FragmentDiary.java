package com.RENRIREL.herzservice.Fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.RENRIREL.herzservice.Activities.ActivityMain;
import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.R;

import java.util.Calendar;

import unnamed.ChildImageLoader;
import unnamed.DiaryGroupListener;
import unnamed.ExpandableDiaryAdapter;
import unnamed.TimeUtils;
import unnamed.VitalDataSource;

/**
 * The diary: one expandable group per day, newest first, loaded page by page by
 * LoadDiaryEntriesTask while the list is scrolled to its end. A tapped entry opens through
 * ActivityMain.showDiaryEntry.
 */
public class FragmentDiary extends Fragment implements DiaryGroupListener {

    /** Upper bound (minutes) of the next page; LoadDiaryEntriesTask moves it back with each page. */
    int todayKey;
    ExpandableDiaryAdapter adapter;
    View emptyView;
    /** Set by LoadDiaryEntriesTask when a page comes back empty; no further page is loaded then. */
    boolean endReached;

    private LoadDiaryEntriesTask loader;

    public static FragmentDiary newInstance() {
        FragmentDiary fragment = new FragmentDiary();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    /**
     * Starts again from the end of today: drops every day, which shows the empty view until a page
     * arrives. Does nothing while the fragment is not shown, because showing it reloads anyway.
     */
    public void reload() {
        if (!isAdded() || adapter == null) {
            return;
        }
        // a page still loading would be appended to the new list
        if (loader != null) {
            loader.cancel(true);
        }
        todayKey = TimeUtils.endOfDaySeconds(Calendar.getInstance()) / 60;
        endReached = false;
        adapter.clear();
        loadMore();
    }

    private void loadMore() {
        loader = new LoadDiaryEntriesTask(this, getActivity().getApplicationContext());
        loader.execute();
    }

    @Override
    public void onDiaryEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void initViews(View v) {
        emptyView = v.findViewById(R.id.tvDiaryEmpty);
        final ExpandableListView list = (ExpandableListView) v.findViewById(R.id.elvDiary);
        adapter = new ExpandableDiaryAdapter(getActivity(), this);
        list.setAdapter(adapter);

        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                DiaryEntry entry = (DiaryEntry) adapter.getChild(groupPosition, childPosition);
                if (entry != null) {
                    // measurements open in the analysis with their stored series and values
                    ((ActivityMain) getActivity()).showDiaryEntry(ChildImageLoader.withSeries(new VitalDataSource(getActivity()), entry));
                }
                return true;
            }
        });

        // The next page is loaded once the last row is visible and no page is loading.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!endReached && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && loader.getStatus() == AsyncTask.Status.FINISHED) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_diary, container, false);
        initViews(v);
        reload();

        return v;
    }
}
