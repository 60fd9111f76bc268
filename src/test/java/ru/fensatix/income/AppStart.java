/*
 * Starts the servers, launches the activity the package manager names as the launcher, and follows
 * at most one hand-off to the activity it starts next. After that it prints the shown screen's
 * class name and the visible text in its view tree. The class is run on its own by name, as its
 * doc says.
 */
package ru.fensatix.income;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as its host does it (README): the backend and VK replacements come up on this
 * machine, the manifest's launcher activity starts, and what the first screen shows is printed.
 * Not part of the test run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		TestServers.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// The launcher may hand over to the screen the user sees first (policy, intro).
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Only one hand-off is followed; an activity started by the second screen is not built.
		if (next != null) activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		TestServers.waitFor(() -> true);
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	static void print(View view)
	{
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		// Text is printed depth first in child order, skipping empty TextViews, Buttons included.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
