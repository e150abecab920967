/*
 * Tests the safecall layer through the bridge's static call entry. Log lines go to the listener
 * most recently passed with "<init>". Commands are dispatched by name to @OnCall methods, with
 * string arguments converted to each parameter's type. A parameter type with no converter is
 * rejected when the plugin is registered.
 */
package com.zenletia.lib.safecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unity.bridge.ResultListener;
import unity.bridge.UnityBridge;

@RunWith(RobolectricTestRunner.class)
public class SafeCallsTest {

    public static class Plugin {
        @OnCall("plugin.echo")
        public String echo(Command command, String text) {
            command.reply("echo " + text);
            return text;
        }

        @OnCall
        public String all(String s, boolean b, Boolean bw, int i, Integer iw, long l, Long lw,
                          float f, Float fw, double d, Double dw) {
            return Arrays.asList(s, b, bw, i, iw, l, lw, f, fw, d, dw).toString();
        }
    }

    /**
     * Object has no converter, so registering this plugin throws IllegalStateException.
     */
    public static class BadPlugin {
        @OnCall
        public void take(Object value) {
        }
    }

    private static class Replies implements ResultListener {
        final List<String> got = new ArrayList<>();

        @Override
        public void onResult(String result) {
            got.add(result);
        }
    }

    @Test
    public void logRepliesThroughTheLastInitListenerAndIsDroppedBeforeAny() {
        SafeCalls.init(RuntimeEnvironment.getApplication());
        // Logged before any "<init>" listener exists, so it is dropped and neither list receives
        // it.
        SafeCalls.log("dropped", null);

        Replies first = new Replies();
        Replies last = new Replies();
        // "<init>" returns null, and each call replaces the listener, so only the last one gets
        // the later logs.
        assertNull(UnityBridge.call("<init>", first));
        UnityBridge.call("<init>", last);
        SafeCalls.log("login", "ok");
        SafeCalls.log("logout", "");
        assertTrue(first.got.isEmpty());
        // A reply is the name and value joined by a newline; an empty value leaves only the name.
        assertEquals(Arrays.asList("login\nok", "logout"), last.got);
    }

    @Test
    public void annotatedPluginIsCallableByNameWithACommandArgument() {
        CommandRegistry registry = SafeCalls.getRegistry();
        registry.registerAnnotated(new Plugin());
        Replies replies = new Replies();
        assertEquals("hi", UnityBridge.call("plugin.echo", replies, "hi"));
        assertEquals(Arrays.asList("echo hi"), replies.got);

        // After unregisterAll the name is unknown and the call throws IllegalArgumentException.
        registry.unregisterAll();
        try {
            UnityBridge.call("plugin.echo", replies, "hi");
            fail("still registered");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void parsersConvertEachSupportedTypeAndMissingWrappersBecomeNull() {
        SafeCalls.getRegistry().registerAnnotated(new Plugin());
        // "TRUE" parses as true regardless of case and "no" as false. 5000000000 goes beyond int
        // and fits the long parameter.
        assertEquals("[s, true, false, -3, 4, 5000000000, -6, 1.5, 2.5, 3.25, -4.5]",
                UnityBridge.call("all", null, "s", "TRUE", "no", "-3", "4", "5000000000", "-6", "1.5", "2.5", "3.25", "-4.5"));
        // Empty strings become null for wrapper types, while each primitive gets a value.
        assertEquals("[s, true, null, 1, null, 2, null, 3.0, null, 4.0, null]",
                UnityBridge.call("all", null, "s", "true", "", "1", "", "2", "", "3", "", "4", ""));
        // Conversion and call errors come back wrapped in a RuntimeException whose cause is the
        // original exception.
        try {
            // A missing primitive cannot be passed.
            UnityBridge.call("all", null, "s");
            fail("primitive accepted null");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
        try {
            // "x" for the int parameter fails with NumberFormatException as the cause.
            UnityBridge.call("all", null, "s", "true", "", "x", "", "2", "", "3", "", "4", "");
            fail("bad int accepted");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
    }

    @Test(expected = IllegalStateException.class)
    public void unsupportedParameterTypeFailsRegistration() {
        SafeCalls.getRegistry().registerAnnotated(new BadPlugin());
    }
}
