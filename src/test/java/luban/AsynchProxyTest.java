/*
 * Tests a proxy invocation handler that records calls. It checks what main prints, that
 * getInvocation hands back each recorded method and its arguments in call order, and that a call
 * fails once sixteen are pending.
 */
package luban;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.function.BiConsumer;
import org.junit.Test;

public class AsynchProxyTest {
    @Test
    public void mainPrintsMethodThenArguments() throws Exception {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream old = System.out;
	// Stdout is redirected so main's output can be compared, and the finally block restores it
	// even if main throws.
	System.setOut(new PrintStream(out, true));
	try {
	    AsynchProxy.main(new String[0]);
	} finally {
	    System.setOut(old);
	}
	String sep = System.lineSeparator();
	// The expected output is the method's toString and then "null", each ending with the platform
	// line separator.
	assertEquals("public abstract void java.awt.event.ActionListener"
		     + ".actionPerformed(java.awt.event.ActionEvent)" + sep
		     + "null" + sep, out.toString());
    }

    @Test
    public void callsComeBackInOrder() throws Exception {
	AsynchProxy handler = new AsynchProxy();
	BiConsumer c = (BiConsumer)AsynchProxy.getProxy(
	    "java.util.function.BiConsumer", handler);
	// equals, hashCode and toString must be answered by identity on the proxy and not recorded,
	// since the first invocation returned below is accept.
	assertEquals(c, c);
	assertEquals(System.identityHashCode(c), c.hashCode());
	assertNotNull(c.toString());
	c.accept("a", 1);
	c.accept("b", 2);
	Method accept = BiConsumer.class.getMethod("accept",
						   Object.class, Object.class);
	// Each result is a pair {Method, Object[] arguments}, and the oldest call comes back first.
	Object[] first = handler.getInvocation();
	assertEquals(accept, first[0]);
	assertArrayEquals(new Object[] { "a", 1 }, (Object[])first[1]);
	Object[] second = handler.getInvocation();
	assertEquals(accept, second[0]);
	assertArrayEquals(new Object[] { "b", 2 }, (Object[])second[1]);
    }

    @Test
    public void seventeenthPendingCallFails() throws Exception {
	Runnable r = (Runnable)AsynchProxy.getProxy("java.lang.Runnable",
						    new AsynchProxy());
	// Sixteen calls that are never collected fill the pending slots, so the seventeenth must throw
	// IllegalStateException.
	for (int i = 0; i < 16; i++)
	    r.run();
	assertThrows(IllegalStateException.class, r::run);
    }
}
