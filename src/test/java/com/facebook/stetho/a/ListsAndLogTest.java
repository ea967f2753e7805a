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

/** The library helpers kept in the tree, plain JUnit (no Android call is reached). */
public class ListsAndLogTest {

    /**
     * ListUtil.copyToImmutableList: for every size (0 to 5 have their own class, more an array), a read-only copy
     * that later changes to the source don't reach; a copy is returned as it is.
     */
    @Test
    public void copiesAreSizedAndReadOnly() {
        for (int size = 0; size <= 7; size++) {
            final List<String> source = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                source.add("item" + i);
            }
            final List<String> copy = ListUtil.copyToImmutableList(source);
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
            assertSame(copy, ListUtil.copyToImmutableList(copy));
        }
    }

    /** ListUtil.identityEquals: same elements by reference at every index, not by equals. */
    @Test
    public void listsEqualByReference() {
        final String x = "x";
        final List<String> list = Arrays.asList(x, "y");
        assertTrue(ListUtil.identityEquals(list, list));
        assertTrue(ListUtil.identityEquals(new ArrayList<String>(), Arrays.<String>asList()));
        assertTrue(ListUtil.identityEquals(list, new ArrayList<>(list)));
        assertFalse(ListUtil.identityEquals(list, Arrays.asList(new String(x), "y")));
        assertFalse(ListUtil.identityEquals(list, Arrays.asList(x)));
    }

    /**
     * LogRedirector: with a sink installed every call goes to it at its own level, throwables
     * appended after a newline; isLoggable asks the sink.
     */
    @Test
    public void logGoesToSinkWithPriorities() throws Exception {
        final List<String> lines = new ArrayList<>();
        final Field sink = LogRedirector.class.getDeclaredField("sLogger");
        sink.setAccessible(true);
        sink.set(null, new LogRedirector.Logger() {
            @Override
            public void log(int priority, String tag, String message) {
                lines.add(priority + " " + tag + " " + message.split("\n")[0]
                        + (message.contains("\n\tat ") ? " +trace" : ""));
            }

            @Override
            public boolean isLoggable(String tag, int priority) {
                return priority >= 4;
            }
        });
        try {
            final Throwable t = new IllegalStateException("boom");
            LogRedirector.e("T", "m1");
            LogRedirector.e("T", "m2", t);
            LogRedirector.w("T", "m3");
            LogRedirector.w("T", "m4", t);
            LogRedirector.i("T", "m5");
            LogRedirector.v("T", "m6", t);
            LogRedirector.d("T", "m7");
            LogRedirector.v("T", "m8");
            assertEquals(Arrays.asList("6 T m1", "6 T m2 +trace", "5 T m3", "5 T m4 +trace",
                    "4 T m5", "2 T m6 +trace", "3 T m7", "2 T m8"), lines);
            assertTrue(LogRedirector.isLoggable("T", 4));
            assertFalse(LogRedirector.isLoggable("T", 3));
        } finally {
            sink.set(null, null);
        }
    }
}
