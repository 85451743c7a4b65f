/*
 * Adapter for the followed-profiles list. It adds two header rows: a sponsor header at row 0 and a
 * team header at headerPosition. All other rows map back to the underlying sorted list. Every
 * index lookup, view type and item id goes through getProfile, which removes the header offset.
 * headerPosition must be recomputed whenever the items change, which setItems and removeItem do.
 * Rows that are not headers are bound by bindProfile, which shows vitals, money, smoking status
 * and a progress gauge, or a waiting icon when the profile is not yet accepted.
 */
package com.obdarix.app.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.util.AppUtils;

import java.util.List;

class TeamProfileAdapter extends TeammateAdapter {

    /**
     * These values double as the list view types, which is why the fragment switches on them for
     * swipe menus and clicks.
     */
    static final int MENU_ITEM_TEAM = 0;
    static final int MENU_ITEM_SPONSOR = 1;

    static final int VIEW_TYPE_HEADER = 2;

    private final Typeface bookFont;
    private final Typeface mediumFont;

    /**
     * Equals one plus the count of leading sponsor items, because row 0 is the sponsor header.
     */
    private int headerPosition = 1; // position of the team header row
    private final boolean showSponsor;

    @Override
    protected void bindHolderDetails(TeammateViewHolder holder, Member teammate, int position) {
        bindProfile(holder, (TeamProfile) teammate, position);
    }

    @Override
    public Member getTeammate(int position) {
        return getProfile(position);
    }

    @Override
    public Object getItem(int position) {
        return getProfile(position);
    }


    /**
     * headerPosition is computed from the initial items before the fonts are loaded; it does not
     * depend on showSponsor.
     */
    TeamProfileAdapter(Context context, List<TeamProfile> profiles, boolean showSponsor) {
        super(context, profiles);

        computeHeaderPosition();
        this.showSponsor = showSponsor;
        bookFont = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(context.getAssets(), "fonts/AvenirLTStd-Book.otf");
        mediumFont = uk.co.chrisjenx.calligraphy.TypefaceUtils.load(context.getAssets(), "fonts/AvenirLTStd-Medium.otf");
    }

    private void computeHeaderPosition() {
        int count = 0;
        // Counts sponsors only up to the first non-sponsor, so it relies on the list having
        // sponsors first, as TeamProfileComparator sorts it. With two leading sponsors,
        // headerPosition becomes 3. With none, it is 1 and the sponsor header has nothing under
        // it.
        for(Object item : getItems()){
            if(!((TeamProfile) item).isSponsor())
                break;

            count++;
        }
        headerPosition = count + 1;
    }

    @Override
    public void setItems(List profiles) {
        super.setItems(profiles);
        computeHeaderPosition();
    }

    @Override
    public void removeItem(Member item) {
        super.removeItem(item);
        computeHeaderPosition();
    }

    @Override
    public int getCount() {
        // add the two header rows
        return super.getCount() + 2;
    }

    /**
     * Example with 2 sponsors and 3 team profiles, so headerPosition is 3: rows 1 and 2 map to
     * items 0 and 1, and rows 4 to 6 map to items 2 to 4. Row 4 gives 4 > 3, so 3, then 2. Must
     * not be called for header rows.
     */
    public TeamProfile getProfile(int position) {
        // shift due to the header rows
        if(position > headerPosition) position--;
        position--;

        return (TeamProfile) super.getTeammate(position);
    }

    @Override
    public long getItemId(int position) {
        long teammateId;
        // The two header rows get the fixed ids Integer.MIN_VALUE and Integer.MAX_VALUE.
        if(position == 0) {
            teammateId = Integer.MIN_VALUE;
        }
        else if(position == headerPosition) {
            teammateId = Integer.MAX_VALUE;
        }
        else {
            teammateId = getProfile(position).getUserId();
        }

        return teammateId;
    }

    @Override
    public int getViewTypeCount() {
        // Three types: team, sponsor and header, matching the values 0, 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if((position == 0) || (position == headerPosition))
            return VIEW_TYPE_HEADER;

        return getProfile(position).isSponsor() ? MENU_ITEM_SPONSOR : MENU_ITEM_TEAM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because the view type count is declared, the list only hands back a recycled header view
        // for a header row, so getHeaderView can reuse convertView as is.
        return getItemViewType(position) == VIEW_TYPE_HEADER ? getHeaderView(position, convertView, parent) : super.getView(position, convertView, parent);
    }

    @Override
    protected void initHolder(TeammateViewHolder holder) {
        // When showSponsor is true, every row holder hides its vitals.
        if(showSponsor)
            holder.hideVitals();
    }


    protected void bindProfile(TeammateViewHolder holder, TeamProfile teammate, int position) {
        if(teammate.isAccepted()) {
            holder.iconsView.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);

            if(teammate.getHealth() != null) {
                holder.vitalsView.setText(teammate.getHealth() + "%");
                holder.vitalsPic.clearColorFilter();
            }
            else {
                holder.vitalsView.setText("-");
                holder.vitalsPic.setColorFilter(grayFilter);
            }

            if(teammate.getMoney() != null) {
                holder.moneyView.setText(currencyFormat.format(teammate.getMoney()));
                holder.moneyPic.clearColorFilter();
            }
            else {
                holder.moneyView.setText("-");
                holder.moneyPic.setColorFilter(grayFilter);
            }

            Boolean smoker = teammate.getSmoker();
            if (smoker != null) {
                holder.smokePic.clearColorFilter();
                // A quit date is shown only for profiles known not to smoke. The span is formatted
                // from the day before the quit date.
                if(!smoker && (teammate.getQuitDate() != null)) {
                    holder.smokeView.setText(AppUtils.formatTimeSpan(teammate.getQuitDate().minusDays(1), holder.smokeView.getContext(), false, true));
                }
                else
                    holder.smokeView.setText("-");
            }
            else {
                holder.smokeView.setText("-");
                holder.smokePic.setColorFilter(grayFilter);
            }

            if((teammate.getProgress() != null)) {
                int progress = teammate.getProgress();

                // rotate the gauge: 200 maps to 90 degrees, capped there
                holder.progressView.setText(String.valueOf(progress));
                // Maps progress linearly to degrees, capped only above. For example, 100 gives 45
                // degrees and 300 gives 135, which is capped to 90.
                float angle = progress / 200f * 90f;
                if(angle > 90f)
                    angle =  90f;

                holder.progressPic.setRotation(angle);
                holder.progressPic.clearColorFilter();
            }
            else {
                holder.progressView.setText("-");
                holder.progressPic.setRotation(0);
                holder.progressPic.setColorFilter(grayFilter);
            }

            // Profiles with hasVisited true use the book font and the rest the medium font.
            Typeface typeFace = teammate.hasVisited() ? bookFont : mediumFont;
            holder.nameView.setTypeface(typeFace);
        } else {
            //teammate not verified yet, display the waiting icon
            holder.iconsView.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.addButton.setImageResource(R.drawable.ic_sandclock_grey600_24dp);

            holder.nameView.setTypeface(bookFont);
        }
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView != null){
            view = convertView;
        } else {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            view = vi.inflate(R.layout.team_item_header, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.team_header);
        // The same header layout serves both rows: row 0 gets the sponsor title and the row at
        // headerPosition gets the team title.
        if(position == 0) {
            textView.setText(R.string.team_follower_sponsor);
        }
        else {
            textView.setText(R.string.team_title);
        }

        return view;
    }
}
