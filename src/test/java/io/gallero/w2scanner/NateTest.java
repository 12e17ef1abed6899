/*
 * Checks that stringFromJNI on a new Nate returns exactly the string Hello from C++.
 */
package io.gallero.w2scanner;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NateTest {

    @Test
    public void greetsFromNativeCode() {
        assertEquals("Hello from C++", new Nate().stringFromJNI());
    }
}
