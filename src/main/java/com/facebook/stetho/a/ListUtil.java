/*
 * Makes read-only snapshots of lists and compares lists element by element by reference.
 * copyToImmutableList picks the holder by size: the shared empty list for zero, a class with one
 * final field per element for one to five, and an array wrapper above five. Every holder it builds
 * carries the private marker interface, so copying a copy hands back the same object. The holders
 * inherit iteration, equals and hashCode from AbstractList, which reach the elements only through
 * get and size.
 */
package com.facebook.stetho.a;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * Helpers for immutable lists: a reference-based comparison and a copy into fixed-size read-only
 * lists.
 */
public final class ListUtil {

    /**
     * True when both are the same list, or have equal size and identical elements at every index.
     * Elements are compared with ==, not equals(), and two empty lists are equal.
     */
    public static <T> boolean identityEquals(List<? extends T> a, List<? extends T> b) {
        // Starting at true lets one list passed twice skip the loop; two nulls also return true
        // here.
        boolean equals = true;
        // If only a is null, a.size() throws NullPointerException.
        if (a != b) {
            int size = a.size();
            // Lists of different sizes differ without reading any element: [x, y] against [x] has
            // sizes 2 and 1.
            if (size == b.size()) {
                for (int i = 0; i < size; i++) {
                    // A new String("x") with the same text as "x" is still a different reference,
                    // so it ends the match.
                    if (a.get(i) != b.get(i)) {
                        equals = false;
                        // Stops at the first mismatch; later indices are never read.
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
    public static <T> List<T> copyToImmutableList(List<T> source) {
        // A null source throws at size(). A source of size 3 leads to the three-field holder, and
        // one of size 6 leads to the array.
        switch (source.size()) {
            case 0:
                // The marker check repeats in every case because each holder type belongs to one
                // size.
                if (source instanceof ImmutableList) {
                    return source;
                }
                // The empty list carries no marker, but Collections.emptyList() returns one shared
                // immutable instance, so copying it again gives back the same object.
                return Collections.emptyList();
            case 1:
                if (source instanceof ImmutableList) {
                    return source;
                }
                // Elements are read once, here, so the source's later changes do not reach the
                // copy; the elements themselves are shared, not cloned.
                return new OneItemImmutableList<>(source.get(0));
            case 2:
                if (source instanceof ImmutableList) {
                    return source;
                }
                return new TwoItemImmutableList<>(source.get(0), source.get(1));
            case 3:
                if (source instanceof ImmutableList) {
                    return source;
                }
                return new ThreeItemImmutableList<>(source.get(0), source.get(1), source.get(2));
            case 4:
                if (source instanceof ImmutableList) {
                    return source;
                }
                return new FourItemImmutableList<>(source.get(0), source.get(1), source.get(2), source.get(3));
            case 5:
                if (source instanceof ImmutableList) {
                    return source;
                }
                return new FiveItemImmutableList<>(source.get(0), source.get(1), source.get(2), source.get(3), source.get(4));
            default:
                if (source instanceof ImmutableList) {
                    return source;
                } else {
                    // List.toArray returns a new array, so later changes to source do not show in
                    // the copy.
                    Object[] array = source.toArray();
                    // The array's length fixes size() for good: a 7-element source gives a list of
                    // size 7.
                    return new ImmutableArrayList<>(array);
                }
        }
    }

    /**
     * Marks lists built here. RandomAccess tells callers that indexed access is cheap.
     */
    private interface ImmutableList<E> extends List<E>, RandomAccess {
    }

    /**
     * A read-only view over an array; AbstractList makes add, set and remove throw
     * UnsupportedOperationException. The array must not be modified after it is handed over.
     */
    private static final class ImmutableArrayList<E> extends AbstractList<E> implements ImmutableList<E> {
        /**
         * Held as Object[] because toArray does not keep the element type; get casts each element
         * back.
         */
        private final Object[] mArray;

        public ImmutableArrayList(Object[] elements) {
            this.mArray = elements;
        }

        @SuppressWarnings("unchecked")
        public E get(int index) {
            // The only construction shown passes toArray of a List<T>, so each element is an E. An
            // index outside the array throws ArrayIndexOutOfBoundsException, a subtype of
            // IndexOutOfBoundsException, like the other holders.
            return (E) this.mArray[index];
        }

        public int size() {
            return this.mArray.length;
        }
    }

    /**
     * Keeps its single element in a field instead of a one-slot array.
     */
    private static final class OneItemImmutableList<E> extends AbstractList<E> implements ImmutableList<E> {
        private final E mItem;

        public OneItemImmutableList(E first) {
            this.mItem = first;
        }

        public E get(int index) {
            // Any index other than 0 throws, matching size 1.
            if (index != 0) {
                throw new IndexOutOfBoundsException();
            } else {
                return this.mItem;
            }
        }

        public int size() {
            return 1;
        }
    }

    private static final class TwoItemImmutableList<E> extends AbstractList<E> implements ImmutableList<E> {
        private final E mItem0;
        private final E mItem1;

        public TwoItemImmutableList(E first, E second) {
            this.mItem0 = first;
            this.mItem1 = second;
        }

        /**
         * Any index other than 0 or 1, negatives included, reaches the default case and throws.
         */
        public E get(int index) {
            switch (index) {
                case 0:
                    return this.mItem0;
                case 1:
                    return this.mItem1;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        public int size() {
            return 2;
        }
    }

    /**
     * Same pattern as the two-item holder, with a third field.
     */
    private static final class ThreeItemImmutableList<E> extends AbstractList<E> implements ImmutableList<E> {
        private final E mItem0;
        private final E mItem1;
        private final E mItem2;

        public ThreeItemImmutableList(E first, E second, E third) {
            this.mItem0 = first;
            this.mItem1 = second;
            this.mItem2 = third;
        }

        /**
         * Valid indices are 0 to 2; all others throw.
         */
        public E get(int index) {
            switch (index) {
                case 0:
                    return this.mItem0;
                case 1:
                    return this.mItem1;
                case 2:
                    return this.mItem2;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        public int size() {
            return 3;
        }
    }

    /**
     * Holds four elements in final fields and has no backing array.
     */
    private static final class FourItemImmutableList<E> extends AbstractList<E> implements ImmutableList<E> {
        private final E mItem0;
        private final E mItem1;
        private final E mItem2;
        private final E mItem3;

        public FourItemImmutableList(E first, E second, E third, E fourth) {
            this.mItem0 = first;
            this.mItem1 = second;
            this.mItem2 = third;
            this.mItem3 = fourth;
        }

        /**
         * Valid indices are 0 to 3; all others throw.
         */
        public E get(int index) {
            switch (index) {
                case 0:
                    return this.mItem0;
                case 1:
                    return this.mItem1;
                case 2:
                    return this.mItem2;
                case 3:
                    return this.mItem3;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        public int size() {
            return 4;
        }
    }

    /**
     * The largest fixed-field holder. copyToImmutableList sends six or more elements to the array
     * wrapper.
     */
    private static final class FiveItemImmutableList<E> extends AbstractList<E> implements ImmutableList<E> {
        private final E mItem0;
        private final E mItem1;
        private final E mItem2;
        private final E mItem3;
        private final E mItem4;

        public FiveItemImmutableList(E first, E second, E third, E fourth, E fifth) {
            this.mItem0 = first;
            this.mItem1 = second;
            this.mItem2 = third;
            this.mItem3 = fourth;
            this.mItem4 = fifth;
        }

        /**
         * Valid indices are 0 to 4; all others throw.
         */
        public E get(int index) {
            switch (index) {
                case 0:
                    return this.mItem0;
                case 1:
                    return this.mItem1;
                case 2:
                    return this.mItem2;
                case 3:
                    return this.mItem3;
                case 4:
                    return this.mItem4;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }

        /**
         * The size is a constant and must match the number of fields get can return.
         */
        public int size() {
            return 5;
        }
    }
}
