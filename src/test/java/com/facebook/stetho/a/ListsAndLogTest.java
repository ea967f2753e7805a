package com.facebook.stetho.a;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** J15: the library helpers kept in the tree, plain JUnit (no Android call is reached). */
public class ListsAndLogTest {

    /**
     * d.a(list): for every size (0 to 5 have their own class, more an array), a read-only copy
     * that later changes to the source don't reach; a copy is returned as it is.
     */
    @Test
    public void copiesAreSizedAndReadOnly() {
        for (int size = 0; size <= 7; size++) {
            final List<String> source = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                source.add("item" + i);
            }
            final List<String> copy = d.a(source);
            assertEquals(source, copy);
            source.add("later");
            assertEquals(size, copy.size());
            try {
                copy.get(size);
                fail("get past the end, size " + size);
            } catch (IndexOutOfBoundsException expected) {
            }
            try {
                copy.add("x");
                fail("add to a copy of size " + size);
            } catch (UnsupportedOperationException expected) {
            }
            assertSame(copy, d.a(copy));
        }
    }

    /** d.a(list, list): same elements by reference at every index, not by equals. */
    @Test
    public void listsEqualByReference() {
        final String x = "x";
        final List<String> list = Arrays.asList(x, "y");
        assertTrue(d.a(list, list));
        assertTrue(d.a(new ArrayList<String>(), Arrays.<String>asList()));
        assertTrue(d.a(list, new ArrayList<>(list)));
        assertFalse(d.a(list, Arrays.asList(new String(x), "y")));
        assertFalse(d.a(list, Arrays.asList(x)));
    }

    /**
     * e: with a sink installed every call goes to it, a ERROR, b WARN, c INFO, d DEBUG, e VERBOSE
     * (c with a throwable too), throwables appended after a newline; a(tag, priority) asks the sink.
     */
    @Test
    public void logGoesToSinkWithPriorities() throws Exception {
        final List<String> lines = new ArrayList<>();
        final Field sink = e.class.getDeclaredField("a");
        sink.setAccessible(true);
        sink.set(null, new e.a() {
            @Override
            public void a(int priority, String tag, String message) {
                lines.add(priority + " " + tag + " " + message.split("\n")[0]
                        + (message.contains("\n\tat ") ? " +trace" : ""));
            }

            @Override
            public boolean a(String tag, int priority) {
                return priority >= 4;
            }
        });
        try {
            final Throwable t = new IllegalStateException("boom");
            e.a("T", "m1");
            e.a("T", "m2", t);
            e.b("T", "m3");
            e.b("T", "m4", t);
            e.c("T", "m5");
            e.c("T", "m6", t);
            e.d("T", "m7");
            e.e("T", "m8");
            assertEquals(Arrays.asList("6 T m1", "6 T m2 +trace", "5 T m3", "5 T m4 +trace",
                    "4 T m5", "2 T m6 +trace", "3 T m7", "2 T m8"), lines);
            assertTrue(e.a("T", 4));
            assertFalse(e.a("T", 3));
        } finally {
            sink.set(null, null);
        }
    }
}
