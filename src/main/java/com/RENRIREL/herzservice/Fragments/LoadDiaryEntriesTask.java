/*
 * Loads the next batch of diary days from the database off the UI thread and appends them to the
 * diary screen. The background step reads diary.todayKey, and the UI-thread step adds the returned
 * groups to diary.adapter. It then moves todayKey to just before the oldest loaded day so the next
 * run continues from there. An empty list sets diary.endReached, and a null list is only logged.
 */
package com.RENRIREL.herzservice.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import unnamed.AndroidUtils;
import unnamed.VitalDataSource;

class LoadDiaryEntriesTask extends AsyncTask<Void, Void, List<Bundle>>
{
    private static final String LOG_TAG = "FragmentDiary";

    private Context context;
    private VitalDataSource diaryDatabase;
    final FragmentDiary diary;

    public LoadDiaryEntriesTask(FragmentDiary diary, Context context)
    {
        this.diary = diary;
        AndroidUtils.logMessage(context, LOG_TAG, "LoadDiaryEntriesTask");
        this.context = context;
        // The data source is built here, on the creating thread, so the background step only runs
        // the query.
        this.diaryDatabase = new VitalDataSource(context);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        AndroidUtils.logMessage(context, LOG_TAG, "onPreExecute() LoadDiaryEntriesTask");
    }

    @Override
    protected List<Bundle> doInBackground(Void... params)
    {
        AndroidUtils.logMessage(context, LOG_TAG, "doInBackground() LoadDiaryEntriesTask");
        // todayKey is read when the task runs, not when it is built, so it picks up the value left
        // by the previous task.
        return diaryDatabase.getRecentDiaryDays(diary.todayKey);
    }

    @Override
    protected void onPostExecute(List<Bundle> entries)
    {
        AndroidUtils.logMessage(context, LOG_TAG, "onPostExecute() LoadDiaryEntriesTask");

        if (entries != null)
        {
            if (!entries.isEmpty())
            {
                diary.adapter.addGroups(entries);
                // Takes the "dt" of the last bundle in the list, so a last day with dt 20150 makes
                // the next load start at 20149.
                diary.todayKey = entries.get(entries.size() - 1).getInt("dt") - 1;
                diary.emptyView.setVisibility(View.INVISIBLE);
            }
            else
            {
                AndroidUtils.logMessage(diary.getActivity(), LOG_TAG, "no more entries to load from db");
                // An empty result, unlike a null one, marks that no older days remain.
                diary.endReached = true;
            }
        }
        else
            AndroidUtils.logInfo(context, LOG_TAG, "list for nw entries is null");
    }
}
