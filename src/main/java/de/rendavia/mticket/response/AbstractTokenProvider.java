/*
 * Builds string tokens from data that subclasses write into a shared TokenStore, and keeps the
 * latest touch as a MotionEvent for them to use. Each public token getter calls computeToken with
 * its own mode flags. computeToken clears the store, lets the matching abstract prepare method
 * fill it, and reads the bytes back, all under the lock on this. hashAndEncode then packs the
 * bytes into a 240-byte block, prefixes an MD5 digest, encrypts the 256 bytes, optionally
 * transforms them with a caller key, and passes them to the TokenEncoder. An empty store or a
 * failure yields a short numeric string instead of an encoded token.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public abstract class AbstractTokenProvider implements TokenProvider
{
    protected TokenEncoder encoder;

    private TokenStore tokenStore;

    /**
     * Scales raw touch coordinates to pixels in recordTouch.
     */
    protected DisplayMetrics displayMetrics;

    /**
     * Owned by this provider: each replacement recycles the previous event before obtaining a new
     * one.
     */
    protected MotionEvent lastEvent;

    protected AbstractTokenProvider(final Context context, final TokenEncoder encoder, final TokenStore tokenStore)
    {

        this.encoder = encoder;
        this.tokenStore = tokenStore;
        // If getResources throws UnsupportedOperationException, a blank DisplayMetrics with
        // density 1.0 is used, so recordTouch keeps working with unscaled coordinates.
        try
        {
            this.displayMetrics = context.getResources().getDisplayMetrics();
        }
        catch (UnsupportedOperationException e)
        {
            this.displayMetrics = new DisplayMetrics();
            this.displayMetrics.density = 1.0f;
        }
    }

    /**
     * Shared path of all three token getters. fresh is checked before notAllowed, so passing both
     * as true still runs prepareFresh. Clearing, filling and reading stay in one synchronized
     * block so concurrent calls cannot mix their data in the store. Hashing runs outside the lock.
     */
    private String computeToken(final Context context, final String key, final boolean fresh, final boolean notAllowed)
    {
        try
        {
            final byte[] bytes;
            // Only the access to the store is synchronized.
            synchronized (this)
            {
                clearStore();
                if (fresh)
                {
                    prepareFresh(context);
                }
                else if (notAllowed)
                {
                    prepareCached(context);
                }
                else
                {
                    prepareDefault(context);
                }
                bytes = readStore();
            }

            // An empty store is not hashed; the caller gets a numeric string instead of an encoded
            // token.
            if (bytes.length == 0)
            {
                return Integer.toString(5);
            }
            return hashAndEncode(bytes, key);
        }
        catch (NoSuchAlgorithmException e)
        {
            return Integer.toString(7);
        }
        catch (UnsupportedEncodingException e)
        {
            return Integer.toString(7);
        }
        catch (IOException e)
        {
            return Integer.toString(3);
        }
    }

    @Override
    public String getDefaultToken(final Context context)
    {
        // Both flags false selects prepareDefault, and a null key means no key transform.
        return computeToken(context, null, false, false);
    }

    @Override
    public String getFreshToken(final Context context, final String key)
    {
        // The key is passed on, but hashAndEncode applies it only when it is non-null and
        // non-empty.
        return computeToken(context, key, true, false);
    }

    @Override
    public void recordTouch(final int x, final int y, final int eventTime)
    {
        if (this.lastEvent != null)
        {
            this.lastEvent.recycle();
        }
        // Builds an event with action 1 (ACTION_UP) at eventTime, with both coordinates multiplied
        // by density. For example, x = 100 at density 2.0 becomes 200.0.
        this.lastEvent = MotionEvent.obtain(0L, eventTime, 1, x * this.displayMetrics.density, y * this.displayMetrics.density, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
    }
    
    /**
     * Fills the store with the data of a default token.
     * 
     * @param context android context
     */
    protected abstract void prepareDefault(final Context context);

    @Override
    public void recordMotionEvent(final MotionEvent event)
    {
        // Only action 1 (ACTION_UP) events are kept. obtain makes a copy, so the caller may
        // recycle its own event.
        if (event.getAction() == 1)
        {
            if (this.lastEvent != null)
            {
                this.lastEvent.recycle();
            }
            this.lastEvent = MotionEvent.obtain(event);
        }
    }

    protected abstract void prepareCached(final Context context);

    protected abstract void prepareFresh(final Context context);

    @Override
    public String getCachedToken(final Context context)
    {
        // notAllowed set to true selects prepareCached, with no key.
        return computeToken(context, null, false, true);
    }


    /**
     * The block is one length byte, then the data, then random padding up to 240 bytes. Example:
     * 30 data bytes give 1 + 30 + 209 random bytes. Data longer than 239 bytes would not fit the
     * block, so the store is rebuilt to hold only a marker long and read again.
     */
    String hashAndEncode(byte[] bytes, final String key) throws IOException, NoSuchAlgorithmException
    {
        if (bytes.length > 239)
        { // Store has accumulated too much data inserting a marker
            synchronized (this)
            {
                clearStore();
                this.putLong(20, 1);
                bytes = readStore();
            }
        }

        byte[] token;
        if (bytes.length < 239)
        { // we still have some room to pad with random junk
            final byte[] padding = new byte[239 - bytes.length];
            new SecureRandom().nextBytes(padding);
            token = ByteBuffer.allocate(240).put((byte) bytes.length).put(bytes).put(padding).array();
        }
        else
        {
            // Exactly 239 data bytes plus the length byte fill all 240 bytes, so no padding is
            // added.
            token = ByteBuffer.allocate(240).put((byte) bytes.length).put(bytes).array();
        }

        final MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(token);
        bytes = md.digest();

        // The 16-byte digest plus the 240-byte block fill the 256-byte buffer exactly, which
        // matches the size of encrypted.
        final byte[] hashedToken = ByteBuffer.allocate(256).put(bytes).put(token).array();
        final byte[] encrypted = new byte[256];
        new CipherState().encrypt(hashedToken, encrypted);
        // Apply custom key to cryptToken if it exists.
        if (key != null && key.length() > 0)
        {
            applyKey(key, encrypted);
        }
        return this.encoder.encode(encrypted, true);
    }

    /**
     * Transforms finalToken in place with a KeyedCipher built from the UTF-8 bytes of at most the
     * first 32 characters of key. A 40-character key uses only characters 0 to 31. Non-ASCII
     * characters can still make the byte array longer than 32.
     */
    void applyKey(final String key, final byte[] finalToken) throws UnsupportedEncodingException
    {
        final String customKey;

        if (key.length() > 32)
        { // only the first 32 characters are used
            customKey = key.substring(0, 32);
        }
        else
        {
            customKey = key;
        }
        final byte[] sp = customKey.getBytes("UTF-8");
        final KeyedCipher cm = new KeyedCipher(sp);
        cm.transform(finalToken);
    }

    private void clearStore()
    {
        this.tokenStore.clear();
    }

    /**
     * Gives subclasses write access to the private store. The prepare methods that write into it
     * are called by computeToken inside its synchronized block.
     */
    protected void putString(final int id, final String value) throws StoreException, UnsupportedEncodingException
    {
        this.tokenStore.putString(id, value);
    }

    /**
     * Puts a long into the store
     * 
     * @param id location ID
     * @param l long to insert
     * @throws StoreException
     */
    protected void putLong(final int id, final long l) throws StoreException
    {
        this.tokenStore.putLong(id, l);
    }

    private byte[] readStore() throws IOException
    {
        return this.tokenStore.getBytes();
    }
}
