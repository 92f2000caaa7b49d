/*
 * Feeds an expandable list of diary days. Each group is a Bundle holding the day in minutes under
 * "dt", the entry kinds as strings under "kind" and, once loaded, the day's DiaryEntry list under
 * "data". Group rows show the date and one icon per kind. Asking for a group's child count lazily
 * loads that day's entries from VitalDataSource. Child rows show time, title and icon while a
 * background ChildImageLoader fills their detail container. Swiping a child reveals a delete
 * action that removes the entry from storage and from the list, drops the day once it is empty and
 * tells the DiaryGroupListener when no days remain.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.RENRIREL.herzservice.Objects.DiaryEntry;
import com.RENRIREL.herzservice.Objects.GridViewHolder;
import com.RENRIREL.herzservice.Objects.SwipeViewHolder;
import com.RENRIREL.herzservice.R;
import com.daimajia.swipe.SwipeLayout;

import de.talsalix.CustomViews.CustomImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ExpandableDiaryAdapter extends BaseExpandableListAdapter {

    private final String TAG = "ELVADiary";

    /**
     * Read from the doConvUnitSystem preference only in the constructor. DiaryDetailView reads it
     * to choose pounds and inch labels for BMI panels.
     */
    boolean imperialUnits = false;

    /**
     * Positions in this list are the group positions the list view uses, so removing a group
     * shifts every later position down by one.
     */
    private List<Bundle> groups = new ArrayList<>();

    /**
     * Also used by DiaryDetailView for its XML-based panels.
     */
    LayoutInflater inflater;
    private DiaryGroupListener listener;
    VitalDataSource repository;
    Context context;

    public ExpandableDiaryAdapter (final Context context, final DiaryGroupListener listener) {
        AndroidUtils.logMessage(context, TAG, "ELVADiary Constructor");
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        repository = new VitalDataSource(context);
        imperialUnits = PrefsUtils.getBooleanPref(context, "doConvUnitSystem");
    }


    /**
     * Deletes through the repository call that matches the entry type: types 11, 14 and 6 each
     * have their own call, and every other type goes to deleteDiaryEntry. Only then is the entry
     * removed from the cached list, so the list is untouched if the repository call throws.
     */
    final void deleteEntry(int groupPosition, int childPos) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        final Bundle groupBundle = (Bundle)getGroup(groupPosition);
        // Nothing happens if the day's entries were never loaded or were reset, because there is
        // no list to index into.
        if (groupBundle.get("data") != null) {
            //Get data for this group
            final List<DiaryEntry> entries = groupBundle.getParcelableArrayList("data");
            if (entries != null && entries.size() > childPos) {
                //Get the entry which should be deleted by index
                DiaryEntry entry = entries.get(childPos);
                int id = entry.getEntryId();
                switch (entry.getType()) {
                    case 11 : repository.deleteBloodGlucoseEntry(id); break;
                    case 14 : repository.deleteRespirationEntry(id); break;
                    case 6 : repository.deleteAllForHistory(id); break;
                    default: repository.deleteDiaryEntry(id);
                }
                //Remove entry
                entries.remove(childPos);
                // A day whose last entry was just deleted is dropped, so it does not remain as a
                // group with zero children.
                if (entries.isEmpty() && groups.size() > groupPosition) {
                    groups.remove(groupPosition);
                }
                notifyDataSetChanged();
                if (isEmpty() && listener != null) {
                    listener.onDiaryEmpty();
                }
            } else {
                AndroidUtils.logInfo(context, TAG, "deleteEntry - no child data for group: "+groupPosition);
            }
        }
    }


    /**
     * Integer.MIN_VALUE serves as the no-icon marker, and getGroupView clears the icon slot when
     * it receives it.
     */
    public int iconForKind(final int kind) {
        switch (kind) {
            case 5 : return R.drawable.ic_note;
            case 4 : return R.drawable.ic_bmi;
            case 2 : return R.drawable.ic_blood_pressure;
            case 11 : return R.drawable.ic_blood_glucose;
            case 14 : return R.drawable.ic_respiration;
            case 6 : return R.drawable.ic_hrv;
            case 13 : return R.drawable.ic_constitution;
            default : return Integer.MIN_VALUE;
        }
    }


    /**
     * After groups are cleared, isEmpty (true when there are no groups) holds, so onDiaryEmpty is
     * called whenever a listener is set.
     */
    public void clear() {
        AndroidUtils.logMessage(context,TAG, "clear()");
        if (groups == null) {
            return;
        }
        groups.clear();
        notifyDataSetChanged();
        if (isEmpty() && listener != null) {
            listener.onDiaryEmpty();
        }
    }


    /**
     * Storing null under "data" makes the next getChildrenCount call reload the day from the
     * repository.
     */
    public void resetGroup(final int position, final int dayMins) {
        AndroidUtils.logMessage(context, TAG, "resetGroup: "+position);
        final Bundle bundle = (Bundle)getGroup(position);
        if (bundle != null) {
            bundle.putParcelableArrayList("data", null);
        }
    }


    /**
     * Appends the bundles after the existing groups in the given order. Each bundle needs "dt" and
     * "kind" for getGroupView.
     */
    public void addGroups (List<Bundle> toAdd) {
        groups.addAll(toAdd);
        notifyDataSetChanged();
    }


    /**
     * Returns null when there are no groups or the day's entries are not loaded. It never loads
     * them itself; getChildrenCount does that.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        final Bundle groupBundle = (Bundle)getGroup(groupPosition);
        final Object o = groupBundle.get("data");
        if (o != null) {
            return groupBundle.getParcelableArrayList("data").get(childPosition);
        }
        AndroidUtils.logInfo(context, TAG,"no child data for group: "+groupPosition);
        return null;
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions, not entry ids, so a child's id changes when an earlier sibling
        // is deleted.
        return childPosition;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        SwipeViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.diary_children, viewGroup, false);
            holder = new SwipeViewHolder();
            holder.swipeLayout = (SwipeLayout)view.findViewById(R.id.swipeLayoutDiaryChildren);
            holder.titleView = (TextView)view.findViewById(R.id.tvDiaryChildrenTime);
            holder.subtitleView = (TextView)view.findViewById(R.id.tvDiaryChildTitle);
            holder.iconView = (ImageView)view.findViewById(R.id.ivDiaryChild);
            holder.deleteView = (TextView)view.findViewById(R.id.tvDiaryChildDelete);
            // These swipe settings are applied only when the row is first inflated; recycled rows
            // keep the pull-out, left-edge setup.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            holder.swipeLayout.setDragEdge(SwipeLayout.DragEdge.Left);
            holder.swipeLayout.setSwipeEnabled(true);
            holder.actionContainer = (FrameLayout)view.findViewById(R.id.containerDiaryChildren);
            view.setTag(holder);
        } else {
            holder = (SwipeViewHolder) view.getTag();
        }
        //Reset action container content for reuse of view
        holder.actionContainer.removeAllViews();

        DiaryEntry entry = (DiaryEntry)getChild(groupPosition, childPosition);
        // A new listener is set on every bind so that the captured positions match the row's
        // current place after recycling, or after a deletion shifts positions.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteEntry(groupPosition, childPosition);
            }
        });
        // A null entry, for example after the group's data was reset, shows placeholder texts and
        // the launcher icon.
        if (entry != null) {
            final int res = entry.getTitleRes();
            if (res != Integer.MIN_VALUE) {
                holder.subtitleView.setText(res);
            }
            holder.titleView.setText(entry.getTimeText());
            holder.iconView.setImageResource(entry.getIconRes());
            //Load the diary overview details in the background
            final ChildImageLoader loader = new ChildImageLoader(this, holder.actionContainer);
            // THREAD_POOL_EXECUTOR lets loaders for several visible rows run in parallel, instead
            // of one at a time on AsyncTask's default serial executor.
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry);
        } else {
            holder.titleView.setText(R.string.invalid);
            holder.subtitleView.setText(R.string.invalid);
            holder.iconView.setImageResource(R.drawable.ic_launcher);
        }
        return view;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        final Bundle bundle = (Bundle)getGroup(groupPosition);
        int count;
        //Load data if needed
        if (bundle.get("data") == null) {
            Calendar cal = TimeUtils.calendarFromMinutes(bundle.getInt("dt"));
            //Get begin and end of this day in minutes
            int begin = TimeUtils.startOfDaySeconds(cal)  / 60;
            int end = TimeUtils.endOfDaySeconds(cal) / 60;
            bundle.putParcelableArrayList("data", (ArrayList<DiaryEntry>)repository.getDiaryEntries(begin, end));
        }
        // If the repository returned null, the count is 0 and "data" stays null, so the next call
        // queries the repository again.
        if (bundle.getParcelableArrayList("data") != null) {
            count = bundle.getParcelableArrayList("data").size();
        } else {
            count = 0;
        }
        AndroidUtils.logDebug(context, "childrenCount: " + count + " for group: " + groupPosition);
        return count;
    }


    @Override
    public Object getGroup(int groupPosition) {
        Object group = null;
        try {
            group = groups.get(groupPosition);
        } catch (Exception e) {
            e.printStackTrace();
            AndroidUtils.logError(context,TAG, e);
        }
        return group;
    }


    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // the day's key, so that a day keeps its open state when the days before it go
        return ((Bundle) getGroup(groupPosition)).getInt("dt");
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GridViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.diary_group, null);
            holder = new GridViewHolder();
            holder.dayOfWeekView = (TextView)view.findViewById(R.id.tvDiaryGroupDayOfWeek);
            holder.dayOfMonthView = (TextView) view.findViewById(R.id.tvDiaryGroupDayOfMonth);
            holder.monthView = (TextView)view.findViewById(R.id.tvDiaryGroupMonth);
            holder.gridLayout = (GridLayout)view.findViewById(R.id.glDiaryGroupIcons);
            holder.yearView = (TextView)view.findViewById(R.id.tvDiaryGroupYear);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }
        final Bundle bundle = (Bundle)getGroup(groupPosition);
        final int value = bundle.getInt("dt");
        final String[] kinds = bundle.getStringArray("kind");
        Calendar cal = TimeUtils.calendarFromMinutes(value);
        //Set day of week
        holder.dayOfWeekView.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        holder.yearView.setText(String.valueOf(cal.get(Calendar.YEAR)));
        //Set Month
        holder.monthView.setText(cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
        holder.dayOfMonthView.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

        // Walks every icon slot in the grid rather than just the kinds. Slots past the end of
        // kinds, or whose kind has no icon, are cleared so that a recycled row shows no icons from
        // an earlier day. Kinds beyond the grid's slot count are not shown.
        for (int i=0; i<holder.gridLayout.getChildCount(); i++) {
            CustomImageView iconView = (CustomImageView) holder.gridLayout.getChildAt(i);
            if (i < kinds.length) {
                int kind = ValueUtils.parseIntOrMinusOne(kinds[i]);
                int iconRes = iconForKind(kind);
                if (iconRes != Integer.MIN_VALUE) {
                    iconView.setImageResource(iconRes);
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    iconView.setImageBitmap(null);
                }
            } else {
                iconView.setImageBitmap(null);
            }
        }
        return view;
    }


    /**
     * Group ids are the "dt" day keys and child ids are positions, as returned by getGroupId and
     * getChildId.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
