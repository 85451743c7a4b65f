package com.obdarix.app.profile;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.device.AddObdarixSignUpActivity;
import com.obdarix.app.tutorial.TutorialSignUpActivity;
import com.obdarix.app.util.AppUtils;

/**
 * Screen for choosing a country. After a choice, it saves and sends the country, then moves on to
 * the first sign-up step not yet done.
 */
public class CountryActivity
extends SessionActivity
implements com.countrypicker.CountryPickerListener
{

private SharedPreferences prefs;

@Override
protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setContentView(R.layout.country);

com.countrypicker.CountryPicker Country;

Fragment f =
getFragmentManager().findFragmentByTag("country");

// Reuses the fragment tagged "country" after recreation, so no second one is added. The
// setListener(this) call below runs on both paths.
if(f instanceof com.countrypicker.CountryPicker)
Country = (com.countrypicker.CountryPicker) f;

else
{
Country = new com.countrypicker.CountryPicker();

getFragmentManager().beginTransaction()
.add(R.id.container,Country,"country")
.commit();
}

Country.setListener(this);

prefs = getSharedPreferences("Obdarix",MODE_PRIVATE);
}

@Override
public void onSelectCountry(String name, String code)
{
// Stored locally and sent as an update before any navigation happens.
new ProfileStore(this).setCountry(getSessionStart(),code);

IdentityUpdateRequest.saveCountry(getSessionStart(),code);

Intent result;

// Checked in order: profile, then knowsCig, then hasObdarix. The first missing flag picks the next
// screen; DrawerActivity opens only when all three are set.
if(!hasProfile())
result = new Intent(this,SmokerProfileActivity.class);

else if(!knowsCig())
result = new Intent(this,TutorialSignUpActivity.class);

else if(!hasObdarix())
result = new Intent(this,AddObdarixSignUpActivity.class);

else
result = new Intent(this,DrawerActivity.class);

startActivity(result);
finish();

com.crashlytics.android.Crashlytics.setBool("US",AppUtils.isUsOrJpCode(code));
}

private boolean hasProfile()
{ return prefs.getBoolean("profile",false); }

private boolean hasObdarix()
{ return prefs.getBoolean("hasObdarix",false); }

private boolean knowsCig()
{ return prefs.getBoolean("knowsCig",false); }

}
