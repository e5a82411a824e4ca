package com.welrevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/** Plays the Unity host's part in the tests and reads back what the plug-ins sent it. */
public final class UnityHost
{
	static
	{
		// A desktop JVM turns a .png URL's content into an AWT image source; Android, like this,
		// gives the web view's icon loader the plain stream.
		URLConnection.setContentHandlerFactory(type -> new ContentHandler()
		{
			@Override
			public Object getContent(URLConnection connection) throws IOException
			{
				return connection.getInputStream();
			}
		});
	}

	public static Activity start()
	{
		ShadowLog.reset();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		return UnityPlayer.currentActivity;
	}

	/** Each UnitySendMessage so far, as "gameObject.method(message)". */
	public static List<String> messages()
	{
		List<String> messages = new ArrayList<>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	/** Installs an app whose activity answers action, for the given MIME type or none. */
	public static void install(String packageName, String action, String type) throws Exception
	{
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if(type != null)
		{
			filter.addDataType(type);
		}
		shadowOf(UnityPlayer.currentActivity.getPackageManager()).addActivityIfNotPresent(component);
		shadowOf(UnityPlayer.currentActivity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	public static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		idle();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every view of the given type under root, in layout order. */
	public static <T extends View> List<T> find(View root, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		if(type.isInstance(root))
		{
			found.add(type.cast(root));
		}
		if(root instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
			{
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
