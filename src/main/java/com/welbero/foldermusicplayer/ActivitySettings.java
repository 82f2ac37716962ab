package com.welbero.foldermusicplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Preference screen. It reads the same "save" keys as ActivityMain and applies theme and accent
 * before any content is created.
 */
public class ActivitySettings extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Holds preferences that need to be applied before layout creation
		SharedPreferences sharedPrefs = getSharedPreferences("save", MODE_PRIVATE);

		String themeColor = sharedPrefs.getString("theme", "dark");

		// Get accent color before layout creation
		String accentColor = sharedPrefs.getString("accent_color", "blue");

		// Apply theme
		switch (themeColor)
		{
		case "dark":
			// Unlike ActivityMain, this uses the themes with an action bar and adds a text color
			// style for each theme.
			setTheme(R.style.Theme);
			getTheme().applyStyle(R.style.TextColor, true);
			break;
		case "light":
			setTheme(R.style.Theme_Light);
			getTheme().applyStyle(R.style.TextColorLight, true);
			break;
		}

		// Apply accent color
		switch (accentColor)
		{
		case "white":
			getTheme().applyStyle(R.style.AccentColorWhite, true);
			break;
		case "black":
			getTheme().applyStyle(R.style.AccentColorBlack, true);
			break;
		case "orange":
			getTheme().applyStyle(R.style.AccentColorOrange, true);
			break;
		case "blue":
			getTheme().applyStyle(R.style.AccentColorBlue, true);
			break;
		case "red":
			getTheme().applyStyle(R.style.AccentColorRed, true);
			break;
		case "green":
			getTheme().applyStyle(R.style.AccentColorGreen, true);
			break;
		case "yellow":
			getTheme().applyStyle(R.style.AccentColorYellow, true);
			break;
		case "purple":
			getTheme().applyStyle(R.style.AccentColorPurple, true);
			break;
		}

		// Show the preference fragment as the activity content
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	@Override
	public void onBackPressed()
	{
		// Go back to main activity
		startActivity(new Intent(this, ActivityMain.class));
		finish();

		super.onBackPressed();
	}

	public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		@Override
		public void onCreate(final Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// Keeps all settings in the same file
			getPreferenceManager().setSharedPreferencesName("save");

			// Load the XML preferences file
			addPreferencesFromResource(R.xml.preferences);
		}

		// Listen to see if preferences change
		@Override
		public void onResume()
		{
			super.onResume();
			// The listener is registered only between onResume and onPause, so changes made
			// elsewhere while paused are not seen.
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause()
		{
			super.onPause();
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			switch (key)
			{
			// Update service in case change needs to be applied when notification is visible
			case "expanded_notification":

				// app.service is null when the playback service is not running, so there is no
				// notification to rebuild.
				ApplicationMain app = (ApplicationMain) getActivity().getApplication();

				// Only if the service is running
				if (app.service != null)
				{
					app.service.loadPreferences();
					app.service.updateNotification();
				}

				break;
			case "close_button":

				// Update notification in case change needs to be applied
				app = (ApplicationMain)getActivity().getApplication();

				// Only if the service is running
				if (app.service != null)
				{
					app.service.loadPreferences();
					app.service.updateNotification();
				}

				break;
			case "theme":
			case "accent_color":
				// Recreate activity so themes can be changed
				getActivity().recreate();

				break;
			}
		}
	}
}
