/*
 * Checks both key layers: RootKeyMgr loads four root key files from a directory and derives a root
 * key, and WorkKeyMgr keeps work keys protected by it. Work keys are created by type, rotated with
 * updateKey, serialized by WorkKeyJsonConfig and read back by WorkKeyMgrBuilder, which must reject
 * a key whose stored MAC or ciphertext was changed.
 */
package com.huawei.dap.auth.security.workkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.huawei.dap.auth.security.exception.WorkKeyException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkKeyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads the root key files under dir; load has to run before newRootKey.
     */
    private RootKeyMgr rootKeyMgr(File dir) throws WorkKeyException {
        RootKeyMgr mgr = new RootKeyMgr();
        mgr.load(dir.getPath());
        return mgr;
    }

    @Test
    public void rootKeyLoadsEitherLayoutAndDerivesTheSameKey() throws Exception {
        RootKeyMgr secure = rootKeyMgr(WorkKeyTestFiles.writeRootKeyFiles(tmp.newFolder(), RootKeyFileBuilder.SECURE_FORMAT));
        String cipher = secure.newRootKey().encrypt("plain");
        assertEquals("plain", secure.newRootKey().decrypt(cipher));
        // Separate newRootKey calls over the same files give the same key, as the equal digests
        // show.
        assertEquals(secure.newRootKey().digest2HexStr("x"), secure.newRootKey().digest2HexStr("x"));

        File old = WorkKeyTestFiles.writeRootKeyFiles(tmp.newFolder(), WorkKeyTestFiles.DEPRECATED_FORMAT);
        RootKeyMgr deprecated = rootKeyMgr(old);
        assertEquals("plain", deprecated.newRootKey().decrypt(deprecated.newRootKey().encrypt("plain")));
        // A cipher made from other root files can't be decrypted with this key.
        assertThrows(WorkKeyException.class, () -> deprecated.newRootKey().decrypt(cipher));
    }

    @Test
    public void rootKeyRefusesMissingOrShortFiles() throws Exception {
        // Asking for a root key before any load fails.
        assertThrows(WorkKeyException.class, () -> new RootKeyMgr().newRootKey());
        // An empty directory has none of the four files.
        assertThrows(WorkKeyException.class, () -> rootKeyMgr(tmp.newFolder()));
        File dir = WorkKeyTestFiles.writeRootKeyFiles(tmp.newFolder(), RootKeyFileBuilder.SECURE_FORMAT);
        // Four characters in the salt file are refused as too short; the helper writes 128.
        Files.write(new File(dir, RootKeyFileBuilder.SECURE_FORMAT.getSalt()).toPath(),
                "abcd".getBytes(StandardCharsets.UTF_8));
        assertThrows(WorkKeyException.class, () -> rootKeyMgr(dir));
    }

    @Test
    public void workKeysAreCreatedUpdatedSavedAndReadBack() throws Exception {
        File rootDir = WorkKeyTestFiles.writeRootKeyFiles(tmp.newFolder(), RootKeyFileBuilder.SECURE_FORMAT);
        WorkKeyMgr mgr = new WorkKeyMgr(rootKeyMgr(rootDir));
        // SINGLE holds one key, HA holds a primary and a standby, and MULTI holds one key per
        // chosen name.
        mgr.createWorkKey(WorkKeyType.SINGLE, "s", "single key");
        mgr.createWorkKey(WorkKeyType.HA, "h", "ha key");
        mgr.createWorkKey(WorkKeyType.MULTI, "m", "multi key");
        mgr.updateKey("s", "k1");
        mgr.updateKey("h", "old");
        // The second update makes new the primary and moves old to standby; getKey lists the
        // primary first.
        mgr.updateKey("h", "new");
        mgr.updateKey("m", "u1", "m1");
        mgr.updateKey("m", "u2", "m2");
        assertEquals(Arrays.asList("k1"), mgr.getKey("s"));
        assertEquals(Arrays.asList("new", "old"), mgr.getKey("h"));
        assertEquals("old", mgr.getKey("h", "standby"));
        assertEquals("m2", mgr.getKey("m", "u2"));
        // An unknown id gives an empty list, or null when a version is asked for.
        assertTrue(mgr.getKey("none").isEmpty());
        assertNull(mgr.getKey("none", "primary"));
        // Creating an existing id, using an unknown type name, or calling the three-argument
        // update on an HA key is refused.
        assertThrows(WorkKeyException.class, () -> mgr.createWorkKey(WorkKeyType.HA, "h", ""));
        assertThrows(WorkKeyException.class, () -> mgr.createWorkKey("other", "o", ""));
        assertThrows(WorkKeyException.class, () -> mgr.updateKey("h", "third", "x"));

        // The JSON and the root directory are all a new manager needs, and the keys read back
        // match those written.
        JSONObject json = new WorkKeyJsonConfig(mgr, null).serializer();
        File jsonFile = writeJson(json);
        WorkKeyMgr read = new WorkKeyMgrBuilder(rootDir.getPath(), jsonFile.getPath()).build();
        assertEquals(Arrays.asList("new", "old"), read.getKey("h"));
        // A SINGLE key is read with a null version.
        assertEquals("k1", read.getKey("s", null));
        assertEquals("m1", read.getKey("m", "u1"));

        // Each stored key sits under type, id, keys and version, with its cipher in key and a
        // check value in mac.
        JSONObject primary = json.getJSONObject("HA").getJSONObject("h").getJSONObject("keys")
                .getJSONObject("primary");
        String mac = primary.getString("mac");
        // Dropping the first character and appending 0 keeps the length but changes the MAC, so
        // the build fails.
        primary.put("mac", mac.substring(1) + "0");
        assertThrows(WorkKeyException.class, () -> new WorkKeyMgrBuilder(rootDir.getPath(),
                writeJson(json).getPath()).build());
        primary.put("mac", mac);
        String cipher = primary.getString("key");
        // The MAC is restored first so only the cipher differs; swapping its last two characters,
        // 00 to 11 or anything else to 00, also fails the build.
        primary.put("key", cipher.substring(0, cipher.length() - 2) + (cipher.endsWith("00") ? "11" : "00"));
        assertThrows(WorkKeyException.class, () -> new WorkKeyMgrBuilder(rootDir.getPath(),
                writeJson(json).getPath()).build());
    }

    private File writeJson(JSONObject json) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), json.toJSONString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void generatedKeysAreFresh32HexDigits() throws Exception {
        String key = KeyGenerator.generate();
        // Keys are 32 hex digits, and two calls give different keys.
        assertTrue(key.matches("[0-9a-fA-F]{32}"));
        assertNotEquals(key, KeyGenerator.generate());
    }
}
