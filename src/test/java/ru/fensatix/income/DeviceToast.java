/*
 * Shadows Toast.makeText so each toast gets a LinearLayout holding a TextView with id
 * android.R.id.message and the toast's text, the view the doc says showToast reads. The toast is
 * still built by ShadowToast.makeText, and the resource-id form resolves its text and takes the
 * same path.
 */
package ru.fensatix.income;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's toast: at target SDK 29 a device gives Toast.makeText a view holding
 * android.R.id.message, which every showToast reads; Robolectric's toast has no view.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast
{
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration)
	{
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView message = new TextView(context);
		message.setId(android.R.id.message);
		message.setText(text);
		LinearLayout layout = new LinearLayout(context);
		layout.addView(message);
		toast.setView(layout);
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration)
	{
		return makeText(context, context.getText(resId), duration);
	}
}
