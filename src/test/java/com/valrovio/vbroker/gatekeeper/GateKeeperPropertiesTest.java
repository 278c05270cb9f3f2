/*
 * Checks that the debug level names quiet, warning, normal and debug map to 0 to 3, and that a
 * null or unknown name falls back to 2. It also checks that a property set survives saveas and
 * reload unchanged, and that loading a file that is gone yields an empty set instead of an error.
 */
package com.valrovio.vbroker.gatekeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class GateKeeperPropertiesTest {
    @Test
    public void levelsSaveLoadAndNulls() throws Exception {
        assertEquals(0, GateKeeperProperties.getDebugLevel("quiet"));
        assertEquals(1, GateKeeperProperties.getDebugLevel("warning"));
        assertEquals(2, GateKeeperProperties.getDebugLevel("normal"));
        assertEquals(3, GateKeeperProperties.getDebugLevel("debug"));
        assertEquals(2, GateKeeperProperties.getDebugLevel(null));
        assertEquals(2, GateKeeperProperties.getDebugLevel("loud"));

        GateKeeperProperties p = new GateKeeperProperties();
        p.put("exterior_port", "15000");
        p.put("ssl_private_key", "C:\\keys\\k.pem");
        // A null value stores nothing, so three puts leave a size of 2.
        p.put("exterior_address", null);
        assertEquals(2, p.size());
        File f = File.createTempFile("gatekeeper", ".properties");
        p.saveas(f.getPath());
        // The reloaded set must equal the saved one entry by entry, so the backslashes in the key
        // path have to come back intact.
        assertEquals(p, new GateKeeperProperties(f.getPath()));
        f.delete();
        // The file was deleted just above, so this checks that a missing path loads as empty
        // rather than throwing.
        assertTrue(new GateKeeperProperties(f.getPath()).isEmpty());
    }
}
