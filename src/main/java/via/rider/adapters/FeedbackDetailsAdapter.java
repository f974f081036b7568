/*
 * Android BaseAdapter that shows the text of each RiderFeedbackDetailsOption in a single TextView
 * per row. Rows are reused: a new row is inflated only when convertView is null, and its
 * ItemHolder is stored as the view's tag so later calls skip findViewById.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hinwech.neumunster.R;

import java.util.List;

import via.rider.frontend.entity.ride.RiderFeedbackDetailsOption;

public class FeedbackDetailsAdapter extends BaseAdapter {
    static class ItemHolder {
        public TextView titleView;
    }

    private List<RiderFeedbackDetailsOption> options;
    protected LayoutInflater inflater;
    protected Context context;

    public FeedbackDetailsAdapter(Context ctx, List<RiderFeedbackDetailsOption> options) {
        this.context = ctx;
        this.options = options;
        // The inflater is fetched once from the system service and reused for every new row.
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RiderFeedbackDetailsOption getItem(int index) {
        if (options == null) {
            return null;
        }
        return options.get(index);
    }

    @Override
    public int getCount() {
        if (options == null) {
            return 0;
        }
        return options.size();
    }

    @Override
    public long getItemId(int index) {
        // The position is used as the item id.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the row's root in XML are not
            // applied.
            convertView = inflater.inflate(R.layout.suggestion_list_item, null);
            holder = new ItemHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // getView only runs for positions below getCount, which is 0 when options is null, so this
        // lookup happens only when a list exists.
        RiderFeedbackDetailsOption option = getItem(index);
        holder.titleView.setText(option.getText());
        holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.list_item_text));

        return convertView;
    }
}
