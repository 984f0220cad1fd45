package c.t.t;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.TextView;

import app.download.utils.AppUtils;

import com.aakashgoyalS.videodownloader18pr.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public abstract class BaseActivity extends FragmentActivity
{
	/**
	 * Static so the fonts load once per process and are shared by all activities.
	 */
	public static Typeface titleTypeface; 
	public static Typeface italicTypeface;
    public SharedPreferences prefs = null;
    protected static String deviceId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The null check makes the font loading, prefs setup, device id lookup and image loader setup
		// happen once per process.
		if(titleTypeface == null || italicTypeface == null)
		{
			titleTypeface = Typeface.createFromAsset(getAssets(), "Caviar_Dreams_Bold.ttf");
			italicTypeface = Typeface.createFromAsset(getAssets(), "CaviarDreams_Italic.ttf");
		    // Loads the SharedPreferences into this instance's prefs field; the return value is
		    // ignored.
		    getPrefs();

            deviceId = AppUtils.getDeviceId(this);
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	    }
	}

	/**
	 * Handles the clicks on the buttons of the bottom bar.
	 * 
	 * @param v
	 * The button view that was clicked
	 */
	public void bottomButtonClick(View v)
	{
		switch(v.getId())
		{
			case R.id.browseButton:
				navigateToTab(0);
				break;
			case R.id.downloadButton:
				navigateToTab(1);
				break;
			case R.id.fileButton:
				// The files button maps to tab 3 and settings to tab 2, not in button order.
				navigateToTab(3);
				break;
			case R.id.settingsButtton:
				navigateToTab(2);
				break;
            default:
                break;
		}
	}

	public abstract int getTabIndex();

	public static void applyTypeface(View view)
	{
		if (view instanceof TextView)
			((TextView) view).setTypeface(titleTypeface);
	}

	public static void applyTypefaceSimpleItalic(View view)
	{
		if(view instanceof TextView)
			((TextView) view).setTypeface(italicTypeface);
	}
	
	public void applyTypefaces()
	{
		applyTypeface(findViewById(R.id.browseButton));
		applyTypeface(findViewById(R.id.downloadButton));
		applyTypeface(findViewById(R.id.fileButton));
		applyTypeface(findViewById(R.id.settingsButtton));
	}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}
    
	/**
	 * This method is responsible to navigate between activities in bottom bar tab clicks
	 * Depending upon the value of newTab it will navigate to respective activities
	 * @param newTab Position of tab. It can be 0(Browser), 1(Download), 2(settings), 3(history)
	 */
	public void navigateToTab(int newTab)
	{
		// nothing happens when the requested tab is the current one
		if(getTabIndex() != newTab)
		{
			Intent tabIntent;
			switch(newTab)
			{
				case 0: // Browser
					navigateUp();
					break;

				case 1: // Downloads
					tabIntent = new Intent(this, Download.class);

					// Clears activities above an existing instance, except when coming from the
					// browser tab.
					if(getTabIndex() != 0)
						tabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					startActivity(tabIntent);

					break;

				case 2: // Settings button: opens the app's store page
                    // Settings opens an external store page in whatever app handles the link.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.videodownloader"));
                    startActivity(browserIntent);
					break;

				case 3: // History
					tabIntent = new Intent(this, History.class);

					if(getTabIndex() != 0)
						tabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(tabIntent);
					break;
			}
		}
	}
	
	private void navigateUp()
	{
		Intent upIntent = NavUtils.getParentActivityIntent(this);

		if(NavUtils.shouldUpRecreateTask(this, upIntent))
		{
			// This activity is NOT part of this app's task, so create a new task
			// when navigating up, with a synthesized back stack.
			TaskStackBuilder.create(this)
			// Add all of this activity's parents to the back stack
			.addNextIntentWithParentStack(upIntent)
			// Navigate up to the closest parent
			.startActivities();
		}
		else
		{
			// This activity is part of this app's task, so simply
			// navigate up to the logical parent activity.
			upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			NavUtils.navigateUpTo(this, upIntent);
		}
	}

    protected void incrementLaunchCount()
    {
        // Reads the current count, or 0 when unset; increments it and writes synchronously with
        // commit.
        int current = getPrefs().getInt("td", 0);
        SharedPreferences prefs = getPrefs();
        prefs.edit().putInt("td", current + 1).commit();
    }

    protected int getLaunchCount()
    {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("td", 0);
    }

    private SharedPreferences getPrefs()
    {
        // Mode 0 is MODE_PRIVATE; the field caches the instance for later calls.
        if (this.prefs == null)
            this.prefs = getSharedPreferences("com.t.t.ttf", 0);
        return this.prefs;
    }
}
