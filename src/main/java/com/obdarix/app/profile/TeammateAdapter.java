/*
 * Base ListView adapter for rows of team members of any Member type. It owns the list, uses user
 * ids as item ids and draws one selected position at reduced opacity. It inflates team_item rows
 * and keeps a TeammateViewHolder in each row's tag. It binds the picture and name itself and
 * leaves one-time setup and the remaining fields to subclasses through initHolder and
 * bindHolderDetails.
 */
package com.obdarix.app.profile;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdarix.app.R;
import com.obdarix.app.util.AppUtils;

import java.text.NumberFormat;
import java.util.List;

abstract class TeammateAdapter<TeammateT extends Member> extends BaseAdapter {

    private List<TeammateT> items;
    /**
     * Currency format of the default locale. The constructor drops fraction digits, so 12.6
     * formats as a whole amount, such as "$13" in a US locale.
     */
    protected final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    protected final PorterDuffColorFilter grayFilter;
    /**
     * -1 means no row is selected, since no row has that position.
     */
    private int selectedPosition = -1;

    TeammateAdapter(Context context, List<TeammateT> items) {
        currencyFormat.setMaximumFractionDigits(0);
        int grayScale = ContextCompat.getColor(context, R.color.gray_light);
        // SRC_IN recolors every non-transparent pixel of an icon to the light gray while keeping
        // its shape.
        grayFilter = new PorterDuffColorFilter(grayScale, PorterDuff.Mode.SRC_IN);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getTeammate(position);
    }

    public TeammateT getTeammate(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getTeammate(position).getUserId();
    }

    protected List<TeammateT> getItems() {
        return items;
    }

    public void setItems(List<TeammateT> items) {
        // Passing the same list instance skips the refresh, so changes made inside the current
        // list need removeItem or another notify.
        if (this.items != items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void removeItem(TeammateT item) {
        // Removes by equals from the stored list, which is the very list the caller passed in, so
        // the caller sees the removal too.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeammateViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.team_item, parent, false);
            holder = new TeammateViewHolder(convertView);
            // initHolder runs only for newly inflated rows, once per holder; values that vary per
            // item belong in bindHolderDetails.
            initHolder(holder);
            convertView.setTag(holder);
        } else {
            holder = (TeammateViewHolder) convertView.getTag();
        }

        // Alpha is set on every bind so a recycled row loses any earlier dimming; selecting
        // position 2 dims only that row, to 40%.
        convertView.setAlpha(selectedPosition == position ? 0.4f : 1f);

        TeammateT teammate = getTeammate(position);
        holder.picture.setInitials(teammate.getFirstName(), teammate.getLastName());
        holder.picture.setImageUrl(teammate.getPicture());
        holder.nameView.setText(AppUtils.joinNames(teammate.getFirstName(), teammate.getLastName()));

        bindHolderDetails(holder, teammate, position);

        return convertView;
    }

    protected abstract void initHolder(TeammateViewHolder holder);

    protected abstract void bindHolderDetails(TeammateViewHolder holder, TeammateT teammate, int position);

}
