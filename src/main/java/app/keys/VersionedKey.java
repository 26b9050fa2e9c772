/*
 * A Glide Key built from a string, a timestamp and a size hint; equals, hashCode and the disk
 * digest all depend on all three fields.
 */
package app.keys;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class VersionedKey implements Key {

  private final String key;

  private final long timestamp;

  private final int sizeHint;

  public VersionedKey(String key, long timestamp, int sizeHint) {
    this.key = key;
    this.timestamp = timestamp;
    this.sizeHint = sizeHint;
  }


  @Override
  public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
    // 8 bytes for the long plus 4 for the int gives 12 bytes. ByteBuffer writes them big-endian by
    // default, timestamp first.
    ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE/8 + Integer.SIZE/8);
    buffer.putLong(timestamp);
    buffer.putInt(sizeHint);
    byte[] array = buffer.array();
    digest.update(array);
    // The key's UTF-8 bytes are added after the 12 numeric bytes, so changing either number
    // changes the digest even when the string is the same.
    digest.update(key.getBytes("UTF-8"));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    VersionedKey that = (VersionedKey) o;

    if (timestamp != that.timestamp) return false;
    if (sizeHint != that.sizeHint) return false;
    return key != null ? key.equals(that.key) : that.key == null;

  }

  @Override
  public int hashCode() {
    int result = key != null ? key.hashCode() : 0;
    // XOR-ing the high 32 bits into the low 32 folds the long into an int, the same way
    // Long.hashCode does.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    result = 31 * result + sizeHint;
    return result;
  }
}
