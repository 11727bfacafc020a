/*
 * Records each call made through a dynamic proxy of an interface in a bounded, fair queue and
 * returns null to the caller, so another thread can take the call later as a method-and-arguments
 * pair. getProxy wraps an interface around a handler, invoke fills the queue, and getInvocation
 * blocks until an entry exists.
 */
package luban;

import java.awt.event.ActionListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;

/**
   dynamic proxy handler that queues each invocation (method and
   arguments) so it can be taken and handled later
*/
public class AsynchProxy implements InvocationHandler {
    private ArrayBlockingQueue _invokeq;
    
    public AsynchProxy() {
	// Capacity is 16 with FIFO fairness; once full, add in invoke throws IllegalStateException
	// instead of waiting.
	_invokeq = new ArrayBlockingQueue(16, true);
    }

    public Object invoke(Object proxy, Method method, Object[] args)
	throws Throwable {
	/* equals, hashCode and toString act on the proxy itself, unqueued */
	if (method.getDeclaringClass() == Object.class) {
	    if (method.getName().equals("equals"))
		return proxy == args[0];
	    int hash = System.identityHashCode(proxy);
	    return method.getName().equals("hashCode") ? hash
		: proxy.getClass().getName() + "@" + Integer.toHexString(hash);
	}
	_invokeq.add(new Object[] { method, args });
	return null;
    }

    public Object[] getInvocation() throws InterruptedException {
	return (Object[])_invokeq.take();
    }

    public static Object getProxy(String classname, AsynchProxy handler)
	throws ClassNotFoundException{
	// classname must name an interface, because Proxy implements only interfaces.
	Class clazz = Class.forName(classname);
	return Proxy.newProxyInstance(clazz.getClassLoader(),
				      new Class[] { clazz},
				      handler);
    }

    public static void main(String[] args) throws Exception {
	AsynchProxy proxy = new AsynchProxy();
	Object fakeobj =
	    AsynchProxy.getProxy("java.awt.event.ActionListener",
				 proxy);
	((ActionListener)fakeobj).actionPerformed(null);
	Object[] invk = proxy.getInvocation();
	System.out.println(invk[0]);
	// actionPerformed(null) arrives as a one-element array holding null, so the loop prints "null"
	// once.
	Object[] actargs = (Object[])invk[1];
	for(int i=0;i<actargs.length;i++)
	    System.out.println(actargs[i]);
    }
}
