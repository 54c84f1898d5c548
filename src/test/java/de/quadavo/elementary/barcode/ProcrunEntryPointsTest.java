/*
 * Checks the static start and stop entry points: after start the two-page TIFF is served as in
 * BarcodeDaemonTest, and after stop connections are refused.
 */
package de.quadavo.elementary.barcode;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ConnectException;

import org.junit.jupiter.api.Test;

class ProcrunEntryPointsTest
{

    @Test
    void staticStartServesAndStopEnds() throws Exception
    {
        BarcodeDaemon.start(new String[0]);
        BarcodeDaemonTest.putTwoPageTiff();
        BarcodeDaemon.stop(new String[0]);
        assertThrows(ConnectException.class, () -> BarcodeDaemonTest.put(new byte[0]));
    }
}
