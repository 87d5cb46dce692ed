package nl.dorvovex.bandmix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Exposes small local JSON files to the setlist package over a protected {@link ContentProvider}. */
public final class JoopLocalProvider extends ContentProvider {
    public Bundle call(String method, String arg, Bundle extras) {
        // Only the setlist package may call, and only with the two known methods; anything else
        // throws SecurityException to the caller.
        if (!"nl.dorvovex.setlist".equals(this.getCallingPackage()) || !Arrays.asList("endpoint", "onboarding").contains(method)) {
            throw new SecurityException();
        } else {
            try {
                String dataDir = this.getContext().getApplicationInfo().dataDir;
                String filename = "onboarding".equals(method) ? "onboarding-local.json" : "joop-local.json";
                File file = new File(dataDir, filename);
                long length = file.length();
                // Accepts files of 1 to 2048 bytes; an empty, missing or larger file fails the
                // check.
                if (1L <= length && length <= 2048L) {
                    Bundle data = new Bundle();
                    // Both methods return their text under the endpoint key.
                    data.putString("endpoint", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    return data;
                } else {
                    throw new IllegalStateException("Check failed.");
                }
            } catch (Exception e) {
                return new Bundle();
            }
        }
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
