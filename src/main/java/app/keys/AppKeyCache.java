package app.keys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.StringSignature;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class generates a cache key based on versioning information associated with the app.
 * The key stays the same for a given version of an app across app restarts, unless the package info cannot be read,
 * in which case a random key is used instead.
 */
public final class AppKeyCache {

  /**
   * One key per package name, shared by every caller in this process until clearCache runs.
   */
  private static final ConcurrentHashMap<String, Key> cache = new ConcurrentHashMap<>();

  private AppKeyCache() {
  }

  public static Key getKey(Context context) {
    String packageName = context.getPackageName();
    Key oldKey = cache.get(packageName);
    if (oldKey == null) {
      Key newKey = createKey(context);
      // Two threads can both build a key here. putIfAbsent keeps whichever was stored first, and
      // both threads return that one.
      oldKey = cache.putIfAbsent(packageName, newKey);
      if (oldKey == null) {
        oldKey = newKey;
      }
    }
    return oldKey;
  }

  private static Key createKey(Context context) {
    PackageInfo pInfo = null;
    try {
      pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // The random fallback is not persisted, so each process start gets a different key when
    // package info is unreadable.
    String val = pInfo != null ? String.valueOf(pInfo.versionCode) : UUID.randomUUID().toString();
    return new StringSignature(val);
  }

  static void clearCache() {
    cache.clear();
  }
}
