// Stand-in for Realm's RealmQuery class (in-memory store for running on the JVM).
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Filters and sorts the rows of a base (a table, a RealmList or RealmResults) by Java field names.
 * Dotted paths follow links: a null link fails the condition, a list step matches if ANY element
 * matches the rest of the path, and a numeric step ("content.0.value") picks that list index.
 * Conditions are ANDed unless joined by {@link #or()}; beginGroup/endGroup parenthesise.
 */
public class RealmQuery<E> {

    private final Supplier<List<E>> base;
    private final Deque<Group> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Supplier<List<E>> base) {
        this.base = base;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return where(field, false, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return where(field, false, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return where(field, false, v -> value == null ? v == null
                : v instanceof Number && ((Number) v).doubleValue() == value.doubleValue());
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return where(field, false, v -> !Objects.equals(v, value));
    }

    public RealmQuery<E> contains(String field, String value) {
        return where(field, false, v -> v instanceof String && value != null && ((String) v).contains(value));
    }

    /** Non-null and non-empty String or List. */
    public RealmQuery<E> isNotEmpty(String field) {
        return where(field, true, v -> v instanceof String ? !((String) v).isEmpty()
                : v instanceof Collection && !((Collection<?>) v).isEmpty());
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    /** Nulls sort first when ascending; a later sort() call breaks ties of the earlier ones. */
    public RealmQuery<E> sort(String field, Sort sort) {
        String[] path = field.split("\\.");
        Comparator<Object> comparator = (a, b) -> compare(valueAt(a, path), valueAt(b, path));
        if (sort == Sort.DESCENDING) {
            comparator = comparator.reversed();
        }
        order = order == null ? comparator : order.thenComparing(comparator);
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().terms.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without beginGroup()");
        }
        Group group = groups.pop();
        groups.peek().add(group::test);
        return this;
    }

    public RealmResults<E> findAll() {
        while (groups.size() > 1) { // be lenient about unclosed groups
            endGroup();
        }
        Group filter = groups.peek();
        Comparator<Object> sortOrder = order;
        return new RealmResults<>(() -> {
            List<E> rows = new ArrayList<>();
            for (E row : base.get()) {
                if (filter.test(row)) {
                    rows.add(row);
                }
            }
            if (sortOrder != null) {
                rows.sort(sortOrder);
            }
            return rows;
        });
    }

    /** The first match, or null. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> where(String field, boolean wholeValue, Predicate<Object> test) {
        String[] path = field.split("\\.");
        groups.peek().add(row -> matches(row, path, 0, wholeValue, test));
        return this;
    }

    /** wholeValue: test a final List value itself instead of each of its elements. */
    private static boolean matches(Object value, String[] path, int step, boolean wholeValue, Predicate<Object> test) {
        if (value instanceof List && (step < path.length || !wholeValue)) {
            List<?> list = (List<?>) value;
            // A numeric step picks a list index only in this stub; Realm treats it as a field name
            // and rejects it.
            if (step < path.length && isIndex(path[step])) {
                int index = Integer.parseInt(path[step]);
                return index < list.size() && matches(list.get(index), path, step + 1, wholeValue, test);
            }
            for (Object element : list) {
                if (matches(element, path, step, wholeValue, test)) {
                    return true;
                }
            }
            return false;
        }
        if (step == path.length) {
            return test.test(value);
        }
        return value != null && matches(Realm.read(value, path[step]), path, step + 1, wholeValue, test);
    }

    /** The value a sort key reads; list steps other than an index give null. */
    private static Object valueAt(Object value, String[] path) {
        for (String step : path) {
            if (value instanceof List) {
                List<?> list = (List<?>) value;
                value = isIndex(step) && Integer.parseInt(step) < list.size() ? list.get(Integer.parseInt(step)) : null;
            } else if (value != null) {
                value = Realm.read(value, step);
            }
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    private static boolean isIndex(String step) {
        return !step.isEmpty() && step.length() < 10 && step.chars().allMatch(Character::isDigit);
    }

    /** OR of AND-terms; or() starts a new term. Empty terms are ignored; an empty group matches all. */
    private static final class Group {
        final List<List<Predicate<Object>>> terms = new ArrayList<>();

        Group() {
            terms.add(new ArrayList<>());
        }

        void add(Predicate<Object> condition) {
            terms.get(terms.size() - 1).add(condition);
        }

        boolean test(Object row) {
            boolean anyTerm = false;
            for (List<Predicate<Object>> term : terms) {
                if (!term.isEmpty()) {
                    anyTerm = true;
                    if (term.stream().allMatch(condition -> condition.test(row))) {
                        return true;
                    }
                }
            }
            return !anyTerm;
        }
    }
}
