package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import unnamed.PasswordHasher;

/** Credentials go on the wire and into RMS encoded; every way back must give the text again. */
public class PasswordHasherTest {
    @Test
    public void encodeDecodeAndHashRoundTrip() {
        for (String text : new String[] {"abc", "Pa$$ w0rd~!", "mật khẩu", ""}) {
            assertEquals(text, PasswordHasher.decode(PasswordHasher.encode(text)));
            assertEquals(text, PasswordHasher.hash(PasswordHasher.hash(text)));
            // The world map stores hash(new password); page 20 reads it back with decode.
            assertEquals(text, PasswordHasher.decode(PasswordHasher.hash(text)));
        }
        assertNotEquals("abc", PasswordHasher.encode("abc"));
    }
}
