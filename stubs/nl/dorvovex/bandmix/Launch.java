/*
 * Opens whichever activity the launcher intent names and prints the status and recorded native
 * calls; it asserts nothing.
 */
package nl.dorvovex.bandmix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/// The start, in place of a device: Robolectric starts the Application from the manifest, this opens
/// the launcher activity and prints BandNetwork.status() and what the native stand-ins received.
/// Run it with: mvn -q test -Dtest=Launch
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(activity, launcher).setup();
        System.out.println("opened: " + activity.getName());
        System.out.println("status: " + BandNetwork.INSTANCE.status());
        System.out.println("native network state (address,internet,internet handle,wifi handle): "
                + ShadowConnectionService.state);
        System.out.println("native ipc messages: " + ShadowRust.messages);
    }
}
