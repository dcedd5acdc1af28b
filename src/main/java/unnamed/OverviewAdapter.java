package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eq_3.OverviewFragment;
import com.eq_3.R;

/**
 * Rows of OverviewFragment's list: the house, then one row a room.
 */
public class OverviewAdapter extends BaseAdapter {

    private final OverviewFragment fragment;
    private final Context context;

    public OverviewAdapter(OverviewFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * @return the room index of a row, -1 for the house
     */
    private int roomIndex(int position) {
        return OverviewFragment.getHasHouse(fragment) ? position - 1 : position;
    }

    @Override
    public int getCount() {
        if (OverviewFragment.getConfigs(fragment) == null)
            return 0;
        return OverviewFragment.getConfigs(fragment).size() + (OverviewFragment.getHasHouse(fragment) ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        int index = roomIndex(position);
        return index == -1 ? OverviewFragment.getSystemStatus(fragment) : OverviewFragment.getConfigs(fragment).get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row each time: refreshSymbols adds its symbol slots to the row it is given.
        View row = LayoutInflater.from(context).inflate(R.layout.overview_row, parent, false);
        TextView name = (TextView) row.findViewById(R.id.rowName);
        int index = roomIndex(position);
        if (index == -1) {
            // the house row also dates the list: the time of the state
            name.setText(R.string.overview_house);
            OverviewFragment.getTimeStampView(fragment).setText(context.getString(R.string.overview_state_time,
                    RoomList.formatUntil(OverviewFragment.getSystemStatus(fragment).getTime(), context)));
        } else {
            name.setText(((Room) getItem(position)).getName());
            ((TextView) row.findViewById(R.id.rowMode)).setText(OverviewFragment.getModeName(fragment, index) + " "
                    + OverviewFragment.getModeDuration(fragment, index));
        }
        OverviewFragment.refreshSymbols(fragment, index, row, context);
        return row;
    }
}
