/*
 * Static helpers for the top bar of a screen and for transient UI. setupTopBar and setupTopBarSafe
 * build a custom action-bar view, a container holding a title and an info text; they route taps on
 * these to a BarClickListener and return the info view so text can be set later. fixToolbarLayout
 * then adjusts that bar through the ids the builders assign, so it only has an effect after a
 * builder has run. Other helpers add full-screen overlays, show a one-time unlink dialog that ends
 * the task, and reuse a single snackbar whose static state is cleared by its own dismiss callback.
 * Most methods catch every exception and return null or do nothing.
 */
package com.pelrelio.parent.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;
import com.pelrelio.parent.PreferenceStore;
import com.pelrelio.sync.SyncMode;
import com.pelrelio.sync.SyncService;
import com.google.android.material.snackbar.Snackbar;

public class ToolbarUtils {

    /**
     * The one snackbar currently in use, shared across calls and activities; its dismiss callback
     * resets it to null.
     */
    private static Snackbar snackbar = null;
	private static boolean snackbarShown = false;

	/**
	 * Receives taps on the title and on the info text of the bar built by setupTopBar.
	 */
	public interface BarClickListener {
		void onTitleClick();
		void onInfoClick();
	}

	/**
	 * Puts the view on top of the whole window by adding it to the root of the decor view, sized
	 * to fill it.
	 */
	public static void addOverlay(Activity activity, final View overlayView) {
		ViewGroup topView = (ViewGroup)(activity.getWindow().getDecorView().getRootView());
		topView.addView(overlayView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The overlay is attached only while it reports not finished, but it is returned either way;
	 * null means construction or attachment threw.
	 */
	public static HelpOverlayView createBanner(Activity activity, int resIdTitle, int resIdDetail, HelpOverlayView.OnOverlayClickListener listener) {
		try {
			HelpOverlayView overlayView = new HelpOverlayView(activity, resIdTitle, resIdDetail, listener);
			if (!overlayView.isFinished()) addOverlay(activity, overlayView);
			return overlayView;
		} catch (Exception e) { return null; }
	}

	/**
	 * When isHijoRegisteredDone is false for SyncMode.SELECTED, navigates back and returns false,
	 * so callers should stop setting up the screen.
	 */
	public static boolean requireSelected(Activity activity) {
		PreferenceStore preferences = PreferenceStore.getInstance(activity);
		if (!preferences.isHijoRegisteredDone(SyncMode.SELECTED)) { 
			activity.onBackPressed();
			return false; 
		}
		return true;
	}

	/**
	 * applyDimension multiplies by the display density: 5 dp at density 2.0 gives 10.0, and the
	 * cast truncates any fraction.
	 */
	public static int dpToPx(float dp, Context context) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Shows only the given title as the custom view of the bar, with a tinted back arrow. Returns
	 * the title view, or null if the activity has no support action bar or any step throws.
	 */
	public static TextView createTitleBar(AppCompatActivity activity, String title) {
		try {
			ActionBar actionBar = activity.getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	
			TextView textView = new TextView(activity);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			textView.setText(title);
			textView.setTextColor(activity.getResources().getColor(R.color.deviceBarSelectedAndConnected));
			textView.setGravity(Gravity.LEFT);
			// The 30 dp right margin uses the system display density, not the density from the
			// activity's resources.
			params.rightMargin = (int)(30 * Resources.getSystem().getDisplayMetrics().density); 
			textView.setLayoutParams(params);
			textView.setTextSize(22);
			textView.setMaxLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTypeface(AppUtils.getBarlowBoldTypeface(activity));

			// setDisplayOptions replaces every display flag and so clears home-as-up, which is why
			// home-as-up is enabled again after the custom view is set.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(textView);
	
			actionBar.setDisplayHomeAsUpEnabled(true);
			Drawable backButtonImage = activity.getResources().getDrawable(R.drawable.ic_back2);
			// SRC_ATOP recolors the opaque pixels of the icon with the primary color while keeping
			// its shape.
			backButtonImage.setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(backButtonImage);
			applyTopBarElevation(activity);
			return textView;
		}
		catch (Exception e) { }
		return null; 
	}

	/**
	 * Builds a bar whose custom view is a horizontal container, with the title on the left and an
	 * info text filling the rest, right-aligned. Returns the info view so the caller can fill it
	 * later. A given toolbar first becomes the support action bar; with null the existing bar is
	 * used, and a missing bar makes the method return null.
	 */
	public static TextView setupTopBar(Toolbar toolbar, AppCompatActivity activity, String title, BarClickListener listener) {
		try {
			ActionBar actionBar;
			if (toolbar != null) {
				activity.setSupportActionBar(toolbar);
				toolbar.setLayoutMode(ViewGroup.LAYOUT_MODE_CLIP_BOUNDS);
				// An empty toolbar title keeps the built-in title from showing beside the custom
				// one.
				toolbar.setTitle("");
				actionBar = activity.getSupportActionBar();
			}
			else
				actionBar = activity.getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	
			LinearLayout container = new LinearLayout(activity);
			// These ids let fixToolbarLayout find the container and the info view later.
			container.setId(R.id.bar_top_container);
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 3.0f);
			container.setPadding(0, 0, 0, 0);
			container.setLayoutParams(containerParams);

			TextView textView = new TextView(activity);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			params.rightMargin = (int)(5 * Resources.getSystem().getDisplayMetrics().density);
			textView.setId(R.id.bar_top_title);
			textView.setLayoutParams(params);
			textView.setText(title);
			textView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
			textView.setGravity(Gravity.LEFT);
			textView.setTextSize(22);
			textView.setMaxLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTypeface(AppUtils.getBarlowBoldTypeface(activity));
			// This call also resets every flag, which is why home-as-up is enabled again below.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
			container.addView(textView);
	
			actionBar.setDisplayHomeAsUpEnabled(true);
			Drawable backButtonImage = activity.getResources().getDrawable(R.drawable.ic_back2);
			backButtonImage.setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(backButtonImage);

			TextView infoView = new TextView(activity);
			infoView.setId(R.id.bar_top_infoview);
			infoView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
			infoView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
			infoView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			infoView.setTextSize(16);
			infoView.setMaxLines(1);
			infoView.setEllipsize(TextUtils.TruncateAt.END);
			infoView.setTypeface(ResourcesCompat.getFont(activity, R.font.barlow_extrabold));
			infoView.setPadding(0, 0, dpToPx(5.0f, activity), 0);
			// A null listener makes taps on the info text do nothing.
			infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { if (null != listener) listener.onInfoClick(); }
			});
			container.addView(infoView);

			actionBar.setCustomView(container);
			if (null != toolbar) { 
				// Zero insets let the container start right after the navigation icon instead of
				// at the default inset.
				toolbar.setContentInsetsAbsolute(0, 0);
				toolbar.setContentInsetStartWithNavigation(0);
			}
			textView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				try { if (null != listener) listener.onTitleClick(); } catch (Exception e) { }
			} });
			applyTopBarElevation(activity);
			return infoView;
		}
		catch (Exception e) { }
		return null; 
	}

	/**
	 * Builds the same bar as setupTopBar; the only difference is that an exception from
	 * onInfoClick is caught and dropped, as both methods already do for the title tap.
	 */
	public static TextView setupTopBarSafe(Toolbar toolbar, AppCompatActivity activity, String title, BarClickListener listener) {
		try {
			ActionBar actionBar;
			if (toolbar != null) {
				activity.setSupportActionBar(toolbar);
				toolbar.setLayoutMode(ViewGroup.LAYOUT_MODE_CLIP_BOUNDS);
				toolbar.setTitle("");
				actionBar = activity.getSupportActionBar();
			}
			else
				actionBar = activity.getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

			LinearLayout container = new LinearLayout(activity);
			container.setId(R.id.bar_top_container);
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, 3.0f);
			container.setPadding(0, 0, 0, 0);
			container.setLayoutParams(containerParams);

			TextView textView = new TextView(activity);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			params.rightMargin = (int)(5 * Resources.getSystem().getDisplayMetrics().density);
			textView.setId(R.id.bar_top_title);
			textView.setLayoutParams(params);
			textView.setText(title);
			textView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
			textView.setGravity(Gravity.LEFT);
			textView.setTextSize(22);
			textView.setMaxLines(1);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setTypeface(AppUtils.getBarlowBoldTypeface(activity));
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
			container.addView(textView);

			actionBar.setDisplayHomeAsUpEnabled(true);
			Drawable backButtonImage = activity.getResources().getDrawable(R.drawable.ic_back2);
			backButtonImage.setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(backButtonImage);

			TextView infoView = new TextView(activity);
			infoView.setId(R.id.bar_top_infoview);
			infoView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
			infoView.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
			infoView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			infoView.setTextSize(16);
			infoView.setMaxLines(1);
			infoView.setEllipsize(TextUtils.TruncateAt.END);
			infoView.setTypeface(ResourcesCompat.getFont(activity, R.font.barlow_extrabold));
			infoView.setPadding(0, 0, dpToPx(5.0f, activity), 0);
			infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try { if (null != listener) listener.onInfoClick(); } catch (Exception e) { }
				}
			});
			container.addView(infoView);

			actionBar.setCustomView(container);
			if (null != toolbar) {
				toolbar.setContentInsetsAbsolute(0, 0);
				toolbar.setContentInsetStartWithNavigation(0);
			}
			textView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				try { if (null != listener) listener.onTitleClick(); } catch (Exception e) { }
			} });
			applyTopBarElevation(activity);
			return infoView;
		}
		catch (Exception e) { }
		return null;
	}

	/**
	 * Null or empty text is rejected before matching, and the platform email pattern must match
	 * the whole text.
	 */
	public static final boolean isValidEmail(CharSequence target) {
       return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Shows the unlink message only once: the stored unlink flag for SyncMode.SELECTED makes later
     * calls return at once.
     */
    public static void showUnlinkDialog(final AppCompatActivity activity, final SyncService listener) {
    	final PreferenceStore preferences = PreferenceStore.getInstance(activity);
    	if (preferences.isUnlinkFromApp(SyncMode.SELECTED)) return;

        Dialog dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_message);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        
        TextView txtMsg = (TextView)dialog.findViewById(R.id.txtMsg);
        txtMsg.setText(activity.getString(R.string.devices_unlinkfromdash));

        ImageButton btnOk = (ImageButton)dialog.findViewById(R.id.btnOk);
        DrawableCompat.setTint(btnOk.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));

		// Preferences are cleared as soon as the dialog is built, before the user taps anything;
		// clearing first and setting the flag afterwards keeps the flag from being wiped.
		preferences.clearAll();
		preferences.setUnlinkFromApp(SyncMode.SELECTED, true);

        btnOk.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		// The dismiss listener stops the service and closes the task.
        		dialog.dismiss();
    		}
    	});
        // Tapping OK, pressing back and touching outside all dismiss the dialog, so every way out
        // stops the service, if one was given, and closes the task.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        	@Override
			public void onDismiss(DialogInterface dialog) {
        		try { 
		       		if (null != listener) { listener.stop(); }
		       		activity.finishAndRemoveTask();
		        }
		        catch (Exception ex) { 
		    	}
    		}
    	});
        dialog.show(); 
    }

    /**
     * Stretches the custom bar view and its container to full width, left-aligned, and zeroes the
     * margins and insets of the toolbar. It relies on the ids from setupTopBar; without them a
     * lookup yields null and the catch skips the remaining steps.
     */
    public static void fixToolbarLayout(AppCompatActivity activity) {
		try {
			View appBarLayout = activity.getSupportActionBar().getCustomView();
			ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			if (lp instanceof Toolbar.LayoutParams) {
				((Toolbar.LayoutParams) lp).gravity = Gravity.LEFT;
			} 
			appBarLayout.setLayoutParams(lp);

			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
			Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1, -2, Gravity.LEFT);
			// findViewById also matches the view itself, so this finds the container even when the
			// container is the custom view.
			LinearLayout lt = (LinearLayout)appBarLayout.findViewById(R.id.bar_top_container);
			lt.setLayoutParams(params);

			// R.id.action_bar is the AppCompat toolbar that hosts the support action bar; if it is
			// absent, only the toolbar step is skipped.
			Toolbar toolbar = (Toolbar)activity.findViewById(R.id.action_bar);
			if (null != toolbar) {
				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params2.gravity = Gravity.LEFT;
				toolbar.setTitleMargin(0, 0, 0, 0);
				toolbar.setLayoutParams(params2);
				toolbar.setContentInsetsAbsolute(0, 0);
				toolbar.setContentInsetStartWithNavigation(0);
			}
			TextView textView2 = (TextView)activity.findViewById(R.id.bar_top_infoview);
			textView2.setPadding(0, 0, dpToPx(5.0f, activity), 0);
		}
		catch (Exception e) { }
	}

	/**
	 * Looks up the dimension by name at runtime, so without a topbar_elevation resource the id is
	 * 0 and the current elevation stays. getDimension returns pixels, which are truncated here.
	 */
	private static void applyTopBarElevation(AppCompatActivity activity) {
		int resID = activity.getResources().getIdentifier("topbar_elevation", "dimen", activity.getPackageName());
		if (0 == resID) return;
		setActionBarElevationPx(activity, (int) activity.getResources().getDimension(resID));
	}

	/**
	 * Both elevation setters act on the AppCompat action bar container and do nothing if the
	 * screen lacks it; this one converts dp to pixels through dpToPx first.
	 */
	public static void setActionBarElevationDp(AppCompatActivity activity, float value) {
		View layout = activity.findViewById(R.id.action_bar_container);
		if (null != layout) layout.setElevation(dpToPx(value, activity.getApplicationContext()));
	}

	public static void setActionBarElevationPx(AppCompatActivity activity, int value) {
		View layout = activity.findViewById(R.id.action_bar_container);
		if (null != layout) layout.setElevation(value);
	}

    /**
     * Sets the shadow of the bar to zero before updating the color and text of the title.
     */
    public static void setBarText(AppCompatActivity activity, TextView textView, String text, boolean selected) {
    	try {
    		ToolbarUtils.setActionBarElevationDp(activity, 0.0f);
			textView.setTextColor(selected ? activity.getResources().getColor(R.color.deviceBarSelectedAndConnected) : activity.getResources().getColor(R.color.deviceBarSelectedAndConnected));
    		textView.setText(text);
		}
		catch(Exception e) { }
	}

	/**
	 * Shows a long snackbar over the content of the activity, reusing the current one for the same
	 * activity by changing only its text and duration.
	 */
	public static void showSnackbar(Activity activity, String message) {
    	try {
			View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
			// A snackbar of another screen is left to close by itself; this one gets its own.
			if (null != snackbar && snackbar.getContext() != activity) snackbar = null;
    		// A snackbar kept here was already shown when it was created, so it gets no second
    		// show call.
    		if (null != snackbar) {
    			if (snackbarShown) snackbar.setText(message); else snackbar.setText(message);
    			snackbar.setDuration(Snackbar.LENGTH_LONG);
			}
			if (null == snackbar) {
    			snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
    			// On dismissal the static field is cleared, so the next call builds and shows a
    			// fresh snackbar.
    			snackbar.addCallback(new Snackbar.Callback() {
				    @Override
				    public void onDismissed(Snackbar snackbar, int event) {
				    	try { ToolbarUtils.snackbar = null; snackbarShown = false; } catch (Exception e2) { }
					}
				    @Override
				    public void onShown(Snackbar snackbar) {
				    	try { snackbarShown = true; } catch (Exception ex) { }
					}
			    });
	    		View snackBarView = snackbar.getView();
	    		snackBarView.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
				// snackbar_text is the id the Material library gives the message view.
				TextView tv = (TextView)snackBarView.findViewById(R.id.snackbar_text);
				tv.setTextColor(activity.getResources().getColor(R.color.colorSnackbarText));
				snackbar.show();
    		}
		}
		catch(Exception e) { }
    }
}
