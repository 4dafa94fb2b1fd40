/*
 * Checks that HybridLog.write, called through the React host of a started MainActivity, appends
 * the given text as a line to the current day's file under SDCardUtil.LOGS_PATH.
 */
package com.fenrimex.sxbxxe.react.modules.log;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;
import com.fenrimex.sxbxxe.util.SDCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HybridLogTest {

    @Test
    public void writeAppendsTheLineToTheDaysLogFile() throws Exception {
        ReactInstanceManager host = ModuleCalls.startMain().mReactInstanceManager;
        settle(host.callMethod("HybridLog", "write", "订单提交失败 code=500"));

        // The file name is the device date in yyyyMMdd form plus .log; Locale.US keeps the digits
        // ASCII.
        File log = new File(SDCardUtil.LOGS_PATH, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The line carries the "react-native: " prefix and ends with a newline; the whole log text
        // is the assertion message, so a failure shows what was written.
        assertTrue(text, text.contains("react-native: 订单提交失败 code=500\n"));
    }
}
