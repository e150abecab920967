/*
 * Holds a keyed module with a version-like Scope and a lazily created list of Items, each carrying
 * its own Scope built from the module's scope name. Subclasses supply getKey and may override the
 * empty onAttach and onStart hooks, which take a Context. Scope orders names part by part.
 */
package com.zenletia.internal.sdk.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class Module
{
    public List<Item> items;
    public Scope scope;

    public Module(String key)
    {
        scope = new Scope(key);
    }

    public Scope getScope()
    {
        return scope;
    }

    public abstract String getKey();

    public void onAttach(Context context)
    {
    }

    public void onStart(Context context)
    {
    }

    public int size()
    {
        // Returns 0 before the first addItem, since the list is only created there; getItem has no
        // such guard, so i must be below size().
        return items == null ? 0 : items.size();
    }

    public Item getItem(int i)
    {
        return items.get(i);
    }

    public void addItem(String key)
    {
        // Each item gets a new Scope with the module's scope name, not the module's Scope object
        // itself.
        Item item = new Item(key, scope.getName());
        if (items == null)
        {
            items = new ArrayList<>(2);
        }
        items.add(item);
    }

    public static class Item
    {
        public final String key;
        public final Scope scope;

        public Item(String key, String name)
        {
            this.key = key;
            this.scope = new Scope(name);
        }
    }

    /**
     * A version such as "1.2.3.beta6", compared part by part: numbers by value, other parts as
     * text; when one is a prefix of the other the shorter is lower.
     */
    public static class Scope implements Comparable<Scope>
    {
        private final String name;

        public Scope(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        @Override
        public int compareTo(Scope other)
        {
            String[] a = name.split("\\.");
            String[] b = other.name.split("\\.");
            // Example: "1.10" against "1.9" compares 10 with 9 as numbers and returns positive;
            // "beta10" against "beta6" compares as text, where '1' sorts before '6', so it is
            // lower.
            for (int i = 0; i < a.length && i < b.length; i++)
            {
                int c;
                if (a[i].matches("\\d+") && b[i].matches("\\d+"))
                {
                    c = Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i]));
                }
                else
                {
                    c = a[i].compareTo(b[i]);
                }
                if (c != 0)
                {
                    return c;
                }
            }
            // Reached only when every shared part is equal: "1.2" against "1.2.0" returns negative
            // because the first name has fewer parts.
            return Integer.compare(a.length, b.length);
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
