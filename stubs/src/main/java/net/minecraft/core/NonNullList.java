// Stand-in for the Minecraft server internals (net.minecraft.core.NonNullList): a list without nulls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Only a growable list here; the server's class also offers fixed-size lists filled with a
 * default.
 */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> values = new ArrayList<>();

    @Override
    public E get(int index) {
        return values.get(index);
    }

    @Override
    public void add(int index, E value) {
        values.add(index, Objects.requireNonNull(value));
    }

    @Override
    public E set(int index, E value) {
        return values.set(index, Objects.requireNonNull(value));
    }

    @Override
    public E remove(int index) {
        return values.remove(index);
    }

    @Override
    public int size() {
        return values.size();
    }
}
