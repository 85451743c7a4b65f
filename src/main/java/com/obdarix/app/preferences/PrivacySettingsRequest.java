package com.obdarix.app.preferences;

import android.content.Context;

import com.d.a.a.h_2;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.GoalsResponse;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.network.ObdarixService;

public class PrivacySettingsRequest extends ServiceTask {
    public PrivacySettingsRequest() {
        super(new h_2(920));
    }

    @Override
    protected void execute(ObdarixService service) {
        PrivacySettings settings = service.getPrivacySettings();
        ObdarixApp.getInstance().getSharedPreferences(SessionManager.getUserPrefsName(),
                Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_info", settings.isInfoEnabled())
                .putBoolean("privacy_activity", settings.isActivityEnabled())
                .putBoolean("privacy_benefits", settings.isBenefitsEnabled())
                .apply();
        c.a.a.c_2.a().c(new GoalsResponse());
    }

    @Override
    protected void handleStatus(int status) {
        c.a.a.c_2.a().c(new PrivacySettingsErrorEvent(getErrorMessage(status)));
    }

    @Override
    protected String getErrorMessage(int statusCode) {
        return ObdarixApp.getInstance().getString(R.string.error_no_update);
    }
}
