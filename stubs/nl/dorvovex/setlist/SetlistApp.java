/*
 * Installs a setlist package and its bridge provider in Robolectric's PackageManager and calls
 * bandmix's provider with that package as caller; Bridge answers with the text in values under a
 * key per method, and an empty Bundle otherwise.
 */
package nl.dorvovex.setlist;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/// Stand-in for the companion setlist app (package nl.dorvovex.setlist), another program: installs it
/// into Robolectric's PackageManager with its bridge provider, which answers with the JSON text it is
/// given, and calls bandmix's provider as that package.
public final class SetlistApp {

    public static final String PACKAGE = "nl.dorvovex.setlist";

    /** The certificate that the device signed bandmix with. */
    public static final Signature BANDMIX_CERTIFICATE = new Signature("0bad5e7115");

    /** The JSON text that the bridge answers, by method. */
    public static final Map<String, String> values = new HashMap<>();

    private static final Map<String, String> KEYS = Map.of(
            "joop-native", "native",
            "local-song", "endpoint",
            "onboarding", "endpoint",
            "suite-profile", "profile",
            "gateway-status", "status");

    /// Installs the app signed with certificate, and its bridge authority in the package owner.
    public static void install(Context context, Signature certificate, String owner) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // Every install also gives bandmix itself BANDMIX_CERTIFICATE, so only the setlist
        // certificate varies between calls.
        packages.getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[] {BANDMIX_CERTIFICATE};
        PackageInfo app = new PackageInfo();
        app.packageName = PACKAGE;
        app.signatures = new Signature[] {certificate};
        ProviderInfo bridge = new ProviderInfo();
        bridge.authority = "nl.dorvovex.setlist.bridge-certificate";
        bridge.name = Bridge.class.getName();
        PackageInfo holder = PACKAGE.equals(owner) ? app : new PackageInfo();
        holder.packageName = bridge.packageName = owner;
        holder.providers = new ProviderInfo[] {bridge};
        packages.installPackage(app);
        packages.installPackage(holder);
        Robolectric.buildContentProvider(Bridge.class).create(bridge);
    }

    /// Calls bandmix's local provider through the ContentResolver, as this package.
    public static Bundle callBandmix(Context context, String method) throws Exception {
        try (ContentProviderClient client =
                context.getContentResolver().acquireContentProviderClient("nl.dorvovex.bandmix.joop-local")) {
            shadowOf(client.getLocalContentProvider()).setCallingPackage(PACKAGE);
            return client.call(method, null, null);
        }
    }

    public static final class Bridge extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle reply = new Bundle();
            if (values.containsKey(method)) {
                reply.putString(KEYS.get(method), values.get(method));
            }
            return reply;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
