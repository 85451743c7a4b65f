/*
 * View holder for feed cards. bind parses the event JSON into an EventTitleData with the shared
 * Gson, then fills the title and subtitle by replacing #field# placeholders with values from the
 * same JSON. Subclasses reuse formatTemplate and the view getters.
 */
package com.obdarix.app.home;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base view holder for event feed elements. Exposes utility methods for binding data to the view.
 */
public class BaseCard extends EventViewHolder {

    private final TextView titleView;

    private final TextView subtitleView;

    public BaseCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
        titleView = (TextView) itemView.findViewById(R.id.event_title);
        subtitleView = (TextView) itemView.findViewById(R.id.event_subtitle);
    }

    @Override
    public void bind(JsonObject data) {
        // The same JSON object supplies both the title and subtitle templates and the values that
        // replace their placeholders.
        EventTitleData titleData = getGson().fromJson(data, EventTitleData.class);
        String title = formatTemplate(data, titleData.title);
        titleView.setText(title);
        String subtitle = formatTemplate(data, titleData.subtitle);
        subtitleView.setText(subtitle);
    }

    /**
     * Format the specified template, using data from the supplied JSON object.
     */
    protected String formatTemplate(JsonObject data, String template) {
        // The A-z range also takes in the six ASCII characters between Z and a, such as
        // underscore, so a name like #total_mg# is matched too.
        Matcher matcher = Pattern.compile("#([0-9A-z]*)#").matcher(template);
        while (matcher.find()) {
            String match = matcher.group();
            String field = matcher.group(1);
            // A field missing from the JSON leaves its placeholder, hashes included, in the
            // output.
            JsonElement element = data.get(field);
            if (element != null) {
                String replacement = element.getAsString();
                // Only decimal numbers are rounded to at most two places: 1.256 becomes "1.26" and
                // 2.50 becomes "2.5", while 12 and non-numeric strings stay as they are.
                if (replacement.contains(".") && element.getAsJsonPrimitive().isNumber()) {
                    DecimalFormat format = new DecimalFormat("#.##");
                    replacement = format.format(element.getAsFloat());
                }
                // replace swaps every occurrence of this placeholder; the matcher keeps scanning
                // the original string, so later matches are not affected.
                template = template.replace(match, replacement);
            }
        }
        return template;
    }

    protected Gson getGson() {
        return ObdarixApi.gson;
    }

    protected TextView getTitleView() {
        return titleView;
    }

    protected TextView getSubtitleView() {
        return subtitleView;
    }

    /**
     * The limit view is looked up on each call rather than cached, so layouts without event_limit
     * give null.
     */
    protected TextView getLimitView() {
        return (TextView) itemView.findViewById(R.id.event_limit);
    }
}
