/*
 * Keeps a sorted map from word suffixes to the sets of items containing them; add fills it from
 * chosen fields read by reflection, and search answers prefix queries from it. Because the map is
 * a TreeMap, search finds every word starting with a term by walking forward from that term. add
 * and search are synchronized on the instance, so they can be called from different threads.
 */
package com.zalnorio.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds items by the words of some of their fields. A word starts at each letter or digit that
 * follows a non-letter, non-digit character and runs to the next whitespace, so
 * "http://www.example.com" is found by "http", "www.ex", "example" and "com". Case is ignored.
 */
public class InvertedIndex {

    private final TreeMap<String, HashSet<Object>> index = new TreeMap<String, HashSet<Object>>();

    /**
     * Indexes the item under the words of the named fields, read by reflection (the fields may be
     * declared in a superclass). A null field is skipped.
     */
    public synchronized void add(Object item, String[] fieldNames) throws SecurityException,
            IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        for (String fieldName : fieldNames) {
            Object value = findField(item.getClass(), fieldName).get(item);
            if (value == null) {
                continue;
            }
            // Splitting on whitespace turns "foo.bar baz" into "foo.bar" and "baz"; the inner loop
            // then indexes "foo.bar", "bar" and "baz".
            for (String token : value.toString().toLowerCase().split("\\s+")) {
                for (int i = 0; i < token.length(); i++) {
                    if (Character.isLetterOrDigit(token.charAt(i))
                            && (i == 0 || !Character.isLetterOrDigit(token.charAt(i - 1)))) {
                        String word = token.substring(i);
                        HashSet<Object> items = index.get(word);
                        if (items == null) {
                            items = new HashSet<Object>();
                            index.put(word, items);
                        }
                        // An item met twice under the same word is stored once, as the sets are
                        // HashSets.
                        items.add(item);
                    }
                }
            }
        }
    }

    /**
     * One HashSet per term of the query (split on whitespace): the items having a word that
     * starts with that term.
     */
    public synchronized List<Object> search(String query) {
        List<Object> result = new ArrayList<Object>();
        for (String term : query.toLowerCase().split("\\s+")) {
            // Leading whitespace makes split return an empty first term, which is skipped here.
            if (term.length() == 0) {
                continue;
            }
            HashSet<Object> items = new HashSet<Object>();
            // tailMap starts at the first key not less than the term, and keys with that prefix
            // follow in sorted order. For term "ex", the loop reads "example" and "exit", then
            // stops at "fox".
            for (Map.Entry<String, HashSet<Object>> entry : index.tailMap(term).entrySet()) {
                if (!entry.getKey().startsWith(term)) {
                    break;
                }
                items.addAll(entry.getValue());
            }
            result.add(items);
        }
        return result;
    }

    /**
     * Called before each search; nothing is kept between searches, so each one already finds every
     * item added so far.
     */
    public void reset() {
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // Walks from the item's class up through its superclasses and returns the first declared
        // field with that name, made accessible so private fields can be read.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
