package com.welbero.foldermusicplayer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Main screen. Theme and accent are read from the "save" preferences before the layout is
 * inflated. The activity registers with ApplicationMain in onCreate and onStart and detaches in
 * onStop.
 */
public class ActivityMain extends AppCompatActivity
{
	public AppCompatSeekBar seekBar;

	// So the seek bar can be updated
	public final Handler progressHandler = new Handler();
	/**
	 * Reposts itself every 1000 ms for as long as it stays queued. onStart posts it only while
	 * playing, and onStop removes it. Progress uses the player's position units, and the bar's max
	 * comes from getDuration.
	 */
	public final Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			seekBar.setProgress(app.player.getCurrentPosition());
			progressHandler.postDelayed(this, 1000); 
		}
	};

	private FileBrowser folderBrowser;
	public NowPlayingList nowPlayingList;
	private ApplicationMain app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Holds preferences that need to be applied before layout creation
		SharedPreferences sharedPrefs = getSharedPreferences("save", MODE_PRIVATE);

		// Defaults are "dark" and "blue". A stored value that matches no case below leaves the
		// theme from the manifest unchanged.
		String themeColor = sharedPrefs.getString("theme", "dark");
		String accentColor = sharedPrefs.getString("accent_color", "blue");

		// Apply theme
		switch (themeColor)
		{
		case "dark":
			setTheme(R.style.Theme_NoActionBar);
			break;
		case "light":
			setTheme(R.style.Theme_Light_NoActionBar);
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

		// Theme and accent must be applied before this call, because views inflated afterwards
		// keep the theme that was active when they were inflated.
		setContentView(R.layout.activity_main);

		// Control media volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Define how toolbar looks
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Ellipsize long titles at the start so the end stays visible
		for (int i = 0; i < toolbar.getChildCount(); i++)
		{
			View v = toolbar.getChildAt(i);

			if (v instanceof TextView)
			{
				((TextView)v).setEllipsize(TextUtils.TruncateAt.START);
				// Only the first TextView child found is changed.
				break;
			}
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle
			(
					this, 
					drawer, 
					toolbar, 
					R.string.navigation_drawer_open, 
					R.string.navigation_drawer_close 
					);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		// Handles moving, shows playback progress and length

		seekBar = findViewById(R.id.seek_bar);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // setProgress from progressUpdater also triggers this callback with fromUser
                // false. Without the check, every tick would seek the player to where it already
                // is.
                if (fromUser) app.player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

		// Stores everything that needs to survive an activity death
		app = (ApplicationMain) getApplication();
		// onStart attaches again, so on first launch attachActivity runs twice in a row.
		app.attachActivity(this);

		// Handles the data structure for the file system
		folderBrowser = new FileBrowser(app);
		// Handles managing music playback
		nowPlayingList = new NowPlayingList(app);

		// Handle the runtime read permission
		if (checkReadPermission()) restoreLastFolder();
	}

	/** Check that user has granted read permission on the file system */
	private boolean checkReadPermission()
	{
		// Get permissions if on Android 4.1+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					// If rationale needs to be shown, show dialog to let user grant permission in response
					AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(this);
					permissionBuilder.setMessage(R.string.dialog_permission);
					permissionBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
				        @Override
				        public void onClick(DialogInterface dialog, int which)
						{
							ActivityCompat.requestPermissions(ActivityMain.this, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
						}
				    });
					permissionBuilder.show();
				}
				else
				{
					ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
				}

				// False means the folder is not loaded now. The request code 0 used above must
				// match the case in onRequestPermissionsResult.
				return false;
			}
		}

		return true;
	}

	/** Open last folder user was in or show storage root directories */
	private void restoreLastFolder()
	{
		// Roots are loaded first so that a null directory can show them and back navigation can
		// compare against them.
		folderBrowser.loadStorageRoots();

		SharedPreferences sharedPrefs = getSharedPreferences("save", MODE_PRIVATE);
		String lastOpenFolder = sharedPrefs.getString("directory", null);

		// The saved path may no longer exist or be readable, for example on removed storage. In
		// that case the browser falls back to the storage roots.
		if (lastOpenFolder != null && new File(lastOpenFolder).exists() && new File(lastOpenFolder).canRead())
		{
			folderBrowser.setCurrentDirectory(new File(lastOpenFolder));
		}
		else
		{
			folderBrowser.setCurrentDirectory(null);
		}
	}

	/** Redirect user to the Google Play page for the unlocker if it is not installed
	 * @return Whether the user was redirected */
	private boolean redirectToUnlocker()
	{
		boolean unlockerNotInstalled;

		try
		{
			getPackageManager().getPackageInfo("com.example.foldermusicplayerunlocker", PackageManager.GET_ACTIVITIES);
			unlockerNotInstalled = false;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			unlockerNotInstalled = true;
		}

		if (unlockerNotInstalled)
		{
			// Go straight to the link in Google Play if installed
			try
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.foldermusicplayerunlocker")));
			}
			catch (ActivityNotFoundException anfe)
			{
				// Otherwise open the store page in a browser
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.foldermusicplayerunlocker")));
			}

			return true;
		}

		return false;
	}

	// Handles hiding the drawer or returning to the storage roots directory if the drawer is hidden
	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = findViewById(R.id.drawer_layout);

		// Back closes an open drawer before it navigates folders.
		if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
		else
		{
			// Storage roots are displayed, nothing to do
			if (folderBrowser.currentDirectory == null)
			{
				super.onBackPressed();
			}
			else
			{
				// If we can go up one level inside the file system, do that
				// Otherwise the ListView will point to the storage roots
				folderBrowser.setCurrentDirectory
					(
							(
									folderBrowser.currentDirectory.getParentFile() != null
									&& folderBrowser.currentDirectory.getParentFile().exists()
									&& folderBrowser.currentDirectory.getParentFile().canRead()
									&& !folderBrowser.storageRoots.contains(folderBrowser.currentDirectory)
									? folderBrowser.currentDirectory.getParentFile() : null
									)
							);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_settings:
			// Go to settings
			startActivity(new Intent(this, ActivitySettings.class));
			// This activity finishes here. Back in ActivitySettings starts a fresh ActivityMain.
			finish();
			return true;
		case R.id.action_save_playlist:
			if (redirectToUnlocker()) return true;

			// Reject characters that are not allowed in file names
			InputFilter fileNameFilter = new InputFilter()
			{
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
				{
					for (int i = start; i < end; i++)
					{
						// If any inserted character is forbidden, the whole inserted chunk is
						// dropped. Pasting "a/b" inserts nothing. Returning null accepts the input
						// unchanged.
						if ("/\\:\"?*|<>".indexOf(source.charAt(i)) != -1) return "";
					}

					return null;
				}
			};

			// Returns string from Strings.xml
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.menu_save_playlist));

			// Layout to hold input box
			FrameLayout inputLayout = new FrameLayout(this);
			int padding = (int) getResources().getDimension(R.dimen.dialog_padding);
			inputLayout.setPadding(padding, padding, padding, 0);

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			input.setFilters(new InputFilter[]{fileNameFilter});

			inputLayout.addView(input);
			builder.setView(inputLayout);

			builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					SharedPreferences sharedPrefs = getSharedPreferences("save", MODE_PRIVATE);
					SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
					// The name is remembered so the next save dialog starts with it.
					sharedPrefsEditor.putString("lastPlaylist", input.getText().toString());
					sharedPrefsEditor.apply();

					PlaylistDatabase saver = new PlaylistDatabase(app, input.getText().toString());
					// Clearing first makes saving to an existing name replace its songs rather
					// than add to them.
					saver.recreateTable();
					saver.savePaths(app.nowPlaying);
					saver.close();
				}
			});

			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			final AlertDialog alertDialog = builder.create();

			alertDialog.show();

			// Get list of playlists
			String[] playlists = databaseList();
			List<String> existingPlaylists = new ArrayList<>();

			for (String playlist : playlists)
			{
				// Exclude the NowPlaying database from appearing
				if (!playlist.equals("nowplaying.db") && !playlist.endsWith("-journal"))
				{
					// Strips the extension: "Road Trip.db" becomes "Road Trip".
					existingPlaylists.add(playlist.substring(0, playlist.lastIndexOf(".")));
				}
			}

			TextWatcher dialogTextWatcher = new TextWatcher()
			{
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Inform user if the file already exists
                    if (existingPlaylists.contains(s.toString())) alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.dialog_overwrite);
                    else alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.dialog_save);
                }

                @Override
                public void afterTextChanged(Editable s) {}
			};

			// The watcher is attached before setText so the restored name immediately sets the
			// button label to save or overwrite.
			input.addTextChangedListener(dialogTextWatcher);

			// Resume last playlist name
			SharedPreferences sharedPrefs = getSharedPreferences("save", MODE_PRIVATE);
			input.setText(sharedPrefs.getString("lastPlaylist", ""));
			input.selectAll();

			// Opens keyboard along with dialog, requires edittext as argument
			input.post(new Runnable()
			{
				@Override
				public void run()
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
				}
			});

			return true;
		case R.id.action_load_playlist:
			AlertDialog.Builder playlistBuilder = new AlertDialog.Builder(this);
			playlistBuilder.setTitle(getResources().getString(R.string.menu_load_playlist));

			// Get list of playlists
			String[] playlistDatabases = databaseList();
			List<String> playlistNames = new ArrayList<>();

			for (String playlistDatabase : playlistDatabases)
			{
				// Exclude the NowPlaying database from appearing
				if (!playlistDatabase.equals("nowplaying.db") && !playlistDatabase.endsWith("-journal"))
				{
					playlistNames.add(playlistDatabase.substring(0, playlistDatabase.lastIndexOf(".")));
				}
			}

			// Sort playlist names alphabetically, ignoring case
			class PlaylistNameComparator implements Comparator<String>
			{
				public int compare(String o1, String o2)
				{
					return o1.compareToIgnoreCase(o2);
				}
			}

			Collections.sort(playlistNames, new PlaylistNameComparator());

			// Layout to hold ListView
			FrameLayout playlistsLayout = new FrameLayout(this);
			int playlistsPadding = (int) getResources().getDimension(R.dimen.dialog_padding);
			playlistsLayout.setPadding(playlistsPadding, playlistsPadding, playlistsPadding, playlistsPadding);

			ListView playlistsView = new ListView(this);
			// Remove dividers to have flush look to list
			playlistsView.setDivider(null);
			playlistsView.setDividerHeight(0);

			// Fill list with values
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, playlistNames);

			playlistsView.setAdapter(adapter);

			playlistsLayout.addView(playlistsView);
			playlistBuilder.setView(playlistsLayout);

			// Load selected playlist by adding to playback queue
			final AlertDialog dialog = playlistBuilder.create();
			dialog.show();

			playlistsView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
                public void onItemClick(AdapterView<?> adapterView, View v, int index, long id)
				{
					SharedPreferences sharedPrefs = getSharedPreferences("save", MODE_PRIVATE);
					SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
					sharedPrefsEditor.putString("lastPlaylist", adapterView.getItemAtPosition(index).toString());
					sharedPrefsEditor.apply();

					PlaylistDatabase loader = new PlaylistDatabase(ActivityMain.this, adapterView.getItemAtPosition(index).toString());
					// The emptiness check below runs after replaceWithFiles, so it reflects the newly
					// loaded list.
					nowPlayingList.replaceWithFiles(loader.loadPaths());
					loader.close();

					// If playlist is empty, stop playback and restore UI
					if (app.nowPlaying.isEmpty())
					{
						app.player.stop();

						if (app.service != null) app.service.resetWidgets();
					}
					else
					{
						// Immediately load first song but don't play it
						app.player.selectSong(0, false);
					}

					dialog.dismiss();
				}
			});

			// Delete playlist on long press in manager
			playlistsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id)
				{
					// Adding ".db" reverses the suffix stripping done when the list was built.
					// Dismissing avoids showing a list that still contains the deleted entry.
					deleteDatabase(adapterView.getItemAtPosition(index) + ".db");
					dialog.dismiss();
					return true;
				}
			});

			return true;
		case R.id.action_shuffle_playlist:
			nowPlayingList.shuffle();
			return true;
		case R.id.action_timer:
			if (redirectToUnlocker()) return true;

			// A timer can only be set while something is playing.
			if (!app.player.isPlaying())
			{
				Toast.makeText(app, R.string.toast_timer_error, Toast.LENGTH_LONG).show();
				return true;
			}

			// Get interval from user in terms of hours and minutes
			AlertDialog.Builder timerBuilder = new AlertDialog.Builder(this);
			timerBuilder.setTitle(getResources().getString(R.string.menu_timer));

			// Layout to hold timer UI
			LinearLayout timerLayout = new LinearLayout(this);
			int timerPadding = (int) getResources().getDimension(R.dimen.dialog_padding);
			timerLayout.setPadding(timerPadding, 0, timerPadding, 0);
			timerLayout.setGravity(Gravity.CENTER);

			final NumberPicker hourPicker = new NumberPicker(this);
			// Pickers range from 0 to 24 hours and 0 to 59 minutes. 0/0 means "remove timer".
			hourPicker.setMaxValue(24);
			final NumberPicker minutePicker = new NumberPicker(this);
			minutePicker.setMaxValue(59);

			// If timer is active, show this to user and give the ability to remove it
			if (app.timerEnd != 0L)
			{
				// Get milliseconds between now and the timer
				long remainingTime = app.timerEnd - System.currentTimeMillis();

				if (remainingTime > 0)
				{
					// Round up to the minute to prevent it saying it's e.g. 3 h 59 m 30 s when selecting UI below
					remainingTime += 60000L;

					long remainingHours = TimeUnit.MILLISECONDS.toHours(remainingTime);
					remainingTime -= TimeUnit.HOURS.toMillis(remainingHours);
					long remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime);
					hourPicker.setValue((int) remainingHours);
					minutePicker.setValue((int) remainingMinutes);
				}
			}

			timerLayout.addView(hourPicker);
			timerLayout.addView(minutePicker);
			timerBuilder.setView(timerLayout);

			// If both numbers are 0, remove the timer and tell the user
			timerBuilder.setPositiveButton(R.string.dialog_set, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Choosing 0 h 0 m clears the timer instead of setting one that ends
					// immediately.
					if (hourPicker.getValue() == 0 && minutePicker.getValue() == 0)
					{
						// If timer is already deleted, don't warn user about it again
						if (app.timerEnd == 0L) return;

						app.timerEnd = 0;
						// Confirm operation in toast
						Toast.makeText(app, R.string.toast_timer_removed, Toast.LENGTH_LONG).show();
						return;
					}

					// For 1 h 30 m this is now + 3,600,000 + 1,800,000 ms, and the toast reports
					// 90 minutes.
					app.timerEnd = System.currentTimeMillis()
							+ TimeUnit.HOURS.toMillis(hourPicker.getValue())
							+ TimeUnit.MINUTES.toMillis(minutePicker.getValue());

					// Confirm operation in toast
					// Convert all to minutes
					Toast.makeText(app, getResources().getString(R.string.toast_timer_set, TimeUnit.HOURS.toMinutes(hourPicker.getValue()) + minutePicker.getValue()), Toast.LENGTH_LONG).show();
				}
			});

			timerBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			timerBuilder.show();

			return true;
		case R.id.action_clear_playlist:
			nowPlayingList.clearPlaylist();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
		case 0:
			// If request is cancelled, the result arrays are empty
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				restoreLastFolder();
			}

			break;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Register this activity with the application
		app.attachActivity(this);

		// The seek bar is only synced from the player once it reports prepared.
		if (app.player.prepared)
		{
			// Update seekbar length
			seekBar.setMax(app.player.getDuration());

			// Update seekbar progress
			seekBar.setProgress(app.player.getCurrentPosition());

			// Keep the current song visible in the playlist
			nowPlayingList.scrollToSong(app.player.currentIndex);

			// If playback is still in progress, start the seekbar updating again
			if (app.player.isPlaying()) progressHandler.post(progressUpdater);
		}

		if (!app.nowPlaying.isEmpty())
		{
			// Open the drawer when the playlist has songs
			((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
		}
	}

	@Override
	protected void onStop()
	{
		// Unregister this activity from the application
		app.detachActivity();

		// Stop updating the seekbar
		progressHandler.removeCallbacks(progressUpdater);

		super.onStop();
	}
}
