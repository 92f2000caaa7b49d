package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.RENRIREL.herzservice.Objects.DiaryType;
import com.RENRIREL.herzservice.R;

import java.util.List;

/**
 * Rows of the navigation drawer. A DiaryType with isHeader() true is a section header showing
 * its label; every other one is an item row with the icon resource from getIconRes() and its
 * label.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<DiaryType> {

    private final LayoutInflater inflater;

    public NavigationDrawerAdapter(Context context, List<DiaryType> types) {
        super(context, 0, types);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? 0 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DiaryType type = getItem(position);
        if (view == null) {
            view = inflater.inflate(type.isHeader() ? R.layout.drawer_row_header : R.layout.drawer_row_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvDrawerRowLabel)).setText(type.getLabel());
        if (!type.isHeader()) {
            ((ImageView) view.findViewById(R.id.ivDrawerRowIcon)).setImageResource(type.getIconRes());
        }
        return view;
    }
}
