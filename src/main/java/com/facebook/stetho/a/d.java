package com.facebook.stetho.a;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * Helpers for immutable lists: a reference-based comparison and a copy into fixed-size read-only
 * lists.
 */
public final class d {

    /**
     * True when both are the same list, or have equal size and identical elements at every index.
     * Elements are compared with ==, not equals(), and two empty lists are equal.
     */
    public static <T> boolean a(List<? extends T> a, List<? extends T> b) {
        boolean equals = true;
        if (a != b) {
            int size = a.size();
            if (size == b.size()) {
                for (int i = 0; i < size; i++) {
                    if (a.get(i) != b.get(i)) {
                        equals = false;
                        break;
                    }
                }
            } else {
                equals = false;
            }
        }
        return equals;
    }

    /**
     * Returns a read-only copy sized to the source, with dedicated classes for up to five elements
     * and an array-backed list beyond that. Lists already built here cannot change, so they are
     * returned as they are.
     */
    public static <T> List<T> a(List<T> source) {
        switch (source.size()) {
            case 0:
                if (source instanceof d_2) {
                    return source;
                }
                return Collections.emptyList();
            case 1:
                if (source instanceof d_2) {
                    return source;
                }
                return new e<>(source.get(0));
            case 2:
                if (source instanceof d_2) {
                    return source;
                }
                return new g<>(source.get(0), source.get(1));
            case 3:
                if (source instanceof d_2) {
                    return source;
                }
                return new f<>(source.get(0), source.get(1), source.get(2));
            case 4:
                if (source instanceof d_2) {
                    return source;
                }
                return new b<>(source.get(0), source.get(1), source.get(2), source.get(3));
            case 5:
                if (source instanceof d_2) {
                    return source;
                }
                return new a<>(source.get(0), source.get(1), source.get(2), source.get(3), source.get(4));
            default:
                if (source instanceof d_2) {
                    return source;
                } else {
                    // List.toArray returns a new array, so later changes to source do not show in
                    // the copy.
                    Object[] array = source.toArray();
                    return new c<>(array);
                }
        }
    }

    /**
     * Marks lists built here. RandomAccess tells callers that indexed access is cheap.
     */
    private interface d_2<E> extends List<E>, RandomAccess {
    }

    /**
     * A read-only view over an array; AbstractList makes add, set and remove throw
     * UnsupportedOperationException. The array must not be modified after it is handed over.
     */
    private static final class c<E> extends AbstractList<E> implements d_2<E> {
        private final Object[] a;

        public c(Object[] elements) {
            this.a = elements;
        }

        @SuppressWarnings("unchecked")
        public E get(int index) {
            return (E) this.a[index];
        }

        public int size() {
            return this.a.length;
        }
    }

    private static final class e<E> extends AbstractList<E> implements d_2<E> {
        private final E a;

        public e(E first) {
            this.a = first;
        }

        public E get(int index) {
            // Any index other than 0 throws, matching size 1.
            if (index != 0) {
                throw new IndexOutOfBoundsException();
            } else {
                return this.a;
            }
        }

        public int size() {
            return 1;
        }
    }

    private static final class g<E> extends AbstractList<E> implements d_2<E> {
        private final E a;
        private final E b;

        public g(E first, E second) {
            this.a = first;
            this.b = second;
        }

        public E get(int index) {
            switch (index) {
                case 0:
                    return this.a;
                case 1:
                    return this.b;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        public int size() {
            return 2;
        }
    }

    private static final class f<E> extends AbstractList<E> implements d_2<E> {
        private final E a;
        private final E b;
        private final E c;

        public f(E first, E second, E third) {
            this.a = first;
            this.b = second;
            this.c = third;
        }

        public E get(int index) {
            switch (index) {
                case 0:
                    return this.a;
                case 1:
                    return this.b;
                case 2:
                    return this.c;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        public int size() {
            return 3;
        }
    }

    private static final class b<E> extends AbstractList<E> implements d_2<E> {
        private final E a;
        private final E b;
        private final E c;
        private final E d;

        public b(E first, E second, E third, E fourth) {
            this.a = first;
            this.b = second;
            this.c = third;
            this.d = fourth;
        }

        public E get(int index) {
            switch (index) {
                case 0:
                    return this.a;
                case 1:
                    return this.b;
                case 2:
                    return this.c;
                case 3:
                    return this.d;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        public int size() {
            return 4;
        }
    }

    private static final class a<E> extends AbstractList<E> implements d_2<E> {
        private final E a;
        private final E b;
        private final E c;
        private final E d;
        private final E e;

        public a(E first, E second, E third, E fourth, E fifth) {
            this.a = first;
            this.b = second;
            this.c = third;
            this.d = fourth;
            this.e = fifth;
        }

        public E get(int index) {
            switch (index) {
                case 0:
                    return this.a;
                case 1:
                    return this.b;
                case 2:
                    return this.c;
                case 3:
                    return this.d;
                case 4:
                    return this.e;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        public int size() {
            return 5;
        }
    }
}
