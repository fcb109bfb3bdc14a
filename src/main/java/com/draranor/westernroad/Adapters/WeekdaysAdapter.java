/*
 * Binds a list of WeekdaysObject items into RecyclerView rows, each showing a day label and that
 * day's hours run through CommonFunctions.Convert24to12 and joined into "open - close" lines. The
 * adapter reads the list it is given on every bind and count, so edits to that list appear only
 * after the RecyclerView is notified.
 */
package com.draranor.westernroad.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draranor.westernroad.Model.WeekdaysObject;
import com.draranor.westernroad.R;
import com.draranor.westernroad.Utils.CommonFunctions;

import java.util.List;

public class WeekdaysAdapter extends RecyclerView.Adapter<WeekdaysAdapter.ViewHolder> {
    /**
     * Read directly by onBindViewHolder and getItemCount; the constructor stores the caller's list
     * reference.
     */
    private List<WeekdaysObject> hoursList;
    private Context context;


    public WeekdaysAdapter(List<WeekdaysObject> stringList,Context context) {
        this.hoursList=stringList;
        this.context=context;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.weekday_hours_layout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final WeekdaysObject object=hoursList.get(position);

        holder.dayStrTV.setText(object.getDayStr());

        List<String> hours=object.getHoursList();

        // Hours come in open/close pairs: "open - close", one pair per line
        StringBuilder builder=new StringBuilder();

        // Even indexes open a pair and end with " - ", and odd indexes close it with a newline
        // unless they are the last entry. For four entries a, b, c, d the text is "a - b", a
        // newline, then "c - d". With three entries the last line ends in " - ", and an empty list
        // leaves the text blank.
        for (int i=0;i<hours.size();i++ ){
            if (i%2!=0) {
                if ((i+1)!=hours.size()) {
                    builder.append(new CommonFunctions().Convert24to12(hours.get(i)));
                    builder.append("\n");
                }else {
                    builder.append(new CommonFunctions().Convert24to12(hours.get(i)));
                }
            }else {
                builder.append(new CommonFunctions().Convert24to12(hours.get(i)));
                builder.append(" - ");
            }
        }

        holder.hoursStrTV.setText(builder);

    }

    @Override
    public int getItemCount() {
        return hoursList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder  {

        TextView dayStrTV,hoursStrTV;

        public ViewHolder(View v) {
            super(v);
            dayStrTV=v.findViewById(R.id.dayStrTV);
            hoursStrTV=v.findViewById(R.id.hoursStrTV);
        }

    }


    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
