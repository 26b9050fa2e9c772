/*
 * A singleton Glide Key that adds nothing to the disk cache digest, so it contributes no bytes to
 * any cache key that uses it.
 */
package app.keys;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public final class NullKey implements Key {

  private static final NullKey instance = new NullKey();

  private NullKey() {
  }

  public static NullKey getInstance() {
    return instance;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
    return;
  }
}
