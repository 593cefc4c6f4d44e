/*
 * Round-trips ID tokens through IdTokenUtil. A payload signed with a secret, using either the
 * default header or a header the caller gives, must come back with the same fields when it is read
 * with that secret. Tokens that do not check out must read as null rather than throw.
 */
package com.ralvalor.safecenter.uas.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvalor.safecenter.uas.token.bean.PayloadInfo;

import java.util.Collections;

import org.junit.Test;

public class IdTokenUtilTest {

    private static PayloadInfo payload() {
        PayloadInfo payload = new PayloadInfo();
        payload.setIss("uas");
        payload.setSub("user-1");
        payload.setExp(2000000000L);
        return payload;
    }

    @Test
    public void tokenWithDefaultHeaderGivesPayloadBack() throws Exception {
        String token = IdTokenUtil.generator("secret", payload());
        PayloadInfo read = IdTokenUtil.getPayloadInfo(token, "secret");
        assertEquals("user-1", read.getSub());
        assertEquals(2000000000L, read.getExp());
        // a payload beyond ASCII is read back as it was written (UTF-8), whatever the JVM's charset
        PayloadInfo named = payload();
        named.setSub("用户-1");
        assertEquals("用户-1", IdTokenUtil.getPayloadInfo(IdTokenUtil.generator("secret", named), "secret").getSub());
    }

    @Test
    public void tokenWithOwnHeaderGivesPayloadBack() throws Exception {
        // The explicit type arguments make this header a Map<String, Object> rather than a
        // Map<String, String>.
        String token = IdTokenUtil.generator("secret", Collections.<String, Object>singletonMap("kid", "k1"), payload());
        assertEquals("uas", IdTokenUtil.getPayloadInfo(token, "secret").getIss());
    }

    @Test
    public void invalidTokensGiveNull() throws Exception {
        String token = IdTokenUtil.generator("secret", payload());
        // Four ways to fail are tested: a blank token, an empty secret, the valid token with its
        // last dot-separated part cut off, and a secret other than the one it was signed with.
        assertNull(IdTokenUtil.getPayloadInfo(" ", "secret"));
        assertNull(IdTokenUtil.getPayloadInfo(token, ""));
        assertNull(IdTokenUtil.getPayloadInfo(token.substring(0, token.lastIndexOf('.')), "secret"));
        assertNull(IdTokenUtil.getPayloadInfo(token, "other"));
    }
}
